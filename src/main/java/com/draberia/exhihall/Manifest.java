/*
 * Exposes this app's custom permission name as a constant.
 */
package com.draberia.exhihall;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String msg="com.draberia.permission.msg";
    }
}
