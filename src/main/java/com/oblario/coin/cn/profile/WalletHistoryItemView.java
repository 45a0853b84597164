/*
 * Renders one wallet history entry in a list row. The constructor inflates the layout and keeps
 * its three text views, and updateView fills them with the entry's label, creation date and signed
 * change.
 */
package com.oblario.coin.cn.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;
import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.utils.ServerTimeUtils;
import com.richflower.coin.cn.R;

public class WalletHistoryItemView extends BaseItemView {
    private final TextView nameView;
    private final TextView changeView;
    private final TextView dateView;

    public WalletHistoryItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wallet_history_item_view, this);
        nameView = findViewById(R.id.tv_name);
        dateView = findViewById(R.id.tv_date);
        changeView = findViewById(R.id.tv_change);
    }

    @Override
    protected void updateView() {
        // Rows whose item holds anything other than a HistoriesBean are left untouched and keep
        // their previous text.
        if (item != null && item.getValue() != null && item.getValue() instanceof WalletHistoryBean.HistoriesBean) {
            WalletHistoryBean.HistoriesBean history = (WalletHistoryBean.HistoriesBean) (item.getValue());
            nameView.setText(history.getSinceDisplay());
            String dateString = String.valueOf(history.getCreateTime());
            try {
                // If formatting throws, the raw creation time number is shown instead.
                dateView.setText(ServerTimeUtils.formatDate(history.getCreateTime()));
            } catch (Exception e) {
                dateView.setText(dateString);
            }

            // Positive changes get a leading plus and the first colour; zero and negatives are
            // shown as they are in the second. Example: 5 shows +5, -3 shows -3 and 0 shows 0.
            if (history.getChange() > 0) {
                changeView.setText("+" + history.getChange());
                changeView.setTextColor(0xFFB95516);
            } else {
                changeView.setText(String.valueOf(history.getChange()));
                changeView.setTextColor(0xFF9AA5AD);
            }
        }
    }
}
