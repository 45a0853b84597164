package com.oblario.coin.cn.common.http.api.bean;

/**
 * The user's assets (/as/user/asset): the balances of each currency.
 */
public class WalletBean {
    private CurrenciesBean currencies;

    public CurrenciesBean getCurrencies() {
        return currencies;
    }

    public static class CurrenciesBean {
        private double coin;
        private double redpacket;

        public double getCoin() {
            return coin;
        }

        public double getRedpacket() {
            return redpacket;
        }
    }
}
