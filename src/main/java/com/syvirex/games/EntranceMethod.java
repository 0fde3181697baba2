/*
 * Supplies fixed values: a version string, zero, and a class name and method prefix built by
 * replacing the dots of a package name with underscores.
 */
package com.syvirex.games;

public class EntranceMethod {

    public static String getMethodVersion() {
        return "130";
    }

    public static int onfireDate() {
        return 0;
    }

    public static String nativeClassName() {
        return "com.syvirex.games.interactive." + "com.sydalin.app.z9dpai".replace(".", "_") + "_Method";
    }

    public static String nativeMethodPrefix() {
        return "com.sydalin.app.z9dpai".replace(".", "_") + "_";
    }

}
