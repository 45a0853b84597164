/*
 * Holds the locally kept diamond count and flower list, with Gson field names matching the JSON
 * that UserManager stores in preferences and reads back. Equality and hashing cover both fields.
 */
package com.oblario.coin.cn.profile;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class LocalCache {
    /**
     * A negative value means the count is not yet set; UserManager replaces it with the configured
     * starting count on first read.
     */
    @SerializedName("diamond")
    private int diamond;
    @SerializedName("flowerList")
    private final ArrayList<CachedFlower> flowerList;

    public final int getDiamond() {
        return this.diamond;
    }

    public final void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public final ArrayList<CachedFlower> getFlowerList() {
        return this.flowerList;
    }

    public LocalCache(int diamond, ArrayList<CachedFlower> flowerList) {
        this.diamond = diamond;
        this.flowerList = flowerList;
    }

    // Default-argument constructor: bit 1 of mask defaults diamond to -1, bit 2 defaults flowerList to an empty list
    public LocalCache(int diamond, ArrayList flowerList, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? -1 : diamond, (mask & 2) != 0 ? new ArrayList() : flowerList);
    }

    public LocalCache() {
        // Mask 3 selects both defaults, so diamond becomes -1 and the list a new empty ArrayList.
        this(0, (ArrayList) null, 3, (DefaultConstructorMarker) null);
    }

    public String toString() {
        return "LocalCache(diamond=" + this.diamond + ", flowerList=" + this.flowerList + ")";
    }

    public int hashCode() {
        int result = 0;
        // The hash is the diamond count plus the list's hash, or plus 0 for a null list. Example:
        // diamond 5 with an empty list, whose hash is 1, gives 6.
        result = result * 31 + this.diamond;
        ArrayList<CachedFlower> list = this.flowerList;
        int listHash;
        if (list != null) {
            listHash = list.hashCode();
        } else {
            listHash = 0;
        }

        result = result + listHash;
        return result;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LocalCache) {
                LocalCache cache = (LocalCache) other;
                boolean same;
                // Equal when the diamond counts match and the lists are both null or equal element
                // by element.
                if (this.diamond == cache.diamond && (this.flowerList == null ? cache.flowerList == null : this.flowerList.equals(cache.flowerList))) {
                    same = true;
                } else {
                    same = false;
                }

                if (same) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
