/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.PluginResult: the old name of Cordova's
 * PluginResult, kept by Cordova 1.x for plugins written against PhoneGap.
 */
package com.phonegap.api;

import org.json.JSONObject;

public class PluginResult extends org.apache.cordova.api.PluginResult {

	public PluginResult(Status status) {
		super(status);
	}

	public PluginResult(Status status, String message) {
		super(status, message);
	}

	public PluginResult(Status status, int i) {
		super(status, i);
	}

	public PluginResult(Status status, boolean b) {
		super(status, b);
	}

	public PluginResult(Status status, JSONObject message) {
		super(status, message);
	}
}
