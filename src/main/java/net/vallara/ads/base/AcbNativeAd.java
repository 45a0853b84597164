package net.vallara.ads.base;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdContainer;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * An ad of native assets (title, description, images, button) that the app lays out itself. A
 * vendor's ad reports its impression and clicks through the notify methods.
 */
public abstract class AcbNativeAd extends AcbAd {

    public interface Listener {
        void onAdShown(AcbNativeAd ad);

        void onAdClicked(AcbNativeAd ad);
    }

    private Listener listener;

    public AcbNativeAd(AdConfig vendorConfig) {
        super(vendorConfig);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return "";
    }

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    public abstract String getButtonText();

    /**
     * Renders the ad in the app's layout (ContainerView.Builder.inflate): its texts and image (unless
     * the ad renders the container itself), then the views a tap on which is a click; returns the
     * view to show.
     */
    public View fillContainer(AcbNativeAdContainer container) {
        if (!isCustomRendered(container)) {
            bindContainer(container);
        }
        registerClickableViews(container.getContentView(), container.getClickableViews());
        return createAdView(container, container.getContext(), container);
    }

    protected boolean isCustomRendered(AcbNativeAdContainer container) {
        return false;
    }

    protected void bindContainer(AcbNativeAdContainer container) {
        ContainerView.Builder.setText(container.titleView, getTitle());
        ContainerView.Builder.setText(container.bodyView, getDescription());
        ContainerView.Builder.setText(container.actionView, getButtonText());
        if (container.getAdPrimaryView() != null) {
            fillPrimaryView(container.getContext(), container.getAdPrimaryView());
        }
    }

    protected void fillPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        primaryView.setImageUrl(context, getImageUrl());
    }

    /**
     * A tap on a clickable view is a click; the layout's first showing on screen is the impression.
     * A network that reports these itself overrides this.
     */
    protected void registerClickableViews(View root, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClicked();
                }
            });
        }
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                root.removeOnAttachStateChangeListener(this);
                notifyImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * The view shown for the filled container; a network that needs its own root around the
     * layout wraps itemView here.
     */
    public View createAdView(AcbNativeAdContainer container, Context context, View itemView) {
        return itemView;
    }

    protected void notifyImpression() {
        logShown();
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    protected void notifyClicked() {
        logClicked();
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }
}
