/*
 * Checks that every assets-folder file referenced by a topic's variations opens and matches its
 * configured MD5 checksum, and reports each problem through Assertions. verify walks the "topics"
 * object and passes each topic to ResourceUtils.visitVariations. The visitor opens the asset,
 * hashes the stream and compares the result with the resource's checksum. It returns false when a
 * resource is not in assets, has no checksum or matches. It returns true after reporting a
 * mismatch or an unreadable file.
 */
package net.vallara.autopilot.core.serviceManager.service.config.local;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.Md5Utils;
import net.vallara.autopilot.utils.ResourceUtils;

// Verify the file existence and the file checksum of the assets files referenced by the topics. (Debug only)
final class AssetChecksumVerifier {

    @NonNull
    private final Context context;
    @NonNull
    private final JsonObject config;

    AssetChecksumVerifier(@NonNull Context context, @NonNull JsonObject config) {
        // The application context is kept so that no shorter-lived context, such as an Activity,
        // is held by the verifier.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    void verify() {
        // Without a "topics" object there is nothing to check and no assertion is reported.
        JsonObject topicConfigJson = JsonUtils.getJsonObject(config, "topics");
        if (topicConfigJson == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : topicConfigJson.entrySet()) {
            final String topicID = entry.getKey();
            // Gson's getAsJsonObject throws IllegalStateException when a topic value is not a JSON
            // object.
            JsonObject topicJson = entry.getValue().getAsJsonObject();
            ResourceUtils.visitVariations(context, topicID, topicJson, new ResourceUtils.ResourceVisitor() {
                @Override
                public boolean visit(@NonNull Resource resource) {
                    // 2: the file lives in the assets folder
                    if (resource.getFilePathType() == 2) {
                        String fileName = resource.getFilePath();
                        InputStream is = null;
                        try {
                            AssetManager assetManager = context.getAssets();
                            is = assetManager.open(fileName);
                            String assetFileChecksum = resource.getChecksum();
                            // A null or empty checksum limits the check to whether the file opens.
                            // Otherwise the MD5 must equal the configured string exactly, because
                            // TextUtils.equals compares case-sensitively.
                            if (TextUtils.isEmpty(assetFileChecksum) || TextUtils.equals(Md5Utils.md5OfStream(is), assetFileChecksum)) {
                                return false;
                            }
                            Assertions.reportAssertion(context, "err : the checksum of file in assets folder does not match the checksum in config, topicID:'" + topicID + "' fileName:'" + fileName + "'");
                        } catch (IOException e) {
                            // Any IOException inside the try, including the one from open, is
                            // reported as a missing file.
                            Assertions.reportAssertion(context, "err :  file is not found in assets folder, topicID:'" + topicID + "' fileName:'" + fileName + "'");
                            return true;
                        } finally {
                            // The stream is closed on every path, and any error while closing is
                            // ignored, so cleanup never turns into a report.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
