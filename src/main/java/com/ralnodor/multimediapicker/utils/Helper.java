/*
 * Base for helpers that share a content resolver; fileIsExists returns false for a missing path or
 * when creating or checking the File throws.
 */
package com.ralnodor.multimediapicker.utils;

import android.content.ContentResolver;

import java.io.File;

class Helper {
    ContentResolver cr;

    boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
