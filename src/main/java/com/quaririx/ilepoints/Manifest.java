/*
 * Declares the custom permission string for this package's messages.
 */
package com.quaririx.ilepoints;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quaririx.ilepoints.permission.JPUSH_MESSAGE";
  }
}
