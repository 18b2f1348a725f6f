package com.valravia.education.teacherqa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Generated from the manifest's permission declaration. The string must match what senders and
   * receivers use.
   */
  public static final class permission {
    public static final String GEN_SHUI_XUE_PUSH="com.valravia.education.teacherqa.GEN_SHUI_XUE_PUSH";
  }
}
