package com.brinotor.dataanalytics.info;

import android.content.Context;

import com.tormerio.commons.c.b_2;
import net.vallara.common.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo {
    private Context context;

    public ChannelInfo(Context context) {
        this.context = context;
    }

    public void attach(JSONObject data) {
        try {
            data.put("channel_info_store", b_2.b(context));
            data.put("channel_info_media", b_2.c(context));
            data.put("channel_info_channel", b_2.d(context));
            data.put("channel_info_agency", b_2.e(context));
            data.put("channel_info_custom", b_2.f(context));
        } catch (JSONException exception) {
            Logger.error("DA_ChannelInfo", "attach exception: " + exception.getMessage());
        }
    }
}
