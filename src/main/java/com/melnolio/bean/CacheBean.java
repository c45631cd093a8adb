/*
 * Pairs a route group code with a response string through plain getters and setters; both fields
 * start null.
 */
package com.melnolio.bean;

public class CacheBean {
	String ROUTE_GROUPS_CODE,RESPONSE;

	public String getROUTE_GROUPS_CODE() {
		return ROUTE_GROUPS_CODE;
	}

	public void setROUTE_GROUPS_CODE(String ROUTE_GROUPS_CODE) {
		this.ROUTE_GROUPS_CODE = ROUTE_GROUPS_CODE;
	}

	public String getRESPONSE() {
		return RESPONSE;
	}

	public void setRESPONSE(String RESPONSE) {
		this.RESPONSE = RESPONSE;
	}
}
