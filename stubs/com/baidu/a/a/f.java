package com.baidu.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adsdk.PlainAdView;

/**
 * Stand-in for the Baidu native ad SDK's loader (com.baidu.a.a, the SDK's own short names; an ad
 * network SDK that can't be had here): made for an ad place, a(request, listener) answers on the
 * main thread with the ads the request asks for, or with g.LOAD_AD_FAILED for an ad place id that
 * is not a number.
 */
public class f {
    private final String adPlaceId;

    public f(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    /**
     * The loader's listener: a(List) the ads, a(g) or a(String, String) a failure; a(), b(), c()
     * report the ads' video and page events, which the stand-in's ads don't have.
     */
    public interface b_2 {
        void a(List<h> ads);

        void a();

        void b();

        void c();

        void a(g error);

        void a(String message, String code);
    }

    public void a(final i request, final b_2 listener) {
        PlainAdView.post(() -> {
            if (adPlaceId == null || !adPlaceId.matches("[0-9]+")) {
                listener.a(g.LOAD_AD_FAILED);
                return;
            }
            List<h> ads = new ArrayList<>();
            for (int n = 0; n < request.count; n++) {
                ads.add(new k(adPlaceId));
            }
            listener.a(ads);
        });
    }
}
