/*
 * Shows a short Android toast whose text is the first JavaScript argument.
 */
package www.conduit.app.pgplugins;

import android.widget.Toast;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

public class ToastMessage extends Plugin {
	private static final String SHOW_TOAST_MESSAGE = "showToastMessage";
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId){
		try {
			if (action.equals(SHOW_TOAST_MESSAGE)) {
				final String message = data.getString(0);
				// The toast must be shown from the UI thread, and OK is returned before it
				// appears; any exception, such as a missing argument, gives ERROR.
				ctx.runOnUiThread(new Runnable() {
			        public void run() {
			    		Toast.makeText(ctx.getContext(), message, Toast.LENGTH_SHORT).show();
			        }
			    });
			    return new PluginResult(Status.OK);
	        }	
		}catch (Exception e) {}
		return new PluginResult(Status.ERROR);
	}
}
