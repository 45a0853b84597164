package com.ad.adcaffe.Model;

import java.util.ArrayList;

/**
 * One ad of a bid response, as the ad server sends it (field names are the JSON keys).
 */
public class Ad {
    public String adid;
    /**
     * The format of the impression it answers (AdRequest.Imp.adformat).
     */
    public int adformat;
    public double price;
    /**
     * 1, 2 or 3; 2 also sends the notice URLs in nurls.
     */
    public int buyertype;
    /**
     * 1 when the creative is the markup in adm.
     */
    public int isadm;
    public int admtype;
    public String adm;
    /**
     * Where a click leads: a landing page, or for buyertype 3 a URL that redirects to the target.
     */
    public String clickurl;
    /**
     * An app link tried before clickurl, "" or null for none.
     */
    public String deeplink;
    /**
     * The creative as an image, when isadm is not 1, and the native ad's assets.
     */
    public String imageurl;
    public String iconurl;
    public String title;
    public String desc;
    public String call_to_action;
    /**
     * Loss notice, sent with {winner} and {price} filled when another ad wins the auction.
     */
    public String lurl;
    public ArrayList<String> imptracers;
    public ArrayList<String> clicktracers;
    public ArrayList<String> nurls;
    public VideoTracers videotracers;
    public DeeplinkTracers deeplinktracers;

    public double getPrice() {
        return price;
    }

    public String getAdm() {
        return adm;
    }

    public static class VideoTracers {
        public ArrayList<String> breaktracer;
        public ArrayList<String> endtracer;
        public ArrayList<String> rewardtracer;
    }

    public static class DeeplinkTracers {
        public ArrayList<String> open_url_app;
        public ArrayList<String> dpl_success;
        public ArrayList<String> dpl_failed;
        public ArrayList<String> open_fallback_url;
    }
}
