/*
 * Wraps the Revu start layout. The start button checks that both fields hold text after trimming,
 * and otherwise shows a toast naming an empty one. Valid input goes to the page as a JSON object
 * with email and code on the callback set by setCallbackId, after which the screen hides itself.
 */
package www.conduit.app.views;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.R;
import www.conduit.app.Utils;
import www.conduit.app.pgplugins.AppManager;

/*
 * 	The Revu start screen: the user's email and experience code go to the page.
 */
public class RevuView {

	private final View mLayout;
	private final EditText mEmailEdit;
	private final EditText mCodeEdit;
	/**
	 * Must be set before the start button is pressed, or the answer goes to a null callback id.
	 */
	private String mCallbackId;

	public RevuView(View layout) {
		mLayout = layout;
		mEmailEdit = (EditText) layout.findViewById(R.id.emailEdit);
		mCodeEdit = (EditText) layout.findViewById(R.id.codeEdit);
		layout.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
	}

	public void setCallbackId(String callbackId) {
		mCallbackId = callbackId;
	}

	public void show() {
		mLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mLayout.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return mLayout.getVisibility() == View.VISIBLE;
	}

	private void start() {
		String email = mEmailEdit.getText().toString().trim();
		String code = mCodeEdit.getText().toString().trim();
		// Email is checked first, so with both fields empty the toast asks for the email.
		if (Utils.isBlankString(email) || Utils.isBlankString(code)) {
			Toast.makeText(mLayout.getContext(), Utils.isBlankString(email) ? "Please enter your email"
					: "Please enter your code", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject data = new JSONObject().put("email", email).put("code", code);
			PluginResult result = new PluginResult(PluginResult.Status.OK, data);
			// Kept so the same callback can carry another submission when the screen is shown
			// again.
			result.setKeepCallback(true);
			AppManager.getInstance().success(result, mCallbackId);
			// Hides only after the data is sent, so a failure in put leaves the screen up.
			hide();
		} catch (JSONException e) {
			// put never fails for string values
		}
	}
}
