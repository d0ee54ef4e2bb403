package com.solvino;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        /**
         * Permission name string, prefixed with the com.solvino package name.
         */
        public static final String JPUSH_MESSAGE = "com.solvino.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }
}
