/*
 * Stores one chapter's seven string values, all set together by the constructor; the public fields
 * stay writable afterward.
 */
package com.melnolio.bean;

public class ChapterBean {

	public String ID, TRAIL_NAME, ROUTE, ROUTE_2, ROUTE_3, KM, DOLLAR;

	public ChapterBean(String id, String trailName, String route, String route2, String route3, String km, String dollar) {
		ID = id;
		KM = km;
		TRAIL_NAME = trailName;
		ROUTE = route;
		ROUTE_2 = route2;
		ROUTE_3 = route3;
		DOLLAR = dollar;
	}
}
