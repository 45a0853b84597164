/*
 * Shows the wallet: a history list plus the current coin and money balance, fetched from the
 * server. onCreate logs a show event tagged with the "from" extra, builds the list, and requests
 * the wallet history through ApiClient. On success, every history entry is appended to the
 * adapter, and the first entry's afterCount fills the coin and money fields. The withdraw button
 * starts the withdraw flow and logs a click event.
 */
package com.oblario.coin.cn.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;
import com.oblario.coin.cn.common.list.ListItem;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.richflower.coin.cn.R;
import com.selvivo.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends FlowerBaseActivity {

    /**
     * Created in onCreate before the request is sent, so the callback always has an adapter to
     * append to.
     */
    private WalletHistoryAdapter adapter;

    private void onWithdrawClick(View view) {
        // The withdraw flow is started with the source tag "wallet", and the click event is logged
        // after it.
        WithdrawHelper.launchWithdraw(this, "wallet");
        EventTracker.trackEvent("Pocket_Withdraw_Click");
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        String from = getIntent().getStringExtra("from");
        // getStringExtra returns null when no "from" extra was passed, so the event may carry a
        // null value.
        EventTracker.trackEvent("Pocket_Show", "from", from);
        setContentView(R.layout.activity_wallet);

        View backIcon = findViewById(R.id.back_icon);
        // Enlarges the back icon's touch area using 48dp converted to pixels for the current
        // screen density.
        ViewTouchUtils.expandTouchArea(backIcon, DensityUtil.dpToPx(48.0F));
        backIcon.setOnClickListener(this::onBackClick);

        findViewById(R.id.tv_get_money).setOnClickListener(this::onWithdrawClick);

        RecyclerView recyclerView = findViewById(R.id.history_recycler_view);
        adapter = new WalletHistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The callback appends to the adapter and looks views up on the activity. onFailure is
        // empty, so after a failed request the list stays empty and the balance fields keep their
        // layout text.
        ApiCallback<WalletHistoryBean> walletCallback = new ApiCallback<WalletHistoryBean>() {

            public void handleWalletHistory(WalletHistoryBean result) {
                List<ListItem> newDatas = new ArrayList<>();
                for (WalletHistoryBean.HistoriesBean item : result.getHistories()) {
                    // Each entry is wrapped with type 0, the only item type this screen creates.
                    newDatas.add(new ListItem(item, 0));
                }
                adapter.appendItems(newDatas);

                // Both balance fields come only from the first history entry, and only when the
                // list is non-empty. For example, an afterCount of 25000 shows "25000" coins and
                // passes 2.5 (25000 / 10000f) into the wallet_current format string.
                if (result.getHistories().size() > 0) {
                    TextView coinCountTextView = findViewById(R.id.tv_coin_value);
                    TextView moneyTextView = findViewById(R.id.tv_red_packet);
                    coinCountTextView.setText(String.valueOf(result.getHistories().get(0).getAfterCount()));
                    moneyTextView.setText(String.format(getString(R.string.wallet_current), result.getHistories().get(0).getAfterCount() / 10000f));
                }
            }

            @Override
            public void onSuccess(WalletHistoryBean result) {
                handleWalletHistory(result);
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        };
        ApiClient.getInstance().getWalletHistory(walletCallback);
    }
}
