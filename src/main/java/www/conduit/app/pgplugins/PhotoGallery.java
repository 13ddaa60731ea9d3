/*
 * Opens the activity's photo gallery from JavaScript through the startGallery action, whose
 * arguments are the starting image index and an array of image data. The array is converted to
 * ImageData objects on the calling thread, then handed with the index to the activity on the UI
 * thread.
 */
package www.conduit.app.pgplugins;

import android.os.Build;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.pgplugins.gallery.ImageData;

public class PhotoGallery extends Plugin{
	private static final String START_PHOTO_GALLERY = "startGallery";
	/**
	 * Argument positions: index 0 holds the selected image index and index 1 the photos array.
	 */
	private static final int FIRST_INDEX =0;
	private static final int PHOTOS_ARRAY =1;
	
	public PhotoGallery() { }
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Stays ERROR for any other action, or when either argument is missing or of the wrong
		// type.
		PluginResult result= new PluginResult(Status.ERROR);
			try{
				if (action.equals(START_PHOTO_GALLERY)) {
					int selectedImageindex=args.getInt(FIRST_INDEX);
					JSONArray imagesData=args.getJSONArray(PHOTOS_ARRAY);
					result=this.startGallery(selectedImageindex,imagesData);
				}
			}catch(JSONException e){ }
		return result;
		}
	
	
	private PluginResult startGallery(final int selectedImageindex,JSONArray photosArray){
		// Devices at or below API level 7 (ECLAIR_MR1) get an error instead of the gallery.
		if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.ECLAIR_MR1)
			return new PluginResult(Status.ERROR,"Not supported");
		else{
			final ImageData[] imageData=ImageData.toImageDataArray(photosArray);
			// A null array from toImageDataArray is reported as a parse error, and no gallery is
			// shown.
			if (imageData==null)
				return new PluginResult(Status.ERROR,"error while parsing data");
			ctx.runOnUiThread(new Runnable() {
				public void run() {
					((ConduitMainAct)ctx).showGallery(selectedImageindex,imageData);
					}
			});
			return new PluginResult(Status.OK);		
		}
	}
}
