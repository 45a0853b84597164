package net.vallara.ads.common.session;

import android.content.Context;
import android.content.Intent;

import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.DataBundle;

import net.vallara.autopilot.core.AppContext;

/**
 * The ad SDK's view of the app session. It follows the framework's session notifications (a
 * session lasts from the first started activity to the last stopped one) and sends each start and
 * end within the package as the broadcasts ACTION_SESSION_START / ACTION_SESSION_END.
 * init() must run before the first activity starts, as in the SDK's init.
 */
public class SessionManager {

    public static final String ACTION_SESSION_START = "net.acb.diverse.session.SESSION_START";
    public static final String ACTION_SESSION_END = "net.acb.diverse.session.SESSION_END";

    private static final String APP_SESSION_START = "hs.app.session.SESSION_START";
    private static final String APP_SESSION_END = "hs.app.session.SESSION_END";

    private static volatile boolean inSession;
    private static boolean initialized;

    private static final NotificationObserver observer = new NotificationObserver() {
        @Override
        public void onReceive(String name, DataBundle bundle) {
            boolean start = APP_SESSION_START.equals(name);
            if (!start && !APP_SESSION_END.equals(name)) {
                return;
            }
            inSession = start;
            Context context = AppContext.getContext();
            if (context != null) {
                Intent intent = new Intent(start ? ACTION_SESSION_START : ACTION_SESSION_END);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
    };

    private SessionManager() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        NotificationCenter.addObserver(APP_SESSION_START, observer);
        NotificationCenter.addObserver(APP_SESSION_END, observer);
    }

    public static boolean isInSession() {
        return inSession;
    }
}
