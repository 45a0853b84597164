/*
 * Builds the on-screen view for an express interstitial. An EffectStyle picks one of three
 * layouts, and inflate fills that layout with the ad's own view and wires up a close control.
 * fromName maps a case-insensitive name to a style and falls back to EXPRESS_2. inflate takes that
 * style plus the ad and returns a root view that the caller must attach itself.
 */
package net.vallara.ads.interstitialad.ExpressInterstitial.effect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import net.vallara.ads.R;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;

public class ExpressEffectView {

    public enum EffectStyle {
        EXPRESS_1(R.layout.acb_express_interstitial_effect_1),
        EXPRESS_2(R.layout.acb_express_interstitial_effect_2),
        EXPRESS_3(R.layout.acb_express_interstitial_effect_3);

        private int layoutId;

        EffectStyle(int layoutId) {
            this.layoutId = layoutId;
        }


        /**
         * Keys are the constant names lower-cased with the English locale, so lookups ignore case.
         * The map is filled once by the static block below.
         */
        private static final HashMap<String, EffectStyle> byName = new HashMap<String, EffectStyle>();

        static {
            for (EffectStyle s : EffectStyle.values()) {
                byName.put(s.toString().toLowerCase(Locale.ENGLISH), s);
            }
        }

        public static EffectStyle fromName(String name) {
            // The name must be non-null because toLowerCase is called on it. An unknown name such
            // as "express_9" falls back to EXPRESS_2.
            EffectStyle effectStyle = byName.get(name.toLowerCase(Locale.ENGLISH));
            if (effectStyle == null) {
                return EXPRESS_2;
            }

            return effectStyle;
        }


        public int getLayoutId() {
            return layoutId;
        }
    }


    public static View inflate(final Activity activity, ViewGroup parent, EffectStyle effectStyle, ExpressInterstitialAd expressInterstitialAd) {

        // attachToRoot is false, so parent only supplies layout params and the returned view is
        // not added to it.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(effectStyle.getLayoutId(), parent, false);

        View adView = expressInterstitialAd.getAdView().createView(activity);
        if (adView != null) {
            // A view that already has a parent cannot be added again, so the old container is
            // emptied first. Note that this removes every child of that container, not only the ad
            // view.
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            // The layout must hold a content_view container, and the ad view is added to fill it
            // in both directions.
            ViewGroup adViewVG = viewGroup.findViewById(R.id.content_view);
            adViewVG.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView close_tv = (TextView) viewGroup.findViewById(R.id.close_btn);
        // Layouts without a close_btn get no close handler. When the button is present, tapping it
        // finishes the hosting activity.
        if (close_tv != null) {
            close_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }

        return viewGroup;

    }


}
