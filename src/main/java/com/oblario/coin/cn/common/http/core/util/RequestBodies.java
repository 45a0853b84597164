/*
 * Builds JSON request bodies, by default encrypting them with JsonEncryptor before wrapping, and
 * checks files before upload.
 */
package com.oblario.coin.cn.common.http.core.util;

import android.text.TextUtils;

import com.oblario.coin.cn.common.http.core.json.JsonEncryptor;
import net.vallara.common.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodies {
    public static RequestBody createJsonBody(String json) {
        return createJsonBody(json, true);
    }

    /**
     * The JSON is logged before and after encryption. An empty input is reported to the crash
     * reporter but still wrapped; a non-empty input whose encrypted form is empty is reported and
     * gives null, which ApiClient checks for.
     */
    public static RequestBody createJsonBody(String json, boolean enableEncryption) {
        boolean originalNull = TextUtils.isEmpty(json);
        if (enableEncryption) {
            Logger.debug("HttpLog", "" + json);
            json = JsonEncryptor.encrypt(json);
            Logger.debug("HttpLog", "" + json);

        }
        if (originalNull) {
            CrashReport.postCatchedException(new IllegalArgumentException("The original jsonStr is null!!!"));
        } else if (TextUtils.isEmpty(json)) {
            CrashReport.postCatchedException(new IllegalArgumentException("The encrypt jsonStr is null!!!"));
            return null;
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Used by the multipart converter to skip files; a missing or zero-length file fails.
     */
    public static boolean isValidFile(File file) {
        return file.exists() && file.length() > 0;
    }
}
