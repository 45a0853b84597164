package com.baidu.mobads;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu mobile ads SDK's banner listener (see c_2; the SDK's own short names).
 */
public interface d_2 {
    void onAdReady(c_2 view);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject info);
}
