/*
 * Provides two static helpers. getProcessName reads the current process's /proc cmdline, and
 * md5Hex returns the lowercase hex MD5 digest of a string.
 */
package net.vallara.ads.adserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemDigestUtils {

    public static String getProcessName() {
        BufferedReader reader = null;
        String str = "";
        try {
            // ISO-8859-1 maps each byte to exactly one char. The loop stops at the first NUL (read
            // returns 0) or at end of file (-1), so only the leading argument, the process name,
            // is kept. On any error the empty string is returned.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            str = processName.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static String md5Hex(String originalString) {
        byte bytes[] = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on that charset.
            md.update(originalString.getBytes());
            bytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        StringBuilder md5code = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            int i = b & 0xFF;
            // Bytes below 0x10 get a leading zero, so 0x0a becomes "0a" and the result is always
            // 32 characters.
            if (i < 0x10)
                md5code.append("0");
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString();
    }

}
