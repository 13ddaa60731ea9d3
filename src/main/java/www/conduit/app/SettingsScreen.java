package www.conduit.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.webkit.URLUtil;

/**
 * Settings page built from R.xml.settings_screen; an EULA entry is shown only when the launching
 * intent carries a non-blank "eulaUrl" extra.
 */
public class SettingsScreen extends PreferenceActivity {
	
    public static final String KEY_ROOT_PREFRENCE = "settings_screen_root";
	public static final String SET_PUSH_NOTIFICATION = "set_push_notification";
	public static final String KEY_EULA_URL   = "eulaUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// get the eula url extra
		String eulaUrl =getIntent().getStringExtra(KEY_EULA_URL);
		
		// Must run before findPreference, which finds nothing until the resource is loaded.
		addPreferencesFromResource(R.xml.settings_screen);
		// get the eula prefrence screen
		PreferenceScreen eulaPrefrence = (PreferenceScreen) findPreference(KEY_EULA_URL);
		
		
		/* remove the eula Prefrence If it is blank
		 * In other case add action for displaying Eula web page
		 * */
		if(Utils.isBlankString(eulaUrl)){
			// Removal goes through the root screen, so the EULA key must sit directly under it in
			// the XML.
			PreferenceScreen root = (PreferenceScreen) findPreference(KEY_ROOT_PREFRENCE);
			root.removePreference(eulaPrefrence);
		} else {
			
			if(!URLUtil.isNetworkUrl(eulaUrl)) {
				eulaUrl = "http://" + eulaUrl;
			}
			Intent eulaIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(eulaUrl) );
			eulaPrefrence.setIntent(eulaIntent);
		}

        // set the background of settings screen
		getListView().setBackgroundDrawable(
		getResources().getDrawable(R.drawable.settings_screen__background));
	}

}
