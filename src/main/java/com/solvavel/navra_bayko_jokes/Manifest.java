/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.solvavel.navra_bayko_jokes;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.solvavel.navra_bayko_jokes.permission.C2D_MESSAGE";
  }
}
