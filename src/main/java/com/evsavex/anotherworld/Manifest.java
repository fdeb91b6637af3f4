/*
 * Holds a custom permission name as a string constant under a nested permission class.
 */
package com.evsavex.anotherworld;

public final class Manifest
{
    public static final class permission {
        public static final String C2D_MESSAGE="com.evsavex.anotherworld.permission.C2D_MESSAGE";
    }
}
