/*
 * Declares the hook through which a config request reports a response to its owner.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

interface ConfigFetchCallback {
    void onResponse(PayloadRequest payloadRequest, @Nullable JsonObject metaData);
}
