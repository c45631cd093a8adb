/*
 * Map clustering item whose position is fixed at construction from latitude and longitude, with a
 * mutable gpsStatus string kept alongside.
 */
package com.melnolio.bean;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem {
	private final LatLng mPosition;
	public String gpsStatus;

	public MyItem(double lat, double lng, String gpsStatus) {
		mPosition = new LatLng(lat, lng);
		this.gpsStatus = gpsStatus;
	}

	@Override
	public LatLng getPosition() {
		return mPosition;

	}
}
