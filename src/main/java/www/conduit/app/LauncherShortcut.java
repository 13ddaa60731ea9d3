/*
 * Answers a launcher's create-shortcut request. When started with ACTION_CREATE_SHORTCUT, it
 * returns as its result an intent that describes a shortcut opening ConduitMainAct with the app
 * name and icon.
 */
package www.conduit.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class LauncherShortcut extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();    

		if(Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			setupShortcut();
		}

		// Runs for any action, so other launches close at once without setting a result.
		finish();
	}

	private void setupShortcut() {
		/* Intent that launches the main activity */
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// Names the main activity through this context's package and the class name.
		shortcutIntent.setClassName(LauncherShortcut.this, ConduitMainAct.class.getName());

		Intent result = new Intent();
		/* Describe the shortcut: launch intent, name and icon */
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);	

		setResult(RESULT_OK,result);
	}
}
