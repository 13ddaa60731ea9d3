/*
 * Loads bitmaps from bundled class resources, local files and URLs, and scales them to the screen
 * density. The folder choice in getImage and the scale factor in getDensityScale both read the
 * density through getDensityDpi. getDensityDpi caches it in a static field on the first call, so
 * the first Activity passed in fixes the density for the whole process. Failures come back as null
 * rather than as exceptions. getImageFromUrl and fitBitmapToScreen compute target sizes and hand
 * them to getResizedBitmap.
 */
package com.ValnoMex.PayCore.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileHandler {
	public static final String DENSITY_LOW_FOLDER_NAME = "free paid 240X320/";
	public static final String DENSITY_MEDIUM_FOLDER_NAME = "free paid 320X480/";
	public static final String DENSITY_HIGH_FOLDER_NAME = "free paid 480X800/";
	public static final String IMAGE_FOLDER_NAME = "images/";

	/**
	 * -1 means not yet read. Real densities are positive, so the first call fills this and later
	 * calls ignore their Activity.
	 */
	private static int cachedDensityDpi = -1;
	
	/**
	 * Returns a buffered stream over the file at the path, or null if it cannot be opened. Callers
	 * must check for null and close the stream themselves.
	 */
	public static InputStream openFile(String filePath) {
		InputStream is = null;
		try
		{
			FileInputStream fis = new FileInputStream(filePath);
			is  = new BufferedInputStream(fis);
		}
		catch (Exception e) {}
		return is;
	}
	
	public static Bitmap getImage(String fileName, Activity activity) {
		Bitmap image = null;
		try {
			// Low, medium and high map to their own folders, and every other density, higher ones
			// included, uses the medium folder. For example, a 320 dpi screen reads from
			// images/free paid 320X480/.
			String density_folder_name = DENSITY_LOW_FOLDER_NAME;

			switch (getDensityDpi(activity)) {
			case DisplayMetrics.DENSITY_LOW:
				density_folder_name = DENSITY_LOW_FOLDER_NAME;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				density_folder_name = DENSITY_MEDIUM_FOLDER_NAME;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				density_folder_name = DENSITY_HIGH_FOLDER_NAME;
				break;
			default:
				density_folder_name = DENSITY_MEDIUM_FOLDER_NAME;
				break;
			}
			
			// The path resolves relative to FileHandler's package, and a missing resource gives a
			// null stream, which is why the close below is guarded.
			InputStream in = FileHandler.class.getResourceAsStream(IMAGE_FOLDER_NAME+density_folder_name + fileName);
			image = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			Log.e("LogiaPay SDK", "FileHandler.getImage error in opening image"+fileName+" : "+e.getMessage());
		}
		return image;
	}

	public static Bitmap getImageFromUrl(String URL, Activity activity) {
		WebRequestParser requestParser = new WebRequestParser();
		Drawable drawable = requestParser.ImageOperations(URL);

		float densityScale = getDensityScale(activity);
		try {
			// get the physical phone background image
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// The cast truncates rather than rounds: width 100 at medium scale 0.66 gives 66.
			int newWidth = (int) (width * densityScale);
			int newHeight = (int) (height * densityScale);

			// scale the image according to the screen density
			return FileHandler.getResizedBitmap(bitmap, newHeight, newWidth);

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same factors as DPConvertor.getPixels; unlisted densities below high get the medium value
	 * 0.66.
	 */
	private static float getDensityScale(Activity activity) {
		float densityScale = 0.66f; // default is medium

		switch (getDensityDpi(activity)) {
		case DisplayMetrics.DENSITY_LOW:
			densityScale = 0.5f;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densityScale = 0.66f;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			densityScale = 1f;
			break;
		default:
			// Densities above high scale linearly from 240 dpi, so 480 dpi gives 2.0.
			if (getDensityDpi(activity) > DisplayMetrics.DENSITY_HIGH) {
				densityScale = getDensityDpi(activity) / (float) DisplayMetrics.DENSITY_HIGH;
			}
		}

		return densityScale;
	}
	
	/**
	 * The parameter order is height before width. Scale factors are new size over old size, so 200
	 * wide down to 100 gives 0.5. A null bitmap ends in the catch and returns null.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{
		Bitmap resizedBitmap = null;
		try
		{
			int width = bm.getWidth();
			int height = bm.getHeight();
	
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
			return resizedBitmap;
		}
		catch (Exception e) {}
		return null;

	}

	private static int getDensityDpi(Activity activity) {
		if (cachedDensityDpi == -1) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			cachedDensityDpi = metrics.densityDpi;
		}
		return cachedDensityDpi;
	}

	/**
	 * Applies the same density scaling as getImageFromUrl to a bitmap already in memory. A null
	 * bitmap returns null.
	 */
	public static Bitmap fitBitmapToScreen(Bitmap bitmap, Activity activity) {
		float densityScale = getDensityScale(activity);		
		try
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			int newWidth = (int) (width * densityScale);
			int newHeight = (int) (height * densityScale);
			
			// scale the image according to the screen density
			return FileHandler.getResizedBitmap(bitmap, newHeight, newWidth);
			
		} catch (Exception e) {
		}
		return null;
	}
}
