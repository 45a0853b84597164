package com.baidu.a.a;

import android.view.View;

/**
 * Stand-in for the Baidu native ad SDK's ad (see f; the SDK's own short names): b() title, a()
 * description, c() image URL, d() icon URL, i() ad logo URL, j() whether it downloads an app,
 * n() the app's package. A view registered with a(View, a_2) reports the impression (b()) once
 * it is on screen; b(View) records a click.
 */
public class h {
    private final String adPlaceId;
    private boolean shown;
    private int clicks;

    h(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    /**
     * The ad's interaction listener: b() the impression; a() and c() the SDK's other ad states.
     */
    public interface a_2 {
        void a();

        void b();

        void c();
    }

    public String b() {
        return "Baidu native ad " + adPlaceId;
    }

    public String a() {
        return "Baidu native description " + adPlaceId;
    }

    public String c() {
        return "";
    }

    public String d() {
        return "";
    }

    public String i() {
        return "";
    }

    public boolean j() {
        return false;
    }

    public String n() {
        return "";
    }

    public void a(View view, final a_2 listener) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (!shown) {
                    shown = true;
                    listener.b();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void b(View view) {
        clicks++;
    }
}
