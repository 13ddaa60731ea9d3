package com.ValnoMex.PayCore.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DPConvertor {
	private static DPConvertor instance;
	private Activity activity;
	private DisplayMetrics displayMetrics;

	/**
	 * Only the first Activity passed is kept; later calls return the same instance even with a
	 * different Activity.
	 */
	public static synchronized DPConvertor getInstance(Activity activity) {
		if (instance == null) {
			instance = new DPConvertor(activity);
		}
		return instance;
	}

	private DPConvertor(Activity activity) {
		this.activity = activity;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Display metrics are read once here, so a later density change is not seen.
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		this.displayMetrics = displayMetrics;
	}

	public int getPixels(int dp) {
		// High density is 1; medium and any other density below high fall back to 0.66, and
		// higher ones grow with the density, e.g. extra-high (320 dpi) gives 1.33.
		float density = 0.66f; // default is medium
		switch (this.displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			density = 0.5f;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = 1f;
			break;
		default:
			if (this.displayMetrics.densityDpi > DisplayMetrics.DENSITY_HIGH) {
				density = this.displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_HIGH;
			}
		}
		// Adding 0.5 before truncating rounds to nearest: 10 dp at medium gives 6.6 + 0.5 = 7.1,
		// so 7 px.
		return (int) (dp * density + 0.5f);
	}
}
