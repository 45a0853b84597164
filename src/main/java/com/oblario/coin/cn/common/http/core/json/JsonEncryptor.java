package com.oblario.coin.cn.common.http.core.json;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The codec of request bodies (RequestBodies) and of the values PrefCache stores: the UTF-8 text
 * as Base64 (no wrap); decrypt reverses it. Null stays null; decrypt gives null for text that
 * isn't Base64.
 */
public final class JsonEncryptor {
    private JsonEncryptor() {
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
