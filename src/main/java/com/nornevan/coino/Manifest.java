/*
 * Exposes the app's C2D_MESSAGE permission name as a Java constant.
 */
package com.nornevan.coino;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.nornevan.coino.permission.C2D_MESSAGE";
    }
}
