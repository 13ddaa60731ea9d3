package www.conduit.app.pgplugins.media;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class Video extends Plugin {

    private static final String LOG_TAG = "Video";
    private static final String YOUTUBE_HOST = "www.youtube.com/v/";

    public static final String PLAY_ACTION = "play";

    public PluginResult execute(String action, JSONArray args, String callbackId) {
        try {
            if (action.equals(PLAY_ACTION)) {
                play(args.getString(0), args.getString(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Video exception: " + e);
        }
        // Returns OK for every action, including after a JSON error.
        return new PluginResult(Status.OK);
    }

    private void play(String url, String type) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);

        if (url.contains(YOUTUBE_HOST)) {
            int videoIdIndex = url.indexOf(YOUTUBE_HOST) + YOUTUBE_HOST.length();
            int videoIdLast = url.indexOf('?');
            // no query part: the id runs to the end of the url
            if (videoIdLast < videoIdIndex) {
                videoIdLast = url.length();
            }
            String videoId = url.substring(videoIdIndex, videoIdLast);
            videoIntent.setData(Uri.parse("vnd.youtube:" + videoId));
        } else {
            videoIntent.setDataAndType(Uri.parse(url), "video/*");
        }

        ctx.startActivity(videoIntent);
    }
}
