package net.vallara.ads.adserver.model;

/**
 * The attribution server's answer (read by Gson from its JSON, field names as sent), kept in
 * Prefs by AttributionManager. media_source is "organic" for an install without a campaign.
 */
public class AttributionInfo {
    public String media_source;
    public String channel;
    public String campaign_id;
    public String agency;
    public String adset_id;
    public String ad_id;
    public long act_ts;

    public String getMedia_source() {
        return media_source;
    }

    public void setMedia_source(String media_source) {
        this.media_source = media_source;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getAdset_id() {
        return adset_id;
    }

    public void setAdset_id(String adset_id) {
        this.adset_id = adset_id;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public long getAct_ts() {
        return act_ts;
    }

    public void setAct_ts(long act_ts) {
        this.act_ts = act_ts;
    }
}
