/*
 * Serializable category record of string fields, plus a FLAG that starts false.
 */
package com.melnolio.bean;

import java.io.Serializable;

public class Categories implements Serializable{
	public String TYPE_CODE,  NAME,  DESC,  SORT_ORDER,  LOGO, SPECIAL;
     public boolean FLAG=false;
}
