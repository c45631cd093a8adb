/*
 * Data-free event type; receiving an instance of it is the whole message.
 */
package com.melnolio.eventbus.model;

public class OnLocationPermissionGrantedEvent {

}
