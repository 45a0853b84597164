/*
 * Loads a map from an asset or a file by trying two parsers on the same source. Both public
 * loaders wrap their input in a StreamSource so that load can open it twice: first for
 * EncryptedJsonParser, and again for MapParser when the first pass gives an empty map. The
 * source's isSupported answer, judged from the asset path or file name, is passed to MapParser.
 * Any exception gives null, so null means the load failed, while an empty map can still be a
 * successful result.
 */
package net.vallara.common.utils;

import android.content.res.AssetManager;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MapLoader {
    public static @Nullable Map<String, Object> loadFromAsset(AssetManager assetManager, String assetPath) {
        StreamSource assetSource = new AssetSource(assetManager, assetPath);
        return load(assetSource);
    }

    public static @Nullable Map<String, Object> loadFromFile(File file) {
        StreamSource fileSource = new FileSource(file);
        return load(fileSource);
    }

    public static @Nullable Map<String, Object> load(StreamSource streamSource) {
        Map<String, Object> result = null;
        InputStream inputStream = null;
        try {
            inputStream = streamSource.openStream();
            result = EncryptedJsonParser.parse(inputStream);
            // Valid JSON {} also lands here and is parsed again by MapParser.
            if (result.isEmpty()) {
                // not json: read the source again with the other parser
                inputStream.close();
                inputStream = streamSource.openStream();
                result = MapParser.parse(inputStream, streamSource.isSupported());
            }
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each openStream call returns a new stream from the start of the data, which lets load read
     * the same source twice.
     */
    private interface StreamSource {
        InputStream openStream() throws IOException;

        boolean isSupported();
    }

    private static class AssetSource implements StreamSource {
        private AssetManager assetManager;
        private String assetPath;

        public AssetSource(AssetManager assetManager, String assetPath) {
            this.assetManager = assetManager;
            this.assetPath = assetPath;
        }

        @Override
        public InputStream openStream() throws IOException {
            return assetManager.open(assetPath);
        }

        @Override
        public boolean isSupported() {
            return MapParser.isSupported(assetPath);
        }
    }

    private static class FileSource implements StreamSource {
        private File file;

        public FileSource(File file) {
            this.file = file;
        }

        @Override
        public InputStream openStream() throws FileNotFoundException {
            return new FileInputStream(file);
        }

        @Override
        public boolean isSupported() {
            // Only the file name, without its directory, is passed to MapParser.isSupported.
            return MapParser.isSupported(file.getName());
        }
    }
}
