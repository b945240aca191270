/*
 * Returns the version name from the build's generated BuildConfig.
 */
package com.garratec.oxicare.utils.tool;

import com.garratec.oxicare.BuildConfig;

/** The app's version. */
public class Version {
    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
