package com.ad.adcaffe.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One tier of a concise waterfall: {"priority", "pc", "vendorIds": [{"vendor", "adformat", "id",
 * "ecpm", "weight"}, ...]}.
 */
public class StrategyWaterfall {
    private int priority;
    private int pc;
    private List<VendorId> vendorIds;

    /**
     * Empty, never null, when the tier names no vendor.
     */
    public List<VendorId> getVendorIds() {
        return vendorIds != null ? vendorIds : new ArrayList<VendorId>();
    }

    public static class VendorId {
        private String vendor;
        private int adformat;
        private List<String> id;
        private double ecpm;
        private int weight;
    }
}
