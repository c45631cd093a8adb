/*
 * Callback with no arguments, signalling that a filter value has changed.
 */
package com.melnolio.utils;

public interface FilterValueChangeListener {

    void onFilterValueChange();
}
