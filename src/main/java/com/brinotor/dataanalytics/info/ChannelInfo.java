/*
 * Copies install-attribution fields (store, media, channel, agency, custom) from InstallSource
 * into an event JSON under channel_info_* keys, using the Context given at construction.
 */
package com.brinotor.dataanalytics.info;

import android.content.Context;

import com.tormerio.commons.c.InstallSource;
import net.vallara.common.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo {
    private Context context;

    public ChannelInfo(Context context) {
        this.context = context;
    }

    /**
     * A JSONException stops at the failing key and is logged, and earlier keys stay in data; other
     * exceptions are not caught here and reach the caller.
     */
    public void attach(JSONObject data) {
        try {
            data.put("channel_info_store", InstallSource.getStore(context));
            data.put("channel_info_media", InstallSource.getMedia(context));
            data.put("channel_info_channel", InstallSource.getChannel(context));
            data.put("channel_info_agency", InstallSource.getAgency(context));
            data.put("channel_info_custom", InstallSource.getCustom(context));
        } catch (JSONException exception) {
            Logger.error("DA_ChannelInfo", "attach exception: " + exception.getMessage());
        }
    }
}
