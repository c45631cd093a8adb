/*
 * Receives a successful body and the caller's response_code. The File variant is used when a file
 * name was set.
 */
package com.melnolio.networkhandler;

public interface CompleteTaskListner {
	public void completeTask(String response,int response_code);
	public void completeTaskFile(String response,int response_code,String fileName);
}
