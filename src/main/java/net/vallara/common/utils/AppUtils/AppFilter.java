/*
 * Holds an include list and an exclude list of strings and carries them across Android Parcels,
 * include list first in both directions.
 */
package net.vallara.common.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppFilter implements Parcelable {
	private List<String> includeFilter = new ArrayList<>();
	private List<String> excludeFilter = new ArrayList<>();

	public AppFilter() {

	}

	/**
	 * Fills the lists that already exist, so the read order must match writeToParcel or the two
	 * lists swap.
	 */
	public AppFilter(Parcel in) {
		in.readStringList(includeFilter);
		in.readStringList(excludeFilter);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(includeFilter);
		dest.writeStringList(excludeFilter);
	}

	public static final Parcelable.Creator<AppFilter> CREATOR = new Creator<AppFilter>() {
		@Override
		public AppFilter createFromParcel(Parcel source) {
			return new AppFilter(source);
		}

		@Override
		public AppFilter[] newArray(int size) {
			return new AppFilter[size];
		}
	};

	/**
	 * Returns the internal list itself, so changes made by the caller alter this filter.
	 */
	public List<String> getExcludeFilter() {
		return excludeFilter;
	}

	public List<String> getIncludeFilter() {
		return includeFilter;
	}

	/**
	 * A null argument keeps the current list; otherwise the elements are copied, so later changes
	 * to the caller's list do not reach this filter.
	 */
	public void setExcludeFilter(List<String> filter) {
		if (filter == null) {
			return;
		}
		excludeFilter.clear();
		excludeFilter.addAll(filter);
	}

	public void setIncludeFilter(List<String> filter) {
		if (filter == null) {
			return;
		}
		includeFilter.clear();
		includeFilter.addAll(filter);
	}
}
