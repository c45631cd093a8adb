/*
 * Field-less event type, distinguished from others only by its class.
 */
package com.melnolio.eventbus.model;

public class OnStoragePermissionGrantedEvent {

}
