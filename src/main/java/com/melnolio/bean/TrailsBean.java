/*
 * Three display strings, a title and two text lines, set by the constructor.
 */
package com.melnolio.bean;

public class TrailsBean {
	
	public String TITLE,TEXT1,TEXT2;
	
	public TrailsBean(String titles,String texts1,String texts2) {
		this.TITLE = titles;
		this.TEXT1 = texts1;
		this.TEXT2 = texts2;
	}

}
