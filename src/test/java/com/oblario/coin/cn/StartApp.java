package com.oblario.coin.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblario.coin.cn.server.AppServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.vallara.ads.server.AdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: README's start command runs this. It starts the stand-in servers and points the
 * app at them, then Robolectric creates the manifest's Application, and this launches the
 * launcher activity as Android would, follows the activities it starts, prints what each screen
 * (and a dialog over it) shows, and taps as a person would: agree, sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private Dialog seen;

    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("com.oblario.coin.cn.server", new AppServer().getBaseUrl());
        System.setProperty("net.vallara.ads.server", new AdServer().getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // installed now, as a device installs it
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.firstInstallTime = installed.lastUpdateTime = System.currentTimeMillis();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("First start:");
        follow(launch);

        System.out.println("Second start, with the session:");
        for (ActivityController<? extends Activity> screen : running) {
            screen.pause().stop().destroy();
        }
        running.clear();
        follow(launch);

        System.out.println("Back to the app from the background:");
        for (ActivityController<? extends Activity> screen : running) {
            screen.pause().stop();
        }
        for (ActivityController<? extends Activity> screen : running) {
            screen.start().resume();
        }
        follow(AppFlow.nextStarted());
    }

    /**
     * Launches the intent's activity and the ones it starts in turn, with a person's taps: agree,
     * sign in, and an ad's "Close" once it has been seen a while.
     */
    private void follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int screens = 0; intent != null && screens < 6; screens++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            closeFinished();
            running.add(controller);
            Activity activity = controller.get();
            View screen = activity.getWindow().getDecorView();
            ShadowLooper.idleMainLooper();
            System.out.println("Screen: " + activity.getClass().getName());
            print(screen, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                System.out.println("  Dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
                tap(dialog.getWindow().getDecorView(), "Agree");
            }
            tap(screen, "Sign in with WeChat");
            intent = null;
            for (int i = 0; i < 500 && intent == null; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                View close = AppFlow.findText(screen, "Close");
                if (close != null && close.isShown()) {
                    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                    System.out.println("  An ad, still there after 5 s:");
                    print(screen, "    ");
                    tap(screen, "Close");
                }
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("  Opens: " + intent);
                    intent = null;
                }
                if (intent == null && activity.isFinishing()) {
                    break;
                }
            }
            if (activity.isFinishing()) {
                System.out.println("  Closes");
            }
        }
        closeFinished();
    }

    /**
     * Takes the activities that finished through the rest of their lifecycle, as Android does once
     * the next one shows.
     */
    private void closeFinished() {
        for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
    }

    private static void tap(View root, String text) {
        View view = AppFlow.findText(root, text);
        if (view != null) {
            System.out.println("  Tap: " + text);
            view.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
