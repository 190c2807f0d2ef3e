/*
 * Exposes the app's single custom permission name as a compile-time string constant.
 */
package com.calbedor.zhoushannews;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE = "com.calbedor.zhoushannews.permission.JPUSH_MESSAGE";
  }
}
