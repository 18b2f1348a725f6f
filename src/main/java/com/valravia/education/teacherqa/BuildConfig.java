package com.valravia.education.teacherqa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valravia.education.teacherqa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GenShuiXue";
  public static final int VERSION_CODE = 150729;
  public static final String VERSION_NAME = "1.1.1";

  public static final String environment = "official";
}
