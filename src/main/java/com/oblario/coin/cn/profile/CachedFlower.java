/*
 * Holds one flower entry (a name, a display name and a count) in a form Gson can map to and from
 * JSON. The name and display name are fixed when the object is built, while the count can be
 * changed with setCount. equals, hashCode and toString all use the three fields.
 */
package com.oblario.coin.cn.profile;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Data class for Flower.
 */
public final class CachedFlower {

    /**
     * The SerializedName keys are the JSON field names Gson reads and writes. Renaming the Java
     * fields does not change the JSON as long as these keys stay the same.
     */
    @SerializedName("name")
    private final String name;
    @SerializedName("display_name")
    private final String displayName;
    /**
     * This is the only mutable field, and it takes part in equals and hashCode. If the count is
     * changed while the object sits in a HashSet or is used as a HashMap key, lookups will no
     * longer find it.
     */
    @SerializedName("count")
    private int count;

    public CachedFlower(String name, String displayName, int count) {
        this.name = name;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * Gson uses a no-arg constructor when one exists and then overwrites only the keys present in
     * the JSON. Absent keys therefore leave "" and 0 in place rather than null.
     */
    public CachedFlower() {
        this("", "", 0);
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CachedFlower)) return false;
        CachedFlower thatFlower = (CachedFlower) obj;
        return Objects.equals(this.name, thatFlower.name) && Objects.equals(this.displayName, thatFlower.displayName) && this.count == thatFlower.count;
    }

    @Override
    public int hashCode() {
        // Combines the fields by multiplying by 31 at each step. For example, name "a" (hash 97),
        // a null display name and count 2 give (97*31 + 0)*31 + 2 = 93219.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + count;
        return result;
    }

    @Override
    public String toString() {
        return "CachedFlower(name=" + name + ", display_name=" + displayName + ", count=" + count + ")";
    }
}
