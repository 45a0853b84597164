/*
 * Describes one performed action as an ActionRecord: an occasion type, an action ID, an action key
 * and a numeric value, and makes it Parcelable. Only those four fields go into a Parcel. The
 * context and account ID set through setContext and setAccountId stay in this instance and serve
 * logPerform, which sends the record to the autopilot content provider asynchronously. setContext
 * must be called before logPerform, or logging does nothing.
 */
package net.vallara.autopilot.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.ActionRecord;
import net.vallara.autopilot.utils.ProviderUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OccasionActionImpl implements Parcelable, ActionRecord {

    @NonNull
    private String actionId;
    @NonNull
    private String actionKey;
    private int occasionType;
    private double value;
    /**
     * Not parcelled, so an instance rebuilt from a Parcel has no context until setContext is
     * called again.
     */
    @Nullable
    private Context context;
    @Nullable
    private transient String accountId;

    /**
     * @param occasionType 事件分类，详见{@link net.vallara.autopilot.ActionRecord}
     * @param actionId     事件ID
     * @param actionKey    事件键
     * @param value        事件值
     */
    public OccasionActionImpl(int occasionType, @NonNull String actionId, @NonNull String actionKey, double value) {
        this.occasionType = occasionType;
        this.actionId = actionId;
        this.actionKey = actionKey;
        this.value = value;
    }

    /**
     * Reads follow writeToParcel's order: type, ID, key, value.
     */
    private OccasionActionImpl(Parcel in) {
        this.occasionType = in.readInt();
        this.actionId = in.readString();
        this.actionKey = in.readString();
        this.value = in.readDouble();
    }

    public static final Creator<OccasionActionImpl> CREATOR = new Creator<OccasionActionImpl>() {
        @Override
        public OccasionActionImpl createFromParcel(Parcel in) {
            return new OccasionActionImpl(in);
        }

        @Override
        public OccasionActionImpl[] newArray(int size) {
            return new OccasionActionImpl[size];
        }
    };

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the fields print in a fixed order, for example
        // {OccasionType=background, ActionId=a1, ActionKey=k1, Value=1.0}.
        Map<String, Object> info = new LinkedHashMap<>();
        // Only type 2 prints as background; every other number, including unknown ones, prints as
        // in_app.
        info.put("OccasionType", occasionType == 2 ? "background" : "in_app");
        info.put("ActionId", actionId);
        info.put("ActionKey", actionKey);
        info.put("Value", value);
        return info.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(occasionType);
        dest.writeString(actionId);
        dest.writeString(actionKey);
        dest.writeDouble(value);
    }

    @Override
    public int getOccasionType() {
        return occasionType;
    }

    @NonNull
    public String getActionId() {
        return actionId;
    }

    @Override
    @NonNull
    public String getActionKey() {
        return actionKey;
    }

    @Override
    public double getValue() {
        return value;
    }

    public void logPerform() {
        // Without a context the provider authority can't be resolved, so the call is skipped
        // silently.
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // TextUtils.isEmpty is true for null as well as "", so the extra is added only for a real
        // account ID.
        if (!TextUtils.isEmpty(accountId)) {
            bundle.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
        }
        // The record goes in as a Parcelable, so the provider receives only the four parcelled
        // fields.
        bundle.putParcelable("EXTRA_KEY_ACTION", this);
        ProviderUtils.callProviderAsync(context, AutopilotProvider.getAuthority(context),
                "CALL_LOG_OCCASION_ACTION_PERFORMED", null, bundle);
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    public void setAccountId(@Nullable String accountId) {
        this.accountId = accountId;
    }
}
