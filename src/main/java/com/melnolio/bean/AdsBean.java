/*
 * Public holder for one ad entry: URL, attachment id and sort order, all strings.
 */
package com.melnolio.bean;

public class AdsBean {
	public String URL;
	public String ATTACHMENT_ID;
	public String SORT_ORDER;
}
