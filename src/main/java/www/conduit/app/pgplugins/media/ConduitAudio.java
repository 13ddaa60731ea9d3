/*
 * Exposes AudioService to the JavaScript side as a PhoneGap plugin with init, setTracks and play
 * actions. init binds the service and answers NO_RESULT with the callback kept open. When the
 * connection arrives, the stored callback id receives OK and mBinder becomes usable. setTracks and
 * play forward to that binder and map its boolean to OK or ERROR.
 */
package www.conduit.app.pgplugins.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConduitAudio extends Plugin {

    private static final String LOG_TAG = "Conduit Audio";

    AudioService.LocalBinder mBinder;
    private String mInitCallbackID;

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service returns its LocalBinder from onBind, so the cast holds.
            mBinder = (AudioService.LocalBinder) service;
            // send result
            ConduitAudio.this.success(new PluginResult(Status.OK), mInitCallbackID);
        }

        public void onServiceDisconnected(ComponentName className) {
            mBinder = null;
        }
    };

    private Status setTracks(AudioService.Track[] tracks) {
        return mBinder.setTracks(tracks) ? Status.OK : Status.ERROR;
    }

    private Status play(int i) {
        return mBinder.play(i) ? Status.OK : Status.ERROR;
    }

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        PluginResult res = null;
        // Starts as ERROR, so an unknown action or any exception ends as ERROR. Such exceptions
        // include a null mBinder before init has connected or a non-numeric index.
        Status status = Status.ERROR;
        try {
            if (action.equals("play")) {
                status = play(Integer.parseInt(data.getString(0)));
            } else if (action.equals("setTracks")) {
                status = setTracks(parseTracks(data.getString(0)));
            } else if (action.equals("init")) {
                status = init(callbackId);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.d(LOG_TAG, "CunduitAudio exception: " + e1);
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.d(LOG_TAG, "CunduitAudio exception: " + e2);
        }
        res = new PluginResult(status);
        // Only init's pending bind yields NO_RESULT; keeping the callback lets the later success
        // in onServiceConnected reach it.
        if (status == Status.NO_RESULT) {
            res.setKeepCallback(true);
        }
        return res;
    }

    /**
     * Expects a JSON array of objects, each with a title and a stream object holding url, and
     * builds one Track per element; a missing key throws and the whole action fails.
     */
    private AudioService.Track[] parseTracks(String jsonTracks) throws JSONException {
        JSONArray jsonArr = new JSONArray(jsonTracks);
        AudioService.Track[] tracks = new AudioService.Track[jsonArr.length()];
        for (int i = 0; i < tracks.length; i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            tracks[i] = new AudioService.Track();
            tracks[i].name = jsonObj.getString("title");
            JSONObject streamObj = jsonObj.getJSONObject("stream");
            tracks[i].url = streamObj.getString("url");
        }
        return tracks;
    }

    private Status init(String callbackId) {
        Status status;
        // Already connected: reports OK at once without binding again.
        if (mBinder == null) {
            mInitCallbackID = callbackId;
            Intent intent = new Intent(this.ctx.getContext(), AudioService.class);
            // BIND_AUTO_CREATE creates the service if needed; a false return means the bind could
            // not be made.
            if (this.ctx.getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                status = Status.NO_RESULT;
            } else {
                status = Status.ERROR;
            }
        } else {
            status = Status.OK;
        }
        return status;
    }

    private void unbindService() {
        // Only a connection that init bound is unbound; init keeps its callback id when it binds.
        if (mConnection != null && mInitCallbackID != null) {
        	this.ctx.getContext().unbindService(mConnection);
            mConnection = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService();
    }
}
