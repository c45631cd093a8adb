/*
 * Route group, route code and coordinate strings, each defaulting to empty.
 */
package com.melnolio.bean;

public class DrawRouteBean {
	
	public String routeGroup="";
	public String routeCode="";
	public String lat="";
	public String lng="";

}
