package com.common.lib.model;

/**
 * Marker of the app's data models: plain objects that fastjson maps from and to JSON by their
 * public fields and getter/setter pairs.
 */
public interface BaseModel {
}
