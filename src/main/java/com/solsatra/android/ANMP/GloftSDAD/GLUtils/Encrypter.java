/*
 * Encodes a query for a URL parameter; GameTest decodes the result with Base64.URL_SAFE to check
 * the filled placeholders.
 */
package com.solsatra.android.ANMP.GloftSDAD.GLUtils;

import android.util.Base64;

/**
 * The server's cipher is not known here: the query is carried as URL-safe Base64 on one line,
 * ready for a URL parameter.
 */
public class Encrypter {
    public static String crypt(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
