/*
 * A RelativeLayout that records the user's last known action before its window goes away, and logs
 * that action with the ad id and source. A static receiver turns system-dialog close reasons into
 * NotificationCenter posts. While the window is visible, an observer copies those notification
 * names into touchKey, and a touch-down on the view sets a key of its own. When the window becomes
 * GONE with no focus, or after the leave-by-app notice, the screen state is checked and the key is
 * logged. If no key is known, an auto-click line is logged instead. The key is then cleared and
 * the observers removed.
 */
package net.vallara.ads.expressad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.DataBundle;

import net.vallara.ads.base.AdConfig;
import net.vallara.autopilot.core.AppContext;
import net.vallara.common.utils.Logger;

@SuppressWarnings("all")
class SingleExpressAdView extends RelativeLayout {

    private static final String TAG = SingleExpressAdView.class.getSimpleName();

    private String adId;
    private String adSource;

    /**
     * Static, and registered once in the static block on the application context, so one receiver
     * serves every instance. Any error during registration is swallowed.
     */
    private static KeyEventBroadcastReceiver keyEventReceiver = new KeyEventBroadcastReceiver();

    static {
        IntentFilter it = new IntentFilter();
        it.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            AppContext.getContext().registerReceiver(keyEventReceiver, it);
        } catch (Throwable e) {
        }
    }

    /**
     * An empty value means no known cause. The default branch of the switch below treats that as
     * an auto-click.
     */
    private String touchKey = "";

    /**
     * Any non-empty notification name replaces touchKey, so the last notification received before
     * the window hides is the one that counts.
     */
    private NotificationObserver touchKeyListener = new NotificationObserver() {
        @Override
        public void onReceive(String name, DataBundle info) {
            if (!TextUtils.isEmpty(name)) {
                touchKey = name;
                Logger.debug(TAG, "Touch Key: " + touchKey);
            }
        }
    };


    /**
     * Stops the observer from being added again when VISIBLE arrives more than once before GONE.
     */
    private boolean registered = false;

    public SingleExpressAdView(Context context, AttributeSet attrs, AdConfig adConfig) {
        this(context, attrs, 0, adConfig);
    }

    /**
     * A null adConfig leaves adId and adSource null, and they then appear as "null" in the log
     * lines.
     */
    public SingleExpressAdView(Context context, AttributeSet attrs, int defStyle, AdConfig adConfig) {
        super(context, attrs, defStyle);

        if (adConfig != null) {
            adId = adConfig.getAdId();
            adSource = adConfig.getAdInfo().getSource();
        }
    }

    public SingleExpressAdView(Context context, AdConfig adConfig) {
        this(context, null, adConfig);
    }


    private void registerNotifications() {
        if (!registered) {
            NotificationCenter.addObserver("NOTIFICATION_TOUCH_KEY_HOME", touchKeyListener);
            NotificationCenter.addObserver("NOTIFICATION_TOUCH_KEY_RECENT", touchKeyListener);
            NotificationCenter.addObserver("NOTIFICATION_ACTIVITY_LEAVE_BY_APP", touchKeyListener);
            registered = true;
        }
    }

    private void unregisterNotifications() {
        if (registered) {
            NotificationCenter.removeObserver(touchKeyListener);
            registered = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN marks a touch on the ad. The event is still dispatched normally, so
        // child views get it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchKey = "NOTIFICATION_TOUCH_KEY_VIEW";
            Logger.debug(TAG, "Touch Key: " + touchKey);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            // Handles the hide when the window has lost focus, or when the app itself reported
            // leaving. A GONE with focus and any other key skips the logging but still unregisters
            // below.
            if (!hasWindowFocus() || "NOTIFICATION_ACTIVITY_LEAVE_BY_APP".equals(touchKey)) {
                Logger.debug(TAG, "onWindowVisibilityGoneAndNoFocus");

                PowerManager mPowerManager = (PowerManager) (getContext().getSystemService(Context.POWER_SERVICE));
                boolean isScreenOn = false;
                // If the call throws, isScreenOn stays false and the key becomes SCREEN_OFF.
                try {
                    isScreenOn = mPowerManager.isScreenOn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Screen off overrides any earlier key, because the window may hide only because
                // the display turned off.
                if (!isScreenOn) {
                    touchKey = "NOTIFICATION_TOUCH_KEY_SCREEN_OFF";
                }

                // touchKey is never null here: it starts as "" and is only set to non-empty names.
                // Example: the home key sends reason "homekey", the receiver posts HOME, the
                // observer stores it, and at GONE it is logged as a touch key. With no event the
                // key is "", so the default branch logs an auto-click.
                switch (touchKey) {
                    case "NOTIFICATION_TOUCH_KEY_HOME":
                    case "NOTIFICATION_TOUCH_KEY_RECENT":
                    case "NOTIFICATION_TOUCH_KEY_SCREEN_OFF":
                    case "NOTIFICATION_TOUCH_KEY_VIEW":
                    case "NOTIFICATION_ACTIVITY_LEAVE_BY_APP":
                        Logger.debug(TAG, "Touch Key: " + touchKey + " _ " + adSource + " _ " + adId);
                        break;
                    default:
                        Logger.debug(TAG, "AcbExpressAd_AutoClick: " + adSource + "_" + adId);
                        break;
                }
                // Cleared so the next hide does not report a stale cause.
                touchKey = "";
            }
            // Observers are removed on every GONE, whether or not the cause was logged, and added
            // back on the next VISIBLE.
            unregisterNotifications();
        } else if (visibility == View.VISIBLE) {
            registerNotifications();
        }
    }


    public static class KeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // Only the "homekey" and "recentapps" reasons are mapped. A missing extra or any
                // other reason posts nothing.
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    NotificationCenter.post("NOTIFICATION_TOUCH_KEY_HOME");
                } else if (reason.equals("recentapps")) {
                    NotificationCenter.post("NOTIFICATION_TOUCH_KEY_RECENT");
                }
            }
        }
    }
}
