package www.conduit.app.pgplugins;

import android.util.Log;

import com.phonegap.api.Plugin;

import java.util.concurrent.Semaphore;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;

/**
 * This plugin has methods for the page-ready and transition API.
 * Page transitions are serialized through the shared SyncObj semaphore.
 */
public class TransitionManager extends Plugin {
	private static final String PAGE_READY = "pageReady";
	private static final String PREPARE_TRANSITION = "prepareTransition";
	private static final String DO_TRANSITION = "doTransition";
	/**
	 * Shared with UiManager: one permit means only one transition or bar change runs at a time; it
	 * is taken in prepareTransition and released in doTransition.
	 */
	public static Semaphore SyncObj=new Semaphore(1);	
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId){
		try{
			if (action.equals(PAGE_READY)) {
				// A missing or non-object first argument passes null to onPageReady.
				pageReady(data.optJSONObject(0));
				return resultOk();
			}
			else if (action.equals(PREPARE_TRANSITION)) {
				prepareTransition(callbackId);
				return resultOk();
			}
			else if (action.equals(DO_TRANSITION)) {
				doTransition(data.getBoolean(0));
				// Keep-callback NO_RESULT leaves the JavaScript callback open; doTransition
				// reports nothing further here.
				return noResult();
			}
		}catch(Exception e){
			Log.e("Conduit", "Exception on "+action+": "+e.toString());
		}
		return new PluginResult(Status.ERROR);
	}
	
	private PluginResult resultOk() {
		return new PluginResult(Status.OK);
	}
	
	private PluginResult noResult() {
		PluginResult result= new PluginResult(Status.NO_RESULT);
    	result.setKeepCallback(true);
		return result;		
	}
	
	private void pageReady(final JSONObject pageData) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct) ctx).onPageReady(pageData);
			}
		});
	}
	
	private void prepareTransition(final String callback) {
		try {
			// Acquired on the calling thread, as UiManager does, so while the permit is held
			// only this call waits; the UI thread stays free to run the release.
			SyncObj.acquire();
		} catch (InterruptedException e) {
			// On interrupt the permit is released even though it was not obtained, which
			// adds a permit beyond the initial one.
			SyncObj.release();
		}
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct) ctx).prepareTransition();
				success(new PluginResult(Status.OK),callback);
			}
		});
	}
	
	private void doTransition(final boolean isBack) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct) ctx).doTransition(isBack);
				SyncObj.release();
			}
		});
	}
}
