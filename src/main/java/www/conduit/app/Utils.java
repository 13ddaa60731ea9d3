package www.conduit.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import org.json.JSONObject;

/**
 * Small helpers shared by the activity and the views.
 */
public class Utils {

	/**
	 * Inflates the stub the first time; afterwards the stub is gone and the view it became is
	 * found by its root id.
	 */
	public static View inflateViewStub(Activity activity, int stubId, int rootId) {
		View stub = activity.findViewById(stubId);
		// Inflating takes the stub out of the layout, so later calls fall through to the root id.
		if (stub instanceof ViewStub) {
			return ((ViewStub) stub).inflate();
		}
		return activity.findViewById(rootId);
	}

	/**
	 * True for null, empty or white space only.
	 */
	public static boolean isBlankString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Builds the chooser that shares the app, from the appShare object of the app JSON.
	 */
	public static Intent parseShareData(Context context, JSONObject shareData, String title) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// optString gives "" for a missing key, so none of these extras is null.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareData.optString("emailSubject"));
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareData.optString("fbDesc"));
		shareIntent.putExtra(Intent.EXTRA_TITLE, shareData.optString("title"));
		return Intent.createChooser(shareIntent, title);
	}
}
