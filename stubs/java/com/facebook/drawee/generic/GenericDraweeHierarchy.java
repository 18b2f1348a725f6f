package com.facebook.drawee.generic;

/**
 * Stand-in for Fresco's GenericDraweeHierarchy. Fresco, an image loading library, can't be had
 * here: 0.6.1, the version the app is written for, does not resolve from Maven Central, its parts
 * being named as jars and needing a support-v4 that is not served, and its pipeline keeps pictures
 * in native memory that the JVM under Robolectric can't load. The app only passes one to a view's
 * constructor; the stand-in draws the picture straight into the ImageView, so the hierarchy holds
 * nothing.
 */
public class GenericDraweeHierarchy {
}
