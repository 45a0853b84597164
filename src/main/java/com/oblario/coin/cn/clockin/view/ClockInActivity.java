/*
 * Runs the clock-in screen. onCreate inflates the layout, closes at once when the clock-in config
 * flag is off, and otherwise sets up the list, the back button and an interstitial ad before
 * subscribing to ClockInViewModel. The header LiveData delivers header data paired with a list of
 * item data. Its observer fills the title, day count, today's count against the target and the
 * progress bar, then replaces the list's items. The reward LiveData opens a withdraw-success
 * dialog with an amount and a text. Every view lookup goes through a lazily built id-to-view
 * cache, so lookups must come after setContentView.
 */
package com.oblario.coin.cn.clockin.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.clockin.ClockInViewModel;
import com.oblario.coin.cn.clockin.data.ClockInHeaderData;
import com.oblario.coin.cn.clockin.data.ClockInItemData;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.list.ListItem;
import com.oblario.coin.cn.common.list.ListItemAdapter;
import com.oblario.coin.cn.common.reward.FrontShowInterstitialAdManager;
import com.oblario.coin.cn.profile.WithdrawSuccessDialog;
import com.tormerio.app.framework.HSApplication;
import com.richflower.coin.cn.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ClockInActivity extends FlowerBaseActivity {
    private ClockInViewModel viewModel;
    /**
     * Keyed by the boxed view id. Created on the first lookup, not in the constructor.
     */
    private HashMap viewCache2;

    /**
     * Calls findViewById only when the cache has no view for the id. A stored null reads back as a
     * miss, so an absent id is searched again on each call.
     */
    @Override
    public View findCachedView(int i) {
        if (this.viewCache2 == null) {
            this.viewCache2 = new HashMap();
        }
        View view2 = (View) this.viewCache2.get(Integer.valueOf(i));
        if (view2 == null) {
            view2 = findViewById(i);
            this.viewCache2.put(Integer.valueOf(i), view2);
        }
        return view2;
    }

    /**
     * The adapter is a ListItemAdapter, which is what the header observer checks for before it
     * pushes rows.
     */
    private final void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler);
        if (recyclerView != null) {
            recyclerView.setAdapter(new ClockInAdapter());
        }
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(R.id.recycler);
        if (recyclerView2 != null) {
            recyclerView2.addItemDecoration(new ClockInItemDecoration());
        }
        View findCachedView2 = findCachedView(R.id.iv_back);
        if (findCachedView2 != null) {
            findCachedView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ClockInActivity.this.finish();
                }
            });
        }
        // Shown on every pass through setupViews, which means once per onCreate that gets past the
        // config check.
        FrontShowInterstitialAdManager.getInstance().showAd((Activity) this);
        Button button = (Button) findCachedView(R.id.btn_test);
        if (button != null) {
            // 8 is View.GONE, so the test button never shows.
            button.setVisibility(8);
        }
    }

    private final void observeViewModel() {
        // Scoped to this activity. Item rows built with this activity as their context fetch the
        // same instance, so their withdraw taps act on the model observed here.
        ClockInViewModel viewModel2 = ViewModelProviders.of(this).get(ClockInViewModel.class);
        viewModel2.getHeaderLiveData().observe(this, new Observer<Pair<ClockInHeaderData, ArrayList<ClockInItemData>>>() {
            @Override
            public void onChanged(Pair<ClockInHeaderData, ArrayList<ClockInItemData>> pair) {
                TextView titleView = (TextView) findCachedView(R.id.tv_title);
                if (titleView != null) {
                    titleView.setText(pair.getFirst().getTitle());
                }
                TextView daysView = (TextView) findCachedView(R.id.tv_clock_in_days);
                if (daysView != null) {
                    daysView.setText(String.valueOf(pair.getFirst().getClockInDays()));
                }
                TextView actionNameView = (TextView) findCachedView(R.id.tv_action_name);
                if (actionNameView != null) {
                    // The full-width "（" opened here is closed by the "）" at the end of the target
                    // text, so the action name, the current count and the target read as one
                    // bracketed run.
                    actionNameView.setText("\uff08" + pair.getFirst().getActionName());
                }
                TextView currentCountView = (TextView) findCachedView(R.id.tv_current_count);
                if (currentCountView != null) {
                    currentCountView.setText(String.valueOf(pair.getFirst().getTodayCount()));
                }
                TextView targetView = (TextView) findCachedView(R.id.tv_target);
                if (targetView != null) {
                    targetView.setText("/" + pair.getFirst().getTarget() + HSApplication.getContext().getString(R.string.times)
                            + "\uff09");
                }
                // The max is set before the progress because setProgress clamps to the current
                // max. With a target of 5 and a count of 7, the bar shows full.
                ProgressBar progressBar = (ProgressBar) findCachedView(R.id.pb);
                if (progressBar != null) {
                    progressBar.setMax(pair.getFirst().getTarget());
                }
                ProgressBar progressBar2 = (ProgressBar) findCachedView(R.id.pb);
                if (progressBar2 != null) {
                    progressBar2.setProgress(pair.getFirst().getTodayCount());
                }
                ArrayList<ListItem> items = new ArrayList<>();
                for (ClockInItemData itemData : pair.getSecond()) {
                    // Every row gets view type 1. ClockInAdapter ignores the type and builds the
                    // same row view for all of them.
                    items.add(new ListItem(itemData, 1));
                }
                RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recycler);
                RecyclerView.Adapter adapter;
                if (recyclerView != null) {
                    adapter = recyclerView.getAdapter();
                } else {
                    adapter = null;
                }
                // When the recycler is missing or its adapter is not a ListItemAdapter, the new
                // items are dropped.
                if (adapter instanceof ListItemAdapter) {
                    ((ListItemAdapter) adapter).setItems(items);
                }
            }
        });
        viewModel2.getRewardLiveData().observe(this, new Observer<Pair<Double, String>>() {
            @Override
            public void onChanged(Pair<Double, String> pair) {
                WithdrawSuccessDialog.show(ClockInActivity.this, pair.getFirst().doubleValue(), pair.getSecond());
            }
        });
        // Called only after both observers are attached.
        viewModel2.refreshHeader();
        this.viewModel = viewModel2;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_clock_in);
        // Checked after the layout is set but before setupViews, so a disabled feature closes the
        // screen without the ad or a view model.
        if (!ConfigManager.INSTANCE.isClockInEnabled()) {
            finish();
            return;
        }
        setupViews();
        observeViewModel();
    }
}
