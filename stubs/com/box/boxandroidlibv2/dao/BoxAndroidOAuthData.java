// Stand-in for the Box Android library's OAuth data (not served by any registry): a BoxOAuthToken
// that travels in an Intent extra.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import com.box.boxjavalibv2.dao.BoxOAuthToken;

public class BoxAndroidOAuthData extends BoxOAuthToken implements Parcelable {

	public BoxAndroidOAuthData() {
	}

	public BoxAndroidOAuthData(Map<String, Object> values) {
		super(values);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(properties());
	}

	public static final Parcelable.Creator<BoxAndroidOAuthData> CREATOR = new Parcelable.Creator<BoxAndroidOAuthData>() {
		@Override
		@SuppressWarnings("unchecked")
		public BoxAndroidOAuthData createFromParcel(Parcel source) {
			return new BoxAndroidOAuthData(source.readHashMap(BoxAndroidOAuthData.class.getClassLoader()));
		}

		@Override
		public BoxAndroidOAuthData[] newArray(int size) {
			return new BoxAndroidOAuthData[size];
		}
	};
}
