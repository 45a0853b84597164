package com.ad.adcaffe.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The bid request sent to the ad server as JSON (Gson; field names are the JSON keys).
 */
public class AdRequest {
    public String id;
    public List<Imp> imp = new ArrayList<>();
    public App app;
    public Device device;
    public User user;
    public Regs regs;
    /**
     * Auction type, 1 first price.
     */
    public int at;
    /**
     * Time the server may take to answer, ms.
     */
    public int tmax;
    /**
     * 1 test traffic, 0 live.
     */
    public int test;
    public long ts;
    /**
     * Signature over publisher, placement, bundle, ts and device (TrackUrlBuilder.createSignature).
     */
    public String bid;

    public void setId(String id) {
        this.id = id;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setTmax(int tmax) {
        this.tmax = tmax;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void addImp(String placementid, int w, int h, int adformat, long requesttime, int index, long loadts, int waterfalllevel) {
        Imp i = new Imp();
        i.placementid = placementid;
        i.w = w;
        i.h = h;
        i.adformat = adformat;
        i.requesttime = requesttime;
        i.index = index;
        i.loadts = loadts;
        i.waterfalllevel = waterfalllevel;
        imp.add(i);
    }

    public void addApp(String name, String ver, String bundle, String domain, String appname, String appid, String appversion, String sourcetag, String channel, String secret, String ext, int sdkversion, String apptag) {
        App a = new App();
        a.name = name;
        a.ver = ver;
        a.bundle = bundle;
        a.domain = domain;
        a.appname = appname;
        a.appid = appid;
        a.appversion = appversion;
        a.sourcetag = sourcetag;
        a.channel = channel;
        a.secret = secret;
        a.ext = ext;
        a.sdkversion = sdkversion;
        a.apptag = apptag;
        app = a;
    }

    public void addDevice(String language, int dnt, String ua, int w, int h, String ifa, int connectiontype, String carrier, String ip, int devicetype, String did) {
        Device d = new Device();
        d.language = language;
        d.dnt = dnt;
        d.ua = ua;
        d.w = w;
        d.h = h;
        d.ifa = ifa;
        d.connectiontype = connectiontype;
        d.carrier = carrier;
        d.ip = ip;
        d.devicetype = devicetype;
        d.did = did;
        device = d;
    }

    public void addRegs(int coppa) {
        Regs r = new Regs();
        r.coppa = coppa;
        regs = r;
    }

    public void addUser(String id, String buyeruid) {
        User u = new User();
        u.id = id;
        u.buyeruid = buyeruid;
        user = u;
    }

    public static class Imp {
        public String placementid;
        public int w;
        public int h;
        /**
         * 1 banner, 2 interstitial, 3 native, 4 splash, 5 rewarded video.
         */
        public int adformat;
        public long requesttime;
        public int index;
        public long loadts;
        public int waterfalllevel;
    }

    public static class App {
        public String name;
        public String ver;
        public String bundle;
        public String domain;
        public String appname;
        public String appid;
        public String appversion;
        public String sourcetag;
        public String channel;
        public String secret;
        public String ext;
        public int sdkversion;
        public String apptag;
    }

    public static class Device {
        public String language;
        public int dnt;
        public String ua;
        public int w;
        public int h;
        public String ifa;
        /**
         * 0 unknown, 1 ethernet, 2 wifi, 3 cellular, 4 2G, 5 3G, 6 4G, 7 5G (AdUtils.getNetworkType).
         */
        public int connectiontype;
        public String carrier;
        public String ip;
        /**
         * 4 phone, 5 tablet (AdUtils.getDeviceType).
         */
        public int devicetype;
        public String did;
    }

    public static class Regs {
        public int coppa;
    }

    public static class User {
        public String id;
        public String buyeruid;
    }
}
