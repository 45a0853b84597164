/*
 * Shows the golden-leaf task screen: a task list, a progress bar toward the withdrawal target, the
 * reward value and a withdraw button. onCreate sets the layout and ads, closes the screen when the
 * feature is turned off in config, and otherwise wires the views before binding the view model.
 * Each LiveData stream of the view model drives one part of the screen through its own observer,
 * and refresh is requested only after all of them are registered. View lookups go through
 * findCachedView, which remembers found views by id.
 */
package com.oblario.coin.cn.goldenleaf.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.list.ListItem;
import com.oblario.coin.cn.common.list.ListItemAdapter;
import com.oblario.coin.cn.common.views.OutlineTextView;
import com.oblario.coin.cn.goldenleaf.GoldenLeafViewModel;
import com.oblario.coin.cn.goldenleaf.data.GoldenLeafItemData;
import com.oblario.coin.cn.profile.WithdrawSuccessDialog;
import com.richflower.coin.cn.R;
import com.selvivo.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class GoldenLeafActivity extends FlowerBaseActivity {

    public static final Companion Companion =
            new Companion(null);

    /**
     * Set at the end of bindViewModel and stays null when onCreate closes the screen early; the
     * withdraw click does nothing while it is null.
     */
    private GoldenLeafViewModel viewModel;

    /**
     * Maps each view id to the view found for it; findCachedView creates it on first use.
     */
    private HashMap viewCache3;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_golden_leaf);
        // initAds runs before the config check, so it runs even when the screen closes straight
        // away.
        initAds();
        // When the feature is off, the screen closes before any view or observer is set up.
        if (!ConfigManager.INSTANCE.isGoldenLeafEnabled()) {
            finish();
            return;
        }
        setupViews();
        bindViewModel();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void bindViewModel() {
        // ViewModelProviders keeps one GoldenLeafViewModel per activity. Because the observers
        // below are bound to this activity's lifecycle, they only receive values while it is
        // active.
        GoldenLeafViewModel viewModel2 =
                (GoldenLeafViewModel) ViewModelProviders.of((FragmentActivity) this)
                        .get(GoldenLeafViewModel.class);
        viewModel2.getBalanceData().observe((LifecycleOwner) this, new Observer<Pair<Integer, Integer>>() {
            public final void onProgress(Pair<Integer, Integer> pair) {
                // The shown progress is capped at the second value: a pair (130, 100) is displayed
                // as 100 of 100 and fills the whole bar.
                int min = Math.min(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue());
                int intValue = ((Number) pair.getSecond()).intValue();
                OutlineTextView tv_progress = (OutlineTextView) findCachedView(R.id.tv_progress);
                if (tv_progress != null) {
                    tv_progress.setText(
                            GoldenLeafActivity.this.getString(R.string.golden_leaf_progress, min, intValue));
                }
                Space out_progress = (Space) findCachedView(R.id.out_progress);
                if (out_progress != null) {
                    // Posted so the track's width is read after layout, since getWidth can return
                    // 0 before the view has been laid out.
                    out_progress.post(new Runnable() {
                        @Override
                        public final void run() {
                            Space out_progress =
                                    (Space) findCachedView(R.id.out_progress);
                            Intrinsics.checkNotNullExpressionValue(out_progress, "out_progress");
                            // The bar's width is the reached share of the full track.
                            int width = out_progress.getWidth() * min / intValue;
                            View progressbar = findCachedView(R.id.progressbar);
                            ViewGroup.LayoutParams layoutParams = progressbar != null ? progressbar.getLayoutParams()
                                    : null;
                            if (layoutParams != null) {
                                // Changing the width field alone does not relayout the view; the
                                // setLayoutParams call below applies the new width.
                                layoutParams.width = width;
                            }
                            View progressbar2 = findCachedView(R.id.progressbar);
                            if (progressbar2 != null) {
                                progressbar2.setLayoutParams(layoutParams);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChanged(Pair<Integer, Integer> pair) {
                onProgress(pair);
            }
        });
        viewModel2.getMessageData().observe((LifecycleOwner) this, new Observer<String>() {
            public final void onWithdrawText(String str) {
                TextView tv_withdraw_value =
                        (TextView) findCachedView(R.id.tv_withdraw_value);
                if (tv_withdraw_value != null) {
                    tv_withdraw_value.setText(str);
                }
            }

            @Override
            public void onChanged(String str) {
                onWithdrawText(str);
            }
        });
        viewModel2.getCountData().observe((LifecycleOwner) this, new Observer<Integer>() {
            public final void onTarget(Integer num) {
                // Shows the count with an x prefix, so 5 is displayed as x5; a null value would
                // show as xnull, because StringBuilder appends null as that text.
                StringBuilder sb = new StringBuilder();
                sb.append('x');
                sb.append(num);
                OutlineTextView tv_target =
                        (OutlineTextView) findCachedView(R.id.tv_target);
                if (tv_target != null) {
                    tv_target.setText(sb.toString());
                }
            }

            @Override
            public void onChanged(Integer num) {
                onTarget(num);
            }
        });
        viewModel2.getResultData().observe((LifecycleOwner) this, new Observer<Pair<Double, String>>() {
            public final void onWithdrawSuccess(
                    Pair<Double, String> pair) {
                // Opens the success dialog with the cash amount from the first value and the text
                // from the second.
                WithdrawSuccessDialog.show((Activity) GoldenLeafActivity.this,
                        ((Number) pair.getFirst()).doubleValue(), (String) pair.getSecond());
            }

            @Override
            public void onChanged(Pair<Double, String> pair) {
                onWithdrawSuccess(pair);
            }
        });
        viewModel2.getItemsData().observe((LifecycleOwner) this,
                new Observer<ArrayList<GoldenLeafItemData>>() {
                    public final void onItems(
                            ArrayList<GoldenLeafItemData> arrayList) {
                        // Each item is wrapped in a ListItem, and the adapter gets its own mutable
                        // list; the wrapped GoldenLeafItemData objects are still the same ones
                        // whose status the store changes.
                        final ArrayList arrayList2 = new ArrayList();
                        Intrinsics.checkNotNullExpressionValue(arrayList, "it");
                        for (GoldenLeafItemData goldenLeafItemData : arrayList) {
                            arrayList2.add(new ListItem(goldenLeafItemData));
                        }
                        ListItemAdapter listItemAdapter;
                        RecyclerView recycler =
                                (RecyclerView) findCachedView(R.id.recycler);
                        RecyclerView.Adapter adapter = null;
                        if (recycler != null) {
                            adapter = recycler.getAdapter();
                        }
                        // Items are handed over only when the recycler's adapter is a
                        // ListItemAdapter; otherwise this update is dropped.
                        if (adapter instanceof ListItemAdapter) {
                            listItemAdapter = (ListItemAdapter) adapter;
                        } else {
                            listItemAdapter = null;
                        }
                        if (listItemAdapter != null) {
                            listItemAdapter.setItems(CollectionsKt.toMutableList((Iterable) arrayList2));
                        }
                    }

                    @Override
                    public void onChanged(ArrayList<GoldenLeafItemData> arrayList) {
                        onItems(arrayList);
                    }
                });
        // Asks for fresh data once every observer is in place.
        viewModel2.refresh();
        this.viewModel = viewModel2;
    }

    private final void setupViews() {
        // The recycler gets its adapter here, before bindViewModel runs, so the items observer has
        // an adapter to hand items to.
        RecyclerView recycler = (RecyclerView) findCachedView(R.id.recycler);
        if (recycler != null) {
            recycler.setAdapter(new GoldenLeafItemViewFactory());
        }
        View iv_back = findCachedView(R.id.iv_back);
        if (iv_back != null) {
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GoldenLeafActivity.this.finish();
                }
            });
        }
        View iv_bg_cash = findCachedView(R.id.iv_bg_cash);
        if (iv_bg_cash != null) {
            iv_bg_cash.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Reads the field at click time, since it is only assigned at the end of
                    // bindViewModel.
                    GoldenLeafViewModel model = GoldenLeafActivity.this.viewModel;
                    if (model != null) {
                        model.withdraw();
                    }
                }
            });
        }
        PrefsHelper prefs = PrefsHelper.getDefault();
        // Function reference to showGuide, run only once per install.
        final class ShowGuideReference extends FunctionReference implements Function0 {
            /**
             * Binds the activity as the receiver that callShowGuide casts back and calls showGuide
             * on; 0 is the arity of the wrapped function.
             */
            ShowGuideReference(GoldenLeafActivity activity) {
                super(0, activity);
            }

            public final void callShowGuide() {
                ((GoldenLeafActivity) receiver).showGuide();
            }

            @Override
            public final String getName() {
                return "showGuide";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(GoldenLeafActivity.class);
            }

            @Override
            public final String getSignature() {
                return "showGuide()V";
            }

            /**
             * Returns Unit.INSTANCE, the value that a Kotlin function with no result gives back.
             */
            @Override
            public Object invoke() {
                callShowGuide();
                return Unit.INSTANCE;
            }
        }
        Function0 showGuide = (Function0) new ShowGuideReference(this);
        // FunctionRunnable turns the Kotlin function into the Runnable that runOnce takes, and
        // key_golden_leaf_guide names this one-time action.
        prefs.runOnce((Runnable) new FunctionRunnable(showGuide), "key_golden_leaf_guide");
    }

    private final void showGuide() {
        new GoldenLeafGuideDialog((Activity) this).show();
    }

    /**
     * Looks the id up in the map first, then falls back to findViewById and stores the result. A
     * missing view is stored as null, which reads back as a miss, so findViewById runs again on
     * every later call for that id.
     */
    @Override
    public View findCachedView(int i) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }
        View view = (View) this.viewCache3.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache3.put(i, findViewById);
        return findViewById;
    }
}
