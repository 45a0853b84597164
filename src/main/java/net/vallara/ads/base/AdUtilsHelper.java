package net.vallara.ads.base;

import android.util.Pair;

import java.util.Locale;

import net.vallara.ads.load.AdType;

public class AdUtilsHelper {

    /**
     * Splits a vendor name ("GDTINTERSTITIAL") into its format and its vendor ("GDT"); a name
     * with no known format word is all vendor.
     */
    public static Pair<AdType, String> parseVendorName(String vendorName) {
        String name = vendorName.toLowerCase(Locale.ENGLISH);
        for (AdType type : AdType.values()) {
            if (name.endsWith(type.getName()) && name.length() > type.getName().length()) {
                return new Pair<>(type, vendorName.substring(0, name.length() - type.getName().length()));
            }
        }
        return new Pair<>(null, vendorName);
    }
}
