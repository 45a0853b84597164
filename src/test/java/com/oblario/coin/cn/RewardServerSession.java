package com.oblario.coin.cn;

import static org.junit.Assert.assertTrue;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.profile.UserManager;
import com.oblario.coin.cn.server.AppServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The reward features' tests: the app server stand-in (the property points the app at it), a
 * logged-in user and the client config the server answers, loaded as the app loads it.
 */
public final class RewardServerSession {
    public final AppServer server;

    public RewardServerSession() {
        try {
            server = new AppServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("com.oblario.coin.cn.server", server.getBaseUrl());
    }

    public void loginWithConfig(String clientConfigJson) throws Exception {
        server.setClientConfig(clientConfigJson);
        List<Object> results = new ArrayList<>();
        UserManager.INSTANCE.login("wx-code-reward", "cuid-reward", (ok, message) -> {
            results.add(ok);
            return Unit.INSTANCE;
        });
        assertTrue(AppFlow.await(() -> !results.isEmpty()) && Boolean.TRUE.equals(results.get(0)));
        results.clear();
        ConfigManager.INSTANCE.requestLogin(ok -> {
            results.add(ok);
            return Unit.INSTANCE;
        });
        assertTrue(AppFlow.await(() -> !results.isEmpty()) && Boolean.TRUE.equals(results.get(0)));
    }
}
