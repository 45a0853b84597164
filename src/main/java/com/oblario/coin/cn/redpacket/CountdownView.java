/*
 * Shows a per-second countdown as head text + formatted remaining count + tail text, then runs an
 * end action. startCountdown stores the count and action, removes any previous task from
 * BackgroundExecutor and posts a single lazily created Runnable. Each run shows the current count,
 * decrements it and reposts itself 1000 ms later. When the count is zero, the run invokes the end
 * action and stops reposting. stopCountdown and detaching remove that same Runnable instance.
 */
package com.oblario.coin.cn.redpacket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import com.selvivo.util.BackgroundExecutor;

public final class CountdownView extends AppCompatTextView {
    /**
     * Remaining count, kept at zero or above by setLastTimes and decremented once per 1000 ms
     * tick.
     */
    private int lastTimes;
    /**
     * Null until startCountdown; the task invokes it with no null check, so the task must only be
     * posted through startCountdown.
     */
    private Function0<Unit> endAction;
    /**
     * Both default to empty, so without setters the text is only the formatted duration.
     */
    private String headStr = "";
    private String tailStr = "";

    /**
     * 延迟创建的倒计时任务
     */
    private final Lazy downTask;

    public CountdownView(Context context) {
        this(context, null, 0, 6, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lazy so the view builds exactly one Runnable and reuses it, which lets
        // BackgroundExecutor.remove find the instance that was posted.
        this.downTask = LazyKt.lazy((Function0) (new CountdownView.DownTaskFactory()));
    }

    /**
     * Kotlin default-argument bridge: mask bit 2 drops attrs and bit 4 drops defStyleAttr.
     */
    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public static final int getLastTimes(CountdownView view) {
        return view.lastTimes;
    }

    public static final void updateLastTimes(CountdownView view, int time) {
        view.setLastTimes(time);
    }

    public static final String getHeadStr(CountdownView view) {
        return view.headStr;
    }

    public static final String getTailStr(CountdownView view) {
        return view.tailStr;
    }

    public static final Function0 getEndAction(CountdownView view) {
        return view.endAction;
    }

    private final Runnable getDownTask() {
        Lazy task = this.downTask;
        return (Runnable) task.getValue();
    }

    /**
     * Negative input becomes 0, e.g. startCountdown(-5, a) makes the first run call a at once
     * without setting any text.
     */
    private final void setLastTimes(int time) {
        if (time < 0) {
            time = 0;
        }

        this.lastTimes = time;
    }

    public final void stopCountdown() {
        BackgroundExecutor.remove(this.getDownTask());
    }

    /**
     * Example: time 3 shows 3, 2 and 1 on three runs one second apart, and the fourth run, about 3
     * s after start, invokes endAction; the text is left at the "1" value.
     */
    public final void startCountdown(int time, Function0<Unit> endAction) {
        Intrinsics.checkNotNullParameter(endAction, "endAction");
        this.setLastTimes(time);
        this.endAction = endAction;
        // Cancels any running chain before posting, so two chains never decrement the same
        // counter.
        this.stopCountdown();
        BackgroundExecutor.post(this.getDownTask());
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopCountdown();
    }

    /**
     * Takes effect on the next tick; the current text is not redrawn.
     */
    public final void setHeadStr(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        this.headStr = str;
    }

    public final void setTailStr(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        this.tailStr = str;
    }


    /**
     * Supplies the Function0 that LazyKt.lazy calls once to create the countdown Runnable.
     */
    private final class DownTaskFactory extends Lambda implements Function0 {
        public final Runnable createDownTask() {
            return (Runnable) (new Runnable() {
                @SuppressLint({"SetTextI18n"})
                public void run() {
                    if (CountdownView.getLastTimes(CountdownView.this) > 0) {
                        CountdownView.this.setText((CharSequence) (CountdownView.getHeadStr(CountdownView.this) + ServerTimeUtils.formatDuration(CountdownView.getLastTimes(CountdownView.this)) + CountdownView.getTailStr(CountdownView.this)));
                        CountdownView.updateLastTimes(CountdownView.this, CountdownView.getLastTimes(CountdownView.this) - 1);
                        // Reposts itself (this is the Runnable), keeping the instance that
                        // stopCountdown removes.
                        BackgroundExecutor.postDelayed((Runnable) this, 1000L);
                    } else {
                        // No repost here, so the end action runs once per startCountdown unless
                        // the chain is stopped first.
                        CountdownView.getEndAction(CountdownView.this).invoke();
                    }

                }
            });
        }

        DownTaskFactory() {
            super(0);
        }

        public Object invoke() {
            return this.createDownTask();
        }
    }
}
