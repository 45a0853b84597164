package com.ad.adcaffe.Model;

/**
 * The ad server's answer to an AdRequest: the placement's strategy, and a bid (adResp) when the
 * server bids itself.
 */
public class AdServerStrategyResponse {
    private StrategyBean strategy;
    private long waterfall_ts;
    private int refresh_config;
    private AdResponse adResp;

    public StrategyBean getStrategy() {
        return strategy;
    }

    public long getWaterfall_ts() {
        return waterfall_ts;
    }

    public int getRefresh_config() {
        return refresh_config;
    }

    public AdResponse getAdResp() {
        return adResp;
    }

    public static class StrategyBean {
        /**
         * 0 no change, 1 keep the cached strategy, 2 a new concise waterfall in waterfall.
         */
        private int flag;
        private int strategy_id;
        private long strategy_ts;
        /**
         * The concise waterfall as a JSON array in a string, one StrategyWaterfall per tier.
         */
        private String waterfall;

        public int getFlag() {
            return flag;
        }

        public int getStrategy_id() {
            return strategy_id;
        }

        public long getStrategy_ts() {
            return strategy_ts;
        }

        public String getWaterfall() {
            return waterfall;
        }
    }
}
