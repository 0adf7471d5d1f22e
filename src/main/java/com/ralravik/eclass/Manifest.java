/*
 * Declares two permission name strings as compile-time constants, grouped under a nested
 * permission class.
 */
package com.ralravik.eclass;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralravik.eclass.permission.C2D_MESSAGE";
        public static final String eclass="getui.permission.GetuiService.com.ralravik.eclass";
    }
}
