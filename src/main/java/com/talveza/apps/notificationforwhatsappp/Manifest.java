/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.talveza.apps.notificationforwhatsappp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.talveza.apps.notificationforwhatsappp.permission.C2D_MESSAGE";
  }
}
