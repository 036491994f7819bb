/*
 * Reads one string meta-data value from the application's own manifest entry through the package
 * manager.
 */
package com.peltevio.crossfit.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class Utils {

    /**
     * Value of the application's manifest meta-data entry called key, or null when there is no
     * such entry.
     */
    public static String getMetaValue(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data at all.
            if (ai.metaData != null) {
                // Bundle.getString gives null when the entry holds a value that is not a string,
                // such as a number.
                value = ai.metaData.getString(key);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
