package com.brinotor.dataanalytics.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import loopback.LoopbackServer;

/**
 * Stands in for the analytics SDK's upload endpoint (com.brinotor.dataanalytics EventReporter), on
 * loopback. A report is a POST whose body is {"events": [...]} encrypted as CryptoUtils does
 * (AES/CBC, zero IV, Base64) with the key the server is given. A report that decrypts to an
 * events array is kept and answered 200; any other body is answered 400 with an encrypted error.
 */
public class AnalyticsUploadServer extends LoopbackServer {
    private final byte[] key;
    private final List<JSONObject> receivedEvents = new ArrayList<>();
    private int reportCount;

    public AnalyticsUploadServer(String key) throws IOException {
        super(0);
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The address to point the reporter at.
     */
    public String getUrl() {
        return getBaseUrl() + "/";
    }

    public synchronized List<JSONObject> getReceivedEvents() {
        return new ArrayList<>(receivedEvents);
    }

    /**
     * Reports kept (answered 200).
     */
    public synchronized int getReportCount() {
        return reportCount;
    }

    @Override
    protected Answer answer(Request request) {
        int code;
        String answer;
        try {
            JSONArray events = new JSONObject(crypt(Cipher.DECRYPT_MODE, request.bodyText())).getJSONArray("events");
            synchronized (this) {
                for (int i = 0; i < events.length(); i++) {
                    receivedEvents.add(events.getJSONObject(i));
                }
                reportCount++;
            }
            code = 200;
            answer = crypt(Cipher.ENCRYPT_MODE, new JSONObject().put("received", events.length()).toString());
        } catch (Exception exception) {
            code = 400;
            answer = encryptQuietly("bad report: " + exception);
        }
        return new Answer(code, answer.getBytes(StandardCharsets.UTF_8), null);
    }

    private String encryptQuietly(String text) {
        try {
            return crypt(Cipher.ENCRYPT_MODE, text);
        } catch (Exception exception) {
            return "";
        }
    }

    private String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[cipher.getBlockSize()]));
        if (mode == Cipher.DECRYPT_MODE) {
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        }
        return Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
