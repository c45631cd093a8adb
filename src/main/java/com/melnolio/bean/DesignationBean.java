/*
 * Public holder for a single DESIGNATION string, null until assigned.
 */
package com.melnolio.bean;

public class DesignationBean {
    public String DESIGNATION;

}
