package net.vallara.ads.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The views ads are laid out in.
 */
public class ContainerView {

    /**
     * A container an interstitial lays its ad out in.
     */
    public static class AdContainerView extends FrameLayout {
        public AdContainerView(Context context) {
            super(context);
        }
    }

    /**
     * The app's layout for a native ad: the layout and, in it, the views that take the ad's title,
     * text, button text, image, ad tag and corner.
     */
    public static class Builder {
        private final int layoutId;
        private int titleViewId;
        private int contentViewId;
        private int actionViewId;
        private int imageViewId;
        private int adTagViewId;
        private int cornerViewId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setTitleViewId(int id) {
            titleViewId = id;
            return this;
        }

        public Builder setContentViewId(int id) {
            contentViewId = id;
            return this;
        }

        public Builder setActionViewId(int id) {
            actionViewId = id;
            return this;
        }

        public Builder setImageViewId(int id) {
            imageViewId = id;
            return this;
        }

        public Builder setAdTagViewId(int id) {
            adTagViewId = id;
            return this;
        }

        public Builder setCornerViewId(int id) {
            cornerViewId = id;
            return this;
        }

        /**
         * The layout with the native ad rendered in it (see AcbNativeAd.fillContainer); the ad tag
         * view keeps what the layout shows.
         */
        public View inflate(Context context, AcbNativeAd ad) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            return ad.fillContainer(new AcbNativeAdContainer(context, view, this));
        }

        static void setText(View view, String text) {
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * The app's layout for a native ad as the ad fills it: its title, text and button views, the
     * primary view (in the place of the layout's image view) and the corner, where a network
     * shows its ad choice/logo.
     */
    public static class AcbNativeAdContainer extends FrameLayout {
        private final View contentView;
        final View titleView;
        final View bodyView;
        final View actionView;
        private final AcbNativeAdPrimaryView primaryView;
        private final ViewGroup adChoiceView;

        AcbNativeAdContainer(Context context, View contentView, Builder layout) {
            super(context);
            this.contentView = contentView;
            titleView = find(layout.titleViewId);
            bodyView = find(layout.contentViewId);
            actionView = find(layout.actionViewId);
            View image = find(layout.imageViewId);
            View corner = find(layout.cornerViewId);
            adChoiceView = corner instanceof ViewGroup ? (ViewGroup) corner : null;
            if (image instanceof ImageView && image.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) image.getParent();
                int index = parent.indexOfChild(image);
                ViewGroup.LayoutParams imageParams = image.getLayoutParams();
                parent.removeView(image);
                primaryView = new AcbNativeAdPrimaryView(context, (ImageView) image);
                primaryView.setId(image.getId());
                parent.addView(primaryView, index, imageParams);
                image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                primaryView = null;
            }
            addView(contentView);
        }

        private View find(int id) {
            return id == 0 ? null : contentView.findViewById(id);
        }

        public View getContentView() {
            return contentView;
        }

        public AcbNativeAdPrimaryView getAdPrimaryView() {
            return primaryView;
        }

        public ViewGroup getAdChoiceView() {
            return adChoiceView;
        }

        /**
         * The views a tap on which is a click: title, text, button and primary view.
         */
        public List<View> getClickableViews() {
            List<View> views = new ArrayList<>();
            for (View view : new View[]{titleView, bodyView, actionView, primaryView}) {
                if (view != null) {
                    views.add(view);
                }
            }
            return views;
        }
    }

    /**
     * The ad's main image, or a view of the network's own (video, media view) put in its place.
     */
    public static class AcbNativeAdPrimaryView extends FrameLayout {
        private ImageView normalImageView;
        private WebView webView;
        private ImageView progressBar;

        AcbNativeAdPrimaryView(Context context, ImageView imageView) {
            super(context);
            normalImageView = imageView;
            addView(imageView);
        }

        public ImageView getNormalImageView() {
            return normalImageView;
        }

        public void setImageUrl(Context context, String url) {
            if (normalImageView != null && url != null && !url.isEmpty()) {
                Glide.with(context).load(url).into(normalImageView);
            }
        }

        /**
         * Shows the network's view instead of the image.
         */
        public void addContentView(View view) {
            removeAllViews();
            normalImageView = null;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        /**
         * Shows an ad given as markup (HTML) in a web view instead of the image, with a progress
         * image over it, hidden until the ad shows it.
         */
        public void setHtmlContent(Context context, String html) {
            webView = new WebView(context);
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            addContentView(webView);
            progressBar = new ImageView(context);
            progressBar.setImageResource(android.R.drawable.ic_popup_sync);
            progressBar.setVisibility(View.GONE);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public WebView getWebView() {
            return webView;
        }

        public ImageView getProgressBar() {
            return progressBar;
        }
    }

    /**
     * A small image view for an icon or a network's logo, loaded from its URL.
     */
    public static class AcbNativeAdIconView extends FrameLayout {
        private final ImageView imageView;

        public AcbNativeAdIconView(Context context) {
            super(context);
            imageView = new ImageView(context);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setIconUrl(Context context, String url) {
            if (url != null && !url.isEmpty()) {
                Glide.with(context).load(url).into(imageView);
            }
        }
    }
}
