/*
 * Declares one app permission name as a string constant.
 */
package com.solvito.zhaobiao;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.solvito.zhaobiao.permission.JPUSH_MESSAGE";
  }
}
