/*
 * Stand-in for Apache Cordova 1.x's org.apache.cordova.api.PluginResult (not served by any
 * registry here): the result a plugin gives the page, with the members this app calls.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	/**
	 * The real Status has more values before ERROR, so the number getStatus sends for ERROR
	 * differs from the real one.
	 */
	public enum Status { NO_RESULT, OK, ERROR }

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, int i) {
		this.status = status;
		this.message = String.valueOf(i);
	}

	public PluginResult(Status status, boolean b) {
		this.status = status;
		this.message = String.valueOf(b);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message.toString();
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public int getStatus() {
		return status.ordinal();
	}

	/** The message as JSON text: a quoted string, a number, a boolean or an object. */
	public String getMessage() {
		return message;
	}

	public String getJSONString() {
		return "{\"status\":" + getStatus() + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "}";
	}

	public String toSuccessCallbackString(String callbackId) {
		return "cordova.callbackSuccess('" + callbackId + "'," + getJSONString() + ");";
	}

	public String toErrorCallbackString(String callbackId) {
		return "cordova.callbackError('" + callbackId + "'," + getJSONString() + ");";
	}
}
