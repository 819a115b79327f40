/*
 * Exposes the package's one custom permission name as a compile-time string constant.
 */
package com.branoro.wm.franchisee;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE = "com.branoro.wm.franchisee.permission.MIPUSH_RECEIVE";
    }
}
