/*
 * Derives MD5-based ids for tracking, a request signature and a per-impression id, both turned
 * into 32 uppercase hex digits by toHex. getImpressionTrackers fills each impression tracker's
 * placeholders and records the newest impression id per ad id in a shared static table.
 */
package com.ad.adcaffe.network;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;

public class TrackUrlBuilder {
    public static Hashtable<String, String> impIdByAdId = new Hashtable<>();

    public static String createSignature(String tc, String impId, String imptime) {

        // The inputs are joined with no separator, in this order: publisherID, impId, imptime, tc,
        // AdCaffeManager.mAdid.
        String base = AdCaffeManager.publisherID + impId + imptime + tc + AdCaffeManager.mAdid;

        byte[] baseBytes = new byte[0];
        try {
            baseBytes = base.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] result = digest.digest(baseBytes);
        return result != null ? toHex(result) : "";
    }



    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two digits, high nibble first: 0x3A gives "3A", and byte -1 masks to 0xFF
     * and gives "FF"; a 16-byte MD5 result yields 32 characters.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static ArrayList<String> getClickTrackers(Ad ad) {
        return new ArrayList<String>(ad.clicktracers);
    }

    public static ArrayList<String> getImpressionTrackers(Ad ad, Context context, String publisherid) {
        ArrayList<String> finalTrackers = new ArrayList<>();
        // Each tracker gets its own timestamp, so when the clock moves between iterations it also
        // gets its own impid.
        for (String url : ad.imptracers) {
            String timestamp = System.currentTimeMillis() + "";
            String impid = "";
            String base = AdCaffeManager.mGaid + ad.adid + "1" + timestamp;
            byte[] baseBytes = new byte[0];
            try {
                baseBytes = base.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            byte[] result = digest.digest(baseBytes);
            if (result != null) {
                impid = toHex(result);
            }

            // {placementid} takes publisherid, which must be non-null because String.replace
            // rejects a null replacement.
            String final_tracer = url.replace("{impid}", impid).replace("{imptime}", timestamp).replace("{placementid}", publisherid);
            // The table keeps only the last impid per ad id, and as a Hashtable it rejects a null
            // ad.adid.
            impIdByAdId.put(ad.adid, impid);
            finalTrackers.add(final_tracer);
        }
        return finalTrackers;
    }

}
