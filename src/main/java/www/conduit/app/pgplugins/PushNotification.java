/*
 * Connects C2DM push messaging to the page, sending each outcome as a
 * navigator.pushNotification.__pushNotifEvent call whose type field names the event. Construction
 * installs the instance as the C2DMReceiver listener, and registerPushNotification asks the C2DM
 * service for a registration id. Messages that arrive before registerSuccess are kept in a static
 * list and replayed in arrival order once it runs. onDestroy clears the static ready flag again,
 * so later messages wait for the next successful registration.
 */
package www.conduit.app.pgplugins;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Pair;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.ArrayList;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

import www.conduit.app.C2DMListener;
import www.conduit.app.C2DMReceiver;

/**
 * This plugin is for communication with C2DM
 * to receive and handle pushed notifications.
 * It can also register id with C2DM to fetch
 * a new registration Id
 */
public class PushNotification extends Plugin implements C2DMListener {
	//javascript functions names
	private static final String REGISTER_PUSH_NOTIFICATION = "registerPushNotification";
	private static final String UNREGISTER_PUSH_NOTIFICATION = "unregisterPushNotification";
	//c2dm registration metrics and constants
	private static final String CONDUIT_APP_INTENT = "app";
	private static final String EX_C2DM_ID_NAME = "sender";
	private static final String C2DM_INTENT_ACTION = "com.google.android.c2dm.intent.REGISTER";
	private static final String C2DM_ID = "push-sender@example.com";
	//javascript push notification event callback
	private static final String PUSH_NOTIF_PREFIX = "navigator.pushNotification.__pushNotifEvent({type:";
	
	/**
	 * Static, so buffered messages are shared by every instance of the plugin; each pair holds the
	 * message text and then its id.
	 */
	private static ArrayList<Pair<String, String>> savedPushMessages=new ArrayList<Pair<String, String>>();
	
	private static Boolean isReadyForPush=false; 
	public PushNotification() {
		C2DMReceiver.setC2DMListener(this);
	}
	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		return action.equals(REGISTER_PUSH_NOTIFICATION)      ? registerPushNotification():
			   action.equals(UNREGISTER_PUSH_NOTIFICATION)    ? unregisterPushNotification():
		       new PluginResult(Status.ERROR);
	}

	private PluginResult unregisterPushNotification() {
		// Unregistration does nothing natively and simply reports OK.
		return new PluginResult(Status.OK);
	}

	private PluginResult registerPushNotification() {
		Intent registrationIntent = new Intent(C2DM_INTENT_ACTION);
		// The PendingIntent built from the application context identifies the app to the C2DM
		// service; the sender extra names the account allowed to push to it.
		registrationIntent.putExtra(CONDUIT_APP_INTENT, PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, new Intent(), 0));
		registrationIntent.putExtra(EX_C2DM_ID_NAME, C2DM_ID);
		ctx.getContext().startService(registrationIntent);
		// OK only means the request was sent; the outcome arrives later through registerSuccess or
		// registerFail.
		return new PluginResult(Status.OK);
	}
	
	@Override
	public void registerSuccess(String id) {
		String event = PUSH_NOTIF_PREFIX+"'registerSuccess', regId: '"+id+"'});";
		sendJavascript(event);
		// The flag is set before the replay so that handleNotif sends each saved message instead
		// of buffering it again.
		isReadyForPush = true;
		//handle saved notifications after push event handler was established
		for (int i=0;i<savedPushMessages.size();i++) {
			Pair<String, String> message=savedPushMessages.get(i);
			handleNotif(message.first, message.second);
		}
		// Cleared after the loop, so each buffered message is replayed exactly once.
		savedPushMessages.clear();
	}
	
	@Override
	public void registerFail() {
		String event = PUSH_NOTIF_PREFIX+"'registerFail'});";
		sendJavascript(event);
	}
	
	@Override
	public void handleNotif(String message, String id) {
		// While not ready the message is only buffered; registerSuccess sends it on replay.
		if (!isReadyForPush) {
			savedPushMessages.add(new Pair<String, String>(message, id));
			return;
		}
		// quote escapes both values and wraps them in double quotes, and a null becomes the text
		// "null". For example, message hi with id 7 yields
		// __pushNotifEvent({type:'pushNotification', message: "hi", id: "7"});
		String event = PUSH_NOTIF_PREFIX+"'pushNotification', message: "+JSONObject.quote(String.valueOf(message))+", id: "+JSONObject.quote(String.valueOf(id))+"});";
		sendJavascript(event);
	}
	
	@Override
	public void unregisterSuccess() {
		String event = PUSH_NOTIF_PREFIX+"'unregisterSuccess'});";
		sendJavascript(event);
	}

	@Override
	public void unregisterFail() {
		String event = PUSH_NOTIF_PREFIX+"'unregisterFail'});";
		sendJavascript(event);
	}
	
	@Override
	public void onDestroy() {
		isReadyForPush=false;
	}
}
