package com.pridanix.billing;

/** Represents the result of an in-app billing operation. 
 * A result is composed of a response code (an integer) and possibly a message (String). You can get those by calling <code>getResponse()</code> and <code>getMessage()</code> respectively. You can also inquire whether 
 * the result is a success or a failure by calling <code>isSuccess()</code> and <code>isFailure()</code>.
**/
public class IabResult {
	/**
	 * Raw response code; only 0 counts as success.
	 */
	int mResponse;
	String mMessage;

	/**
	 * A null or whitespace-only message is replaced by the description of the response code;
	 * otherwise that description is appended to the message.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		if (message == null || message.trim().length() == 0) mMessage = IabHelper.getResponseDesc(response); 
		else mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
	} 
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	/**
	 * Any nonzero code, including negative ones, is a failure.
	 */
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + getMessage(); }
}
