/*
 * Row view for one clock-in milestone. The constructor inflates item_clock_in into the view itself
 * and, when the context is an HSAppCompatActivity, fetches that activity's ClockInViewModel.
 * updateView binds a ClockInItemData: title, content, a day-count progress string and bar, and a
 * reward text. The item at index 0 is styled as ongoing with its progress shown, and every other
 * index as locked. A tap on the reward area calls submitWithdraw on the shared model through a
 * ThrottledClickListener.
 */
package com.oblario.coin.cn.clockin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.oblario.coin.cn.clockin.ClockInViewModel;
import com.oblario.coin.cn.clockin.data.ClockInItemData;
import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.farm.ThrottledClickListener;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.richflower.coin.cn.R;

import java.util.HashMap;

public final class ClockInItemView extends BaseItemView {
    /**
     * Per-row id-to-view cache. Each recycled row keeps its own map.
     */
    private HashMap viewCache;
    /**
     * Stays null when the context is not an HSAppCompatActivity. Reward taps then do nothing.
     */
    private ClockInViewModel viewModel;

    public ClockInItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public ClockInItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        LayoutInflater.from(context).inflate(R.layout.item_clock_in, this);
        if (context instanceof HSAppCompatActivity) {
            // Uses the same key as the activity, so when the context is the hosting activity this
            // returns the instance its observers watch.
            this.viewModel = (ClockInViewModel) ViewModelProviders.of((FragmentActivity) context).get(ClockInViewModel.class);
        }
    }

    // Bit 2 of the mask defaults the attribute set, bit 4 the style attribute.
    public ClockInItemView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker gVar) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Static accessor the click Runnable uses to reach the view model.
     */
    public static final ClockInViewModel getViewModel(ClockInItemView view) {
        return view.viewModel;
    }

    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void updateView() {
        // Values that are not ClockInItemData leave the row exactly as it was.
        Object obj = this.item.getValue();
        if (obj instanceof ClockInItemData) {
            TextView textView = (TextView) findCachedView(R.id.tv_title);
            if (textView != null) {
                textView.setText(((ClockInItemData) obj).getTitle());
            }
            TextView textView2 = (TextView) findCachedView(R.id.tv_content);
            if (textView2 != null) {
                textView2.setText(((ClockInItemData) obj).getContent());
            }
            TextView textView3 = (TextView) findCachedView(R.id.tv_progress);
            if (textView3 != null) {
                // Example: 3 clock-in days against a target of 7 give "（3/7）".
                StringBuilder sb = new StringBuilder();
                sb.append("\uff08");
                sb.append(((ClockInItemData) obj).getClockInDays());
                sb.append('/');
                sb.append(((ClockInItemData) obj).getTarget());
                sb.append("\uff09");
                textView3.setText(sb.toString());
            }
            // The max goes before the progress, as in the header. Days past the target clamp to a
            // full bar.
            ProgressBar progressBar = (ProgressBar) findCachedView(R.id.pb);
            if (progressBar != null) {
                progressBar.setMax(((ClockInItemData) obj).getTarget());
            }
            ProgressBar progressBar2 = (ProgressBar) findCachedView(R.id.pb);
            if (progressBar2 != null) {
                progressBar2.setProgress(((ClockInItemData) obj).getClockInDays());
            }
            TextView textView4 = (TextView) findCachedView(R.id.tv_withdraw_amount);
            if (textView4 != null) {
                textView4.setText(((ClockInItemData) obj).getRewardValueText());
            }
            View findCachedView = findCachedView(R.id.bg_withdraw_amount);
            if (findCachedView != null) {
                // A new listener is set on every bind, so a recycled row submits the item it now
                // shows rather than an earlier one.
                findCachedView.setOnClickListener(new ThrottledClickListener(new Runnable() {
                    @Override
                    public final void run() {
                        ClockInViewModel clockInViewModel = ClockInItemView.getViewModel(ClockInItemView.this);
                        if (clockInViewModel != null) {
                            clockInViewModel.submitWithdraw((ClockInItemData) obj);
                        }
                    }
                }));
            }
            // Rows are recycled, so each branch sets every toggled visibility, tag text and
            // background. A view moving between ongoing and locked then carries no leftovers.
            if (((ClockInItemData) obj).getIndex() == 0) {
                TextView textView5 = (TextView) findCachedView(R.id.tv_content);
                if (textView5 != null) {
                    // 8 is View.GONE. The 0 used below is View.VISIBLE.
                    textView5.setVisibility(8);
                }
                TextView textView6 = (TextView) findCachedView(R.id.tv_tag);
                if (textView6 != null) {
                    textView6.setBackgroundResource(R.drawable.bg_tag_ongoing);
                }
                View findCachedView2 = findCachedView(R.id.bg_progress);
                if (findCachedView2 != null) {
                    findCachedView2.setVisibility(0);
                }
                TextView textView7 = (TextView) findCachedView(R.id.tv_tag);
                if (textView7 != null) {
                    textView7.setText(R.string.ongoing);
                }
                ProgressBar progressBar3 = (ProgressBar) findCachedView(R.id.pb);
                if (progressBar3 != null) {
                    progressBar3.setVisibility(0);
                    // Binding ends here for the ongoing row. The locked styling that follows
                    // applies only when the index is not 0.
                    return;
                }
                return;
            }
            TextView textView8 = (TextView) findCachedView(R.id.tv_content);
            if (textView8 != null) {
                textView8.setVisibility(0);
            }
            TextView textView9 = (TextView) findCachedView(R.id.tv_tag);
            if (textView9 != null) {
                textView9.setBackgroundResource(R.drawable.bg_tag_locked);
            }
            TextView textView10 = (TextView) findCachedView(R.id.tv_tag);
            if (textView10 != null) {
                textView10.setText(R.string.locked);
            }
            View findCachedView3 = findCachedView(R.id.bg_progress);
            if (findCachedView3 != null) {
                findCachedView3.setVisibility(8);
            }
            ProgressBar progressBar4 = (ProgressBar) findCachedView(R.id.pb);
            if (progressBar4 != null) {
                progressBar4.setVisibility(8);
            }
        }
    }
}
