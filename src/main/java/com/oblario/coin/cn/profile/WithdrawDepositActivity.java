/*
 * Builds a withdrawal page that fetches wallet balances and a list of withdrawal incentives
 * through ApiClient, then lays the incentives out as tappable tiles: amounts below 1 are grouped
 * by value into a two-column grid, and the rest go one per tile into a three-column grid. Picking
 * a tile copies its amount and seqId into shared fields through applyIncentive, and may open a
 * condition panel with a progress bar. Submitting checks the coin balance and the level flag, then
 * calls fetchWithdrawBySeq and updates balances and tiles from the returned status. A carousel of
 * past withdrawal records flips every 1500 ms after the data loads, and onStop cancels it.
 * WithdrawTracker sends the analytics events for selections, limits and success.
 */
package com.oblario.coin.cn.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.oblario.coin.cn.FlowerBaseActivity;
import com.oblario.coin.cn.common.analytics.AdEvents;
import com.oblario.coin.cn.common.analytics.EventTracker;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.DepositWalletBean;
import com.oblario.coin.cn.common.http.api.bean.WalletBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.common.reward.FrontShowInterstitialAdManager;
import com.oblario.coin.cn.common.utils.DecimalUtils;
import com.oblario.coin.cn.common.utils.NumberFormatter;
import com.oblario.coin.cn.invite.InviteActivity;
import com.oblario.coin.cn.order.OrderManager;
import com.oblario.coin.cn.profile.withdrawapply.WithdrawApplyTrack;
import com.oblario.coin.cn.profile.withdrawapply.WithdrawPageFactory;
import com.oblario.coin.cn.switches.OptSwitch;
import com.tormerio.commons.notification.NotificationCenter;
import net.vallara.common.utils.Logger;
import com.tormerio.commons.utils.NotificationArgs;
import com.richflower.coin.cn.R;
import com.selvivo.util.BackgroundExecutor;
import com.selvivo.util.DensityUtil;
import com.selvivo.util.Navigator;
import com.selvivo.util.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.EventFacade;

public class WithdrawDepositActivity extends FlowerBaseActivity {

    /**
     * Both flippers are advanced together by carouselRunnable, so the two carousels always show
     * the same record.
     */
    private ViewFlipper carouselFlipper;
    private ViewFlipper carouselFlipperSecond;
    /**
     * Texts one and three are written when the incremented record index is even, and texts two and
     * four when it is odd, so each flip shows a page that was filled in beforehand.
     */
    private TextView carouselTextOne;
    private TextView carouselTextTwo;
    private TextView carouselTextThree;
    private TextView carouselTextFour;
    private View loadingLayout;
    /**
     * Whole coins, taken from the wallet call or from UserManager on failure. A submitted
     * withdrawal lowers it locally, and onDestroy posts it.
     */
    private int coinBalance;

    private View guideView;

    /**
     * Indexed in the sorted order of distinct amounts built in populateItems, so an index here is
     * not an index into smallIncentives.
     */
    private WithdrawMoneyQuicklyItemView[] quicklyItemViews; // 必现的条目集合
    /**
     * Shares its indices with largeIncentives, one view per incentive.
     */
    private WithdrawMoneyNewItemView[] coinItemViews; // 更多显示的条目集合

    private Layer submitLayer; // 提交提现的Layer
    private ConstraintLayout quicklyConditionLayout; // 必现的详细条件
    private ConstraintLayout coinConditionLayout; // 更多的详细条件
    private TextView coinValueView;
    private TextView redPacketView;
    private TextView quicklyDescriptionView;
    private int userLevel; // 当前用户等级
    private int requiredInviteCount; // 当前设置的用户邀请好友数
    private int pendingLevelCount;
    private int pendingClockCount;
    /**
     * Incremented once per submit in onSubmitClicked; isEligibleForWithdraw compares it with zero.
     */
    private int withdrawAttempts; // 提现次数
    private int seqId; // 设置提现需要的seqId
    /**
     * Compared with userLevel. selectQuicklyItem overwrites it with the level parsed from a
     * requirement name, and the new value persists for later checks and tracking.
     */
    private int orderIndex; // 提现时需要的等级
    private int inviteCount = 0; // 当前已经邀请成功的人数
    /**
     * Compared with each chosen incentive's cash amount to set isLowCash.
     */
    private double redPacketBalance = 0;
    private final static String BUNDLE_WITHDRAW_SOURCE = "bundle_withdraw_source";
    /**
     * Used both as the request code in start and as the result code in finishWithResult.
     */
    private final static int WITHDRAW_REQUEST_CODE = 15;
    private TextView yuanView;
    /**
     * Raw incentive list from the deposit response. It stays null until that response arrives.
     */
    List<DepositWalletBean.IncentivesBean> incentives;
    /**
     * Incentives with cashNum below 1. largeIncentives holds the rest, in server order.
     */
    private final List<DepositWalletBean.IncentivesBean> smallIncentives = new ArrayList<>();
    private final List<DepositWalletBean.IncentivesBean> largeIncentives = new ArrayList<>();
    // 存放的相同金额的提现条目集合
    private final HashMap<Double, List<DepositWalletBean.IncentivesBean>> incentivesByAmount = new HashMap<>();

    private int selectedCoinIndex = -1; // 已经选中的较大金额条目索引
    private int selectedQuicklyIndex = -1; // 已经选中的始终展示的条目索引
    private int firstAvailableIndex = -1; // 第一个可用条目索引
    /**
     * Amount of the incentive chosen through applyIncentive. onSubmitClicked reads it.
     */
    private double selectedCash = 0;
    private boolean cashReady = false; // 是否可提现
    /**
     * True only while the quick condition panel shows a "level" limit. onSubmitClicked refuses to
     * submit while it is set.
     */
    private boolean levelLimitActive = false; // 是否有等级限制
    /**
     * Set by applyIncentive to true when the chosen amount exceeds redPacketBalance. It starts
     * true before any selection.
     */
    private boolean isLowCash = true; // 是否金额太大
    /**
     * May get an empty string appended in loadDepositData so that its size is even.
     */
    private List<String> withdrawRecords;
    /**
     * loadDepositData displays record 0 itself and leaves this at 1, so the runnable continues
     * from the second record.
     */
    private int withdrawRecordIndex = 0;
    private final List<Object> pendingItems = new ArrayList<>();
    /**
     * Each run takes the next record, wrapping to 0 at the end, and writes it to the text pair
     * chosen by the parity of the incremented index. It then flips both flippers and reposts
     * itself after 1500 ms, so it repeats until onStop cancels it. Example: after loading the
     * index is 1; the first run shows record 1, the index becomes 2 (even), and texts one and
     * three receive it.
     */
    private final Runnable carouselRunnable = new Runnable() {
        @Override
        public void run() {
            // The wrap check runs before the read, so an index left past the end by an earlier run
            // starts over at 0.
            if (withdrawRecordIndex >= withdrawRecords.size()) {
                withdrawRecordIndex = 0;
            }
            String record = withdrawRecords.get(withdrawRecordIndex++);
            if (withdrawRecordIndex % 2 == 0) {
                setCarouselText(carouselTextOne, record);
                setCarouselText(carouselTextThree, record);
            } else {
                setCarouselText(carouselTextTwo, record);
                setCarouselText(carouselTextFour, record);
            }
            carouselFlipper.showNext();
            carouselFlipperSecond.showNext();
            BackgroundExecutor.postDelayed(this, 1500);
        }
    };
    /**
     * Called after a submit is accepted, to update the tile that was just used. For a quick tile
     * it counts the group's entries that still have attempts left: a positive count re-selects the
     * tile, and otherwise the tile is disabled. A coin tile is disabled only when its limitCount
     * is 1. Only a disabled tile falls through to selectFirstAvailable.
     */
    private void refreshQuicklyItem(double cashValue) {
        // incentivesByAmount has one key per quick tile, so its size bounds the quick tile index.
        if (selectedQuicklyIndex >= 0 && selectedQuicklyIndex < incentivesByAmount.size()) {
            // The lookup uses the submitted amount as a Double key, so it finds the group only
            // when the value matches the stored key exactly. A miss returns with no change.
            List<DepositWalletBean.IncentivesBean> list = incentivesByAmount.get(cashValue);
            if (list == null || list.size() <= 0) {
                return;
            }
            // Starting at -1 makes the result one less than the open entries in the loaded data.
            // For example, two open entries give 1, and a single open entry gives 0, which
            // disables the tile.
            int lastTimes = -1;
            for (int i = 0; i < list.size(); i++) {
                DepositWalletBean.IncentivesBean incentivesBean = list.get(i);
                if (incentivesBean.getLimitCount() > incentivesBean.getCurrentCount()) {
                    lastTimes++;
                }
            }
            if (lastTimes > 0) {
                quicklyItemViews[selectedQuicklyIndex].setLastTimesCount(lastTimes);
                hideCoinCondition();
                selectQuicklyItem(selectedQuicklyIndex, list);
                return;
            } else {
                quicklyItemViews[selectedQuicklyIndex].setDisabled();
            }
        } else if (selectedCoinIndex >= 0) {
            // A coin incentive with a limitCount other than 1 keeps its tile and selection as they
            // are.
            DepositWalletBean.IncentivesBean incentivesBean = largeIncentives.get(selectedCoinIndex);
            if (incentivesBean.getLimitCount() == 1) {
                coinItemViews[selectedCoinIndex].setDisabled();
            } else {
                return;
            }
        } else {
            return;
        }
        // Reached only after a quick or coin tile has just been disabled, so a new selection is
        // chosen from the coin tiles.
        selectFirstAvailable();
    }

    /**
     * Puts the source into the intent for the page-show tracking in bindViews. From an Activity
     * the page opens for a result with request code 15; from any other Context it opens without
     * one.
     */
    public static void start(Context context, String source) {
        Intent starter = new Intent(context, WithdrawDepositActivity.class);
        starter.putExtra(BUNDLE_WITHDRAW_SOURCE, source);
        if (context instanceof Activity) {
            Navigator.startActivityForResult((Activity) context, starter, WITHDRAW_REQUEST_CODE);
        } else {
            Navigator.startActivity(context, starter);
        }
    }

    private void onInviteClicked(View v) {
        InviteActivity.start(this, "withdraw");
    }

    /**
     * Bolds and colours the tail of a record that contains the withdraw_title string, starting two
     * characters after where that string begins. For example, with the title found at index 3, the
     * spans cover index 5 to the end. Records without it, including the empty padding string, are
     * set as plain text.
     */
    private void setCarouselText(TextView textView, String fullText) {
        int withdrawTitleIndex;
        if (fullText.contains(getResources().getString(R.string.withdraw_title))) {
            withdrawTitleIndex = fullText.indexOf(getResources().getString(R.string.withdraw_title));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.withdraw_carousel_cash));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            SpannableString spannableText = new SpannableString(fullText);
            // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the span start take on the style,
            // while text added at the end does not.
            spannableText.setSpan(boldSpan, withdrawTitleIndex + 2, fullText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(colorSpan, withdrawTitleIndex + 2, fullText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableText);
        } else {
            textView.setText(fullText);
        }
    }

    /**
     * Copies the chosen incentive's amount and seqId into the fields onSubmitClicked reads. It
     * then sets isLowCash and cashReady from the current balance and limits. Example: cashNum 0.3
     * with redPacketBalance 0.5 gives isLowCash false.
     */
    private void applyIncentive(DepositWalletBean.IncentivesBean incentivesBean) {
        selectedCash = incentivesBean.getCashNum();
        isLowCash = incentivesBean.getCashNum() > redPacketBalance;
        seqId = incentivesBean.getSeqId();
        if (isEligibleForWithdraw()) {
            markCashReady();
        } else {
            markCashNotReady();
        }
    }

    /**
     * Moves the highlight to the coin tile at index, applies its incentive and hides the quick
     * description. It tracks the choice only when the index changed. It then scans the tile's
     * requirements and shows the clock condition panel if a continuous-activity requirement is not
     * yet met.
     */
    private void selectCoinItem(int index, double amount) {
        // Computed before selectedCoinIndex is overwritten; otherwise re-tapping a different tile
        // would never count as a change.
        boolean changed = selectedCoinIndex != index;
        if (selectedCoinIndex >= 0) {
            coinItemViews[selectedCoinIndex].setNormalStyle();
        }
        selectedCoinIndex = index;
        coinItemViews[selectedCoinIndex].setSelectedStyle();
        applyIncentive(largeIncentives.get(selectedCoinIndex));
        quicklyDescriptionView.setVisibility(View.GONE);
        if (changed) {
            WithdrawTracker.trackChooseType(DecimalUtils.toTrimmedString(amount),
                    isLowCash,
                    userLevel,
                    orderIndex);
        }
        List<DepositWalletBean.IncentivesBean.RequirementsBean> requirementsBeans = largeIncentives.get(index).getRequirements();
        // 打卡不足优先
        for (DepositWalletBean.IncentivesBean.RequirementsBean next : requirementsBeans) {
            if (TextUtils.equals(next.getName(), "player.continuous_active")) {
                // Requirement values are untyped Objects, so only Double pairs are compared.
                // Example: require 7.0 with current 3.0 opens the panel with a total of 7 and a
                // progress of 3.
                if (next.getRequireValue() instanceof Double && next.getCurrentValue() instanceof Double) {
                    if ((double) next.getRequireValue() > (double) next.getCurrentValue()) {
                        showCoinCondition((int) (double) (Double) next.getRequireValue(),
                                (int) (double) (Double) next.getCurrentValue(),
                                "clock",
                                selectedCash);
                        break;
                    }
                }
            }
            // Runs for each requirement that does not trigger the break, so the panel ends hidden
            // unless a clock shortfall is found.
            hideCoinCondition();
        }
    }

    /**
     * Fills the coin condition panel: the bar gets total as max and progress as value, then texts,
     * button and tracking follow type. For "level" and "invite" the shown current value comes from
     * userLevel or inviteCount, not from progress. Example: level with total 10 and userLevel 4
     * formats 4 and 10 into withdraw_limit_text. An unknown type leaves the texts unchanged.
     */
    private void showCoinCondition(int total, int progress, String type, double amount) {
        coinConditionLayout.setVisibility(View.VISIBLE);
        TextView conditionText = coinConditionLayout.findViewById(R.id.limit_condition_text);
        ProgressBar progressBar = coinConditionLayout.findViewById(R.id.level_progress_bar);
        TextView currentProgress = coinConditionLayout.findViewById(R.id.tv_current_progress);
        TextView goToCompoundButton = coinConditionLayout.findViewById(R.id.bt_goto_compound);
        progressBar.setMax(total);
        progressBar.setProgress(progress);
        switch (type) {
            case "level": {
                conditionText.setText(String.format(getString(R.string.withdraw_level_limit_condition), total));
                currentProgress.setText(String.format(getString(R.string.withdraw_limit_text), userLevel, total));
                goToCompoundButton.setText(getString(R.string.withdraw_goto_compound));
                goToCompoundButton.setOnClickListener(v -> onCompoundButtonClicked(v));
                WithdrawTracker.trackLevelLimit(amount);
                break;
            }
            case "invite": {
                conditionText.setText(String.format(getString(R.string.withdraw_invite_limit_condition), total));
                currentProgress.setText(String.format(getString(R.string.withdraw_limit_text), inviteCount, total));
                goToCompoundButton.setText(getString(R.string.withdraw_goto_invite));
                goToCompoundButton.setOnClickListener(v -> openInvitePage(v));
                WithdrawTracker.trackInviteLimit(amount);
                break;
            }
            case "clock": {
                conditionText.setText(String.format(getString(R.string.withdraw_clock_limit_condition), total));
                currentProgress.setText(String.format(getString(R.string.withdraw_limit_text), progress, total));
                goToCompoundButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Shows the loader and requests deposit data. On success it stores incentives and records,
     * refreshes balances and shows the unit label. If incentives are present, it starts the
     * carousel, splits incentives by amount and builds the tiles. A failure only hides the loader,
     * so no tiles are created.
     */
    private void loadDepositData() {
        showLoading();
        ApiClient.getInstance().getDepositWallet(new ApiCallback() {
            public void handleDepositData(DepositWalletBean depositWalletBean) {
                hideLoading();
                incentives = depositWalletBean.getIncentives();
                withdrawRecords = depositWalletBean.getWithdrawRecords();
                refreshBalances();
                yuanView.setVisibility(View.VISIBLE);
                // With no incentive list, neither the carousel nor the tiles are set up, although
                // balances have already been refreshed.
                if (incentives == null) {
                    return;
                }
                if (withdrawRecords != null && withdrawRecords.size() > 0) {
                    // The first record is shown right away and the index advances, so the first
                    // timed flip reveals the second record.
                    String withdrawRecord = withdrawRecords.get(withdrawRecordIndex++);
                    setCarouselText(carouselTextOne, withdrawRecord);
                    // Padding to an even size keeps the odd/even text pairs alternating. Example:
                    // 3 records become 4, and a single record becomes 2, so the carousel still
                    // starts.
                    if (withdrawRecords.size() % 2 == 1) {
                        withdrawRecords.add("");
                    }
                    if (withdrawRecords.size() >= 2) {
                        BackgroundExecutor.postDelayed(carouselRunnable, 1500);
                    }
                }
                for (int i = 0; i < incentives.size(); i++) {
                    DepositWalletBean.IncentivesBean singleBean = incentives.get(i);
                    // The threshold of 1 decides the grid: 0.5 becomes a grouped quick tile, while
                    // 1.0 gets its own coin tile.
                    if (singleBean.getCashNum() < 1) {
                        smallIncentives.add(singleBean);
                    } else {
                        largeIncentives.add(singleBean);
                    }
                }
                populateItems();
            }

            @Override
            public void onSuccess(Object bean) {
                handleDepositData((DepositWalletBean) bean);
            }

            @Override
            public void onFailure(String errorMessage) {
                hideLoading();
            }
        });
    }

    /**
     * Submits the incentive with this seqId and branches on the returned withdrawStatus. For
     * "pending", "created" and "manual" it deducts coins locally, shows the success dialog,
     * refreshes balances and tiles and shows a toast. For "success" it shows the dialog and tracks
     * an event only. Any other status, or a request failure, opens the failure feedback dialog.
     */
    private void cashWithdraw(int seqId, double cashNum) {
        showLoading();
        ApiClient.getInstance().fetchWithdrawBySeq(seqId, new ApiCallback() {
            public void handleWithdraw(WithdrawBean withdrawBean) {
                hideLoading();
                String title;
                String msg;
                String buttonText;
                buttonText = getString(R.string.withdraw_failure_button);
                switch (withdrawBean.getIncentiveRecord().getWithdrawStatus()) {
                    case "pending":
                    case "created":
                    case "manual":
                        // 提交成功
                        title = getString(R.string.withdraw_success);
                        msg = "";
                        WithdrawTracker.trackWithdrawSuccess(cashNum);
                        // Coins spent are the record's cash times the exchange rate, truncated to
                        // int. Example: 0.5 × 10000 gives 5000.
                        int useCoin = (int) ((withdrawBean.getIncentiveRecord().getCashNum() * ConfigManager.INSTANCE.getExchangeRate()));
                        WithdrawSuccessDialog dialog = WithdrawSuccessDialog.show(WithdrawDepositActivity.this,
                                withdrawBean.getIncentiveRecord().getCashNum(), getString(R.string.withdraw_submit_success_tip));
                        // Subtracted before refreshBalances below, so the header already shows the
                        // reduced count.
                        coinBalance -= useCoin;
                        // UserManager is told about the change only when the dialog closes, with
                        // the negative delta and the already reduced balance, and only for a
                        // record with a positive amount.
                        dialog.setDismissCallback((d) -> {
                            if (withdrawBean.getIncentiveRecord() != null && withdrawBean.getIncentiveRecord().getCashNum() > 0) {
                                UserManager.INSTANCE.updateCurrency(withdrawBean.getIncentiveRecord().getCurrencyType(), -useCoin, coinBalance);
                            }
                        });
                        refreshBalances();
                        // Uses the amount that was submitted, so the quick tile group for that
                        // amount is recounted.
                        refreshQuicklyItem(cashNum);
                        // Resets the local invite count that isEligibleForWithdraw compares
                        // against requiredInviteCount.
                        inviteCount = 0;
                        EventFacade.setValue("topic-7w1mtrrmj", "withdraw_submit_succeed");
                        Toaster.showText(title);
                        break;
                    case "success":
                        //提交成功直接到账
                        WithdrawSuccessDialog.show(WithdrawDepositActivity.this,
                                withdrawBean.getIncentiveRecord().getCashNum(), getString(R.string.withdraw_submit_success_tip));
                        EventTracker.trackEvent("Withdraw_Success");
                        // Null title and message make the feedback-dialog check below skip this
                        // case.
                        title = null;
                        msg = null;
                        break;
                    default: {
                        // 提交失败
                        title = getString(R.string.withdraw_failure_40002_title);
                        msg = getString(R.string.withdraw_failure_40002_body);
                        break;
                    }
                }
                // Only the default branch leaves both strings non-empty; the accepted branch sets
                // msg to "", so no feedback dialog appears.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
                    WithdrawFeedbackDialog dialog = new WithdrawFeedbackDialog(WithdrawDepositActivity.this, title,
                            msg, buttonText, "");
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(Object bean) {
                handleWithdraw((WithdrawBean) bean);
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed request shows the same failure texts as an unknown status.
                hideLoading();
                String title = getString(R.string.withdraw_failure_40002_title);
                String msg = getString(R.string.withdraw_failure_40002_body);
                String buttonText = getString(R.string.withdraw_failure_button);
                WithdrawFeedbackDialog dialog = new WithdrawFeedbackDialog(WithdrawDepositActivity.this, title,
                        msg, buttonText, "");
                dialog.show();
            }
        });
    }

    /**
     * Clearing the quick selection and its panel first keeps at most one selection active, which
     * hasNoSelection and refreshQuicklyItem rely on.
     */
    private void onCoinItemClicked(int index, double amount, View v) {
        clearQuicklySelection();
        hideQuicklyCondition();
        selectCoinItem(index, amount);
    }

    /**
     * Clears the coin side first so only the quick tile stays selected.
     */
    private void onQuicklyButtonClicked(int index, List<DepositWalletBean.IncentivesBean> list, View v) {
        clearCoinSelection();
        hideCoinCondition();
        selectQuicklyItem(index, list);
    }

    /**
     * Its result sets cashReady in applyIncentive and decides whether selectQuicklyItem scans the
     * requirements for a limit to show.
     */
    private boolean isEligibleForWithdraw() {
        return withdrawAttempts < 0
                && !isLowCash
                && userLevel >= orderIndex
                && inviteCount >= requiredInviteCount
                && pendingClockCount <= 0
                && pendingLevelCount <= 0;
    }

    /**
     * Uses the first entry in the group whose limitCount exceeds currentCount; with none it
     * returns and the selection stays unchanged. Otherwise it moves the highlight, applies that
     * entry and tracks a changed choice. When the user is not eligible, it shows the level panel
     * for the first requirement whose current value is "ongoing", "available" or "not_rewarded".
     */
    private void selectQuicklyItem(int index, List<DepositWalletBean.IncentivesBean> list) {
        // Reset so a value left by populateItems or an earlier call cannot stand in for this
        // group's first open entry.
        firstAvailableIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            DepositWalletBean.IncentivesBean incentivesBean = list.get(i);
            boolean hasAttempts = true;
            if (incentivesBean.getLimitCount() <= incentivesBean.getCurrentCount()) {
                hasAttempts = false;
            }
            if (hasAttempts && firstAvailableIndex < 0) {
                firstAvailableIndex = i;
            }
        }
        if (firstAvailableIndex < 0) {
            return;
        }
        DepositWalletBean.IncentivesBean incentivesBean = list.get(firstAvailableIndex);
        // Computed before selectedQuicklyIndex is overwritten, as in selectCoinItem.
        boolean changed = selectedQuicklyIndex != index;
        if (selectedQuicklyIndex >= 0) {
            quicklyItemViews[selectedQuicklyIndex].setNormalStyle();
        }
        selectedQuicklyIndex = index;
        quicklyItemViews[selectedQuicklyIndex].setSelectedStyle();
        applyIncentive(incentivesBean);
        quicklyDescriptionView.setVisibility(View.GONE);
        if (changed) {
            WithdrawTracker.trackChooseType(DecimalUtils.toTrimmedString(selectedCash),
                    isLowCash,
                    userLevel,
                    orderIndex);
        }
        if (!isEligibleForWithdraw()) {
            for (DepositWalletBean.IncentivesBean.RequirementsBean next : incentivesBean.getRequirements()) {
                if (next.getCurrentValue() instanceof String) {
                    if (TextUtils.equals((String) next.getCurrentValue(), "ongoing")
                            || TextUtils.equals((String) next.getCurrentValue(), "available")
                            || TextUtils.equals((String) next.getCurrentValue(), "not_rewarded")) {
                        String name = next.getName();
                        // The two characters after "order_" must be digits. Example: "order_12"
                        // yields orderIndex 12. A shorter or non-numeric part throws.
                        if (name.contains("order_")) {
                            String substring = name.split("order_")[1].substring(0, 2);
                            orderIndex = Integer.parseInt(substring);
                        }
                        showQuicklyCondition(orderIndex, userLevel, "level", selectedCash);
                        break;
                    }
                }
                // Runs for each requirement that does not match, so the panel stays hidden when no
                // match is found; a match breaks before this line.
                quicklyConditionLayout.setVisibility(View.GONE);
            }
        } else {
            hideQuicklyCondition();
        }
    }

    /**
     * Fills and shows the quick condition panel. levelLimitActive is cleared first and set again
     * only for "level", so other types never block submit.
     */
    private void showQuicklyCondition(int total, int progess, String type, double amount) {
        levelLimitActive = false;
        TextView conditionText = quicklyConditionLayout.findViewById(R.id.limit_condition_text);
        ProgressBar progressBar = quicklyConditionLayout.findViewById(R.id.level_progress_bar);
        TextView currentProgress = quicklyConditionLayout.findViewById(R.id.tv_current_progress);
        TextView goToCompoundButton = quicklyConditionLayout.findViewById(R.id.bt_goto_compound);
        // Made visible on every call because the "reward_ad" case hides it.
        goToCompoundButton.setVisibility(View.VISIBLE);
        goToCompoundButton.setBackgroundResource(R.drawable.withdraw_new_goto_compound_bt_bg);
        progressBar.setMax(total);
        progressBar.setProgress(progess);
        quicklyConditionLayout.setVisibility(View.VISIBLE);
        switch (type) {
            case "level": {
                levelLimitActive = true;
                conditionText.setText(String.format(getString(R.string.withdraw_level_limit_condition), total));
                currentProgress.setText(String.format(getString(R.string.withdraw_limit_text), progess, total));
                goToCompoundButton.setText(getString(R.string.withdraw_goto_compound));
                goToCompoundButton.setOnClickListener(v -> onCompoundClicked(v));
                WithdrawTracker.trackLevelLimit(amount);
                break;
            }
            case "invite": {
                conditionText.setText(String.format(getString(R.string.withdraw_invite_limit_condition), total));
                currentProgress.setText(String.format(getString(R.string.withdraw_limit_text), progess, total));
                goToCompoundButton.setText(getString(R.string.withdraw_goto_invite));
                goToCompoundButton.setOnClickListener(v -> onInviteClicked(v));
                WithdrawTracker.trackInviteLimit(amount);
                break;
            }
            case "clock": {
                conditionText.setText(String.format(getString(R.string.withdraw_clock_limit_condition), total));
                currentProgress.setText(String.format(getString(R.string.withdraw_limit_text), progess, total));
                goToCompoundButton.setText(getString(R.string.withdraw_goto_clock));
                // The clock branch tracks the limit when it is shown; its button only sends
                // another tracking event when tapped.
                WithdrawTracker.trackClockLimitStatus(amount, false);
                goToCompoundButton.setOnClickListener(v -> {
                    trackClockLimit(amount, v);
                });
                break;
            }
            case "reward_ad": {
                conditionText.setText(String.format(getString(R.string.withdraw_watch_ad_limit_condition), total));
                currentProgress.setText(String.format(getString(R.string.withdraw_limit_text), progess, total));
                goToCompoundButton.setVisibility(View.GONE);
                WithdrawTracker.trackWatchAdLimit(amount);
                break;
            }
        }
    }

    /**
     * Returns to the caller with result code 15 via finishWithResult.
     */
    private void onCompoundClicked(View v) {
        finishWithResult();
    }

    /**
     * Looks up the views, hides the loader at once when OptSwitch is on, tracks the page show with
     * the intent's source, and requests wallet balances. The wallet call runs apart from the
     * deposit call, and each one refreshes the header text when it finishes.
     */
    private void bindViews() {
        coinValueView = findViewById(R.id.tv_coin_value);
        redPacketView = findViewById(R.id.tv_red_packet);
        submitLayer = findViewById(R.id.submit_layer);
        quicklyConditionLayout = findViewById(R.id.withdraw_quickly_condition);
        coinConditionLayout = findViewById(R.id.withdraw_coin_condition);
        carouselFlipper = findViewById(R.id.carousel_flipper);
        carouselFlipperSecond = findViewById(R.id.carousel_flipper5);
        carouselTextOne = findViewById(R.id.carousel_text1);
        carouselTextTwo = findViewById(R.id.carousel_text2);
        carouselTextThree = findViewById(R.id.carousel_text3);
        carouselTextFour = findViewById(R.id.carousel_text4);
        loadingLayout = findViewById(R.id.loading_layout);
        guideView = findViewById(R.id.iv_withdraw_list_guide);
        quicklyDescriptionView = findViewById(R.id.quickly_description);
        yuanView = findViewById(R.id.yuan);
        if (OptSwitch.isOptSwitchOn()) {
            hideLoading();
        }
        WithdrawTracker.trackPageShow(getIntent().getStringExtra(BUNDLE_WITHDRAW_SOURCE));
        // Balances come from this separate wallet call. A failure shows the local balances.
        ApiClient.getInstance().getWallet(new ApiCallback() {
            @Override
            public void onSuccess(Object bean) {
                handleWallet((WalletBean) bean);
            }

            public void handleWallet(WalletBean walletBean) {
                // The coin amount is truncated to an int for display and for the deduction in
                // cashWithdraw.
                coinBalance = (int) walletBean.getCurrencies().getCoin();
                redPacketBalance = walletBean.getCurrencies().getRedpacket();
                refreshBalances();
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure the balances fall back to UserManager's stored values.
                coinBalance = (int) UserManager.INSTANCE.getCoin();
                redPacketBalance = UserManager.INSTANCE.getRedpacket();
                refreshBalances();
            }
        });
    }

    private void openInvitePage(View v) {
        InviteActivity.start(this, "withdraw");
    }

    private void onCompoundButtonClicked(View v) {
        finishWithResult();
    }

    /**
     * Must run after bindViews, since it uses submitLayer.
     */
    private void bindListeners() {
        findViewById(R.id.iv_withdraw_back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.tv_withdraw_history).setOnClickListener(v -> openHistory(v));
        submitLayer.setOnClickListener(v -> onSubmitClicked(v));
    }

    /**
     * Logs the click before any check, so taps without a selection are still counted. The coin
     * check uses UserManager's balance, not coinBalance. Example: 0.5 at rate 10000 needs 5000
     * coins, so 4000 coins stops it with a toast. It then checks the level flag, counts the
     * attempt and submits the seqId stored by the last applyIncentive.
     */
    private void onSubmitClicked(View v) {
        EventFacade.logEvent("withdraw_btn_click");
        EventTracker.trackEvent("Withdraw_Click");
        if (hasNoSelection()) {
            return;
        }
        double cashNum = selectedCash;
        if (cashNum * ConfigManager.INSTANCE.getExchangeRate() > UserManager.INSTANCE.getCoin()) {
            Toaster.showRes(R.string.withdraw_failure_insufficient);
            return;
        }
        if (levelLimitActive) {
            Toaster.showRes(R.string.withdraw_failure_level_insufficient);
            return;
        }
        AdEvents.withdrawClick(selectedCoinIndex, selectedCash);
        withdrawAttempts += 1;
        WithdrawApplyTrack withdrawApplyTrack = WithdrawPageFactory.create(DecimalUtils.toTrimmedString(cashNum),
                userLevel, this);
        // The factory may return no tracker, in which case nothing is reported.
        if (withdrawApplyTrack != null) {
            withdrawApplyTrack.report();
        }
        cashWithdraw(seqId, cashNum);
    }

    private void openHistory(View v) {
        Intent intent = new Intent(this, WithdrawHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Groups small incentives by exact amount and sorts the distinct amounts with
     * DecimalUtils.sort. It lays quick tiles two per row and coin tiles three per row, each width
     * being the screen minus 52dp, split evenly. Example: a 1080px screen where dip2px(52) is 156
     * gives quick tiles 462×154 and coin tiles 308×204, since 308/3 is 102 before doubling.
     */
    private void populateItems() {
        hideCarouselRed();
        // 始终显示的部分
        RelativeLayout quicklyAmountItemLayout = findViewById(R.id.quickly_amount_items);
        int quicklyItemWidth = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(52.0F)) / 2;
        int quicklyItemHeight = quicklyItemWidth / 3;
        for (int i = 0; i < smallIncentives.size(); i++) {
            DepositWalletBean.IncentivesBean incentivesBean = smallIncentives.get(i);
            double money = incentivesBean.getCashNum();
            List<DepositWalletBean.IncentivesBean> list = null;
            // Ensures a list exists for the amount, so equal amounts accumulate in one group.
            if (incentivesByAmount.containsKey(money)) {
                list = incentivesByAmount.get(money);
                if (list == null) {
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }
            list.add(incentivesBean);
            incentivesByAmount.put(money, list);
        }
        Set<Double> doubles = incentivesByAmount.keySet();
        Iterator<Double> iterator = doubles.iterator();
        double[] allAmount = new double[doubles.size()];
        Logger.e("quicklyBeanMap", incentivesByAmount.size() + "");
        // The set's iterator yields each key once, and copying then sorting makes tile order
        // independent of HashMap order.
        for (int i = 0; i < doubles.size(); i++) {
            allAmount[i] = iterator.next();
        }
        DecimalUtils.sort(allAmount);

        quicklyItemViews = new WithdrawMoneyQuicklyItemView[allAmount.length];
        for (int i = 0; i < allAmount.length; i++) {
            Logger.e("quicklyAmountItemLayout", allAmount.length + "");
            List<DepositWalletBean.IncentivesBean> list = incentivesByAmount.get(allAmount[i]);
            if (list != null && list.size() > 0) {
                quicklyItemViews[i] = new WithdrawMoneyQuicklyItemView(this);
                quicklyItemViews[i].setText(String.format(getString(R.string.withdraw_amount_money), DecimalUtils.toTrimmedString(allAmount[i])));
                // firstAvailableIndex is reused here as scratch for each group, and is left
                // holding the last group's value.
                firstAvailableIndex = -1;
                int lastValidTimes = 0;
                for (int j = 0; j < list.size(); j++) {
                    DepositWalletBean.IncentivesBean incentivesBean1 = list.get(j);
                    boolean hasAttempts = true;
                    if (incentivesBean1.getLimitCount() <= incentivesBean1.getCurrentCount()) {
                        hasAttempts = false;
                    }
                    if (hasAttempts) {
                        lastValidTimes++;
                        if (firstAvailableIndex < 0) {
                            firstAvailableIndex = j;
                        }
                    }
                }
                // A tile with at least one open entry is clickable and passes its group list
                // along; the rest are disabled.
                if (lastValidTimes > 0 && firstAvailableIndex >= 0) {
                    quicklyItemViews[i].setLastTimesCount(lastValidTimes);
                    int finalI = i;
                    quicklyItemViews[i].setButtonClickListener((v) -> {
                        onQuicklyButtonClicked(finalI, list, v);
                    });
                } else {
                    quicklyItemViews[i].setDisabled();
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(quicklyItemWidth, quicklyItemHeight);
                // Example: tile 3 goes to row 1, column 1, so top = 154 and left = 462 with the
                // sizes above.
                params.topMargin = (i / 2) * quicklyItemHeight; //每行2个
                params.leftMargin = (i % 2) * quicklyItemWidth;
                quicklyAmountItemLayout.addView(quicklyItemViews[i], params);
            }
        }
        RelativeLayout moreAmountLayout = findViewById(R.id.coin_amount_items);
        int width = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(52.0F)) / 3;
        int height = width / 3 * 2;
        coinItemViews = new WithdrawMoneyNewItemView[largeIncentives.size()];
        // 没有选中条目时，默认选中第一个可提现的条目
        for (int i = 0; i < largeIncentives.size(); i++) {
            DepositWalletBean.IncentivesBean incentivesBean = largeIncentives.get(i);
            double cashNum = incentivesBean.getCashNum();
            boolean canWithdraw = true;
            if (incentivesBean.getLimitCount() <= incentivesBean.getCurrentCount()) {
                canWithdraw = false;
            } else {
                canWithdraw = true;
            }
            coinItemViews[i] = new WithdrawMoneyNewItemView(this);
            coinItemViews[i].setText(String.format(getString(R.string.withdraw_amount_money),
                    DecimalUtils.toTrimmedString(cashNum)));
            if (canWithdraw) {
                int finalI = i;
                coinItemViews[i].setButtonClickListener((v) -> {
                    onCoinItemClicked(finalI, cashNum, v);
                });
            } else {
                coinItemViews[i].setDisabled();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = (i / 3) * height; //每行3个
            params.leftMargin = (i % 3) * width;
            moreAmountLayout.addView(coinItemViews[i], params);
            // The first enabled coin tile is selected automatically; later ones are skipped
            // because a selection then exists. Quick tiles are never preselected.
            if (hasNoSelection() && canWithdraw) {
                clearQuicklySelection();
                hideQuicklyCondition();
                selectCoinItem(i, cashNum);
            }
        }
    }

    /**
     * Only sends the tracking event; the view argument is not read.
     */
    private static void trackClockLimit(double amount, View v) {
        WithdrawTracker.trackClockLimitShow(amount);
    }

    private void onBackClicked(View v) {
        closeActivity();
    }

    /**
     * Clears both selections, then selects the coin tile whose view still reports itself selected,
     * or none when every coin tile is disabled.
     */
    private void selectFirstAvailable() {
        clearQuicklySelection();
        clearCoinSelection();
        hideQuicklyCondition();
        int index = -1;
        for (int i = 0; i < coinItemViews.length; i++) {
            if (coinItemViews[i].isAmountSelected()) {
                index = i;
                break;
            }
        }
        List<DepositWalletBean.IncentivesBean> list = largeIncentives;
        // coinItemViews and largeIncentives share indices, so an index found in the views picks
        // the matching incentive.
        if (list != null && index >= 0 && index < list.size()) {
            selectCoinItem(index, list.get(index).getCashNum());
        }
    }

    /**
     * True only when neither grid has a selection; onSubmitClicked then ignores the tap.
     */
    private boolean hasNoSelection() {
        return selectedCoinIndex < 0 && selectedQuicklyIndex < 0;
    }

    private void closeActivity() {
        finish();
    }

    private void hideCarouselRed() {
        ((Layer) findViewById(R.id.carousel_layer_red)).setVisibility(View.GONE);
        findViewById(R.id.carousel_layer_red_view).setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * When OptSwitch is on the loader is never shown, matching the early hide in bindViews.
     */
    private void showLoading() {
        if (!OptSwitch.isOptSwitchOn()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideCoinCondition() {
        if (coinConditionLayout != null) {
            coinConditionLayout.setVisibility(View.GONE);
        }
    }

    private void hideQuicklyCondition() {
        // Clearing the flag together with the panel lets submit proceed once the level panel is
        // gone.
        levelLimitActive = false;
        if (quicklyConditionLayout != null) {
            quicklyConditionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The result code equals the request code 15 that start uses.
     */
    private void finishWithResult() {
        setResult(WITHDRAW_REQUEST_CODE);
        finish();
    }

    private void clearCoinSelection() {
        // Does nothing when no coin tile is selected.
        if (selectedCoinIndex >= 0 && selectedCoinIndex < coinItemViews.length) {
            coinItemViews[selectedCoinIndex].setNormalStyle();
            selectedCoinIndex = -1;
        }
    }

    private void clearQuicklySelection() {
        if (selectedQuicklyIndex < 0 || selectedQuicklyIndex >= quicklyItemViews.length) {
            return;
        }
        quicklyItemViews[selectedQuicklyIndex].setNormalStyle();
        selectedQuicklyIndex = -1;
        // Also resets firstAvailableIndex, so the next selectQuicklyItem starts its search fresh.
        firstAvailableIndex = -1;
    }

    private void markCashReady() {
        cashReady = true;
    }

    private void markCashNotReady() {
        cashReady = false;
    }

    /**
     * Static analytics helpers. Each limit event sends the amount under both the
     * "withdraw_value_double" and "withdraw_value_float" keys.
     */
    public static class WithdrawTracker {
        @SuppressLint("DefaultLocale")
        static void trackInviteLimit(double amount) {
            Map<String, Object> params = new HashMap<>();
            params.put("withdraw_value_double", amount);
            params.put("withdraw_value_float", amount);
            EventTracker.trackEvent("Withdraw_Limit_Show_Invite", params);
        }

        @SuppressLint("DefaultLocale")
        static void trackClockLimitStatus(double amount, boolean needClockStatusFlutter) {
            Map<String, Object> params = new HashMap<>();
            params.put("withdraw_value_double", amount);
            params.put("withdraw_value_float", amount);
            params.put("clock_status", needClockStatusFlutter);
            EventTracker.trackEvent("Withdraw_Limit_Show_Clock", params);
        }

        static void trackPageShow(String source) {
            EventTracker.trackEvent("Withdraw_Page_Show", "withdraw_source", source);
        }

        /**
         * Builds the event name from the amount text, for example "Withdraw_Choose_0.3". A lack of
         * coin outranks a lack of level. Example: needDeposit false, userLevel 3 and orderIndex 5
         * give "enough_coin_lack_level".
         */
        static void trackChooseType(String amount, boolean needDeposit, int userLevel, int orderIndex) {
            String choose = "Withdraw_Choose_" + amount;
            if (!TextUtils.isEmpty(choose)) {
                String type = "enough_coin_enough_level";
                if (needDeposit) {
                    type = "lack_coin";
                } else if (userLevel < orderIndex) {
                    type = "enough_coin_lack_level";
                }
                EventTracker.trackEvent(choose, "type", type);
            }
        }

        @SuppressLint("DefaultLocale")
        static void trackLevelLimit(double amount) {
            Map<String, Object> params = new HashMap<>();
            params.put("withdraw_value_double", amount);
            params.put("withdraw_value_float", amount);
            EventTracker.trackEvent("Withdraw_Limit_Show_Level", params);
        }

        @SuppressLint("DefaultLocale")
        static void trackWatchAdLimit(double amount) {
            Map<String, Object> params = new HashMap<>();
            params.put("withdraw_value_double", amount);
            params.put("withdraw_value_float", amount);
            EventTracker.trackEvent("Withdraw_Limit_Show_WatchAd", params);
        }

        @SuppressLint("DefaultLocale")
        static void trackClockLimitShow(double amount) {
            Map<String, Object> params = new HashMap<>();
            params.put("withdraw_value_double", amount);
            params.put("withdraw_value_float", amount);
            EventTracker.trackEvent("Withdraw_Limit_Show_Clock", params);
        }

        static void trackWithdrawSuccess(double amount) {
            EventTracker.trackEvent("Withdraw_Success", "value", String.valueOf(amount));
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventFacade.logEvent("withdraw_page_show");
        EventTracker.trackEvent("Withdraw_Show");
        setContentView(R.layout.activity_withdraw_deposit);
        bindViews();
        bindListeners();
        loadDepositData();
        userLevel = OrderManager.INSTANCE.getIndex();
        FrontShowInterstitialAdManager.getInstance().showAd(WithdrawDepositActivity.this);
    }

    /**
     * Public, and called from the wallet and deposit callbacks and after an accepted submit. The
     * second line is formatted from coinBalance through NumberFormatter.formatScaled, not from
     * redPacketBalance.
     */
    public void refreshBalances() {
        coinValueView.setText(String.format(getString(R.string.wallet_my_coin_new), coinBalance));
        redPacketView.setText(String.format(getString(R.string.wallet_current_new),
                NumberFormatter.formatScaled(coinBalance)));
        yuanView.setText(R.string.yuan);
    }

    @Override
    protected void onDestroy() {
        NotificationArgs arguments = new NotificationArgs();
        arguments.putInt("coinValue", coinBalance);
        NotificationCenter.post("notification_refresh_red_pack", arguments);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        if (withdrawRecords != null && withdrawRecords.size() > 0) {
            BackgroundExecutor.postDelayed(carouselRunnable, 1500);
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        BackgroundExecutor.cancel(carouselRunnable);
        super.onStop();
    }
}
