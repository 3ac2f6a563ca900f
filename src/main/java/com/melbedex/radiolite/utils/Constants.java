/*
 * Static helper that returns the given context's package name.
 */
package com.melbedex.radiolite.utils;

import android.content.Context;

public class Constants {

    public static String GET_PACKAGE_NAME(Context context) {
        return context.getPackageName();
    }
}
