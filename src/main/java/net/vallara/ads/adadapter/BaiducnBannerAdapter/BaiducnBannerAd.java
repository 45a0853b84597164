/*
 * Wraps one loaded vendor ad for display in one of two forms, chosen by which constructor was
 * used: a native response drawn into a new FeedNativeView, or a ready-made c_2 view returned as it
 * is. createView branches on isNativeAd. In the native form, a tap is passed to the response's b
 * method and then to notifyClicked through handleClick. doRelease drops both references on the
 * main thread. After that, createView returns null for the view form, and a FeedNativeView with no
 * ad data for the native form.
 */
package net.vallara.ads.adadapter.BaiducnBannerAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.a.a.h;
import com.baidu.a.a.k;
import com.baidu.mobads.c_2;
import com.baidu.mobads.component.FeedNativeView;

import net.vallara.ads.base.ExpressAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;

public class BaiducnBannerAd extends ExpressAd {
    private Activity activity;
    private c_2 bannerView;
    private h nativeAd;
    /**
     * True when built from a native response and false when built from a view. Only the
     * constructors set it, and it selects the branch in createView.
     */
    private boolean isNativeAd;

    /**
     * Native form: bannerView stays null, so only the native branch of createView can produce a
     * view.
     */
    public BaiducnBannerAd(AdConfig config, @NonNull h mnativeAd, Activity activity) {
        super(config);
        this.nativeAd = mnativeAd;
        this.isNativeAd = true;
        this.activity = activity;
    }

    /**
     * View form: nativeAd stays null, and a null view here makes createView return null.
     */
    public BaiducnBannerAd(AdConfig config, c_2 cpuAdView, Activity activity) {
        super(config);
        this.bannerView = cpuAdView;
        this.activity = activity;
        this.isNativeAd = false;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Clearing runs as a task posted to the main handler rather than at once, so until that
        // task runs, createView and clicks still see the old references.
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            public void run() {
                if (BaiducnBannerAd.this.bannerView != null) {
                    BaiducnBannerAd.this.bannerView = null;
                }
                if (BaiducnBannerAd.this.nativeAd != null) {
                    BaiducnBannerAd.this.nativeAd = null;
                }
            }
        });
    }

    @Override
    public Activity getLoadActivity() {
        return this.activity;
    }

    @Override
    public boolean isExpired() {
        return super.isExpired();
    }

    @Override
    public View createView(Context context) {
        Logger.debug("AcbBaiducn : isNativeAd" + this.isNativeAd);
        final View convertView;
        if (this.isNativeAd) {
            Logger.debug("AcbBaiducn : native : onAdShow");
            // A fresh FeedNativeView is built on every call, on the stored activity rather than on
            // the context argument.
            convertView = new FeedNativeView(this.activity);
            if (convertView.getParent() != null) {
                ((ViewGroup) convertView.getParent()).removeView(convertView);
            }
            // setAdData needs the response cast to k. The call is skipped once doRelease has
            // cleared the field, which leaves the view empty.
            if (this.nativeAd != null) {
                ((FeedNativeView) convertView).setAdData((k) this.nativeAd);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Logger.debug("AcbBaiducn : onAdClick");
                    if (BaiducnBannerAd.this.nativeAd != null) {
                        // Passes the tapped view to the response's b method before reporting the
                        // click upward.
                        BaiducnBannerAd.this.nativeAd.b(convertView);
                    }
                    BaiducnBannerAd.this.handleClick();
                }
            });
            return convertView;
        }
        Logger.debug("AcbBaiducn : banner : onAdShow");
        if (this.bannerView == null) {
            return null;
        }
        // The same view object is returned on every call, so it is detached from any earlier
        // parent first. Otherwise, adding it to a new container would throw IllegalStateException.
        if (this.bannerView.getParent() != null) {
            ((ViewGroup) this.bannerView.getParent()).removeView(this.bannerView);
        }
        return this.bannerView;
    }

    /**
     * The adapter's banner listener also calls this on click callbacks, so both click paths end in
     * notifyClicked.
     */
    public void handleClick() {
        super.notifyClicked();
    }
}
