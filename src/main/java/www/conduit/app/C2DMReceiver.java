/*
 * Receives C2DM push broadcasts and routes them by action. Registration results are decoded from
 * intent extras and reported to the single static C2DMListener. A pushed message is handled only
 * when the set_push_notification preference is on or unset: it goes to the listener if one is set,
 * and is then always shown as a status-bar notification that opens ConduitMainAct. setC2DMListener
 * must be called before registration broadcasts arrive, or their results are dropped.
 */
package www.conduit.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class C2DMReceiver extends BroadcastReceiver {

	private final static int	NOTIF_ID = 0;
	
	/**
	 * Static, so one listener is shared by every receiver instance and kept until it is replaced.
	 */
	private static C2DMListener s_c2dmListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if( intent.getAction().equals( "com.google.android.c2dm.intent.REGISTRATION" ) ) {
			handleRegistration (intent);
		}
		else if( intent.getAction().equals( "com.google.android.c2dm.intent.RECEIVE" ) ) {
      // The preference defaults to true, so pushes are shown until the user turns them off.
      boolean isPushEnabled = PreferenceManager.getDefaultSharedPreferences(context)
              .getBoolean("set_push_notification", true);
      if( isPushEnabled ) {
        handleMessage( context, intent );
      }
		}
	}
	
	public static void setC2DMListener( C2DMListener listener )
	{
		s_c2dmListener = listener;
	}
	
	private void handleMessage( Context context, Intent intent )
	{
		String message = intent.getStringExtra("message");
		String id = intent.getStringExtra("id");
		

		// The listener is optional here; the notification below is posted either way.
		if(s_c2dmListener != null) {
			s_c2dmListener.handleNotif(message, id);
		}
		
		NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Instantiate the Notification:
		Notification notif = new Notification();

		// Set the icon, scrolling text and timestamp:
		notif.tickerText = "Got Notification";
		notif.when = System.currentTimeMillis();
		notif.icon = R.drawable.icon;
		
		notif.defaults = notif.defaults | Notification.DEFAULT_SOUND;

		notif.flags = notif.flags | Notification.FLAG_AUTO_CANCEL;
		
			
		Intent notifIntent = new Intent (context, ConduitMainAct.class);
		// The tap opens ConduitMainAct, with request code 0 and no flags.
		PendingIntent     contentIntent = PendingIntent.getActivity (context, 0, notifIntent, 0);

    PackageManager pm = context.getPackageManager();
		String	strApplicationName 	= (String)pm.getApplicationLabel(context.getApplicationInfo());
		notif.setLatestEventInfo (context, strApplicationName, message, contentIntent);

		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		notifMan.notify(NOTIF_ID, notif);
	}	
	private void handleRegistration( Intent intent )
	{
    // Without a listener, registration results are ignored.
    if(s_c2dmListener == null) {
			return;
		}
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		// An error with the unregistered extra means unregisterFail, and an error without it means
		// registerFail. No error but unregistered means unregisterSuccess; otherwise a
		// registration id means registerSuccess. If none of these extras is present, nothing
		// happens.
		if (error != null) {
			if (unregistered == null) {
				s_c2dmListener.registerFail();
			} else {
				s_c2dmListener.unregisterFail();
			}
		} else if(unregistered != null) {
			s_c2dmListener.unregisterSuccess ();
		} else if(registrationId != null) {
			s_c2dmListener.registerSuccess(registrationId);
		}
	}
	
}
