package adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared by the ad network SDK stand-ins in stubs/ (com.qq.e, com.kwad.sdk.api, ...): the plain
 * view their ads show (the ad's title, tapped for a click, and a "Close" button) and the main
 * thread their callbacks come on.
 */
public class PlainAdView {

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * A view with the title, which runs onClick when tapped, and a "Close" button that runs
     * onClose (no button when onClose is null).
     */
    public static ViewGroup create(Context context, String title, final Runnable onClick, final Runnable onClose) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(title);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        layout.addView(text);
        if (onClose != null) {
            Button close = new Button(context);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose.run();
                }
            });
            layout.addView(close);
        }
        return layout;
    }

    /**
     * Shows a full-screen ad over the activity's content; onClose runs after the view is gone.
     */
    public static void showFullScreen(Activity activity, String title, Runnable onClick, final Runnable onClose) {
        final FrameLayout content = activity.findViewById(android.R.id.content);
        final View[] shown = new View[1];
        shown[0] = create(activity, title, onClick, new Runnable() {
            @Override
            public void run() {
                content.removeView(shown[0]);
                onClose.run();
            }
        });
        content.addView(shown[0], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
