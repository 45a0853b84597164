package com.oblario.coin.cn.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.ApiClient;
import com.oblario.coin.cn.common.http.api.bean.UserData;
import com.oblario.coin.cn.common.http.api.bean.WalletBean;
import com.oblario.coin.cn.common.http.core.call.ApiCallback;
import com.oblario.coin.cn.server.AppServer;
import com.tormerio.app.framework.HSApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's user, API and config jobs against the app server stand-in: without a token nothing
 * but login gets through; login keeps the token that later calls carry; server error codes reach
 * the callers as the results they document. (The methods run in name order: "a" starts logged out.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserApiTest {
    private static final AppServer SERVER = start();

    private static AppServer start() {
        try {
            AppServer server = new AppServer();
            System.setProperty("com.oblario.coin.cn.server", server.getBaseUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private static <T> ApiCallback<T> into(List<Object> answers) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answers.add(result);
            }

            @Override
            public void onFailure(String errorMessage) {
                answers.add("failure: " + errorMessage);
            }
        };
    }

    private static void login() throws InterruptedException {
        List<Object> results = new ArrayList<>();
        UserManager.INSTANCE.login("wx-code-1", "cuid-1", (ok, message) -> {
            results.add(ok);
            return Unit.INSTANCE;
        });
        assertTrue(await(() -> !results.isEmpty()));
        assertEquals(true, results.get(0));
    }

    @Test
    public void a_loginKeepsTheTokenThatCallsCarry() throws Exception {
        // no stored token: the user can't be restored, and the server refuses a call without one
        List<Object> answers = new ArrayList<>();
        UserManager.INSTANCE.login("", "", (ok, message) -> {
            answers.add(ok);
            return Unit.INSTANCE;
        });
        ApiClient.getInstance().getProfile(into(answers));
        assertTrue(await(() -> answers.size() == 2));
        assertEquals(false, answers.get(0));
        assertEquals("failure: missing or unknown session token", answers.get(1));
        assertFalse(UserManager.INSTANCE.hasToken());

        login();
        assertTrue(UserManager.INSTANCE.hasUser());
        assertTrue(UserManager.INSTANCE.getToken().startsWith("t-"));
        answers.clear();
        ApiClient.getInstance().getProfile(into(answers));
        assertTrue(await(() -> answers.size() == 1));
        assertEquals(UserManager.INSTANCE.getToken(), ((UserData) answers.get(0)).user_token);
    }

    @Test
    public void b_configAndTaskRewardsThroughTheServer() throws Exception {
        login();
        SERVER.setClientConfig("{\"coin_to_cash_exchange_rate\": 25000}");
        List<Object> loaded = new ArrayList<>();
        ConfigManager.INSTANCE.requestLogin(ok -> {
            loaded.add(ok);
            return Unit.INSTANCE;
        });
        assertTrue(await(() -> !loaded.isEmpty()));
        assertEquals(true, loaded.get(0));
        assertEquals(25000, ConfigManager.INSTANCE.getExchangeRate());

        // a reward once (the task's limit), then the server's did_rewarded (0) and an unknown task (-1)
        SERVER.setTaskReward("sign_in", "coin", 300);
        SERVER.setTaskLimit("sign_in", 1);
        List<Object> rewards = new ArrayList<>();
        for (String task : new String[]{"sign_in", "sign_in", "no_such_task"}) {
            UserManager.INSTANCE.claimTask(task, "coin", 0, (type, value) -> {
                rewards.add(value);
                return Unit.INSTANCE;
            });
            int expected = rewards.size() + 1;
            assertTrue(await(() -> rewards.size() == expected));
        }
        assertEquals(List.of(300.0, 0.0, -1.0), rewards);
        assertEquals(300.0, UserManager.INSTANCE.getCoin(), 0.0);

        List<Object> wallet = new ArrayList<>();
        ApiClient.getInstance().getWallet(into(wallet));
        assertTrue(await(() -> wallet.size() == 1));
        assertEquals(300.0, ((WalletBean) wallet.get(0)).getCurrencies().getCoin(), 0.0);
    }

    @Test
    public void c_localClaimAddsToTheTotalAndLogoutDropsTheToken() throws Exception {
        login();
        double before = UserManager.INSTANCE.getCoin();
        List<Object> rewards = new ArrayList<>();
        UserManager.INSTANCE.claimTask("", "coin", 50, (type, value) -> {
            rewards.add(value);
            return Unit.INSTANCE;
        });
        assertEquals(List.of(50.0), rewards);
        assertEquals(before + 50, UserManager.INSTANCE.getCoin(), 0.0);

        UserManager.INSTANCE.logout();
        assertFalse(UserManager.INSTANCE.hasToken());
    }
}
