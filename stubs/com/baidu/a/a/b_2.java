package com.baidu.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adsdk.PlainAdView;

/**
 * Stand-in for the Baidu native ad SDK's feed ad loader (com.baidu.a.a, the SDK's own short names;
 * see f): made for an ad place and a listener, a(request) answers on the main thread with the ads
 * the request asks for, or with g.LOAD_AD_FAILED for an ad place id that is not a number.
 */
public class b_2 {
    private final String adPlaceId;
    private final b_3 listener;

    public interface b_3 {
        void onNativeLoad(List<h> ads);

        void onNativeFail(g error);
    }

    public b_2(Context context, String adPlaceId, b_3 listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void a(final i request) {
        PlainAdView.post(() -> {
            if (adPlaceId == null || !adPlaceId.matches("[0-9]+")) {
                listener.onNativeFail(g.LOAD_AD_FAILED);
                return;
            }
            List<h> ads = new ArrayList<>();
            for (int n = 0; n < request.count; n++) {
                ads.add(new k(adPlaceId));
            }
            listener.onNativeLoad(ads);
        });
    }
}
