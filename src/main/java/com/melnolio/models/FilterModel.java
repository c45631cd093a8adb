/*
 * Holds a set of filter choices as a plain mutable bean: a category selection, numeric settings
 * such as radius and a from/to pair, location text with latitude and longitude, a date string and
 * index, and flags saying which filter kinds are active. No method validates or derives anything,
 * so each getter returns exactly what its setter stored. Unset ints read 0, while strings and the
 * category bean read null. Every boolean starts false.
 */
package com.melnolio.models;

import com.melnolio.bean.Categories;

public class FilterModel {

	private Categories mCatBean;
	private int mDogsAllowed;
	private int mRadius;
	private int mFrom;
	/**
	 * From and to are stored separately with no ordering check, so setFrom(10) followed by
	 * setTo(5) keeps both values as given.
	 */
	private int mTo;
	private String mLocation;
	private String mFilterSpecific;
	private String mFilterType;
	/**
	 * The three kind flags are independent. Nothing stops several of them being true at once, and
	 * turning a flag off does not clear its related values.
	 */
	private boolean mIsLocationFilter = false;
	private boolean mIsDateFilter = false;
	private boolean mIsDistanceFilter = false;
	private boolean isUnknownDistanceIncluded;
	private String mDateString;
	private int mDateIndex;
	/**
	 * Coordinates are kept as strings and never parsed here, so a malformed value only shows up
	 * when a reader converts it.
	 */
	private String mLocationFilterLat;
	private String mLocationFilterLng;
	private int gpsRoutesFilter;

	public Categories getCatBean() {
		return mCatBean;
	}

	public void setCatBean(Categories categories) {
		this.mCatBean = categories;
	}

	public int getDogsAllowed() {
		return mDogsAllowed;
	}

	public void setDogsAllowed(int dog) {
		this.mDogsAllowed = dog;
	}

	public int getGpsRoutesFilter() {
		return gpsRoutesFilter;
	}

	public void setGpsRoutesFilter(int gpsRoutesFilter) {
		this.gpsRoutesFilter = gpsRoutesFilter;
	}

	public int getRadius() {
		return mRadius;
	}

	public void setRadius(int radius) {
		this.mRadius = radius;
	}

	public int getFrom() {
		return mFrom;
	}

	public void setFrom(int from) {
		this.mFrom = from;
	}

	public int getTo() {
		return mTo;
	}

	public void setTo(int to) {
		this.mTo = to;
	}

	/**
	 * This is exposed as filterLocation, although the field behind it is mLocation.
	 */
	public String getFilterLocation() {
		return mLocation;
	}

	public void setFilterLocation(String location) {
		this.mLocation = location;
	}

	public String getFilterSpecific() {
		return mFilterSpecific;
	}

	public void setFilterSpecific(String filterSpecific) {
		this.mFilterSpecific = filterSpecific;
	}

	public String getFilterType() {
		return mFilterType;
	}

	public void setFilterType(String filterType) {
		this.mFilterType = filterType;
	}

	public String getDateString() {
		return mDateString;
	}

	public void setDateString(String dateString) {
		this.mDateString = dateString;
	}

	public int getDateIndex() {
		return mDateIndex;
	}

	public void setDateIndex(int dateIndex) {
		this.mDateIndex = dateIndex;
	}

	public boolean isLocationFilter() {
		return mIsLocationFilter;
	}

	public void setLocationFilter(boolean isLocationFilter) {
		this.mIsLocationFilter = isLocationFilter;
	}

	public boolean isDateFilter() {
		return mIsDateFilter;
	}

	public void setDateFilter(boolean isDateFilter) {
		this.mIsDateFilter = isDateFilter;
	}

	public boolean isDistanceFilter() {
		return mIsDistanceFilter;
	}

	public void setDistanceFilter(boolean isDistanceFilter) {
		this.mIsDistanceFilter = isDistanceFilter;
	}

	public boolean isUnknownDistanceIncluded() {
		return isUnknownDistanceIncluded;
	}

	public void setUnknownDistanceIncluded(boolean isUnknownDistanceIncluded) {
		this.isUnknownDistanceIncluded = isUnknownDistanceIncluded;
	}

	public String getLocationFilterLat() {
		return mLocationFilterLat;
	}

	public void setLocationFilterLat(String mLocationFilterLat) {
		this.mLocationFilterLat = mLocationFilterLat;
	}

	public String getLocationFilterLng() {
		return mLocationFilterLng;
	}

	public void setLocationFilterLng(String mLocationFilterLng) {
		this.mLocationFilterLng = mLocationFilterLng;
	}

}
