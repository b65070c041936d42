/*
 * Holds the app's custom push permission name as a string constant.
 */
package com.melvovik.app;

public final class Manifest {
  
  
  
  
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE = "com.melvovik.app.permission.JPUSH_MESSAGE";
  }
}
