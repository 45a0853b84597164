/*
 * Carries two flags for a topic, whether a variation has been obtained and whether its
 * configuration is remote, and makes them Parcelable. The flags are stored as 0 or 1 ints so they
 * can be written with writeInt and read back in the same order. DEFAULT means no variation yet,
 * with remote configuration.
 */
package net.vallara.autopilot.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopicStatusImpl implements Parcelable {
    /**
     * 1 means true; the getters compare with 1, so any other int read from a Parcel counts as
     * false.
     */
    private final int mHasGotVariation;
    private final int mIsRemoteConfig;

    private TopicStatusImpl(Parcel in) {
        mHasGotVariation = in.readInt();
        mIsRemoteConfig = in.readInt();
    }

    public TopicStatusImpl(boolean hasGotVariation, boolean isRemoteConfig) {
        mHasGotVariation = hasGotVariation ? 1 : 0;
        mIsRemoteConfig = isRemoteConfig ? 1 : 0;
    }

    public static final Creator<TopicStatusImpl> CREATOR = new Creator<TopicStatusImpl>() {
        @Override
        public TopicStatusImpl createFromParcel(Parcel in) {
            return new TopicStatusImpl(in);
        }

        @Override
        public TopicStatusImpl[] newArray(int size) {
            return new TopicStatusImpl[size];
        }
    };

    public boolean hasGotVariation() {
        return mHasGotVariation == 1;
    }

    public boolean isRemoteConfig() {
        return mIsRemoteConfig == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHasGotVariation);
        dest.writeInt(mIsRemoteConfig);
    }

    @Override
    public String toString() {
        Map<String, Object> info = new LinkedHashMap<>();
        // Prints the raw ints, for example {hasGotVariation=0, isRemoteConfig=1} for DEFAULT.
        info.put("hasGotVariation", mHasGotVariation);
        info.put("isRemoteConfig", mIsRemoteConfig);
        return info.toString();
    }

    public static final TopicStatusImpl DEFAULT = new TopicStatusImpl(false, true);
}
