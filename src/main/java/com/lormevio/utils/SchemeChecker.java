package com.lormevio.utils;

import android.os.Environment;

public final class SchemeChecker {

    /**
     * True when external storage is mounted read-write.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
