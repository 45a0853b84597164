package net.vallara.ads.base.adchance;

/**
 * A chance to show an ad: where in the app (name), of which format (vendor), and when.
 */
public class AdChanceInfo {
    public String name;
    public String vendor;
    public long time;

    public AdChanceInfo(String name, String vendor, long time) {
        this.name = name;
        this.vendor = vendor;
        this.time = time;
    }
}
