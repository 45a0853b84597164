package net.vallara.ads.common.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * The file's bytes, inflated when gzipped is true; null when the file can't be read.
     */
    public static byte[] readFile(File file, boolean gzipped) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream raw = new FileInputStream(file);
             InputStream in = gzipped ? new GZIPInputStream(raw) : raw) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's content with the text in UTF-8, creating missing parent directories.
     * Returns whether it was written.
     */
    public static boolean writeFile(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
