/*
 * One row of the withdrawal history list. The constructor inflates the row layout into this view
 * and keeps its amount, time and status text views. updateView fills them from an
 * IncentiveRecordsBean and styles the status label by its status string.
 */
package com.oblario.coin.cn.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oblario.coin.cn.common.http.api.bean.WithdrawHistoryBean;
import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import com.richflower.coin.cn.R;

public class WithdrawHistoryItemView extends BaseItemView {

    private final TextView amountView;
    private final TextView timeView;
    private final TextView statusView;

    public WithdrawHistoryItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.withdraw_history_item_view, this);
        amountView = findViewById(R.id.tv_amount);
        timeView = findViewById(R.id.tv_time);
        statusView = findViewById(R.id.tv_status);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateView() {
        // Returns without touching the views unless the item holds an IncentiveRecordsBean, so
        // other value types leave the row as it was.
        if (item == null || item.getValue() == null || !(item.getValue() instanceof WithdrawHistoryBean.IncentiveRecordsBean)) {
            return;
        }

        WithdrawHistoryBean.IncentiveRecordsBean data = (WithdrawHistoryBean.IncentiveRecordsBean) item.getValue();
        // The cash amount is put into the withdraw_history_amount format string; the time below
        // goes through ServerTimeUtils.formatIsoDateTime.
        amountView.setText(String.format(getContext().getString(R.string.withdraw_history_amount), data.getCashNum()));

        String dateTime = data.getCreatedTime();
        timeView.setText(ServerTimeUtils.formatIsoDateTime(dateTime));
        String status = data.getWithdrawStatus();
        statusView.setTextColor(TextUtils.equals("success", status) ? 0xFF909090 : 0xFFFFFFFF);
        // "pending" gets the withdrawing badge in white, "success" no badge in grey, "refund" no
        // badge in red. Any other value, null included, gets the checking badge in white. Each
        // branch sets background, colour and text, so none relies on what an earlier update left.
        if (TextUtils.equals("pending", status)) {
            statusView.setBackgroundResource(R.drawable.withdraw_histroy_status_withdrawing);
            statusView.setTextColor(0xFFFFFFFF);
            statusView.setText(R.string.withdraw_history_withdrawing);
        } else if (TextUtils.equals("success", status)) {
            statusView.setBackground(null);
            statusView.setTextColor(0xFF909090);
            statusView.setText(R.string.withdraw_history_withdrawed);
        } else if (TextUtils.equals("refund", status)) {
            statusView.setBackground(null);
            statusView.setTextColor(0xFFE74343);
            statusView.setText(R.string.withdraw_history_failed);
        } else {
            statusView.setBackgroundResource(R.drawable.withdraw_histroy_status_checking);
            statusView.setTextColor(0xFFFFFFFF);
            statusView.setText(R.string.withdraw_history_checking);
        }

    }
}
