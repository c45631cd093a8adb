/*
 * Serializable party record: code, name, description and website, all strings.
 */
package com.melnolio.bean;

import java.io.Serializable;

public class Parties implements Serializable{
	public String PARTY_CODE,  NAME,  DESC,  WEBSITE;
	
}
