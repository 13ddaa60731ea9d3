/*
 * Routes JavaScript calls that change the activity's header info bar and navigation bar, query
 * their visibility, or open a map. Most actions make their change on the UI thread and return
 * NO_RESULT with the callback kept; the later success or error on callbackId carries the real
 * outcome. The two visibility queries and showMap answer directly. Each visibility change first
 * takes the single permit of TransitionManager.SyncObj on the calling thread and gives it back on
 * the UI thread after the change, so it cannot overlap a page transition holding the same permit.
 */
package www.conduit.app.pgplugins;

import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.ConduitMainAct;

public class UiManager extends Plugin {
	 // Static property to identify the class in the tag attribute in Log messages
    private static final String TAG = "UiManager";    
    private static final String ADD_INFO_BAR_BUTTON = "addInfoBarButton";
    private static final String REMOVE_INFO_BAR_BUTTON = "removeInfoBarButton";
    private static final String REMOVE_ALL_INFO_BAR_BUTTONS = "removeAllInfoBarButtons";
    private static final String HIDE_INFO_BAR = "hideInfoBar";
    private static final String SHOW_INFO_BAR = "showInfoBar";
    private static final String TOGGLE_INFO_BAR = "toggleInfoBar";
    private static final String IS_INFO_BAR_VISIBLE = "isInfoBarVisable";
    private static final String HIDE_NAV_BAR = "hideNavigationBar";
    private static final String SHOW_NAV_BAR = "showNavigationBar";
    private static final String TOGGLE_NAV_BAR = "toggleNavigationBar";
    private static final String IS_NAV_BAR_VISIBLE = "isNavigationBarVisable";    
    private static final String SHOW_MAP = "showMap";
    
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		try{ 
			if (action.equals(ADD_INFO_BAR_BUTTON)){                
                // Arguments are the button id, the icon URL, and whether to place the button on
                // the right.
                addInfoBarButton(data.getInt(0), data.getString(1), data.getBoolean(2), callbackId);
                return noResult();
            }else if (action.equals(REMOVE_INFO_BAR_BUTTON)){
                removeInfoBarButton(data.getInt(0), callbackId);
                return noResult();
            }else if (action.equals(REMOVE_ALL_INFO_BAR_BUTTONS)){
                removeAllInfoBarButtons(callbackId);
                return noResult();
            }else if (action.equals(HIDE_INFO_BAR)){
                setInfoBarVisibility(callbackId, false);
                return noResult();
            }else if (action.equals(SHOW_INFO_BAR)){
                setInfoBarVisibility(callbackId, true);
                return noResult();
            }else if (action.equals(TOGGLE_INFO_BAR)){
                toggleInfoBar(callbackId);
                return noResult();
            }else if (action.equals(IS_INFO_BAR_VISIBLE)){
                // Answers at once with a boolean, without going through the UI thread.
                return isInfoBarVisible();
            }else if (action.equals(HIDE_NAV_BAR)){
                setNavigationBarVisibility(callbackId, false);
                return noResult();
            }else if (action.equals(SHOW_NAV_BAR)){
                setNavigationBarVisibility(callbackId, true);
                return noResult();
            }else if (action.equals(TOGGLE_NAV_BAR)){
                toggleNavigationBar(callbackId);
                return noResult();
            }else if (action.equals(IS_NAV_BAR_VISIBLE)){
                return isNavigationBarVisable();
            }
            else  if (action.equals(SHOW_MAP)){
            	return showMap(data);
            }
		} catch (Exception e) {
			// Missing or mistyped arguments and exceptions thrown by the handlers end up here and
			// give ERROR.
			Log.e(TAG, "Exception on "+action+": "+e.toString());
		}
        return new PluginResult(Status.ERROR);		
	}

	private PluginResult showMap(JSONArray data) {
		try {
			// Probes for the maps library class; without it the map is not shown and ERROR is
			// returned.
			Class.forName("com.google.android.maps.MapActivity");
			JSONObject mapItem=data.getJSONObject(0);
			JSONObject center=mapItem.getJSONObject("center");
			double lat=center.getDouble("lat");
			double lng=center.getDouble("lng");
			// header and address are optional and become empty strings when absent, whereas center
			// with lat and lng is required.
			String header=mapItem.optString("header");
			String address=mapItem.optString("address");
			((ConduitMainAct)ctx).showMap(lat,lng,header,address);
		} catch (ClassNotFoundException e) {
			Log.w(TAG, "com.google.android.maps.MapActivity does not exist in device");
			return new PluginResult(Status.ERROR);
		} catch (JSONException e) {
			return new PluginResult(Status.ERROR);
		}
		return new PluginResult(Status.OK);
	}
	
    private PluginResult noResult () {
        // Keeping the callback lets the UI-thread code report on this callbackId after execute has
        // returned.
        PluginResult result= new PluginResult(Status.NO_RESULT);
        result.setKeepCallback(true);
        return result;
    }
    
    /**
     * Add a button to the info bar.
     * 
     * @param id
     * @param iconUrl
     * @param addToRight
     * @param callbackId
     * @throws Exception 
     */
    private void addInfoBarButton(final int id, final String iconUrl, final boolean addToRight, final String callbackId) throws Exception {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				try {
					((ConduitMainAct) ctx).getHeaderView().addInfoBarButton(id, iconUrl,
							addToRight, callbackId);
					// The success message carries the button id, so the page can match the reply
					// to the button it asked for.
					success(new PluginResult(Status.OK, id), callbackId);
				}catch(Exception e) {
					Log.e("UiManager", "Exception on addInfoBarButton "+e.toString());
					// Any failure while adding the button is reported as ERROR on the same
					// callback.
					error(new PluginResult(Status.ERROR),callbackId);
				}
			}
		});
    }

    /**
     * Remove the button with the button id given from the info bar.
     * 
     * @param buttonId
     * @param callbackId
     */
    private void removeInfoBarButton(final int buttonId,final String callbackId) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				try {
					((ConduitMainAct) ctx).getHeaderView().removeButton(buttonId);
				} catch (Exception e) {
					Log.e("UiManager", "Exception on removeInfoBarButton "+e.toString());
				}
				// Success is sent even when removeButton threw; the exception is only logged.
				success(new PluginResult(Status.OK),callbackId);
			}
		});
    }

    /**
     * Remove all the buttons from the info bar.
     * 
     * @param callbackId
     */
    private void removeAllInfoBarButtons(final String callbackId) {
		ctx.runOnUiThread(new Runnable() {                        
            public void run() {                
    			((ConduitMainAct)ctx).getHeaderView().removeAllButtons();
    			// No reply is sent when callbackId is null.
    			if ( callbackId!=null )
    				success(new PluginResult(Status.OK),callbackId);
            }
		});        
    }

    /**
     * Set the visibility of the info bar.  If visible is set to true, then display the bar.
     * Otherwise hide it.
     * 
     * @param callbackId
     * @param visible
     */
    private void setInfoBarVisibility(final String callbackId, final boolean visible) {
    	try {
    		// Blocks until the permit is free, for example until a prepared page transition's
    		// doTransition releases it.
    		TransitionManager.SyncObj.acquire();
    	} catch( InterruptedException ie ) {
    		TransitionManager.SyncObj.release();
    	}
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct) ctx).setHeaderVisibility(visible);
				success(new PluginResult(Status.OK),callbackId);
				// Releasing the permit on the UI thread after the change lets the next transition
				// or bar change proceed.
				TransitionManager.SyncObj.release();
			}
		});
    }

    /**
     * Toggle the visibility of the info bar
     * 
     * @param callbackId
     */
    private void toggleInfoBar(final String callbackId) {
    	try {
    		TransitionManager.SyncObj.acquire();
    	} catch( InterruptedException ie ) {
    		TransitionManager.SyncObj.release();
    	}
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct) ctx).toggleHeaderVisibility();
				success(new PluginResult(Status.OK),callbackId);
				TransitionManager.SyncObj.release();
			}
		});
    }
    
    private PluginResult isInfoBarVisible() {
    	return new PluginResult(Status.OK,((ConduitMainAct)ctx).getHeaderView().isVisible());    	
    }

    private void setNavigationBarVisibility(final String callbackId, final boolean visible) {
    	try {
    		TransitionManager.SyncObj.acquire();
    	} catch( InterruptedException ie ) {
    		TransitionManager.SyncObj.release();
    	}
		ctx.runOnUiThread(new Runnable() {                        
            public void run() {                
            	((ConduitMainAct)ctx).setNavigationBarVisibility(visible);
            	// Here the permit is returned before the reply, whereas the other bar methods
            	// reply first.
            	TransitionManager.SyncObj.release();
				success(new PluginResult(Status.OK),callbackId);
            }
		});
    }

    private void toggleNavigationBar(final String callbackId) {
    	try {
    		TransitionManager.SyncObj.acquire();
    	} catch( InterruptedException ie ) {
    		TransitionManager.SyncObj.release();
    	}
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				((ConduitMainAct) ctx).toggleNavigationBarVisibility();
				success(new PluginResult(Status.OK),callbackId);
				TransitionManager.SyncObj.release();
			}
		});
    }
    
    private PluginResult isNavigationBarVisable() {
    	// Reads the navigation view's visibility directly, as isInfoBarVisible does for the
    	// header.
    	return new PluginResult(Status.OK,((ConduitMainAct)ctx).getNavigationView().isVisible());    	
    }
}
