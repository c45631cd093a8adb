/*
 * Product record whose fields, including counts, coordinates and price, are all strings defaulting
 * to empty.
 */
package com.melnolio.bean;

public class Products {
    public String PRODUCT_ID="", NAME="", DESC="", PROMO_CODE_TYPE="", ROUTE_GROUPE_COUNT="", ROUTE_COUNT="",
            GPS_ROUTE_COUNT="", LAT="", LONG="", RADIUS="", PRESENTATION_ORDER="", PURCHASED="", TOTAL_LENGTH_IN_KM="", PRICE="";
}
