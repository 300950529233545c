package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Huawei's scan kit (not served by the registry): the result of a scan, which the
 * scan activity returns in the "SCAN_RESULT" extra.
 */
public class HmsScan implements Parcelable {
	/** The decoded text as shown to the user. */
	public String showResult;

	public HmsScan(String showResult) {
		this.showResult = showResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(showResult);
	}

	public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
		@Override
		public HmsScan createFromParcel(Parcel in) {
			return new HmsScan(in.readString());
		}

		@Override
		public HmsScan[] newArray(int size) {
			return new HmsScan[size];
		}
	};
}
