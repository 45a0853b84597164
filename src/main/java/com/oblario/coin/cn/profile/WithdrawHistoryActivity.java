/*
 * Lists the user's withdraw records and reports each completed withdrawal to AdEvents once.
 * onCreate sets up the screen and list, then requests the withdraw history. For each returned
 * record, the callback adds a list item and runs handleIncentiveRecord. A record counts only if
 * its status is "success" and WithdrawHelper still has its id marked as submitted; it is then
 * reported with its cash amount and the mark is cleared.
 */
package com.oblario.coin.cn.profile;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.WithdrawHistoryBean;
import com.oblario.coin.cn.common.list.ListItem;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.richflower.coin.cn.R;
import com.selvivo.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawHistoryActivity extends FlowerBaseActivity {

    private WithdrawHistoryAdapter adapter;

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Reports a record only when its status is "success" and its id is still marked as submitted.
     */
    private void handleIncentiveRecord(WithdrawHistoryBean.IncentiveRecordsBean item) {
        // An exact, case-sensitive match on "success". Records with any other status are skipped
        // and keep their submitted mark, so they can still be reported on a later load once they
        // succeed.
        if (item.getWithdrawStatus().equals("success")) {
            if (WithdrawHelper.hasSubmitted(item.getWithdrawId())) {
                AdEvents.withdrawCollection(item.getCashNum());
                // Clearing the mark after reporting ensures a later load of this screen does not
                // report the same withdrawal again.
                WithdrawHelper.clearSubmitted(item.getWithdrawId());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        // Unlike the wallet screen, this one also makes the status bar transparent before setting
        // the layout.
        ActivityUtils.setupTransparentStatusBar(this);
        setContentView(R.layout.activity_withdraw_history);

        View backIcon = findViewById(R.id.back_icon);
        // The back icon's touch area is enlarged by 48dp, converted to pixels.
        ViewTouchUtils.expandTouchArea(backIcon, DensityUtil.dpToPx(48.0F));
        backIcon.setOnClickListener(this::onBackClick);

        RecyclerView recyclerView = findViewById(R.id.history_recycler_view);
        adapter = new WithdrawHistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ApiCallback<WithdrawHistoryBean> callback = new ApiCallback<WithdrawHistoryBean>() {
            public void handleWithdrawHistory(WithdrawHistoryBean result) {
                List<WithdrawHistoryBean.IncentiveRecordsBean> histories = result.getIncentiveRecords();
                // A null or empty record list returns early, leaving the adapter unchanged and
                // reporting nothing.
                if (histories == null || histories.isEmpty()) {
                    return;
                }
                List<ListItem> newDatas = new ArrayList<>();
                // Each record is listed and checked in the same pass, so every record in the
                // response is considered for reporting.
                for (WithdrawHistoryBean.IncentiveRecordsBean item : histories) {
                    newDatas.add(new ListItem(item, 0));
                    handleIncentiveRecord(item);
                }
                if (!newDatas.isEmpty()) {
                    adapter.appendItems(newDatas);
                }
            }

            @Override
            public void onSuccess(WithdrawHistoryBean result) {
                handleWithdrawHistory(result);
            }

            // Failures are ignored: the list stays empty and no records are checked.
            @Override
            public void onFailure(String errorMessage) {
            }
        };
        ApiClient.getInstance().getWithdrawHistory(callback);
    }
}
