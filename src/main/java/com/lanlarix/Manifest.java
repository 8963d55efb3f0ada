/*
 * Declares one constant holding a custom permission name for map receive access.
 */
package com.lanlarix;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
