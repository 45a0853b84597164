/*
 * Fetches a waterfall tier array from the ad server for one strategy and hands it to a listener.
 * fetch builds a GET request with the strategy id and StrategyCache's goldeneyeid as parameters,
 * and cancels any request still held. The callback reports either the response's waterfall array
 * or an AcbError, which is code -1 or the HTTP layer's own error. cancel drops the request.
 */
package net.vallara.ads.load.strategy;

import java.util.HashMap;

import net.vallara.ads.adserver.AdServerUrls;
import net.vallara.ads.common.device.AcbError;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.http.HttpRequest;
import net.vallara.ads.common.http.connection.HttpConnection.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallConfigRequest {
    private int strategyId;
    private String placement;

    private Listener listener;
    private static String url = AdServerUrls.waterfallUrl;

    private HttpRequest request;

    /**
     * A null listener makes fetch only log and return.
     */
    public WaterfallConfigRequest(String placement, int strategyId, Listener listener) {
        this.placement = placement;
        this.listener = listener;
        this.strategyId = strategyId;
    }

    public interface Listener {
        void onResult(AcbError error, JSONArray waterfallConfig);
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    public void fetch(int timeOut) {
        if (listener == null) {
            Logger.log("WaterfallConfigRequest", "you should set listener in construction");
            return;
        }

        // Each instance holds one request, so a new fetch cancels the previous one.
        if (request != null) {
            request.cancel();
        }
        request = new HttpRequest(url, HttpMethod.GET);

        // A zero or negative timeout leaves the HTTP defaults in place.
        if (timeOut > 0) {
            request.setConnectTimeout(timeOut).setReadTimeout(timeOut);
        }

        boolean isInvalid = false;
        HashMap<String, String> distMap = new HashMap<String, String>();
        try {
            distMap.put("strategyid", "" + this.strategyId);
            distMap.put("goldeneyeid", StrategyCache.getGoldenEyeId());
        } catch (Exception e) {
            isInvalid = true;
            e.printStackTrace();
        }
        if (isInvalid) {
            listener.onResult(new AcbError(-1, "error parameter"), null);
            return;
        }

        request.setParams(distMap);

        request.setCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onFinished(HttpRequest httpRequest) {
                if (httpRequest.isSucceeded()) {
                    JSONObject json = httpRequest.getBodyJson();
                    Logger.log("WaterfallConfigRequest", "fetch waterfall tiers config - remoteJson: " + json);
                    JSONArray waterfallArray = null;

                    // A success with no JSON body, or with a body lacking a waterfall array, is
                    // reported as invalid response.
                    if (json != null) {
                        waterfallArray = json.optJSONArray("waterfall");
                    }
                    if (waterfallArray != null) {
                        listener.onResult(null, waterfallArray);
                        return;
                    } else {
                        listener.onResult(new AcbError(-1, "invalid response"), null);
                        return;
                    }
                } else {
                    // Other completed responses pass their response message with code -1.
                    listener.onResult(new AcbError(-1, httpRequest.getResponseMessage()), null);
                }
            }

            @Override
            public void onFailed(HttpRequest httpRequest, AcbError acbError) {
                listener.onResult(acbError, null);
            }

        });


        request.start();
    }
}
