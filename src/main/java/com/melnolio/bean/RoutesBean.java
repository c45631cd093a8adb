/*
 * One route's attributes, such as start and finish coordinates, length, colors and descriptive
 * text, held as strings that all default to empty.
 */
package com.melnolio.bean;

public class RoutesBean {
    
    public String startLongitude="", finishLatitude="", freeWalking="", gpsStatus="", startLatitude="", lengthInKM="",
            routeOrder="", dogsAllowed="", routeCode="", color="", startInformation="", name="", owner="", finishLongitude="",
            descr="", routeGroup="", colorHex="",score="";

}
