/*
 * Runs a playlist of Track entries through one AudioPlayer for clients bound through LocalBinder.
 * Clients set the track array and pick an index. play stops a different track that is active, and
 * resume starts or continues the current one, posts a persistent notification and tells the
 * registered AudioEventListener. The player's state callback cancels that notification whenever
 * playback is not running and advances when a track finishes. A phone-state receiver pauses
 * playback while a call rings or is off-hook and resumes it when the line goes idle.
 */
package www.conduit.app.pgplugins.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import www.conduit.app.ConduitApp;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.R;

public class AudioService extends Service {

    private static final String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";

    private static final int TRACK_IDX_UNSELECTED = -1;

    public interface AudioEventListener {
        public void onAudioEvent();
    }

    public static class Track {
        public String name;
        public String url;
    }

    private AudioEventListener mListener;
    private AudioPlayer mAudioPlayer;

    private Track[] mTracks;
    private int mCurrentTrackIdx;
    private String mCurrentTrackName;
    private String mCurrentTrackUrl;

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    private static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;


    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);        
        // Runs before mAudioPlayer is created, so on a first create its destroy branch does
        // nothing.
        initState();
        // intercept incoming call event
        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction(INCOMING_CALL_ACTION);
        mCallReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (state != null &&
					(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {					
					int audioState = mAudioPlayer.getState();
					// The flag is raised before pausePlaying so the PAUSED callback below does not
					// notify the client; a player still STARTING cannot be paused but is flagged
					// the same way.
					if (audioState == AudioPlayer.MEDIA_RUNNING || audioState == AudioPlayer.MEDIA_STARTING) {
						isMusicPausedForCall = true;
						mAudioPlayer.pausePlaying();
					}
				} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					// The flag is cleared before resume so the events that resume raises reach the
					// client again.
					if (isMusicPausedForCall) {
						isMusicPausedForCall = false;
						resume();
					}
				}
			}
		};
		
		mAudioPlayer = new AudioPlayer(this, new AudioPlayer.PlayerStateListener() {
            @Override
            public void onPlayerState(int ps) {
                // Any non-running state, including STARTING, removes the notification; resume
                // posts a new one after startPlaying returns.
                if (ps != AudioPlayer.MEDIA_RUNNING) {
                    mNotificationManager.cancelAll();
                }
                // STOPPED reaches here only from onCompletion; stopPlaying does not call setState,
                // so an explicit stop never advances.
                if (ps == AudioPlayer.MEDIA_STOPPED) {
                    // play next track
                    if (mTracks != null) {
                        if (mCurrentTrackIdx < (mTracks.length - 1) && mCurrentTrackIdx >= 0) {
                            play(mCurrentTrackIdx + 1);
                        }
                        // Evaluated after the advance above, so it sees the index that play has
                        // just set.
                        if (mCurrentTrackIdx == (mTracks.length - 1)) {
                            stopSelf();
                        }
                    }
                }
                if (mListener != null) {
                	if (!isMusicPausedForCall) {
                		mListener.onAudioEvent();
                	}
                }
            }
        });
        registerReceiver(mCallReceiver, callFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCallReceiver);
        mAudioPlayer.destroy();
    }

    private void initState() {
        mCurrentTrackIdx = TRACK_IDX_UNSELECTED;
        mCurrentTrackUrl = "";
        mCurrentTrackName = "";
        if (mAudioPlayer != null) {
            mAudioPlayer.destroy();
            mAudioPlayer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /**
     * Posts under one fixed id, so each call replaces the earlier notification. FLAG_NO_CLEAR
     * keeps it from being swiped away, and tapping it opens ConduitMainAct.
     */
    protected void notify(String msg) {

        Intent notificationIntent = new Intent(this, ConduitMainAct.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.icon, msg, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        
        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, ((ConduitApp) getApplication())
                .getAppData().getHeaderLabel(), msg, pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {

        public void registerEventListener(AudioEventListener listener) {
            mListener = listener;
        }

        /**
         * Replaces the playlist without touching mCurrentTrackIdx, so the index keeps pointing at
         * the same position in the new array.
         */
        public boolean setTracks(Track[] tracks) {
            mTracks = tracks;
            return true;
        }

        public boolean play(int idx) {
            return AudioService.this.play(idx);
        }

        public boolean resume() {
            return AudioService.this.resume();
        }

        public boolean pause() {
            // Only a running player pauses; the PAUSED state change also notifies the listener
            // through the player's state callback.
            if (mAudioPlayer.pausePlaying()) {
                if (mListener != null) {
                    mListener.onAudioEvent();
                }
                return true;
            } else {
                return false;
            }
        }

        public int getState() {
            return mAudioPlayer.getState();
        }

        public String getCurrentTrackName() {
            return mCurrentTrackName;
        }

        public long getCurrentTrackPosition() {
            return mAudioPlayer.getCurrentPosition();
        }

        public boolean setCurrentTrackPosition(int posInSec) {
            // Seconds become milliseconds, e.g. 90 becomes 90000; seeking works only while running
            // or paused.
            return mAudioPlayer.seekToPlaying(posInSec * 1000);
        }

        public float getCurrentTrackDuration() {
            // A null file skips the probe load: the stored duration is returned when a player
            // exists, 0 otherwise.
            return mAudioPlayer.getDuration(null);
        }

        public boolean prevTrack() {
            if (mTracks != null && mCurrentTrackIdx > 0) {
                play(mCurrentTrackIdx - 1);
                return true;
            }
            return false;
        }

        public boolean nextTrack() {
            if (mTracks != null) {
                if (mCurrentTrackIdx >= 0 && mCurrentTrackIdx < (mTracks.length - 1)) {
                    play(mCurrentTrackIdx + 1);
                    return true;
                }
            }
            return false;
        }

        public void stop() {
            // Goes straight to the player, so neither the notification cancel nor the track
            // advance in the state callback runs.
            mAudioPlayer.stopPlaying();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Needs a track array and a valid mCurrentTrackIdx, as it indexes mTracks directly.
     */
    public boolean resume() {
        int state = mAudioPlayer.getState();
        boolean isPlaying = state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_STARTING;
        if (!isPlaying) {
        	String mediaUrl = resolveSoundCloudUrl(mTracks[mCurrentTrackIdx].url);
            if (mAudioPlayer.startPlaying(mediaUrl)) {
                // Name and URL are recorded only after a successful start; play compares against
                // this URL to decide whether to stop the current track.
                mCurrentTrackName = mTracks[mCurrentTrackIdx].name;
                mCurrentTrackUrl = mTracks[mCurrentTrackIdx].url;
                notify("Now playing: " + mCurrentTrackName);
                if (mListener != null) {
                    mListener.onAudioEvent();
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private String resolveSoundCloudUrl(String mediaUrl) {
    	String resolved = mediaUrl;
    	// Only on API level 7 and below, and only for URLs containing the transformStream path,
    	// the redirect target is read from the Location header with redirects turned off; a
    	// missing header or an IOException keeps the original URL.
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
	    	if (resolved.contains("soundcloud/transformStream")) {
	    		try {
		    		URL originalUrl = new URL(mediaUrl);
		    		HttpURLConnection ucon = (HttpURLConnection) originalUrl.openConnection(); 
		    		ucon.setInstanceFollowRedirects(false); 
		    		String redirectedUrl = ucon.getHeaderField("Location"); 
		    		ucon.disconnect();
		    		if (redirectedUrl != null) {
		    			resolved = redirectedUrl;
		    		}
	    		} catch (IOException e) {
	    			// Something went wrong. Use the original url.
	    		}
	    	} 
    	}
		return resolved;
	}

	public boolean play(int idx) {

        boolean started = false;

        if (mTracks != null && idx >= 0 && idx < mTracks.length) {

            int state = mAudioPlayer.getState();

            // started first records whether any track is active, so a different selection can be
            // stopped; resume's result then replaces it.
            if (state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_PAUSED ||
                    state == AudioPlayer.MEDIA_STARTING) {
                started = true;
            }

            // if another track was selected, stop the current one first
            mCurrentTrackIdx = idx;
            // Same URL: resume continues a paused track from its position or leaves a running one
            // playing. Different URL: the active track is stopped, so startPlaying loads the new
            // source.
            if (!mCurrentTrackUrl.equals(mTracks[idx].url)) {
                if (started) {
                	mAudioPlayer.stopPlaying();
                }
            }

            started = resume();
        }
        return started;
    }
    private BroadcastReceiver mCallReceiver;
	/**
	 * Set by the call receiver when it pauses playback; while set, state callbacks do not reach
	 * the client listener.
	 */
	private boolean isMusicPausedForCall = false;
}
