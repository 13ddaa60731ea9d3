/*
 * Checks the map activity and its balloon, the audio player plugin with its notification and
 * controls, push messages through the C2DM receiver, and the settings screen. Map tests either
 * follow the intent the main activity starts for a result or build the map activity from their own
 * intent. Audio tests register known URLs with the Robolectric media player shadow and capture
 * each player it creates. Push tests call the receiver directly with the intents the platform
 * would deliver, then read the outcome from notifications and the last script sent to the page.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import www.conduit.app.pgplugins.maps.MapsActivity;
import www.conduit.app.views.AudioUIBinder;
import www.conduit.app.views.BalloonOverlayView;

/**
 * The map, the audio player, push notifications and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAudioPushTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsThePointsBalloonNavigatesAndBackReturnsToTheApp() throws Exception {
		ConduitMainAct main = AppTestSupport.launch();
		AppTestSupport.render(main, AppTestSupport.sampleApp());
		JSONObject point = new JSONObject().put("center", new JSONObject().put("lat", 51.5).put("lng", -0.12))
				.put("header", "Shop").put("address", "2 High Street");
		// showMap answers status 1 and starts the map activity for a result. The recorded request
		// intent is used to build that activity.
		assertEquals(1, AppTestSupport.exec(main, "UiManager", "showMap", point).getInt("status"));
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

		MapsActivity map = Robolectric.buildActivity(MapsActivity.class, request.intent).setup().get();
		assertEquals("Shop", text(map, R.id.balloon_item_title));
		assertEquals("2 High Street", text(map, R.id.balloon_item_snippet));
		// With an address, the balloon's button navigates by query: "geo: 0,0?q=" followed by the
		// address.
		map.findViewById(R.id.close_img_button).performClick();
		assertEquals(Uri.parse("geo: 0,0?q=2 High Street"), shadowOf(map).getNextStartedActivity().getData());

		// Back finishes the map with BACK_BUTTON_PRESSED. Handing that result to the main activity
		// clears its map-showing state.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
		assertEquals(MapsActivity.BACK_BUTTON_PRESSED, shadowOf(map).getResultCode());
		shadowOf(main).receiveResult(request.intent, MapsActivity.BACK_BUTTON_PRESSED, null);
		assertFalse(main.isMapShowing());
	}

	@Test
	public void mapWithoutAddressLooksItUpAndNavigatesToThePoint() throws Exception {
		// Only a point is given, as latitude and longitude, with no header or address, so the
		// balloon has to look one up.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
				.putExtra(MapsActivity.POINT_KEY, new double[] { 51.5, -0.5 })
				.putExtra(MapsActivity.FOOTER_AND_HEADER_SIZE_KEY, new int[] { 50, 56, 25 });
		MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
		// The geocoder knows no address here, so the balloon shows none.
		AppTestSupport.waitFor(() -> map.findViewById(R.id.balloon_item_snippet).getVisibility() == View.GONE);
		assertEquals(View.GONE, map.findViewById(R.id.balloon_item_snippet).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.balloon_item_title).getVisibility());

		map.findViewById(R.id.close_img_button).performClick();
		AppTestSupport.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
		// Without an address, the button navigates to the point itself, with zoom 18.
		assertEquals(Uri.parse("geo: 51.5,-0.5?z=18"), shadowOf(map).getNextStartedActivity().getData());

		// A lookup that ends after the balloon moved to another marker leaves that marker's
		// address.
		View balloon = map.findViewById(R.id.balloon_item_snippet);
		// Walks up the parents from the snippet view to the BalloonOverlayView that holds it.
		while (!(balloon instanceof BalloonOverlayView)) {
			balloon = (View) balloon.getParent();
		}
		// From here a task's background work runs at once on the calling thread, while its result
		// waits for the idle below. So the lookup for the first marker ends only after the second
		// marker is set. GeoPoint takes microdegrees: 51500000 is 51.5.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		((BalloonOverlayView) balloon).setData(new OverlayItem(new GeoPoint(51500000, -500000), "", ""));
		((BalloonOverlayView) balloon).setData(new OverlayItem(new GeoPoint(52000000, 0), "", "3 Low Road"));
		AppTestSupport.idle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.balloon_item_snippet).getVisibility());
		assertEquals("3 Low Road", text(map, R.id.balloon_item_snippet));
		map.findViewById(R.id.close_img_button).performClick();
		assertEquals(Uri.parse("geo: 0,0?q=3 Low Road"), shadowOf(map).getNextStartedActivity().getData());
	}

	@Test
	public void audioPlaysNotifiesFollowsTheControlsAndPausesForACall() throws Exception {
		// Port 1 on loopback is never contacted, because the media player shadow answers for these
		// URLs. track1 lasts 60000 ms with no preparation delay, and broken throws an IOException.
		String url = "http://127.0.0.1:1/track1.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		String broken = "http://127.0.0.1:1/broken.mp3";
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new java.io.IOException("no stream"));
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		// The create listener stores the shadow of each new player, so player always holds the
		// latest one.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(shadow));
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp());
		String init = AppTestSupport.exec(activity, "ConduitAudio", "init").getString("callbackId");
		assertTrue(AppTestSupport.lastScript(activity).contains("'" + init + "',{\"status\":1"));
		JSONArray tracks = new JSONArray().put(new JSONObject().put("title", "Song one").put("stream", new JSONObject().put("url", url)))
				.put(new JSONObject().put("title", "Song two").put("stream", new JSONObject().put("url", broken)));
		// setTracks takes the track array as a JSON string, and play takes the track index as a
		// string.
		assertEquals(1, AppTestSupport.exec(activity, "ConduitAudio", "setTracks", tracks.toString()).getInt("status"));
		assertEquals(1, AppTestSupport.exec(activity, "ConduitAudio", "play", "0").getInt("status"));
		AppTestSupport.idleFor(100);

		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Now playing: Song one", shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
		assertEquals("Song one", text(activity, R.id.track_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.music_info).getVisibility());

		// Play toggles: pressing it while playing pauses, and the notification is removed.
		activity.findViewById(R.id.action_play).performClick();
		AppTestSupport.idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// The open/close image collapses the controls to GONE.
		activity.findViewById(R.id.open_close_player_image).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.music_control).getVisibility());

		// Play resumes. A ringing call then pauses playback and clears the notification, and the
		// idle state resumes it with exactly one notification again.
		activity.findViewById(R.id.action_play).performClick();
		AppTestSupport.idleFor(100);
		activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		AppTestSupport.idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		AppTestSupport.idleFor(100);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// After a track that fails to start, choosing the last good one plays that one.
		assertFalse(AppTestSupport.exec(activity, "ConduitAudio", "play", "1").getInt("status") == 1);
		assertEquals(1, AppTestSupport.exec(activity, "ConduitAudio", "play", "0").getInt("status"));

		// The stream breaks while it plays: the player shows the error, with no call the player
		// refuses in that state.
		player.get().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		player.get().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		AppTestSupport.idle();
		assertEquals("error loading audio track", text(activity, R.id.track_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.error_image).getVisibility());

		// With the service unbound, play does nothing.
		AudioUIBinder.getInstance().unbindService();
		activity.findViewById(R.id.action_play).performClick();
	}

	@Test
	public void pushRegistersBuffersMessagesAndHonoursTheSetting() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		// The platform starts an implicit service intent for an app targeting SDK 10; Robolectric
		// refuses every implicit one, so the intent the plugin sent shows in the refusal.
		String refusal = AppTestSupport.exec(activity, "PushNotification", "registerPushNotification").getString("message");
		// The answer's message carries the refusal text, which names the REGISTER action and notes
		// the extras.
		assertTrue(refusal, refusal.contains("act=com.google.android.c2dm.intent.REGISTER (has extras)"));

		C2DMReceiver receiver = new C2DMReceiver();
		Context context = RuntimeEnvironment.getApplication();
		// A message arriving before registration is held back from the page but still raises one
		// notification.
		receiver.onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Early").putExtra("id", "1"));
		AppTestSupport.idle();
		assertFalse(AppTestSupport.lastScript(activity).contains("message: \"Early\""));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		receiver.onReceive(context, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-9"));
		AppTestSupport.idle();
		// The buffered message is sent once registration succeeded.
		assertTrue(AppTestSupport.lastScript(activity).contains("message: \"Early\""));

		// A registration error is reported to the page as a registerFail event.
		receiver.onReceive(context, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		AppTestSupport.idle();
		assertEquals("javascript:navigator.pushNotification.__pushNotifEvent({type:'registerFail'});", AppTestSupport.lastScript(activity));

		// With set_push_notification off, a new message raises no notification and never reaches
		// the page. commit writes the setting before the message arrives.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("set_push_notification", false).commit();
		notifications.cancelAll();
		receiver.onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Late").putExtra("id", "2"));
		AppTestSupport.idle();
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(AppTestSupport.lastScript(activity).contains("Late"));
	}

	@Test
	public void settingsShowTheEulaOnlyWhenThereIsOne() {
		SettingsScreen withEula = Robolectric.buildActivity(SettingsScreen.class,
				new Intent().putExtra("eulaUrl", "www.example.com/eula")).setup().get();
		PreferenceScreen eula = (PreferenceScreen) withEula.findPreference("eulaUrl");
		assertEquals(Uri.parse("http://www.example.com/eula"), eula.getIntent().getData());
		assertTrue(((CheckBoxPreference) withEula.findPreference("set_push_notification")).isChecked());

		// A eulaUrl of a single space counts as none: the EULA preference is removed while the
		// push setting stays.
		SettingsScreen without = Robolectric.buildActivity(SettingsScreen.class, new Intent().putExtra("eulaUrl", " ")).setup().get();
		assertNull(without.findPreference("eulaUrl"));
		assertNotNull(without.findPreference("set_push_notification"));
	}
}
