/*
 * Declares no methods, so implementing it imposes no obligations.
 */
package com.melnolio.networkhandler;

public interface AsyncListener {


}
