/*
 * Holds string constants used by other classes.
 */
package com.sysavio.convert_rewards.util;

public class Constants {

    /**
     * Prefs key of the version code stored at the last start.
     */
    public static final String VERSION_KEY = "version_code";
}
