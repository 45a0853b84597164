package net.vallara.ads.server;

import com.ad.adcaffe.Model.AdRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.vallara.ads.adserver.SystemDigestUtils;
import net.vallara.ads.adserver.model.AttributionInfo;
import net.vallara.ads.common.device.EtlProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loopback.LoopbackServer;

/**
 * Stands in for the ad mediation SDK's ad server (net.vallara.ads), on loopback: the endpoints that
 * the system property net.vallara.ads.server points the code at, answered as the code reads them.
 * <ul>
 * <li>POST /sapi (StrategyFetcher): an adcaffe AdRequest; answers the placement's strategy
 * (AdServerStrategyResponse: none when the server has neither a strategy nor a bid for the
 * placement, so that the client keeps its own config's waterfall; flag 0 (server bidding) when it
 * has only a bid, 1 when the
 * request already carries the current strategy id and timestamp, with refresh_config 1 when its
 * detailed waterfall is older, else 2 with the concise waterfall), and a bid (adResp) when one is
 * set for the placement.</li>
 * <li>GET /adsconfig/v1/waterfall?strategyid= (WaterfallConfigRequest): {"waterfall": the detailed
 * waterfall of that strategy}, 404 for an unknown one.</li>
 * <li>POST /etl?type=ad_event|device_info (AdEventLogger): an EtlProto Event or DeviceInfo, kept;
 * 400 when the body does not decode.</li>
 * <li>GET /i/ (AttributionManager): checks the key (md5 of pkg, mid and the timestamp) and answers
 * the attribution set for the device's android_id, 204 (organic) when none is set.</li>
 * <li>POST /api/v1/custom_event (EventRequestManager): a JSON custom event, kept.</li>
 * <li>GET /track (adcaffe's TrackReporter): the trackers that the bid's ad carries come back here,
 * each kept with its query; 400 without ev and adid. GET /landing: the ad's click target.</li>
 * </ul>
 */
public class AdServer extends LoopbackServer {
    private final Gson gson = new Gson();
    private final Map<String, StrategyEntry> strategies = new HashMap<>();
    private final Map<String, Double> bids = new HashMap<>();
    private final Map<String, AttributionInfo> attributions = new HashMap<>();
    private final List<EtlProto.Event> events = new ArrayList<>();
    private final List<EtlProto.DeviceInfo> deviceInfos = new ArrayList<>();
    private final List<JsonObject> customEvents = new ArrayList<>();
    private final List<AdRequest> adRequests = new ArrayList<>();
    private final List<Map<String, String>> tracks = new ArrayList<>();
    private long clock = 1000;

    private static class StrategyEntry {
        int strategyId;
        long strategyTs;
        long waterfallTs;
        String concise;
        JsonArray detailed;
    }

    public AdServer() throws IOException {
        this(0);
    }

    /**
     * @param port the port on 127.0.0.1, 0 for a free one
     */
    public AdServer(int port) throws IOException {
        super(port);
    }

    /**
     * Sets the strategy of a placement (its ad server key, AdRequest imp placementid): the concise
     * waterfall that /sapi hands out and the detailed one that the waterfall request answers, both
     * JSON arrays of tiers. Each call gives the strategy new timestamps.
     */
    public synchronized void setStrategy(String placementId, int strategyId, String conciseWaterfall, String detailedWaterfall) {
        StrategyEntry entry = new StrategyEntry();
        entry.strategyId = strategyId;
        entry.strategyTs = ++clock;
        entry.waterfallTs = ++clock;
        entry.concise = conciseWaterfall;
        entry.detailed = JsonParser.parseString(detailedWaterfall).getAsJsonArray();
        strategies.put(placementId, entry);
    }

    /**
     * Makes /sapi answer a server bid at this price for the placement.
     */
    public synchronized void setBid(String placementId, double price) {
        bids.put(placementId, price);
    }

    /**
     * The attribution /i/ answers for the device with this android_id.
     */
    public synchronized void setAttribution(String androidId, String mediaSource, String channel, String campaignId, String adsetId) {
        AttributionInfo info = new AttributionInfo();
        info.setMedia_source(mediaSource);
        info.setChannel(channel);
        info.setCampaign_id(campaignId);
        info.setAdset_id(adsetId);
        info.setAct_ts(System.currentTimeMillis());
        attributions.put(androidId, info);
    }

    public synchronized List<EtlProto.Event> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<EtlProto.DeviceInfo> getDeviceInfos() {
        return new ArrayList<>(deviceInfos);
    }

    public synchronized List<JsonObject> getCustomEvents() {
        return new ArrayList<>(customEvents);
    }

    public synchronized List<AdRequest> getAdRequests() {
        return new ArrayList<>(adRequests);
    }

    /**
     * The adcaffe tracks received (/track), each its query: ev (imp, click, loss, reward, end,
     * break), adid and the values the SDK filled in.
     */
    public synchronized List<Map<String, String>> getTracks() {
        return new ArrayList<>(tracks);
    }

    @Override
    protected synchronized Answer answer(Request request) throws Exception {
        switch (request.path) {
            case "/sapi":
                return strategy(request);
            case "/adsconfig/v1/waterfall":
                return waterfall(request);
            case "/etl":
                return etl(request);
            case "/i/":
                return attribution(request);
            case "/api/v1/custom_event":
                return customEvent(request);
            case "/track":
                return track(request);
            case "/landing":
                return Answer.text(200, "landing page of ad " + request.query.get("adid"));
            default:
                return Answer.text(404, "no such endpoint: " + request.path);
        }
    }

    private Answer strategy(Request request) {
        AdRequest adRequest = gson.fromJson(request.bodyText(), AdRequest.class);
        if (adRequest == null || adRequest.imp == null || adRequest.imp.isEmpty() || adRequest.imp.get(0).placementid == null) {
            return Answer.text(400, "no impression");
        }
        adRequests.add(adRequest);
        AdRequest.Imp imp = adRequest.imp.get(0);
        StrategyEntry entry = strategies.get(imp.placementid);

        // The request carries the client's cached strategy: detailed ts, id and strategy ts.
        JsonObject strategy = new JsonObject();
        JsonObject answer = new JsonObject();
        Double price = bids.get(imp.placementid);
        if (entry == null && price == null) {
            // nothing for the placement: the client keeps the waterfall of its own config
            return Answer.json(200, answer.toString());
        } else if (entry == null) {
            strategy.addProperty("flag", 0);
            strategy.addProperty("strategy_id", 0);
            strategy.addProperty("strategy_ts", 0);
        } else if (imp.index == entry.strategyId && imp.loadts == entry.strategyTs) {
            strategy.addProperty("flag", 1);
            strategy.addProperty("strategy_id", entry.strategyId);
            strategy.addProperty("strategy_ts", entry.strategyTs);
            answer.addProperty("refresh_config", imp.requesttime == entry.waterfallTs ? 0 : 1);
        } else {
            strategy.addProperty("flag", 2);
            strategy.addProperty("strategy_id", entry.strategyId);
            strategy.addProperty("strategy_ts", entry.strategyTs);
            strategy.addProperty("waterfall", entry.concise);
            answer.addProperty("refresh_config", 1);
        }
        answer.add("strategy", strategy);
        answer.addProperty("waterfall_ts", entry == null ? 0 : entry.waterfallTs);

        if (price != null) {
            JsonObject ad = adcaffeAd("bid-" + adRequest.id, imp.adformat, price);
            JsonArray ads = new JsonArray();
            ads.add(ad);
            JsonObject responseImp = new JsonObject();
            responseImp.addProperty("placementid", imp.placementid);
            responseImp.add("ads", ads);
            JsonArray imps = new JsonArray();
            imps.add(responseImp);
            JsonObject adResp = new JsonObject();
            adResp.addProperty("id", adRequest.id);
            adResp.add("imp", imps);
            answer.add("adResp", adResp);
        }
        return Answer.json(200, answer.toString());
    }

    private Answer waterfall(Request request) {
        String id = request.query.get("strategyid");
        for (StrategyEntry entry : strategies.values()) {
            if (String.valueOf(entry.strategyId).equals(id)) {
                JsonObject answer = new JsonObject();
                answer.add("waterfall", entry.detailed);
                return Answer.json(200, answer.toString());
            }
        }
        return Answer.text(404, "no strategy " + id);
    }

    private Answer etl(Request request) {
        try {
            if ("device_info".equals(request.query.get("type"))) {
                deviceInfos.add(EtlProto.DeviceInfo.parseFrom(request.body));
            } else {
                events.add(EtlProto.Event.parseFrom(request.body));
            }
        } catch (Exception e) {
            return Answer.text(400, "bad event: " + e);
        }
        return Answer.empty(200);
    }

    private Answer attribution(Request request) {
        Map<String, String> params = new HashMap<>(parseParams(request.bodyText()));
        params.putAll(request.query);
        String pkg = params.get("pkg");
        if (pkg == null || params.get("key") == null) {
            return Answer.text(400, "pkg and key needed");
        }
        // The timestamp goes as the parameter without a name.
        String ts = params.get("");
        String mid = params.get("mid") == null ? "" : params.get("mid");
        if (ts != null && !SystemDigestUtils.md5Hex(pkg + mid + ts).equals(params.get("key"))) {
            return Answer.text(403, "bad key");
        }
        AttributionInfo info = attributions.get(params.get("android_id"));
        if (info == null) {
            return Answer.empty(204);
        }
        return Answer.json(200, gson.toJson(info));
    }

    private Answer customEvent(Request request) {
        JsonObject event;
        try {
            event = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        } catch (Exception e) {
            return Answer.text(400, "bad event: " + e);
        }
        if (!event.has("event_name")) {
            return Answer.text(400, "no event_name");
        }
        customEvents.add(event);
        return Answer.empty(200);
    }

    /**
     * The bid's ad as adcaffe's views read it: markup (isadm 1) linking to its click target, bought
     * at buyertype 1, with impression, click, loss and video trackers that come back to /track,
     * with the SDK's placeholders in place.
     */
    private JsonObject adcaffeAd(String adid, int adformat, double price) {
        String track = getBaseUrl() + "/track?adid=" + adid + "&ev=";
        String click = getBaseUrl() + "/landing?adid=" + adid;
        JsonObject ad = new JsonObject();
        ad.addProperty("adid", adid);
        ad.addProperty("adformat", adformat);
        ad.addProperty("price", price);
        ad.addProperty("buyertype", 1);
        ad.addProperty("isadm", 1);
        ad.addProperty("adm", "<html><body><a href=\"" + click + "\">Ad " + adid + "</a></body></html>");
        ad.addProperty("clickurl", click);
        ad.addProperty("title", "Ad " + adid);
        ad.add("imptracers", urls(track + "imp&impid={impid}&imptime={imptime}&pid={placementid}"));
        ad.add("clicktracers", urls(track + "click"));
        ad.addProperty("lurl", track + "loss&winner={winner}&price={price}");
        JsonObject video = new JsonObject();
        video.add("rewardtracer", urls(track + "reward"));
        video.add("endtracer", urls(track + "end"));
        video.add("breaktracer", urls(track + "break&ts=${CLIENT_TIMESTAMP}"));
        ad.add("videotracers", video);
        return ad;
    }

    private static JsonArray urls(String url) {
        JsonArray array = new JsonArray();
        array.add(url);
        return array;
    }

    private Answer track(Request request) {
        if (request.query.get("ev") == null || request.query.get("adid") == null) {
            return Answer.text(400, "ev and adid needed");
        }
        tracks.add(request.query);
        return Answer.empty(200);
    }
}
