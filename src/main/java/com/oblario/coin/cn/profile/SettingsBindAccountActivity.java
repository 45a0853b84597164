/*
 * Shows whether the phone, weixin and QQ accounts are bound, using three boolean intent extras
 * read in onCreate. For each bound account, the row's status text is replaced with the "binded"
 * string, shown in grey, and its arrow is hidden. For each unbound account, a click handler is
 * attached to the row. The back icon closes the screen.
 */
package com.oblario.coin.cn.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.richflower.coin.cn.R;

public class SettingsBindAccountActivity extends FlowerBaseActivity {

    /**
     * These flags are set once in onCreate. A missing extra defaults to false, so that account is
     * shown as unbound and its row becomes clickable.
     */
    private boolean phoneBound;
    private boolean weixinBound;
    private boolean qqBound;

    private void onBackClick(View view) {
        finish();
    }

    private static void onModifyMobileClick(View view) {

    }

    private static void onModifyWeixinClick(View view) {

    }

    private static void onModifyQqClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        Intent intent = getIntent();
        phoneBound = intent.getBooleanExtra("isPhoneBind", false);
        weixinBound = intent.getBooleanExtra("isWeixinBind", false);
        qqBound = intent.getBooleanExtra("isQQBind", false);
        // The layout must be set before any findViewById call below; before that call the lookups
        // return null.
        setContentView(R.layout.activity_settings_bind_account);

        findViewById(R.id.back_icon).setOnClickListener(this::onBackClick);

        // In the bound branch no listener is attached to the modify_mobile row, so this class does
        // not react to taps on it. 0xFFA8A8A8 is an ARGB colour with full alpha and equal grey
        // components.
        if (phoneBound) {
            TextView bindMobileTextView = findViewById(R.id.tv_bind_mobile);
            bindMobileTextView.setText(R.string.settings_modify_binded);
            bindMobileTextView.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_mobile).setVisibility(View.GONE);
        } else {
            // The click handlers are static method references because they use nothing from the
            // activity instance.
            findViewById(R.id.modify_mobile).setOnClickListener(SettingsBindAccountActivity::onModifyMobileClick);
        }

        // The same bound/unbound rule as the phone row, applied to the weixin row's own views.
        if (weixinBound) {
            TextView bindWeixinTextView = findViewById(R.id.tv_bind_weixin);
            bindWeixinTextView.setText(R.string.settings_modify_binded);
            bindWeixinTextView.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_weixin).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_weixin).setOnClickListener(SettingsBindAccountActivity::onModifyWeixinClick);
        }

        // The same rule again for the QQ row. The three blocks are independent, so any combination
        // of the flags is handled.
        if (qqBound) {
            TextView bindQqTextView = findViewById(R.id.tv_bind_qq);
            bindQqTextView.setText(R.string.settings_modify_binded);
            bindQqTextView.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_qq).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_qq).setOnClickListener(SettingsBindAccountActivity::onModifyQqClick);
        }
    }
}
