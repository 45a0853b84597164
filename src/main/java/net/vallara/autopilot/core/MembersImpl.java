/*
 * Holds a topic variation's member values in a Bundle keyed by member name, filled through the put
 * methods and read back through typed getters that fall back to a value the caller supplies. Every
 * getter reports an assertion, tagged with the topic ID and variation name, when the name has no
 * value. getDouble and getResource also report when the stored value can't be used as the
 * requested type. The object travels through Parcels: writeToParcel writes the bundle, then the
 * topic ID, then the variation name, and the private Parcel constructor reads them back in that
 * same order.
 */
package net.vallara.autopilot.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.FileSource;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.ValueUtils;

/**
 * Member values of a topic variation, looked up by member name.
 */
public class MembersImpl implements Parcelable {
    private final Bundle values;
    private final String topicID;
    private final String variationName;

    @SuppressLint("ParcelClassLoader")
    private MembersImpl(Parcel in) {
        values = in.readBundle();
        // The class loader lets the bundle rebuild Resource parcelables stored by putResource when
        // their entries are read after unparcelling.
        values.setClassLoader(Resource.class.getClassLoader());

        // These reads must keep the order writeToParcel writes in: bundle first, then topic ID,
        // then variation name.
        topicID = in.readString();
        variationName = in.readString();
    }

    public static final Creator<MembersImpl> CREATOR = new Creator<MembersImpl>() {
        @Override
        public MembersImpl createFromParcel(Parcel in) {
            return new MembersImpl(in);
        }

        @Override
        public MembersImpl[] newArray(int size) {
            return new MembersImpl[size];
        }
    };

    public MembersImpl(String topicID, String variationName) {
        this.values = new Bundle();
        // Set here too, so a bundle built in memory and one read from a Parcel resolve Resource
        // entries the same way.
        this.values.setClassLoader(Resource.class.getClassLoader());

        this.topicID = topicID;
        this.variationName = variationName;
    }

    /**
     * Used when a member exists but its value can't be turned into the requested type, unlike
     * debugAssertMemberNotExist, which covers a missing name.
     */
    private void debugAssert(String memberName, String message) {
        Assertions.reportAssertion(AppContext.getContext(), "valueWithMemberName error occur, topicID:" + topicID + " variationName:" + variationName +
                " memberName:" + memberName
                + " msg:" + message);
    }

    private void debugAssertMemberNotExist(String memberName) {
        Assertions.reportAssertion(AppContext.getContext(), "getMember error: member '" + memberName + "' is not found in topic '" + topicID + "', variation '" + variationName + "'");
    }

    /**
     * Bundle.get returns null both for an absent name and for a stored null, so either case
     * returns secondChoice; any other value is converted by ValueUtils.toBoolean.
     */
    public boolean getBoolean(@NonNull String name, boolean secondChoice) {
        Object value = values.get(name);
        if (value == null) {
            debugAssertMemberNotExist(name);
            return secondChoice;
        } else {
            return ValueUtils.toBoolean(value);
        }
    }

    public double getDouble(@NonNull String name, double secondChoice) {
        Object value = values.get(name);
        if (value == null) {
            debugAssertMemberNotExist(name);
            return secondChoice;
        } else {
            try {
                return ValueUtils.toDouble(value);
            } catch (NumberFormatException e) {
                debugAssert(name, e.toString());
                return secondChoice;
            }
        }
    }

    @Nullable
    public FileSource getResource(@NonNull String name) {
        Object value = values.get(name);
        if (value == null) {
            debugAssertMemberNotExist(name);
            return null;
        }

        // Only a FileSource instance is returned; a value of any other type is reported and gives
        // null, just like a missing name.
        if (value instanceof FileSource) {
            return (FileSource) value;
        }

        debugAssert(name, "invalid value");
        return null;
    }

    @NonNull
    public String getString(@NonNull String name, @NonNull String secondChoice) {
        Object value = values.get(name);
        if (value == null) {
            debugAssertMemberNotExist(name);
            return secondChoice;
        } else {
            // Any non-null value, whatever its stored type, is handed to ValueUtils.toText.
            return ValueUtils.toText(value);
        }
    }

    /**
     * Bundle puts replace any earlier value under the same name, even one of another type.
     */
    public void putBoolean(String name, boolean value) {
        this.values.putBoolean(name, value);
    }

    public void putDouble(String name, double value) {
        this.values.putDouble(name, value);
    }

    public void putResource(String name, Resource value) {
        this.values.putParcelable(name, value);
    }

    public void putString(String name, String value) {
        this.values.putString(name, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is fixed and must match the Parcel constructor's read order.
        dest.writeBundle(values);

        dest.writeString(topicID);
        dest.writeString(variationName);
    }
}
