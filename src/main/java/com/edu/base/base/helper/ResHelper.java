/*
 * Reads a whole raw resource into a UTF-8 string, logging the error and returning null if reading
 * fails.
 */
package com.edu.base.base.helper;

import android.content.Context;

import com.edu.base.base.utils.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResHelper {
    private static final String TAG = "TApp:ResHelper";

    /**
     * The whole raw resource as UTF-8 text, or null when it cannot be read.
     */
    public static String readRawTextFile(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the resource, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Bytes are decoded only after all of them are read, so a multi-byte character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            BaseLog.e(TAG, "readRawTextFile failed: " + rawResId, e);
            return null;
        }
    }
}
