/*
 * Shows a splash-screen progress bar with a percentage label that advances on its own by a fixed
 * step every 40 ms. The constructor inflates the layout, sizes the step from the bar's max and
 * posts the first tick; each tick then posts the next one. Once progress reaches 990 the ticks
 * stop, and one delayed call to the registered LoadingFinishListener is posted instead. All posts
 * go through one private Handler, so cancelProgress and onDetachedFromWindow can remove both the
 * ticks and the pending finish call; finishProgress only jumps the bar and label to full.
 */
package com.oblario.coin.cn.progress;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.views.OutlineTextView;
import com.oblario.coin.cn.hotsplash.HotSplashManager;
import com.richflower.coin.cn.R;

import java.util.HashMap;

public final class SplashProgressBar extends ConstraintLayout {

    /**
     * Built with no Looper argument, so it uses the constructing thread's looper, and every tick
     * and the finish callback run there; because only this view uses it, removing with a null
     * token clears nothing else.
     */
    private final Handler handler;
    /**
     * Null until setIProgressListener is called and reset to null on detach; the finish runnable
     * checks for null, so finishing with no listener does nothing.
     */
    private LoadingFinishListener progressListener;

    public static final Companion companion = new Companion(null);
    /**
     * Static, so all instances share it and each constructor overwrites it with a value from its
     * own bar's max; the initial 18 is always replaced before the first tick.
     */
    private static int barStep = 18;
    private HashMap viewCache;

    public SplashProgressBar(Context context) {
        this(context, null, 0, 6, null);
    }

    public SplashProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public SplashProgressBar(Context context, AttributeSet attributeSet, int defStyle) {
        super((Context) context, attributeSet, defStyle);
        this.handler = new Handler();
        LayoutInflater.from(context).inflate(R.layout.layout_splash_progress, (ViewGroup) this, true);
        ProgressBar progressBarLaunch = (ProgressBar) this.findCachedView(R.id.progressBarLaunch);
        Intrinsics.checkNotNullExpressionValue(progressBarLaunch, "progressBarLaunch");
        // Integer arithmetic, e.g. max 1000 gives 40*1000/2000 = 20 per tick, so 990 is reached
        // after about 50 ticks (about 2 s); any max below 50 gives 0, hence the clamp below.
        barStep = 40 * progressBarLaunch.getMax() / 2000;//40是进度条一次动画时长
        //最小1
        if (barStep <= 0) {
            barStep = 1;
        }

        ProgressBar progressBarLaunch1 = (ProgressBar) findCachedView(R.id.progressBarLaunch);
        Intrinsics.checkNotNullExpressionValue(progressBarLaunch1, "progressBarLaunch");
        OutlineTextView tvProgress = (OutlineTextView) findCachedView(R.id.tvProgress);
        Intrinsics.checkNotNullExpressionValue(tvProgress, "tvProgress");
        // Ticking starts here, before any listener can be set; the first tick runs 40 ms later.
        this.scheduleProgress(progressBarLaunch1, tvProgress);
    }

    public SplashProgressBar(Context context, AttributeSet attributeSet, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Kotlin default-argument bridge: mask bit 2 drops attributeSet and bit 4 drops defStyle,
        // which is why the shorter constructors pass 6 and 4.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : defStyle);
    }

    /**
     * Static accessor that the anonymous finish runnable uses to read the listener at the moment
     * it runs, not when it was posted.
     */
    public static final LoadingFinishListener getProgressListener(SplashProgressBar view) {
        return view.progressListener;
    }

    /**
     * One tick, and the threshold is an absolute 990, not derived from max. With step 20: ...,
     * 960, 980, then 1000 (max permitting), and the next tick sees at least 990 and sets it back
     * to exactly 990.
     */
    private final void advanceProgress(final ProgressBar bar, OutlineTextView outline) {
        if (bar.getProgress() >= 990) {
            bar.setProgress(990);
            // The chain ends here because scheduleProgress is not called again. The delay is the
            // HotSplashManager timeout minus 2000 ms, and Handler treats a negative delay as zero.
            this.postWithDelay((Runnable) (new Runnable() {
                public final void run() {
                    LoadingFinishListener listener = SplashProgressBar.getProgressListener(SplashProgressBar.this);
                    if (listener != null) {
                        listener.loadingFinish();
                    }

                }
            }), HotSplashManager.INSTANCE.getTimeoutMillis() - (long) 2000);
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                bar.setProgress(bar.getProgress() + barStep, true);
            } else {
                bar.setProgress(bar.getProgress() + barStep);
            }

            // Each tick posts exactly one successor, so only one tick is ever pending.
            this.scheduleProgress(bar, outline);
        }

        // Runs after either branch, so it shows the clamped value; integer division by ten turns
        // 990 into "99%" and 1000 into "100%".
        outline.setText((CharSequence) (bar.getProgress() / 10 + "%"));
    }

    public static final void advanceProgressFor(SplashProgressBar view, ProgressBar bar, OutlineTextView outline) {
        view.advanceProgress(bar, outline);
    }

    /**
     * On API 28+ the string token marks these posts so removal can target only them; Handler
     * matches tokens by reference, and the same interned literal is used at every call site.
     */
    private final void postWithDelay(Runnable action, long delay) {
        if (Build.VERSION.SDK_INT >= 28) {
            this.handler.postDelayed(action, "PROGRESS_LOADING_TOKEN", delay);
        } else {
            this.handler.postDelayed(action, delay);
        }

    }

    /**
     * The local class captures bar and outline so each 40 ms tick works on the same two views.
     */
    private final void scheduleProgress(final ProgressBar bar, final OutlineTextView outline) {
        class ScheduleProgressRunnable implements Runnable {
            public final void run() {
                SplashProgressBar.advanceProgressFor(SplashProgressBar.this, bar, outline);
            }
        };
        this.postWithDelay((Runnable) (new ScheduleProgressRunnable()), 40L);
    }

    private final void clearListener() {
        this.progressListener = (LoadingFinishListener) null;
    }

    private final void removePendingCallbacks() {
        if (Build.VERSION.SDK_INT >= 28) {
            this.handler.removeCallbacksAndMessages("PROGRESS_LOADING_TOKEN");
        } else {
            // Below API 28 the token overload is unavailable, so every callback and message on
            // this view's handler is removed.
            this.handler.removeCallbacksAndMessages((Object) null);
        }

    }

    /**
     * Removes both pending ticks and any scheduled finish call but keeps the listener.
     */
    public final void cancelProgress() {
        this.removePendingCallbacks();
    }

    /**
     * Looks each id up with findViewById once and caches the result under the boxed id; a null
     * result is cached too, so later calls for that id keep returning null.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Sets the label to "100%" and the bar to its max. Pending ticks and the finish callback stay
     * scheduled; cancelProgress is the call that removes them.
     */
    public final void finishProgress() {

        OutlineTextView textView = (OutlineTextView) this.findCachedView(R.id.tvProgress);
        if (textView != null) {
            textView.setText((CharSequence) "100%");
        }

        // The animated setProgress overload only exists from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            ProgressBar progressBarLaunch2 = (ProgressBar) this.findCachedView(R.id.progressBarLaunch);
            ProgressBar progressBarLaunch1 = (ProgressBar) this.findCachedView(R.id.progressBarLaunch);
            Intrinsics.checkNotNullExpressionValue(progressBarLaunch1, "progressBarLaunch");
            progressBarLaunch2.setProgress(progressBarLaunch1.getMax(), true);
        } else {
            ProgressBar progressBarLaunch2 = (ProgressBar) this.findCachedView(R.id.progressBarLaunch);
            Intrinsics.checkNotNullExpressionValue(progressBarLaunch2, "progressBarLaunch");
            ProgressBar progressBarLaunch1 = (ProgressBar) this.findCachedView(R.id.progressBarLaunch);
            Intrinsics.checkNotNullExpressionValue(progressBarLaunch1, "progressBarLaunch");
            progressBarLaunch2.setProgress(progressBarLaunch1.getMax());
        }

    }

    /**
     * Removes every post from this view, so no tick or finish callback runs after detach, then
     * drops the listener reference.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removePendingCallbacks();
        if (Build.VERSION.SDK_INT >= 28) {
            this.handler.removeCallbacksAndMessages("PROGRESS_LOADING_TOKEN");
        } else {
            this.handler.removeCallbacksAndMessages((Object) null);
        }

        this.removePendingCallbacks();
        this.clearListener();
        this.progressListener = (LoadingFinishListener) null;
    }

    /**
     * The Kotlin null check throws on a null listener; passing null is not a way to unregister.
     */
    public final void setIProgressListener(LoadingFinishListener progressListener) {
        Intrinsics.checkNotNullParameter(progressListener, "listener");
        this.progressListener = progressListener;
    }

    /**
     * Called at most once per finish post, on the handler's thread, after the delay that follows
     * reaching 990.
     */
    public static interface LoadingFinishListener {
        void loadingFinish();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
