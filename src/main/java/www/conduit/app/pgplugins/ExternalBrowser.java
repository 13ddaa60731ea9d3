/*
 * Bridges JavaScript calls to a link viewer hosted by the main activity, and reports viewer events
 * back to the page. execute routes openLink, closeLink and setRect. openLink refuses while a link
 * is already showing; otherwise it sends YouTube URLs to an external app and sends other URLs to
 * the system browser or to the activity's in-app view. The activity calls onURLLoad and
 * onLinkClosed on this plugin as its listener, and onActivityResult turns the return from the
 * YouTube activity into a forced close event.
 */
package www.conduit.app.pgplugins;

import android.content.Intent;
import android.net.Uri;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListener;

public class ExternalBrowser extends Plugin implements ExternalBrowserListener
{
	//javascript available functions
	private static final String OPEN_LINK = "openLink";
	private static final String CLOSE_LINK = "closeLink";
	private static final String SET_RECT = "setRect";
	/**
	 * Tags the YouTube intent so onActivityResult can tell its return apart from other activity
	 * results.
	 */
	private static final int YOUTUBE_ACTIVITY_REQUEST_CODE = 1;
	private static final String YOUTUBE_PREFIX = "http://www.youtube.com";
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId){
		try {
			if (action.equals(OPEN_LINK)) {
				return openLink(data.getJSONObject(0));
			} else if (action.equals(CLOSE_LINK)) {
				return closeLink();
			} else if (action.equals(SET_RECT)) {
				return setRect(data.getJSONObject(0));
			}
		} catch (JSONException e) {}

		// Reached for an unknown action, or when the argument array has no object at index 0,
		// because the JSONException is swallowed.
		return new PluginResult(Status.ERROR);
	}

	private PluginResult setRect(JSONObject dData) {
		// Accepts the rectangle data without reading it and always reports success.
		return new PluginResult(Status.OK);
	}
	
	private PluginResult closeLink() {
		PluginResult res;
		if ( !((ConduitMainAct)ctx).isShowinExternalUrl() ) {
			res=new PluginResult(Status.ERROR,"Link not open");
		} else {
			((ConduitMainAct)ctx).hideExternalUrl();
			res=new PluginResult(Status.OK);
		}
		return res;
	}

	private PluginResult openLink(JSONObject dData) {
		PluginResult res;
		if ( ((ConduitMainAct)ctx).isShowinExternalUrl() ) {
			res=new PluginResult(Status.ERROR,"Link already open");
		} else {
			try {
				final String url=dData.getString("url");
				//different treatment for youtube videos. need to use external app to play
				if ( url.startsWith(YOUTUBE_PREFIX) ) {
					
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse(url));
				    // Started for a result so that when the viewer app returns, onActivityResult
				    // fires a forced onLinkClosed; OK is returned at once, without waiting for the
				    // app.
				    ctx.startActivityForResult(this, intent, YOUTUBE_ACTIVITY_REQUEST_CODE);
				    return new PluginResult(Status.OK);
				}
				//regular url (or at least treat is as regular url)
				boolean showOutside = dData.optBoolean("useExternalBrowser");
				if ( showOutside ) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ctx.startActivity(browserIntent);
				} else {
					// The in-app view must be shown on the UI thread; OK is returned before that
					// runnable has run.
					ctx.runOnUiThread(new Runnable() {
						public void run() {
							((ConduitMainAct)ctx).showExternalUrl(url,ExternalBrowser.this,true,false);
						}
					});
				}
			} catch (JSONException e) {
				return new PluginResult(Status.ERROR);
			}
			res=new PluginResult(Status.OK);
		}
		return res;
	}

	@Override
	public void onURLLoad(String url) {
		// quote wraps the URL in double quotes and escapes it, so quotes inside the URL stay
		// inside the string literal; a null url becomes the text "null".
		String jsStr = "navigator.webBrowser.__onURLChangedEvent("+JSONObject.quote(String.valueOf(url))+");"; 
		this.sendJavascript(jsStr);		
	}

	@Override
	public void onLinkClosed(String reason,boolean force) {
		// Without force, the event is sent only while the activity still reports a link showing.
		if ( force || ((ConduitMainAct)ctx).isShowinExternalUrl() ) {
			String jsStr = "navigator.webBrowser.__onLinkClosed('"+reason+"');";
			this.sendJavascript(jsStr);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ( requestCode==YOUTUBE_ACTIVITY_REQUEST_CODE ) {
			onLinkClosed(null, true);
		}
	}

}
