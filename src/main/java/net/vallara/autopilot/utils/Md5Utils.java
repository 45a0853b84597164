/*
 * Computes MD5 digests as 32-character lowercase hex strings, either from a stream or from a file
 * path. A failure to read returns an empty string.
 */
package net.vallara.autopilot.utils;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.AppContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {


    public static String md5OfStream(InputStream stream) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks until read returns -1 at the end of the stream. The stream
            // itself is left open for the caller to close.
            while ((len = stream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest);
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String md5OfFile(String filePath) {
        try {
            InputStream fis = new FileInputStream(filePath);
            String md5 = md5OfStream(fis);
            // The file is closed only after a normal return; md5OfStream already catches its own
            // read errors.
            fis.close();
            return md5;
        } catch (IOException e) {
            return "";
        }
    }

    @NonNull
    private static String toHex(MessageDigest digest) {
        String md5 = new BigInteger(1, digest.digest()).toString(16);
        if (AppUtils.isDebuggable(AppContext.getContext())) {
            if (md5.length() > 32) {
                Assertions.reportBug(AppContext.getContext(), "md5's length > 32");
                return md5;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives 31 hex
        // digits, and one '0' is put back in front.
        for (int i = 0; i < 32 - md5.length(); i++) {
            stringBuilder.append('0');
        }
        stringBuilder.append(md5);
        return stringBuilder.toString();
    }
}
