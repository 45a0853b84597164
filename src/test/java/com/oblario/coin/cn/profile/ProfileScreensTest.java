package com.oblario.coin.cn.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.action.ActionCountManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.emailfeedback.EmailFeedbackActivity;
import com.oblario.coin.cn.feedback.FeedbackActivity;
import com.oblario.coin.cn.login.LoginActivity;
import com.oblario.coin.cn.server.AppServer;
import com.richflower.coin.cn.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile, wallet and feedback screens as the app opens them, against the app server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer();
        System.setProperty("com.oblario.coin.cn.server", server.getBaseUrl());
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private static void loginWithCoins(int coins) throws InterruptedException {
        loginWithCoins("wx-code-1", coins);
    }

    private static void loginWithCoins(String user, int coins) throws InterruptedException {
        UserManager.INSTANCE.logout();
        List<Object> results = new ArrayList<>();
        UserManager.INSTANCE.login(user, "cuid-" + user, (ok, message) -> {
            results.add(ok);
            return Unit.INSTANCE;
        });
        assertTrue(await(() -> !results.isEmpty()));
        server.setTaskReward("sign_in_" + user, "coin", coins);
        UserManager.INSTANCE.claimTask("sign_in_" + user, "coin", 0, (type, value) -> {
            results.add(value);
            return Unit.INSTANCE;
        });
        assertTrue(await(() -> results.size() == 2));
    }

    @Test
    public void profileShowsTheUsersCoinsAndCashAndTheWalletListsTheHistory() throws Exception {
        loginWithCoins(12345);
        ActivityController<ProfileActivity> below = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = below.get();
        assertEquals(UserManager.INSTANCE.getUserName(), ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("12345", ((TextView) profile.findViewById(R.id.tv_coins)).getText().toString());
        assertEquals("1.23", ((TextView) profile.findViewById(R.id.tv_money)).getText().toString());

        profile.findViewById(R.id.wallet).performClick();
        below.pause();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        below.stop();
        RecyclerView list = wallet.findViewById(R.id.history_recycler_view);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));

        // back from the wallet, the profile screen restarts and resumes; left, it is destroyed
        below.restart().resume().pause().stop().destroy();
    }

    @Test
    public void feedbackRefusesEmptyContentAndSendsTheRest() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feedback.getString(R.string.feedback_toast_empty_content), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The wheel is slow");
        ((EditText) feedback.findViewById(R.id.feedback_email)).setText("a@b.c");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        assertTrue(feedback.isFinishing());
        MobclickAgent.Event sent = MobclickAgent.getEvents().get(MobclickAgent.getEvents().size() - 1);
        assertEquals("Feedback_Submit", sent.name);
        assertEquals("The wheel is slow", sent.params.get("content"));
    }

    @Test
    public void withdrawRefusesWhatTheCoinsDontCoverAppliesTheRestAndTheHistoryListsIt() throws Exception {
        server.setClientConfig("{\"coin_to_cash_exchange_rate\": 10000}");
        server.setIncentive(1, 1, 2);
        server.setIncentive(2, 5, 1);
        loginWithCoins("wx-withdraw", 22345);
        List<Boolean> config = new ArrayList<>();
        ConfigManager.INSTANCE.requestLogin(ok -> config.add(ok) ? Unit.INSTANCE : null);
        assertTrue(await(() -> !config.isEmpty()) && config.get(0));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.withdraw).performClick();
        WithdrawDepositActivity withdraw = Robolectric.buildActivity(WithdrawDepositActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ViewGroup amounts = withdraw.findViewById(R.id.coin_amount_items);
        assertTrue(await(() -> amounts.getChildCount() == 2));
        amounts.getChildAt(1).findViewById(R.id.bg_amount).performClick();
        withdraw.findViewById(R.id.submit_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(withdraw.getString(R.string.withdraw_failure_insufficient), ShadowToast.getTextOfLatestToast());

        amounts.getChildAt(0).findViewById(R.id.bg_amount).performClick();
        withdraw.findViewById(R.id.submit_layer).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof WithdrawSuccessDialog));
        assertEquals(withdraw.getString(R.string.withdraw_success), ShadowToast.getTextOfLatestToast());
        assertEquals("12345", ((TextView) withdraw.findViewById(R.id.tv_coin_value)).getText().toString());

        // opened again, the page lists its amounts and the withdrawal; the amount's second time
        profile.findViewById(R.id.withdraw).performClick();
        WithdrawDepositActivity again = Robolectric.buildActivity(WithdrawDepositActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ViewGroup listed = again.findViewById(R.id.coin_amount_items);
        assertTrue(await(() -> listed.getChildCount() == 2));
        assertTrue(((TextView) again.findViewById(R.id.carousel_text1)).getText().toString().endsWith("Withdrew 1 yuan"));
        Object first = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.submit_layer).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof WithdrawSuccessDialog && ShadowDialog.getLatestDialog() != first));
        assertEquals("2345", ((TextView) again.findViewById(R.id.tv_coin_value)).getText().toString());

        again.findViewById(R.id.tv_withdraw_history).performClick();
        WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void inviteCodeDialogRefusesShortUnknownAndOwnCodesAndRewardsAFriendsCode() throws Exception {
        server.setInviteReward("coin", 1000);
        loginWithCoins("wx-inviter", 0);
        String friendsCode = UserManager.INSTANCE.getInviteCode();
        loginWithCoins("wx-invitee", 0);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.iv_invite_code).performClick();
        InviteCodeDialog dialog = (InviteCodeDialog) ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.invitationCode);
        code.setText("C12345678");
        assertFalse(dialog.findViewById(R.id.buttonSubmit).isEnabled());

        String[][] refusals = {{"C999999999", profile.getString(R.string.invite_error_msg)},
                {UserManager.INSTANCE.getInviteCode(), profile.getString(R.string.invite_error_myself)}};
        for (String[] refusal : refusals) {
            code.setText(refusal[0]);
            assertTrue(dialog.findViewById(R.id.buttonSubmit).isEnabled());
            dialog.findViewById(R.id.buttonSubmit).performClick();
            assertTrue(await(() -> refusal[1].equals(ShadowToast.getTextOfLatestToast())));
        }

        code.setText(friendsCode);
        dialog.findViewById(R.id.buttonSubmit).performClick();
        await(() -> "Invite code accepted: +1000.0".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invite code accepted: +1000.0", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, (int) UserManager.INSTANCE.getCoin());
        assertEquals(View.GONE, profile.findViewById(R.id.iv_invite_code).getVisibility());
    }

    @Test
    public void settingsShowTheBoundAccountAndLogOut() throws Exception {
        loginWithCoins("wx-settings", 0);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.iv_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.bind_account).performClick();
        SettingsBindAccountActivity bind = Robolectric.buildActivity(SettingsBindAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(settings.getString(R.string.settings_modify_binded),
                ((TextView) bind.findViewById(R.id.tv_bind_weixin)).getText().toString());
        settings.findViewById(R.id.modify_info).performClick();
        SettingsModifyInfoActivity modify = Robolectric.buildActivity(SettingsModifyInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(UserManager.INSTANCE.getUserName(), ((TextView) modify.findViewById(R.id.tv_user_name)).getText().toString());

        settings.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(UserManager.INSTANCE.hasUser());
        assertTrue(await(() -> {
            Intent next = shadowOf(settings).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        }));
    }

    @Test
    public void theNextUserToLogInStartsHisOwnActionCounts() throws Exception {
        loginWithCoins("wx-first-waterer", 0);
        ActionCountManager.INSTANCE.recordAction("water");
        assertEquals(1, ActionCountManager.INSTANCE.getActionCount("water"));

        loginWithCoins("wx-second-waterer", 0);
        assertEquals(0, ActionCountManager.INSTANCE.getActionCount("water"));
    }

    @Test
    public void emailFeedbackRefusesEmptyFieldsAndSendsTheRest() {
        EmailFeedbackActivity feedback = Robolectric.buildActivity(EmailFeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals(feedback.getString(R.string.email_feedback_content_null_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_emailfeedback_content)).setText("No coins after the ad");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals(feedback.getString(R.string.email_feedback_address_null_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_emailfeedback_address)).setText("a@b.c");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals(feedback.getString(R.string.email_feedback_send_success), ShadowToast.getTextOfLatestToast());
        MobclickAgent.Event sent = MobclickAgent.getEvents().get(MobclickAgent.getEvents().size() - 1);
        assertEquals("a@b.c", sent.params.get("email"));
        assertEquals("No coins after the ad", sent.params.get("content"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(feedback.isFinishing());
    }
}
