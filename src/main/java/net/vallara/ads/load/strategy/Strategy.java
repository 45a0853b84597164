/*
 * Holds one ad-loading strategy and turns its two waterfall forms into one merged content array.
 * The concise waterfall gives tier order, priority, parallel count, ecpm and weight per vendor.
 * The detailed waterfall gives full vendor objects grouped into tiers. buildMergedContent matches
 * each concise vendor to an unused detailed vendor through the Tiers index, which is built on
 * first use, and copies the numbers onto it. The state field caches whether the merge succeeded.
 * isReady, getContent and isUsable all go through prepareContent, and replacing either waterfall
 * resets state so the merge runs again; content passed in non-empty skips the merge.
 */
package net.vallara.ads.load.strategy;

import java.util.ArrayList;

import net.vallara.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Strategy {
    /**
     * Timestamp of the detailed waterfall; isValid and isUsable treat zero as missing.
     */
    private long detailedTs;
    private int strategyId;
    /**
     * Strategy timestamp, also read as the version when StrategyCache caches this strategy; zero
     * counts as missing.
     */
    private long strategyTs;
    private JSONArray conciseWaterfall;
    private JSONArray detailedWaterfall;//内部用

    /**
     * Merged tiers. When it is passed in non-empty it counts as ready without merging;
     * buildMergedContent fills it only when at least one tier kept a matched vendor.
     */
    private JSONArray content;
    /**
     * 0 means not prepared yet, 1 means the merge succeeded or content was given, 2 means it
     * failed; prepareContent only acts while it is 0.
     */
    private int state;//内部用,是否已prepare

    /**
     * Built on the first findVendor call and dropped by reset and clear, so the used flags start
     * fresh for each merge.
     */
    private Tiers tiers;//内部用,分层结构
    private boolean serverBidding;

    /**
     * Parses the detailed waterfall into tiers of vendors in array order, so findVendor searches
     * earlier tiers and earlier vendors first.
     */
    protected class Tiers {
        public class Tier {
            public ArrayList<Vendor> vendors;
        }

        public class Vendor {
            /**
             * Set once the vendor has been merged, so during one merge a detailed vendor is
             * matched by at most one concise entry.
             */
            public boolean used;
            /**
             * Lowercased so it can equal keys from StrategyCache.buildCacheKey, which are
             * lowercased too.
             */
            public String adType;
            /**
             * Stays null when the vendor object has no id array, and findVendor then never matches
             * it.
             */
            public ArrayList<String> vendorIds;
            public JSONObject json;
        }

        public ArrayList<Tier> tierList;

        Tiers(JSONArray detailedWaterfall) {
            parseTiers(detailedWaterfall);
        }

        private void parseTiers(JSONArray detailedWaterfall) {
            ArrayList<Tier> tierList = new ArrayList<Tier>();
            // Entries that are not objects or lack a vendorIds array are skipped, so tierList can
            // be shorter than the input array.
            for (int i = 0; i < detailedWaterfall.length(); i++) {
                JSONObject tierJson = detailedWaterfall.optJSONObject(i);
                if (tierJson != null) {
                    JSONArray vendorIds = tierJson.optJSONArray("vendorIds");
                    if (vendorIds != null) {
                        Tier tier = new Tier();

                        ArrayList<Vendor> vendorList = new ArrayList<Vendor>();

                        for (int m = 0; m < vendorIds.length(); m++) {
                            JSONObject vendorJson = vendorIds.optJSONObject(m);

                            if (vendorJson != null) {
                                Vendor vendor = new Vendor();
                                vendor.used = false;
                                vendor.adType = vendorJson.optString("adType").toLowerCase();

                                vendor.json = vendorJson;


                                ArrayList<String> idList = new ArrayList<String>();
                                JSONArray ids = vendorJson.optJSONArray("id");
                                if (ids != null) {
                                    for (int k = 0; k < ids.length(); k++) {
                                        String id = ids.optString(k);
                                        if (id != null) {
                                            idList.add(id);
                                        }
                                    }
                                    vendor.vendorIds = idList;
                                }

                                vendorList.add(vendor);
                            }
                        }
                        tier.vendors = vendorList;
                        tierList.add(tier);
                    }
                }
            }
            this.tierList = tierList;
        }

    }


    //内部用
    Strategy(int strategyId,
             long strategyTs,
             JSONArray conciseWaterfall,
             long detailedTs,
             JSONArray detailedWaterfall,
             JSONArray content) {

        this.detailedTs = detailedTs;
        this.strategyId = strategyId;
        this.strategyTs = strategyTs;

        this.conciseWaterfall = conciseWaterfall;
        this.detailedWaterfall = detailedWaterfall;
        this.content = content;
        this.state = 0;

        this.tiers = null;

        prepareContent();
    }

    /**
     * Builds the key from the concise vendor name and adformat: vendor Abc with adformat 2 gives
     * abcinterstitial, and a missing adformat gives abcunknown. It returns the first unused
     * detailed vendor with that adType, an id array of the same length and an equal id at a shared
     * position. Otherwise it returns null.
     */
    private Tiers.Vendor findVendor(JSONObject vendorJson) {
        if (this.tiers == null) {
            this.tiers = new Tiers(this.detailedWaterfall);
        }

        String adType = vendorJson.optString("vendor");
        int adFormat = vendorJson.optInt("adformat", -1);

        adType = StrategyCache.buildCacheKey(adType, adFormat);

        for (int i = 0; i < this.tiers.tierList.size(); i++) {
            Tiers.Tier tier = this.tiers.tierList.get(i);

            for (int j = 0; j < tier.vendors.size(); j++) {
                Tiers.Vendor vendor = tier.vendors.get(j);

                if (!vendor.used) {
                    if (adType.equals(vendor.adType)) {
                        JSONArray ids = vendorJson.optJSONArray("id");
                        ArrayList<String> idList = vendor.vendorIds;

                        // A missing id array on either side, or arrays of different lengths, rules
                        // this vendor out.
                        if (ids != null && idList != null && ids.length() == vendor.vendorIds.size()) {
                            for (int k = 0; k < vendor.vendorIds.size(); k++) {
                                String id2 = ids.optString(k);
                                String id1 = vendor.vendorIds.get(k);

                                if (id2.equals(id1)) {

                                    return vendor;//找到了,直接返回
                                }
                            }
                        }
                    }
                }

            }
        }
        return null;//没有找到
    }

    /**
     * Content passed in earlier is discarded as well, so after this the result comes only from
     * merging the current waterfalls.
     */
    private void reset() {
        this.state = 0;
        this.tiers = null;
        this.content = null;
        prepareContent();
    }

    private void prepareContent() {
        // Acts once per reset or clear; later calls keep the earlier result, even after
        // setStrategyId.
        if (this.state != 0) {
            return;
        }
        // Failure is set first so that each early return below leaves state at 2.
        this.state = 2;//2为失败
        // A negative id fails without looking at content; zero passes this check.
        if (this.strategyId < 0) {
            return;
        }

        if (this.content != null && this.content.length() > 0) {
            this.state = 1;//1为成功
            return;
        }

        // Both forms are needed, because the concise one gives order and numbers and the detailed
        // one gives the vendor objects.
        if (this.conciseWaterfall != null && this.detailedWaterfall != null) {
            buildMergedContent();
        }

        if (this.content != null && this.content.length() != 0) {
            state = 1;
        } else {
            // Reached when the merge produced nothing or either waterfall is null; state stays 2.
            Logger.error("ge-strategy merge failed");
        }
    }

    /**
     * Walks the concise tiers in order. For each tier it keeps priority, and pc renamed to
     * parallelCount, when they are present, then replaces each concise vendor with its matched
     * detailed vendor object. Tiers left with no match are dropped.
     */
    private void buildMergedContent() {
        if (this.conciseWaterfall == null || this.detailedWaterfall == null) {
            return;
        }

        ArrayList<JSONObject> tierList = new ArrayList<JSONObject>();

        for (int i = 0; i < this.conciseWaterfall.length(); i++) {

            if (this.conciseWaterfall.isNull(i)) {//tier不合法
                continue;
            }
            JSONObject tier = this.conciseWaterfall.optJSONObject(i);
            if (tier == null) {
                continue;
            }

            JSONObject tierJson = new JSONObject();

            try {
                int priority = tier.optInt("priority", -1);
                if (priority != -1) {
                    tierJson.put("priority", priority);
                }

                int pc = tier.optInt("pc", -1);
                if (pc != -1) {
                    tierJson.put("parallelCount", pc);
                }

                JSONArray vendorIds = tier.optJSONArray("vendorIds");

                // The tierJson already holding priority and parallelCount is discarded along with
                // the tier.
                if (vendorIds == null || vendorIds.length() == 0) {//bad tier
                    continue;
                }

                ArrayList<JSONObject> vendorList = new ArrayList<JSONObject>();
                for (int j = 0; j < vendorIds.length(); j++) {
                    JSONObject concises = vendorIds.optJSONObject(j);

                    if (concises != null) {

                        Tiers.Vendor vendor = findVendor(concises);

                        if (vendor != null) {
                            // Marking the vendor used makes a repeated concise entry match the
                            // next fitting detailed vendor instead of the same one.
                            vendor.used = true;
                            // The detailed vendor's stored object is edited and added as it is, so
                            // ecpm and cpmInfo stay on it.
                            JSONObject json = vendor.json;

                            // A missing or negative ecpm leaves any existing ecpm field unchanged;
                            // ecpm 1.5 becomes an ecpm object whose others value is 1.5.
                            double ecpm = concises.optDouble("ecpm", -1);
                            if (ecpm >= 0) {
                                JSONObject ecpmObj = new JSONObject();
                                ecpmObj.put("others", ecpm);
                                json.put("ecpm", ecpmObj);
                            }

                            // Weight is always written, with 0 as the default, so every merged
                            // vendor carries cpmInfo.
                            int weight = concises.optInt("weight", 0);
                            JSONObject weightObject = new JSONObject();
                            weightObject.put("others", weight);
                            json.put("cpmInfo", weightObject);
                            vendorList.add(json);
                        }
                    }
                }

                if (vendorList.size() > 0) {
                    JSONArray vendors = new JSONArray(vendorList);
                    tierJson.put("vendorIds", vendors);
                    tierList.add(tierJson);
                }
            } catch (Exception e) {
                // An exception stops the walk, and the tiers built before it are still used.
                break;
            }
        }
        // With no surviving tier, content keeps its earlier null or empty value, so prepareContent
        // records failure.
        if (tierList.size() > 0) {
            this.content = new JSONArray(tierList);
        }
    }

    long getDetailedTs() {
        return detailedTs;
    }

    /**
     * Leaves state alone, so a result that is already prepared or failed is not recomputed.
     */
    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public void setDetailedTs(long detailedTs) {
        this.detailedTs = detailedTs;
    }


    /**
     * A null argument throws NullPointerException on unboxing.
     */
    public void setServerBidding(Boolean serverBidding) {
        this.serverBidding = serverBidding;
    }

    /**
     * The check compares references, so passing the same array object again does not re-merge even
     * if it was edited; any other array, null included, resets and merges again.
     */
    void setDetailedWaterfall(JSONArray detailedWaterfall) {
        if (detailedWaterfall == this.detailedWaterfall) {
            return;
        }
        this.detailedWaterfall = detailedWaterfall;
        reset();
    }

    public void setConciseWaterfall(JSONArray conciseWaterfall) {
        if (conciseWaterfall == this.conciseWaterfall) {
            return;
        }
        this.conciseWaterfall = conciseWaterfall;
        reset();
    }

    public boolean isServerBidding() {
        return this.serverBidding;
    }

    public void enableServerBidding() {
        this.serverBidding = true;
    }

    public void disableServerBidding() {
        this.serverBidding = false;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public long getStrategyTs() {
        return strategyTs;
    }

    JSONArray getDetailedWaterfall() {
        return detailedWaterfall;
    }

    JSONArray getConciseWaterfall() {
        return conciseWaterfall;
    }

    public boolean hasConciseWaterfall() {
        return this.conciseWaterfall != null && this.conciseWaterfall.length() > 0;
    }

    public boolean shouldCache() {
        // Java precedence makes this (valid and no concise waterfall) or serverBidding; with
        // serverBidding true it holds even when every id is zero.
        return isValid() && !hasConciseWaterfall() || serverBidding;
    }

    public boolean isValid() {
        return detailedTs != 0 && strategyTs != 0 && strategyId != 0;
    }

    boolean isReady() {
        prepareContent();//获取最新state
        return state == 1;
    }

    /**
     * When shouldCache holds, only the ids and timestamps are checked; otherwise the merge must
     * also be ready. For example, serverBidding with strategyId 0 gives shouldCache true but
     * isUsable false.
     */
    public boolean isUsable() {
        if (shouldCache()) {
            return detailedTs != 0 && strategyTs != 0 && strategyId != 0;
        } else {
            if (detailedTs == 0 || strategyTs == 0 || strategyId == 0 || !isReady()) {
                return false;
            }
        }
        return true;
    }

    public JSONArray getContent() {

        // Returns null rather than partial data when preparing failed.
        if (isReady()) {
            return content;
        }

        return null;
    }

    /**
     * Sets state back to 0, so the next isReady runs prepareContent again, which fails and logs
     * with no data left; serverBidding keeps its value.
     */
    public void clear() {
        detailedTs = 0;
        strategyId = 0;
        strategyTs = 0;

        content = null;
        conciseWaterfall = null;
        detailedWaterfall = null;

        tiers = null;
        state = 0;
    }
}
