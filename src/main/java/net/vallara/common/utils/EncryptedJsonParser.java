/*
 * Turns a byte stream into nested Java values: objects become insertion-ordered maps, arrays
 * become lists, and numbers become Integer or else Double. readRoot first reads ahead the length
 * of the header to choose a path. A matching start sends the rest of the stream through decrypt
 * and then inflate; any other start is pushed back in front of the stream. readValue then walks
 * the JSON recursively through readObject and readArray. I/O and parse failures make readRoot
 * return null, which parse turns into an empty map.
 */
package net.vallara.common.utils;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a json object from a stream. The stream is either plain json, or starts with a magic header
 * followed by AES encrypted and deflated json. Use parse(InputStream) to get the root object as a Map.
 *
 */
public final class EncryptedJsonParser {
    /**
     * Bytes the stream must begin with to take the decrypt-and-inflate path; their count also sets
     * how many bytes readRoot reads ahead.
     */
    private final static byte[] magicHeader = {0x41, 0x43, 0x42, 0x4a, 0x41, 0x01, 0x00};

    /**
     * Thrown by readValue for a token it cannot turn into a value; readRoot catches it and returns
     * null.
     */
    private static class JsonParseException extends Exception {
        JsonParseException(String msg) {
            super(msg);
        }
    }

    @NonNull
    public static Map<String, Object> parse(InputStream inputStream) {
        // Both a failed read (null) and a top-level array or scalar are not a Map, so they give an
        // empty map, e.g. input [1,2] gives {}.
        Object result = readRoot(inputStream);
        if (result instanceof Map) {
            return (Map<String, Object>) result;
        } else {
            return new LinkedHashMap<>();
        }
    }


    /**
     * Compare the bytes in first {@code bytes.length} indexes
     *
     * @param bytes    The bytes to compare.
     * @param expected The bytes to be compared.
     * @return {@code true} if the bytes are equal.
     */
    private static boolean equalBytes(byte[] bytes, byte[] expected) {
        // The only caller passes a buffer sized to the header, so there this check passes and the
        // byte loop decides.
        if (bytes.length != expected.length) {
            return false;
        }

        for (int i = 0; i < expected.length; i++) {
            if (bytes[i] != expected[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Wraps the remaining stream so bytes are deciphered as they are read; a setup failure such as
     * an unavailable cipher is printed and null is returned.
     */
    private static InputStream decrypt(InputStream cipherInputStream) {
        if (null == cipherInputStream) {
            return null;
        }

        // the key is made of the 4-character blocks of this string in another order
        String aesKeyStr = "Iu[Ki}96TZp]pri/";
        StringBuilder aesKeyCharStringBuilder = new StringBuilder();
        aesKeyCharStringBuilder.append(aesKeyStr.subSequence(4, 8));
        aesKeyCharStringBuilder.append(aesKeyStr.subSequence(0, 4));
        aesKeyCharStringBuilder.append(aesKeyStr.subSequence(12, 16));
        aesKeyCharStringBuilder.append(aesKeyStr.subSequence(8, 12));
        try {
            // The 16 reordered characters give 16 UTF-8 bytes, which AES takes as a 128-bit key.
            SecretKeySpec aesKey = new SecretKeySpec(aesKeyCharStringBuilder.toString().getBytes("UTF-8"), "AES");
            // ECB uses no IV, so init needs only the key; if the platform offers no such
            // transformation, getInstance throws and the method returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            return new CipherInputStream(cipherInputStream, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static InputStream inflate(InputStream zippedInputStream) {
        if (null == zippedInputStream) {
            return null;
        }

        // A default Inflater expects zlib-wrapped deflate data, with its header and checksum.
        Inflater inflater = new Inflater();
        return new InflaterInputStream(zippedInputStream, inflater);
    }

    private static Object readRoot(InputStream inputStream) {
        // read may return fewer bytes than asked, so it is called in a loop until the buffer is
        // full or the stream ends.
        byte[] magicBuffer = new byte[magicHeader.length];
        int count = 0;
        try {
            while (count < magicBuffer.length) {
                int n = inputStream.read(magicBuffer, count, magicBuffer.length - count);
                // End of stream stops the loop early, so a stream shorter than the header leaves
                // count below the buffer length, e.g. 3 bytes give count 3.
                if (n < 0) {
                    break;
                }
                count += n;
            }
        } catch (IOException e) {
            return null;
        }

        // The count check stops a stream that ends early from matching through the buffer's unset
        // zero bytes.
        if (count == magicBuffer.length && equalBytes(magicBuffer, magicHeader)) {
            // Decryption wraps the raw stream and inflation wraps the decrypted one, so bytes are
            // deciphered before they are decompressed.
            inputStream = decrypt(inputStream);
            inputStream = inflate(inputStream);
        } else {
            // The bytes taken while probing are replayed ahead of the rest, so plain JSON is
            // parsed from its first byte; only count bytes are used, so a short stream adds no
            // zeros.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(magicBuffer, 0, count);
            inputStream = new SequenceInputStream(byteArrayInputStream, inputStream);
        }

        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            return readValue(jsonReader);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (JsonParseException e) {
            return null;
        } finally {
            // Closing the reader also closes every stream it wraps, including the caller's stream.
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Object readValue(JsonReader jsonReader) throws IOException, JsonParseException {
        JsonToken jsonToken = jsonReader.peek();

        switch (jsonToken) {
            case BEGIN_OBJECT:
                return readObject(jsonReader);
            case BEGIN_ARRAY:
                return readArray(jsonReader);
            case STRING:
                return jsonReader.nextString();
            case NUMBER:
                // The number is read as text so its type can be chosen: 42 gives Integer 42, while
                // 3.5 or 3000000000 (beyond int range) fall through to Double.
                String valueString = jsonReader.nextString();
                try {
                    return Integer.parseInt(valueString);
                } catch (NumberFormatException e1) {
                    try {
                        return Double.parseDouble(valueString);
                    } catch (NumberFormatException e2) {
                        return null;
                    }
                }
            case BOOLEAN:
                return jsonReader.nextBoolean();
            case NULL:
                // A json null gives null, which readObject and readArray drop.
                jsonReader.nextNull();
                return null;
        }

        // Any other token ends up here, so it fails the whole parse, and
        // parse() then returns an empty map.
        throw new JsonParseException("Invalid jsonToke : " + jsonToken);
    }

    private static Map<String, Object> readObject(JsonReader jsonReader) throws IOException, JsonParseException {
        // LinkedHashMap keeps keys in the order they appear in the document.
        Map<String, Object> map = new LinkedHashMap<>();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            Object value = readValue(jsonReader);
            if (null != value) {
                // A repeated name overwrites the earlier value but keeps the position of its first
                // occurrence.
                map.put(name, value);
            }
        }
        jsonReader.endObject();

        return map;
    }

    private static List<Object> readArray(JsonReader jsonReader) throws IOException, JsonParseException {
        List<Object> array = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            Object value = readValue(jsonReader);
            if (null != value) {
                // Dropped nulls shift later items down, e.g. [1,null,2] gives [1,2].
                array.add(value);
            }
        }
        jsonReader.endArray();

        return array;
    }

}
