/*
 * Empty event class: its type alone carries the request, with no fields.
 */
package com.melnolio.eventbus.model;

public class OnRequestLocationPermissionEvent {

}
