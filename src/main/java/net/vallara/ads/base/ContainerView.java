package net.vallara.ads.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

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
         * The layout with the native ad's texts and image in their views; the ad tag and corner
         * views keep what the layout shows.
         */
        public View inflate(Context context, AcbNativeAd ad) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            setText(view, titleViewId, ad.getTitle());
            setText(view, contentViewId, ad.getDescription());
            setText(view, actionViewId, ad.getButtonText());
            View image = imageViewId == 0 ? null : view.findViewById(imageViewId);
            if (image instanceof ImageView && ad.getImageUrl() != null) {
                Glide.with(context).load(ad.getImageUrl()).into((ImageView) image);
            }
            return view;
        }

        private static void setText(View layout, int id, String text) {
            View view = id == 0 ? null : layout.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }
}
