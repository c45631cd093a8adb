/*
 * Names the two route modes: walking a route or recording one.
 */
package com.melnolio.utils;

public enum RecordOrWalking {
    WALKING,
    RECORD
}
