/*
 * Holds integer resource id constants grouped in a nested class. def_loading is assigned in a
 * static block, so it is not a compile-time constant and is read at run time.
 */
package com.b.resources;

public final class ResourceIds {

    static public final class LoadingIds {
        public static final int def_load_more_failed = 2130968669;
        public static final int def_loading;

        static {
            def_loading = 2130968670;
        }
    }
}
