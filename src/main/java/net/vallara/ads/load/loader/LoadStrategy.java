package net.vallara.ads.load.loader;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AdConfig;
import net.vallara.ads.base.AcbErrors;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.common.device.AcbError;
import net.vallara.autopilot.core.AppContext;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.load.PlacementConfig;

/**
 * Runs a placement's waterfall: group by group, up to the group's parallel count of vendors at a
 * time, through each vendor's adapter. Vendors whose eCPM is not above the floor are passed over.
 * Loaded ads go to the listener as they come; the run ends at the end of the first group that
 * filled, or, with none filled, with the last error.
 */
public abstract class LoadStrategy {

    public enum FetchState {
        IDLE, RUNNING, DESTROYED
    }

    public interface StrategyListener {
        void onStrategyLoaded(LoadStrategy strategy, List<AcbAd> ads);

        void onStrategyFinished(LoadStrategy strategy, AcbError error);
    }

    protected PlacementConfig.AdResult ads;
    protected PlacementConfig.LoadConfig loadConfig;
    protected PlacementConfig config;
    private StrategyListener listener;
    private FetchState state = FetchState.IDLE;
    private float floorCpm = -1;
    private String requestId;
    private int version;
    private final List<AdLoader> running = new ArrayList<>();
    private int groupIndex;
    private int vendorIndex;
    private boolean groupFilled;
    private AcbError lastError;

    public LoadStrategy(PlacementConfig.AdResult ads, PlacementConfig.LoadConfig loadConfig) {
        this.ads = ads;
        this.loadConfig = loadConfig;
    }

    public void setConfig(PlacementConfig config) {
        this.config = config;
    }

    public void setListener(StrategyListener listener) {
        this.listener = listener;
    }

    public void updateParams(PlacementConfig.AdResult ads, PlacementConfig.LoadConfig loadConfig) {
        this.ads = ads;
        this.loadConfig = loadConfig;
    }

    public FetchState getState() {
        return state;
    }

    /**
     * A new fetch request or strategy version stops the running waterfall, so the next start runs
     * the new one from its first group.
     */
    public void resetIfChanged(String requestId, int version) {
        boolean changed = (this.requestId == null ? requestId != null : !this.requestId.equals(requestId)) || this.version != version;
        this.requestId = requestId;
        this.version = version;
        if (changed) {
            stop();
        }
    }

    protected void startWithFloor(float floorCpm) {
        if (state == FetchState.RUNNING) {
            return;
        }
        this.floorCpm = floorCpm;
        state = FetchState.RUNNING;
        groupIndex = 0;
        vendorIndex = 0;
        groupFilled = false;
        lastError = null;
        ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
    }

    public void stop() {
        for (AdLoader loader : new ArrayList<>(running)) {
            loader.release();
        }
        running.clear();
        state = FetchState.IDLE;
    }

    private void loadNext() {
        if (state != FetchState.RUNNING) {
            return;
        }
        List<PlacementConfig.AdGroup> groups = ads == null ? new ArrayList<PlacementConfig.AdGroup>() : ads.getGroups();
        while (groupIndex < groups.size()) {
            PlacementConfig.AdGroup group = groups.get(groupIndex);
            List<AdConfig> vendors = group.getVendors();
            while (running.size() < group.getParallelCount() && vendorIndex < vendors.size()) {
                AdConfig vendor = vendors.get(vendorIndex++);
                if (vendor.getEcpm() > floorCpm || floorCpm < 0) {
                    startLoader(vendor);
                }
            }
            if (!running.isEmpty()) {
                return;
            }
            // the group is done
            if (groupFilled) {
                finish(null);
                return;
            }
            groupIndex++;
            vendorIndex = 0;
        }
        finish(lastError != null ? lastError : AcbErrors.create(20));
    }

    private void startLoader(final AdConfig vendor) {
        AdLoader loader = AdLoader.create(AppContext.getContext(), vendor);
        if (loader == null) {
            lastError = AcbErrors.create(3, "no adapter for " + vendor.getName());
            return;
        }
        running.add(loader);
        loader.setLoadListener(new AdLoader.LoadListener() {
            @Override
            public void onLoadFinished(final AdLoader loader, final List<AcbAd> loaded, final AcbError error) {
                ThreadManager.getInstance().getControllerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!running.remove(loader)) {
                            return;
                        }
                        if (loaded != null && !loaded.isEmpty()) {
                            groupFilled = true;
                            if (listener != null) {
                                listener.onStrategyLoaded(LoadStrategy.this, new ArrayList<>(loaded));
                            }
                        } else {
                            lastError = error;
                            Logger.debug("LoadStrategy", vendor.getName() + " failed: " + error);
                        }
                        loadNext();
                    }
                });
            }
        });
        loader.load();
    }

    private void finish(AcbError error) {
        state = FetchState.IDLE;
        if (listener != null) {
            listener.onStrategyFinished(this, error);
        }
    }
}
