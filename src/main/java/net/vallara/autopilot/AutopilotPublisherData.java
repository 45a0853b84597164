/*
 * Immutable record of five optional publisher strings (store, media, channel, agency and custom)
 * that can be passed between components as a Parcelable. Instances are made only inside this
 * class, either from values or from a parcel through CREATOR. DEFAULT holds all five as null.
 */
package net.vallara.autopilot;

import android.os.Parcel;
import android.os.Parcelable;

public final class AutopilotPublisherData implements Parcelable {
    /**
     * Package-visible placeholder with every field null.
     */
    static final AutopilotPublisherData DEFAULT = new AutopilotPublisherData(null, null, null, null, null);
    private final String store;
    private final String media;
    private final String channel;
    private final String agency;
    private final String custom;

    private AutopilotPublisherData(String store, String media, String channel, String agency, String custom) {
        this.store = store;
        this.media = media;
        this.channel = channel;
        this.agency = agency;
        this.custom = custom;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Changing one order without the
     * other would shift values into the wrong fields.
     */
    private AutopilotPublisherData(Parcel in) {
        store = in.readString();
        media = in.readString();
        channel = in.readString();
        agency = in.readString();
        custom = in.readString();
    }

    public String getStore() {
        return store;
    }

    public String getMedia() {
        return media;
    }

    public String getChannel() {
        return channel;
    }

    public String getAgency() {
        return agency;
    }

    public String getCustom() {
        return custom;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store);
        dest.writeString(media);
        dest.writeString(channel);
        dest.writeString(agency);
        dest.writeString(custom);
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<AutopilotPublisherData> CREATOR = new Creator<AutopilotPublisherData>() {
        @Override
        public AutopilotPublisherData createFromParcel(Parcel in) {
            return new AutopilotPublisherData(in);
        }

        @Override
        public AutopilotPublisherData[] newArray(int size) {
            return new AutopilotPublisherData[size];
        }
    };
}
