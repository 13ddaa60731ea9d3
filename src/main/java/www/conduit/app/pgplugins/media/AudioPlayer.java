/*
 * Wraps one Android MediaPlayer for a single audio source and keeps its own playback state,
 * reporting every change made through setState to the PlayerStateListener given at construction.
 * startPlaying either restarts a paused player or loads a new source. Remote URLs are prepared
 * asynchronously, while assets and files are prepared synchronously. MediaPlayer calls back into
 * onPrepared, onCompletion and onError, which move the state on, and destroy releases the player
 * so the next startPlaying builds a fresh one.
 */
package www.conduit.app.pgplugins.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {
	
	private Context mContext;
	private MediaPlayer mPlayer;
	
	/**
	 * When true, the next onPrepared records the duration without starting playback; getDuration
	 * sets it and onPrepared clears it after each prepare.
	 */
	private boolean mPrepareOnly;

	// AudioPlayer States
	public static int MEDIA_NONE = 0;
	public static int MEDIA_STARTING = 1;
	public static int MEDIA_RUNNING = 2;
	public static int MEDIA_PAUSED = 3;
	public static int MEDIA_STOPPED = 4;
	public static int MEDIA_ERROR = 5;

	private int mState = MEDIA_NONE; // State of playback
	/**
	 * In seconds, derived from the player's milliseconds; -1 until a source has been prepared.
	 */
	private float mDuration = -1; // Duration of audio

	private PlayerStateListener mListener;

	public static interface PlayerStateListener {
		public void onPlayerState(int ps);
	}

	/**
	 * Constructor.
	 */
	public AudioPlayer(Context ctx, PlayerStateListener listener) {
		this.mPlayer = null;
		this.mPrepareOnly = false;
		this.mContext = ctx;
		this.mListener = listener;
	}

	public void destroy() {
		if (this.mPlayer != null) {
			if (this.mState == MEDIA_RUNNING || this.mState == MEDIA_PAUSED) {
				this.mPlayer.stop();
			}
			setState(MEDIA_NONE);
			this.mPlayer.release();
			this.mPlayer = null;
		}
	}

	public boolean startPlaying(String file) {
		boolean ret = true;
		// A live player that is paused is restarted in place, and one that is running or in no
		// state makes the call return false. Stopped, starting and errored players, or no player
		// at all, fall through to load the source anew.
		if (this.mPlayer != null && this.mState != MEDIA_STOPPED && this.mState != MEDIA_STARTING && this.mState != MEDIA_ERROR) {
			if (this.mState == MEDIA_PAUSED || this.mState == MEDIA_STARTING) {
				this.mPlayer.start();
				setState(MEDIA_RUNNING);
			} else {
				ret = false;
			}
		} else {
			try {
				if (this.mPlayer != null) {
					// A player still in an asynchronous prepare is released and replaced instead
					// of reset, and the new instance needs its error listener attached again.
					if (this.mState == MEDIA_STARTING) {
						this.mPlayer.release();
						this.mPlayer = new MediaPlayer();
						this.mPlayer.setOnErrorListener(this);
					} else {
						this.mPlayer.reset();
					}
				} else {
					this.mPlayer = new MediaPlayer();
					this.mPlayer.setOnErrorListener(this);
				}

				if (isStreaming(file)) {
					this.mPlayer.setDataSource(file);
					this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					setState(MEDIA_STARTING);
					this.mPlayer.setOnPreparedListener(this);
					this.mPlayer.prepareAsync();
				} else {
					// Asset paths drop the 15-character prefix, so /android_asset/www/a.mp3 opens
					// www/a.mp3 from the app's assets; any other non-URL name is resolved under
					// /sdcard/.
					if (file.startsWith("/android_asset/")) {
						String f = file.substring(15);
						AssetFileDescriptor fd = mContext.getAssets().openFd(f);
						this.mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
						fd.close();
					} else {
						this.mPlayer.setDataSource("/sdcard/" + file);
					}
					setState(MEDIA_STARTING);
					mPlayer.setOnPreparedListener(this);
					this.mPlayer.prepare();
					this.mDuration = getDurationInSeconds();
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.mPlayer.reset();
				setState(MEDIA_ERROR);
				ret = false;
			}
		}
		return ret;
	}

	public boolean stopPlaying() {
		if (this.mState == MEDIA_RUNNING || this.mState == MEDIA_PAUSED) {
			this.mPlayer.stop();
			// Assigned directly, so unlike setState this fires no listener callback.
			this.mState = MEDIA_STOPPED;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean seekToPlaying(int milliseconds) {
		boolean ret = false;
		if ((this.mPlayer != null) && (this.mState == MEDIA_RUNNING || this.mState == MEDIA_PAUSED)) {
			this.mPlayer.seekTo(milliseconds);
			ret = true;
		}
		return ret;
	}

	public boolean pausePlaying() {
		boolean ret = false;
		if (this.mState == MEDIA_RUNNING) {
			this.mPlayer.pause();
			setState(MEDIA_PAUSED);
			ret = true;
		}
		return ret;
	}

	public void onCompletion(MediaPlayer player) {
		if (this.mState != MEDIA_ERROR) {
			setState(MEDIA_STOPPED);
		}
	}

	public long getCurrentPosition() {
		long ret = -1;
		try {
			if (this.mState == MEDIA_RUNNING || this.mState == MEDIA_PAUSED) {
				ret = this.mPlayer.getCurrentPosition();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public boolean isStreaming(String file) {
		if (file.contains("http://") || file.contains("https://")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * With a player present, returns the stored duration; otherwise a non-null file is loaded in
	 * prepare-only mode to read its length, and a null file gives 0.
	 */
	public float getDuration(String file) {
		float ret = 0;

		// if audio sound already exists, just return the length
		if (this.mPlayer != null) {
			ret = this.mDuration;
		}

		else {
			if (file != null) {
				// Get length of sound
				mPrepareOnly = true;
				startPlaying(file);
				ret = this.mDuration;
			}
		}
		
		return ret;
	}
	
	/*************** MediaPlayer
	 * @see android.media.MediaPlayer#onPrepared(android.media.MediaPlayer)
	 *************/
	public void onPrepared(MediaPlayer player) {
		// Listen for playback completion
		player.setOnCompletionListener(this);
		// if we are only preparing, then don't start
		// when media is ready
		this.mDuration = getDurationInSeconds();
		// Playback starts only outside prepare-only mode and only if the state has not moved off
		// STARTING since preparation began.
		if (!this.mPrepareOnly && getState() == MEDIA_STARTING) {
			// Start playing
			player.start();
			setState(MEDIA_RUNNING);
		}
		this.mPrepareOnly = false;
	}

	private float getDurationInSeconds() {
		// Converts milliseconds to seconds, e.g. 183500 ms becomes 183.5.
		return (this.mPlayer.getDuration() / 1000.0f);
	}
	
	/**
	 * MediaPlayer.OnErrorListener
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer,
	 *      int, int)
	 */
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Returning false makes MediaPlayer also call onCompletion. The MEDIA_ERROR check there
		// keeps the error state from becoming STOPPED. A player in its error state cannot be
		// stopped, only reset.
		player.reset();
		setState(MEDIA_ERROR);
		return false;
	}

	private void setState(int state) {
		mState = state;
		// The listener is called synchronously on every state change, so it must not be null.
		mListener.onPlayerState(state);
	}

	public int getState() {
		return mState;
	}

	public void setVolume(float volume) {
		this.mPlayer.setVolume(volume, volume);
	}
}
