package com.oblario.coin.cn.common.config;

/**
 * Run once at the start (GemMineApplication): ConfigManager gets the client config kept from the
 * last fetch, so its values are there before the next requestLogin answers.
 */
public final class ConfigLoader {
    private ConfigLoader() {
    }

    public static void init() {
        ConfigManager.INSTANCE.loadCached();
    }
}
