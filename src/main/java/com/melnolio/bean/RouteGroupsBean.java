/*
 * Serializable route group record of string fields; only SCORE starts empty, the rest null.
 */
package com.melnolio.bean;

import java.io.Serializable;

public class RouteGroupsBean implements Serializable{
	public String ROUTE_GROUPS_CODE,  NAME,  DESC,  TYPE, GPS_STATUS, EVENT_FINISH_DATE, AREA_OR_PROVINCE, AREA_SIZE_IN_HA, LONG, LAT, EVENT_START_DATE, SCORE="";

}
