/*
 * Shows the user's profile page: avatar, name, invite code, coin and money balances, an
 * invite-code prompt for users not yet invited, and a native ad. Buttons lead to the settings,
 * wallet, withdraw and invite screens. User values are read from UserManager once in onCreate and
 * cached in fields, which click handlers later copy into intent extras, so they reflect the moment
 * the screen was created. The ad area moves between loading, shown and error states, driven by
 * refreshAd, loadAd and the ad listeners. The error view retries, and onDestroy releases the ad
 * and removes the notification observer.
 */
package com.oblario.coin.cn.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.ad.AdConfig;
import com.oblario.coin.cn.common.ad.AdLoadingTracker;
import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.reward.FrontShowInterstitialAdManager;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.farm.stats.FarmStats;
import com.oblario.coin.cn.invite.InviteActivity;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.DataBundle;
import com.richflower.coin.cn.R;
import com.selvivo.util.Toaster;
import com.selvivo.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.expressad.ExpressAdView;

public class ProfileActivity extends FlowerBaseActivity implements NotificationObserver {
    /**
     * Set once in onCreate and passed unchanged to SettingsActivity, SettingsModifyInfoActivity
     * and WalletActivity.
     */
    private String headImageUrl;
    private String userName;
    private String inviteCode;
    /**
     * True when UserManager holds a non-empty id for that account type; sent under the "is...Bind"
     * extra keys, which receivers read by those exact names.
     */
    private boolean isPhoneBound;
    private boolean isWeixinBound;
    private boolean isQQBound;

    /**
     * Replaced on every load and nulled by releaseAd; since loadAd releases first, at most one
     * sits in adContainer.
     */
    private ExpressAdView adView;
    private FrameLayout adContainer;
    private ProgressBar loadingBar;
    private TextView errorView;
    /**
     * Looked up only for users not yet invited, so it stays null otherwise.
     */
    private View inviteHintView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any launched activity returning result code 15 also closes this screen; the request code
        // is not checked.
        if (resultCode == 15) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FarmStats.trackActivity(this);
        ActivityUtils.setupWindow(this);
        setContentView(R.layout.activity_profile);

        ExpressAdManager.getInstance().setAdClasses(ProfileActivity.class);

        adContainer = findViewById(R.id.ad_container_view);
        loadingBar = findViewById(R.id.ad_loading_progress_bar);
        errorView = findViewById(R.id.ad_error_view);
        errorView.setOnClickListener(this::onRetryClick);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.iv_settings).setOnClickListener(this::onSettingsClick);

        CircleImageView userHeadImage = findViewById(R.id.user_head_image_view);
        // Shows the default avatar at once; the later load of the real URL targets the same view,
        // and Glide replaces this request with it.
        Glide.with(this).load(R.drawable.ic_no_account).into(userHeadImage);
        View inviteCopyView = findViewById(R.id.iv_invite_copy);
        inviteCopyView.setOnClickListener(this::onCopyInviteCodeClick);

        findViewById(R.id.withdraw).setOnClickListener(this::onWithdrawClick);
        findViewById(R.id.coins_layout).setOnClickListener(this::onCoinsClick);
        findViewById(R.id.money_layout).setOnClickListener(this::onMoneyClick);
        findViewById(R.id.wallet).setOnClickListener(this::onWalletClick);
        findViewById(R.id.invite).setOnClickListener(this::onInviteClick);

        NotificationCenter.addObserver("notification_refresh_red_pack", this);

        headImageUrl = UserManager.INSTANCE.getAvatarUrl();
        // Glide shows the fallback when the URL is null, the error image when loading fails and
        // the placeholder while loading, so all three cases show the default avatar.
        RequestOptions options =
                new RequestOptions().placeholder(R.drawable.ic_no_account).fallback(R.drawable.ic_no_account).error(R.drawable.ic_no_account);
        Glide.with(this).load(headImageUrl).apply(options).into(userHeadImage);

        userName = UserManager.INSTANCE.getUserName();
        TextView userNameTextView = findViewById(R.id.tv_user_name);
        userNameTextView.setText(userName);
        TextView inviteCodeTextView = findViewById(R.id.tv_invite_code);
        inviteCode = UserManager.INSTANCE.getInviteCode();
        inviteCodeTextView.setText(getString(R.string.profile_invite_code) + inviteCode);
        inviteCopyView.setVisibility(View.VISIBLE);

        isPhoneBound = !TextUtils.isEmpty(UserManager.INSTANCE.getPhoneId());
        isWeixinBound = !TextUtils.isEmpty(UserManager.INSTANCE.getWxId());
        isQQBound = !TextUtils.isEmpty(UserManager.INSTANCE.getQqId());

        // 金币
        int coins = (int) UserManager.INSTANCE.getCoin();
        TextView coinsTextView = findViewById(R.id.tv_coins);
        coinsTextView.setText(String.valueOf(coins));
        // 钞票
        TextView moneyTextView = findViewById(R.id.tv_money);
        // The coin value was cut to an int above, and 10000 coins make 1.00 here; e.g. 12345 coins
        // gives 1.2345, shown as "1.23". String.format uses the default locale, so the decimal
        // mark follows it.
        moneyTextView.setText(String.format("%.2f", coins / 10000f));

        // Only users not yet invited get the clickable invite-code prompt.
        if (!UserManager.INSTANCE.isInvited()) {
            inviteHintView = findViewById(R.id.iv_invite_code);
            inviteHintView.setVisibility(View.VISIBLE);
            inviteHintView.setOnClickListener(this::onLoginPromptClick);
        }

        EventTracker.trackEvent("UserCenter_Show", "isinvited", UserManager.INSTANCE.isInvited() ? "true" : "false");

        // Reads the fields when clicked, so it sends the values cached in onCreate, not fresh
        // UserManager data.
        View.OnClickListener modifyInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, SettingsModifyInfoActivity.class);
                intent.putExtra("headImageUrl", headImageUrl);
                intent.putExtra("userName", userName);
                intent.putExtra("isPhoneBind", isPhoneBound);
                intent.putExtra("isWeixinBind", isWeixinBound);
                intent.putExtra("isQQBind", isQQBound);
                startActivity(intent);
                EventTracker.trackEvent("UserCenter_Avatar_Click");
            }
        };
        userHeadImage.setOnClickListener(modifyInfoClickListener);
        userNameTextView.setOnClickListener(modifyInfoClickListener);
        // Runs after every ad view is found, because showAdLoading and the ad listeners touch
        // adContainer, loadingBar and errorView.
        refreshAd();

        FrontShowInterstitialAdManager.getInstance().showAd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate, before the ad is released.
        NotificationCenter.removeObserver(this);
        releaseAd();
    }

    @Override
    public void onReceive(String s, DataBundle bundle) {
        if ("notification_refresh_red_pack".equals(s)) {
            bundle.getInt("coinValue");
        }
    }

    private void loadAd() {
        // Skips loading once the activity is destroyed, so no new ad view is attached after
        // onDestroy's release.
        if (isDestroyed()) {
            return;
        }
        // Releases any previous ad first, so a retry leaves a single ExpressAdView in the
        // container.
        releaseAd();
        adView = new ExpressAdView(this,
                AdConfig.getInstance().getPlacement("page"),
                "");
        adContainer.addView(adView);
        ContainerView.Builder adLayout = new ContainerView.Builder(R.layout.ad_profile_layout)
                .setTitleViewId(R.id.title_text)
                .setAdTagViewId(R.id.ad_tag_image)
                .setImageViewId(R.id.image_view)
                .setCornerViewId(R.id.ad_conner);
        adView.setCustomLayout(adLayout);

        adView.setAutoSwitchAd(0);
        adView.setExpressAdViewListener(new ExpressAdView.ExpressAdViewListener() {
            @Override
            public void onAdShown(ExpressAdView expressAdView) {
                // Shows are tracked with type "usercenter", and the displayed ad's CPM info and
                // eCPM go to AdEvents tagged "native".
                Map<String, Object> map = new HashMap();
                map.put("type", "usercenter");
                EventTracker.trackEvent("NativeAd_Show", map);
                AdEvents.ecpmCollection(expressAdView.getAdDisplayedCpmInfo(), expressAdView.getAdDisplayedEcpm(), "native");
            }

            @Override
            public void onAdClicked(ExpressAdView expressAdView) {
                ProfileActivity.this.onAdClicked();
            }
        });
        adView.setAdLoadListener(new ExpressAdView.AdLoadListener() {
            @Override
            public void onAdLoaded(ExpressAdView adView, float ecpm) {
                // A loaded ad switches the views to the success state and resets AdLoadingTracker,
                // as a reported failure does too.
                showAdSuccess();
                AdLoadingTracker.INSTANCE.reset();
            }

            @Override
            public void onAdLoadFailed(ExpressAdView adView, AcbError acbError) {
                // Error events carry the code as a string; codes 28 and 29 also fire
                // NativeAd_FailShow_Message before the general error event.
                if (acbError != null) {
                    Map<String, Object> map = new HashMap();
                    map.put("code", String.valueOf(acbError.getCode()));
                    map.put("type", "native");
                    if (acbError.getCode() == 28 || acbError.getCode() == 29) {
                        EventTracker.trackEvent("NativeAd_FailShow_Message", map);
                    }
                    EventTracker.trackEvent("AdErrorCode_Message_Collection", map);
                    showAdError();
                    AdLoadingTracker.INSTANCE.reset();
                }
            }
        });
        adView.loadAd();
    }

    private void onAdClicked() {
        Map<String, Object> map = new HashMap();
        map.put("type", "usercenter");
        EventTracker.trackEvent("NativeAd_Click", map);
    }


    private void refreshAd() {
        // Counts every load attempt, each retry from the error view included, as a NativeAd_Chance
        // event.
        Map<String, Object> map = new HashMap();
        map.put("type", "usercenter");
        EventTracker.trackEvent("NativeAd_Chance", map);
        // Switches to the loading state first; the ad listeners later move it to success or error.
        showAdLoading();
        loadAd();
    }

    private void releaseAd() {
        // The null checks let this run more than once, from loadAd before each load and from
        // onDestroy; a second call only clears the container.
        if (adView != null) {
            adView.release();
            adView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * Each of the three show methods leaves just one of container, progress bar and error view
     * visible.
     */
    private void showAdError() {
        adContainer.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showAdSuccess() {
        adContainer.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showAdLoading() {
        adContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void openWallet(String pageSourceName) {
        // The source name ("coins", "money" or "mypocket" from the click handlers) goes both to
        // the event and to the wallet as the "from" extra.
        EventTracker.trackEvent("UserCenter_Pocket_Click", "from", pageSourceName);
        // Of the three binding flags, the wallet receives only the Weixin one.
        Intent walletIntent = new Intent(ProfileActivity.this, WalletActivity.class);
        walletIntent.putExtra("headImageUrl", headImageUrl);
        walletIntent.putExtra("userName", userName);
        walletIntent.putExtra("isWeixinBind", isWeixinBound);
        walletIntent.putExtra("from", pageSourceName);
        startActivity(walletIntent);
    }

    private void onLoginPromptClick(View v) {
        InviteCodeDialog inviteCodeDialog = new InviteCodeDialog(ProfileActivity.this);
        // On success hideAdView hides only the invite hint, not the ad.
        inviteCodeDialog.setSuccessCallback(this::hideAdView);
        inviteCodeDialog.show();
    }

    private void onRetryClick(View v) {
        refreshAd();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSettingsClick(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Same extras and keys as the avatar listener sends to SettingsModifyInfoActivity;
        // SettingsActivity forwards them onward.
        intent.putExtra("headImageUrl", headImageUrl);
        intent.putExtra("userName", userName);
        intent.putExtra("isPhoneBind", isPhoneBound);
        intent.putExtra("isWeixinBind", isWeixinBound);
        intent.putExtra("isQQBind", isQQBound);
        startActivity(intent);
        EventTracker.trackEvent("UserCenter_Settings_Click");
    }

    // 点击复制按钮
    private void onCopyInviteCodeClick(View v) {
        // A null or empty code copies nothing and shows no toast or event.
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("InviteCode", inviteCode);
        cm.setPrimaryClip(clipData);
        Toaster.showRes(R.string.profile_invite_code_copy_succ);
        EventTracker.trackEvent("UserCenter_Code_Copy");
    }

    // 点击提现
    private void onWithdrawClick(View v) {
        // Withdraw is launched with the source "redpacket" before the click is tracked.
        WithdrawHelper.launchWithdraw(this, "redpacket");
        EventTracker.trackEvent("UserCenter_Withdraw_Click");
    }

    // 点钱包里的金币
    private void onCoinsClick(View v) {
        openWallet("coins");
    }

    // 点钱包里的现金
    private void onMoneyClick(View view) {
        openWallet("money");
    }

    private void onWalletClick(View v) {
        openWallet("mypocket");
    }

    private void onInviteClick(View v) {
        InviteActivity.start(this, "usercenter");
        EventTracker.trackEvent("UserCenter_Invite_Click");
    }

    private Unit hideAdView() {
        // Null for users who were already invited, since the hint is looked up only otherwise.
        if (inviteHintView != null) {
            inviteHintView.setVisibility(View.GONE);
        }
        return null;
    }
}
