/*
 * Shows the user's avatar and name, along with the binding state of the phone, weixin and QQ
 * accounts, all taken from intent extras in onCreate. The avatar is loaded from a URL with Glide,
 * and one drawable covers the loading, missing-URL and failure cases. Binding rows follow the same
 * rule as the bind-account screen: bound rows are greyed with the arrow hidden, and unbound rows
 * get a click handler. Both the back icon and the save button close the screen.
 */
package com.oblario.coin.cn.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.richflower.coin.cn.R;
import com.selvivo.view.CircleImageView;

public class SettingsModifyInfoActivity extends FlowerBaseActivity {

    /**
     * getStringExtra returns null when the extra is absent, so both strings may be null. The code
     * below handles a null value for each of them.
     */
    private String headImageUrl;
    private String userName;
    private boolean phoneBound;
    private boolean weixinBound;
    private boolean qqBound;


    private void onSaveClick(View view) {
        finish();
    }

    private static void onModifyMobileClick(View view) {
    }

    private static void onModifyWeixinClick(View view) {
    }

    private static void onModifyQqClick(View view) {
    }

    private static void onAvatarClick(View view){
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        Intent intent = getIntent();
        headImageUrl = intent.getStringExtra("headImageUrl");
        userName = intent.getStringExtra("userName");
        // A missing boolean extra defaults to false, which shows that account as unbound.
        phoneBound = intent.getBooleanExtra("isPhoneBind", false);
        weixinBound = intent.getBooleanExtra("isWeixinBind", false);
        qqBound = intent.getBooleanExtra("isQQBind", false);

        // The layout is set after reading the extras but before any view lookup, because
        // findViewById needs the inflated layout.
        setContentView(R.layout.activity_settings_modify_info);

        findViewById(R.id.back_icon).setOnClickListener(this::onBackClick);

        CircleImageView avatarImageView = findViewById(R.id.user_head_image_view);
        avatarImageView.setOnClickListener(SettingsModifyInfoActivity::onAvatarClick);
        // In Glide, the placeholder is shown while loading, the fallback when the loaded model is
        // null (for example, a missing headImageUrl extra), and the error image when the load
        // fails. All three use ic_no_account, so the user sees the same image in each case.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_no_account)
                .fallback(R.drawable.ic_no_account)
                .error(R.drawable.ic_no_account);
        // Glide.with(this) ties the request to this activity's lifecycle, so the load is cleared
        // when the activity is destroyed.
        Glide.with(this)
                .load(headImageUrl)
                .apply(options)
                .into(avatarImageView);

        TextView userNameTextView = findViewById(R.id.tv_user_name);
        // A null userName gives an empty TextView, because TextView treats null text as empty.
        userNameTextView.setText(userName);

        // Bound rows get the "binded" text in opaque grey, their arrow is hidden, and no listener
        // is set. Only unbound rows receive a click handler.
        if (phoneBound) {
            TextView bindMobileTextView = findViewById(R.id.tv_bind_mobile);
            bindMobileTextView.setText(R.string.settings_modify_binded);
            bindMobileTextView.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_mobile).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_mobile).setOnClickListener(SettingsModifyInfoActivity::onModifyMobileClick);
        }

        if (weixinBound) {
            TextView bindWeixinTextView = findViewById(R.id.tv_bind_weixin);
            bindWeixinTextView.setText(R.string.settings_modify_binded);
            bindWeixinTextView.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_weixin).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_weixin).setOnClickListener(SettingsModifyInfoActivity::onModifyWeixinClick);
        }

        if (qqBound) {
            TextView bindQqTextView = findViewById(R.id.tv_bind_qq);
            bindQqTextView.setText(R.string.settings_modify_binded);
            bindQqTextView.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_qq).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_qq).setOnClickListener(SettingsModifyInfoActivity::onModifyQqClick);
        }

        // onSaveClick only calls finish. Within this class, leaving through save behaves the same
        // as pressing back.
        findViewById(R.id.save).setOnClickListener(this::onSaveClick);
    }
}
