/*
 * Carries objects (the game's callback) through a saved-state Bundle. Callbacks cannot be written
 * into a Parcel, so they stay in this process and the Parcel carries their key.
 */
package com.elnera.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyParcelable implements Parcelable {
	private static final Map<Integer, ArrayList<Object>> kept = new ConcurrentHashMap<Integer, ArrayList<Object>>();
	private ArrayList<Object> list = new ArrayList<Object>();

	public ArrayList<Object> getList() {
		return list;
	}

	public void setList(ArrayList<Object> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int key = System.identityHashCode(list);
		kept.put(key, list);
		dest.writeInt(key);
	}

	public static final Creator<MyParcelable> CREATOR = new Creator<MyParcelable>() {
		@Override
		public MyParcelable createFromParcel(Parcel in) {
			MyParcelable p = new MyParcelable();
			ArrayList<Object> list = kept.get(in.readInt());
			if (list != null) {
				p.list = list;
			}
			return p;
		}

		@Override
		public MyParcelable[] newArray(int size) {
			return new MyParcelable[size];
		}
	};
}
