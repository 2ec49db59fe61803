/*
 * Exposes one permission name string constant under a nested permission class.
 */
package com.evtator.titan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evtator.titan.permission.C2D_MESSAGE";
    }
}
