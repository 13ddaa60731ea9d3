package www.conduit.app.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import www.conduit.app.AppColor;
import www.conduit.app.ConduitApp;
import www.conduit.app.R;
import www.conduit.app.pgplugins.media.AudioPlayer;
import www.conduit.app.pgplugins.media.AudioService;

/**
 * Singleton that connects the shared AudioService to whichever activity's player views are
 * currently attached, and reacts to player events by refreshing those views.
 */
public class AudioUIBinder implements AudioService.AudioEventListener {
	
	/**
	 * After playback stops, pauses or fails, the player info is hidden and the service stopped
	 * after this delay (10 s) unless playback resumes first.
	 */
	private static final long CLOSE_PLAYER_TIMEOUT = 10 * 1000L;
	
	/**
	 * Position label and seek bar are refreshed once per second while the track runs.
	 */
	private static final long POS_UPDATE_INTERVAL = 1 * 1000L;
	
	/**
	 * Lazily created and not synchronized, so getInstance is expected to be called from the UI
	 * thread only.
	 */
	private static AudioUIBinder sInstance;
	//audio service binder
	private AudioService.LocalBinder mBinder;
	//the application context 
	private Context mAppContext;
	//Reference to the activity
	private Activity mActivity;
	//bounded view controls
	private View mMusicLayout, mMusicInfo,mMusicControl, mLoadingProgress, mErrorImage, mPlayingImage;
	//bounded ui controller
	private ImageView mForwardButton, mBackButton, mPlayButton, mOpenCloseImage;
	//bounded audio and position seek bar
	private SeekBar mSeekBar;
	//the text views displaying the current track name and track position
	private TextView mTrackName, mTrackPosition;
	//indicates if the control are shown or hidden
	private boolean mShowControls = true;
	//equalizer animation
	private AnimationDrawable mEqualizerAnim;
	//this handler will handle the posting the the updating runnable in order to be executed in the UI thread
	private Handler mHandler = new Handler();
	//runnable that will be executed each POSITION UPDATE INTERVAL in order to get the position of the player
	private Runnable mUpdatePosition = new Runnable () {
		// Reschedules itself forever; it ends only when onAudioEvent removes it on a state other
		// than running.
		@Override
		public void run() {
			//update the UI with the player current position
			updatePosition();
			//post to the same runnable with a small delay until the player is still running 
			mHandler.postDelayed(mUpdatePosition, POS_UPDATE_INTERVAL);
		}
	};
	//the player color themes resources
	AppColor.BaseColor mCollapsedBg;
	AppColor.BaseColor mExpandedBg; 
	
	/**
	 * Runs after CLOSE_PLAYER_TIMEOUT; mBinder must still be set, so unbindService cancels this
	 * first.
	 */
	private Runnable mClosePlayer = new Runnable() {
		@Override
		public void run() {
			mBinder.stop();
			mMusicInfo.setVisibility(View.GONE);
			mMusicControl.setVisibility(View.GONE);
		}
	};
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			
			// The cast holds only while the service runs in this process and returns its
			// LocalBinder.
			mBinder = (AudioService.LocalBinder)binder;
			mBinder.registerEventListener(AudioUIBinder.this);
			// A first-time attachUI cannot refresh the views until the binder exists, so the
			// refresh happens here.
			updateUI();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called only when the service process dies unexpectedly; every binder use is guarded
			// by a null check.
			mBinder = null;
		}
	};
	
	private AudioUIBinder() {}
	
	public static AudioUIBinder getInstance() {
		
		if (sInstance == null) {
			sInstance = new AudioUIBinder();
		}
		
		return sInstance;
	}
	
	/**
	 * No-op while already bound; the service is both started and bound so it keeps playing after
	 * the last unbind.
	 */
	public void bindService(Context ctx) {
		
		if (mBinder == null) {
			
			Intent intent = new Intent(ctx, AudioService.class);  
			//The following function will guarantee to run even after the app is destroyed 
			ctx.startService(intent);
			
			mAppContext = ctx.getApplicationContext();
			//In order to bind service inside the activity the bindService()
			//needs to be executed on the application context because while 
			//the activity is destroyed the bind will also destroyed
			mAppContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Returns true when audio was starting or playing at unbind time, letting the caller know the
	 * service is still active; false when not bound.
	 */
	public boolean unbindService() {
		if (mBinder != null) {
			//Remove any pending posts of mClosePlayer
			mHandler.removeCallbacks(mClosePlayer);
			//fetch the media player state before disconnect	
			final int state = mBinder.getState();
			//unbind the service with the application context
			mAppContext.unbindService(mConnection);
			//reset the binder
			mBinder = null;
			//check if the Media player is running
			return state == AudioPlayer.MEDIA_STARTING || state == AudioPlayer.MEDIA_RUNNING;
		}
		
		return false;
	}
	
	/**
	 * Takes over the views of a new activity; the player view ids must all exist in its layout or
	 * the later casts and calls fail.
	 */
	public void attachUI(Activity activity) {
		
		mActivity = activity;
		
		ConduitApp app = (ConduitApp)activity.getApplication(); 
		mCollapsedBg = app.getAppData().getColors().getAudioPlayerBGCollapsedColor();
		mExpandedBg = app.getAppData().getColors().getAudioPlayerBGExpandedColor();
		
		mMusicLayout = activity.findViewById(R.id.music_layout);
		mMusicControl = activity.findViewById(R.id.music_control);
		
		mOpenCloseImage = (ImageView)activity.findViewById(R.id.open_close_player_image);
		mOpenCloseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mShowControls = !mShowControls;
				mMusicControl.setVisibility(!mShowControls ? View.GONE : View.VISIBLE);
				mOpenCloseImage.setImageResource(mShowControls ? R.drawable.player_arrow_up : R.drawable.player_arrow_down);
			}
		});
		
		mMusicInfo = activity.findViewById(R.id.music_info);
		
		mPlayButton = (ImageView)activity.findViewById(R.id.action_play);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starting or none states fall through with no action, so the button is ignored
				// while a track loads or while no service is bound.
				int state = mBinder == null ? AudioPlayer.MEDIA_NONE : mBinder.getState();
				
				if (state == AudioPlayer.MEDIA_RUNNING) {
					mBinder.pause();
				}
				else if (state == AudioPlayer.MEDIA_PAUSED || state == AudioPlayer.MEDIA_STOPPED || state == AudioPlayer.MEDIA_ERROR) {
					mBinder.resume();
				}
			}
		});
		
		mBackButton = (ImageView)activity.findViewById(R.id.action_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBinder != null) {
					mBinder.prevTrack();
				}
			}
		});
		
		mForwardButton = (ImageView)activity.findViewById(R.id.action_forward);
		mForwardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBinder != null) {
					mBinder.nextTrack();
				}
			}
		});
		
		mSeekBar = (SeekBar)activity.findViewById(R.id.action_seek);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if (fromUser && mBinder != null) {
					// Only a user drag seeks; setProgress from updatePosition also fires this
					// listener with fromUser false, which avoids a feedback loop.
					if (mBinder.setCurrentTrackPosition(progress)) {
						updatePosition();
					}
				}
			}
		});
		
		mTrackName = (TextView)activity.findViewById(R.id.track_name);
		mTrackPosition = (TextView)activity.findViewById(R.id.track_position);
		AppColor.BaseColor textColor = app.getAppData().getColors().getAudioPlayerTextColor();
		AppColor.BaseColor titleColor = app.getAppData().getColors().getAudioPlayerTitleColor();
		
		mTrackPosition.setTextColor(textColor.getColor());
		mTrackName.setTextColor(titleColor.getColor());
		
		mLoadingProgress = activity.findViewById(R.id.loading_progress);
		mPlayingImage = activity.findViewById(R.id.playing_image);
		mErrorImage = activity.findViewById(R.id.error_image);
		
		mEqualizerAnim = (AnimationDrawable)mPlayingImage.getBackground();
		
		if (mBinder == null) {
			bindService(mActivity);
		}
		else {
			updateUI();
		}
	}
	
	/**
	 * Rebuilds the whole player view from the service state; safe to call repeatedly.
	 */
	private void updateUI() {
		
		if (mBinder != null) {
			
			int state = mBinder.getState();
			boolean isRunning = state == AudioPlayer.MEDIA_RUNNING;
			boolean isLoading = state == AudioPlayer.MEDIA_STARTING;
			boolean isPaused = state == AudioPlayer.MEDIA_PAUSED;
			boolean isStopped = state == AudioPlayer.MEDIA_STOPPED || state == AudioPlayer.MEDIA_NONE;
			boolean isError = state == AudioPlayer.MEDIA_ERROR;
			
			// Background follows the expanded/collapsed toggle, not the playback state.
			mMusicLayout.setBackgroundDrawable(mShowControls ? mExpandedBg.getDrawable() : mCollapsedBg.getDrawable());
			
			//set the play button
			//about to start playing
			if (isRunning || isLoading || isPaused) {
				mMusicInfo.setVisibility(View.VISIBLE);
				mMusicControl.setVisibility(mShowControls ? View.VISIBLE : View.GONE);
				mErrorImage.setVisibility(View.INVISIBLE);
				//starting to play the audio
				if (isLoading) {
					mPlayingImage.setVisibility(View.GONE);
					mLoadingProgress.setVisibility(View.VISIBLE);
					//while loading the equalizer animation shouldn't run, stop it
					if (mEqualizerAnim.isRunning()) {
						mEqualizerAnim.stop();
					}
				}
				else {
					mPlayingImage.setVisibility(View.VISIBLE);
					mLoadingProgress.setVisibility(View.GONE);
					//if the audio is currently running 
					if (isRunning && !mEqualizerAnim.isRunning()) {
						mEqualizerAnim.start();
					}
					//if the audio isn't running at all
					else if (!isRunning && mEqualizerAnim.isRunning()) {
						mEqualizerAnim.stop();
					}
				}
				
				// Repeats the visibility already chosen in the branch above, keeping both views in
				// step with isLoading.
				mPlayingImage.setVisibility(isLoading ? View.GONE : View.VISIBLE);
				mLoadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
				
				mPlayButton.setImageResource(isRunning ? R.drawable.pause_selector : R.drawable.play_selector);
				
				mTrackName.setText(mBinder.getCurrentTrackName());
				// Seek bar range is the duration as returned by the service, while updatePosition
				// sets progress in seconds; the two units must agree for the thumb to track.
				mSeekBar.setMax((int)mBinder.getCurrentTrackDuration());
			}
			else if (isStopped || isError) {
				
				mPlayButton.setImageResource(R.drawable.play_selector);
				
				mEqualizerAnim.stop();
				mLoadingProgress.setVisibility(View.GONE);
				mErrorImage.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
				if (isError) {
					mTrackName.setText("error loading audio track");
				}
			}
			
			updatePosition();
			
			// A close is armed only while the info panel is shown; running or loading cancels a
			// pending close. Repeated calls can post it more than once, and removeCallbacks clears
			// all copies.
			if (mMusicInfo.getVisibility() == View.VISIBLE) {
				if (isRunning || isLoading) {
					mHandler.removeCallbacks(mClosePlayer);
				}
				else {
					mHandler.postDelayed(mClosePlayer, CLOSE_PLAYER_TIMEOUT);
				}
			}
		}
	}
	
	/**
	 * Formats the position as mm:ss, with hh: prefixed once an hour is reached, e.g. 3725000 ms
	 * gives 01:02:05 and progress 3725.
	 */
	private void updatePosition() {
		
		if (mBinder != null) {
			long pos = mBinder.getCurrentTrackPosition();
			//if 0 show default time only
			if (pos <= 0) {
				mTrackPosition.setText("00:00");
				mSeekBar.setProgress(0);
			}
			//otherwise
			else {
				//Millis to seconds
		        pos /= 1000;
		        
		        //Seconds
		        long sec = pos % 60;
		        //Minutes
		        long min = (pos / 60) % 60;
		        //Hours
		        long hours = (pos / 3600) % 60;
		        
		        String timeText = "";
		        if (hours > 0) {
		        	timeText = String.format("%02d:", hours);
		        }
		        
		        timeText += String.format("%02d:%02d", min, sec);
		        
		        mTrackPosition.setText(timeText);
		        mSeekBar.setProgress((int)pos);
			}
		}
	}

	@Override
	public void onAudioEvent() {
		// Service events may arrive off the UI thread, so all view work is posted to the activity.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBinder != null) {
					int state = mBinder.getState();
					if (state == AudioPlayer.MEDIA_RUNNING) {
						// Removing first keeps a single update loop even when several running
						// events arrive.
						mHandler.removeCallbacks(mUpdatePosition);
						mHandler.post(mUpdatePosition);
					}
					else {
						mHandler.removeCallbacks(mUpdatePosition);
					}
					
					updateUI();
				}
			}
		});
	}
}
