package com.lorvelio;

public final class Manifest {
    public static final class permission {
        /**
         * The permission name begins with the application ID and must stay in step with it.
         */
        public static final String C2D_MESSAGE = "com.lorvelio1.permission.C2D_MESSAGE";
    }
}
