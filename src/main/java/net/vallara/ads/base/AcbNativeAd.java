package net.vallara.ads.base;

/**
 * An ad of native assets (title, description, images, button) that the app lays out itself. A
 * vendor's ad reports its impression and clicks through the notify methods.
 */
public abstract class AcbNativeAd extends Ad2 {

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

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    public abstract String getButtonText();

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
