package com.facebook.drawee.generic;

/**
 * Stand-in for Fresco's GenericDraweeHierarchy (an image loading library that can't be had here,
 * see shared/NOTES.md): the app only passes one to a view's constructor; the stand-in draws the
 * picture straight into the ImageView, so the hierarchy holds nothing.
 */
public class GenericDraweeHierarchy {
}
