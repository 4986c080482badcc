/*
 * Exposes the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them without repeating literal strings.
 */
package com.welmera.yeexm;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.welmera.yeexm.permission.C2D_MESSAGE";
        public static final java.lang.String FLOAT_WINDOW="com.welmera.yeexm.permission.FLOAT_WINDOW";
        /**
         * 授予 getuiservice 权限 
         */
        public static final java.lang.String yeexm="getui.permission.GetuiService.com.findme.yeexm";
    }
}
