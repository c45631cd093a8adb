package com.melnolio.bean;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * latLongs starts null, so it must be assigned before any read.
 */
public class GetTrackBean {
	
	public String trackId="";
	public ArrayList<LatLng> latLongs;

}
