/*
 * Holds one gallery photo's URL, title, optional date and optional share texts, parsed from a JSON
 * array by toImageDataArray. Each instance also carries a semaphore that starts with no permits.
 * The slide-show thread waits on it through tryAcquire, and onImageReady releases it when a thread
 * is waiting, then tells GalleryManager that this URL has loaded.
 */
package www.conduit.app.pgplugins.gallery;

import android.util.Log;
import android.view.View;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageData {

    private static final String TITLE_KEY = "title";

    private static final String LARGE_IMAGE_URL_KEY = "largeImage";

    private static final String PHOTO_TIME_KEY = "photoTime";

    /**
     * Shared by all instances. getDate uses it to format day, month and year with 24-hour time in
     * the device locale.
     */
    static final Format mDateFormat = new SimpleDateFormat("d/M/yyyy HH:mm:ss", Locale.getDefault());

    private Date mImageDate = null;

    private String mImageURL;

    private String mImageTitle;

    /**
     * Starts with zero permits, so tryAcquire succeeds only after a release from onImageReady.
     */
    private final Semaphore mSemaphore = new Semaphore(0);

    private ImageShareInfo mShareInfo;

    /**
     *
     * @param url - the url of the image.
     *
     * @param imageDate - the Date of the image in seconds - pass -1 in case the date is missing.
     * @param imageTitle - the title of the image.
     */
    public ImageData(String url, long imageDate, String imageTitle) {
        mImageURL = url;
        mImageTitle = imageTitle;
        // The title must be non-null. The literal text "null" is stored as an empty title.
        if (mImageTitle.equals("null")) {
            mImageTitle = "";
        }
        if (imageDate != -1) {
            // Seconds become milliseconds, so 90 becomes 90000.
            mImageDate = new Date(imageDate * 1000);
        }
    }

    public String getImageURL() {
        return mImageURL;
    }

    /**
     * Returns null when any element is not a JSON object, since getJSONObject then throws. Missing
     * keys give an empty title and URL, and a missing photoTime gives -1, meaning no date.
     */
    public static ImageData[] toImageDataArray(JSONArray photos) {
        try {
            ImageData[] result = new ImageData[photos.length()];
            for (int i = 0; i < photos.length(); ++i) {
                JSONObject photosJsonObject = photos.getJSONObject(i);
                String title = photosJsonObject.optString(TITLE_KEY);
                String largeImageUrl = photosJsonObject.optString(LARGE_IMAGE_URL_KEY);
                long photoTime = photosJsonObject.optLong(PHOTO_TIME_KEY, -1);
                ImageData imageData = new ImageData(largeImageUrl,photoTime,title);

                JSONObject shareInfoObject = photosJsonObject.optJSONObject(ImageShareInfo.SHARE_INFO_KEY);

                if (shareInfoObject != null) {
                    // Created as an inner-class instance bound to imageData; missing share keys
                    // become empty strings.
                    ImageShareInfo imageShareInfo = imageData.new ImageShareInfo();
                    imageShareInfo.setShareInfoSubject(shareInfoObject.optString(
                            ImageShareInfo.SHARE_INFO_SUBJECT_KEY));

                    imageShareInfo.setShareInfoText(shareInfoObject.optString(
                            ImageShareInfo.SHARE_INFO_TEXT_KEY));

                    imageShareInfo.setShareInfoTitle(shareInfoObject.optString(
                            ImageShareInfo.SHARE_INFO_TITLE_KEY));

                    imageData.mShareInfo = imageShareInfo;
                }

                result[i] = imageData;
            }
            return result;
        } catch (JSONException e) {
            Log.w("ImageData", "Photos not read: " + e);
        }
        return null;
    }

    public void setImageURL(String imageURL) {
        this.mImageURL = imageURL;
    }

    public String getDate() {
        // Empty when no date was given.
        return (mImageDate != null ? mDateFormat.format(mImageDate) : "");
    }

    public void setDate(Date date) {
        this.mImageDate = date;
    }

    public String getImageTitle() {
        return mImageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.mImageTitle = imageTitle;
    }

    /**
     * Waits up to timeInMillis ms for a permit and returns false on timeout or interrupt.
     */
    public boolean tryAcquire(long timeInMillis) {
        boolean result = false;

        try {
            result = mSemaphore.tryAcquire(timeInMillis,TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        return result;
    }

    public void onImageReady(View v) {
        // Releasing only when a thread is waiting means a load with no waiter leaves no permit
        // behind, which would otherwise let a later wait return at once.
        if (mSemaphore.hasQueuedThreads()) {
            mSemaphore.release();
        }
        GalleryManager.getInstance().onImageReady(mImageURL);
    }

    public ImageShareInfo getShareInfo() {
        return mShareInfo;
    }

    /**
     * A non-static inner class, so each instance is created through an ImageData. The keys name
     * the JSON fields that toImageDataArray reads.
     */
    public class ImageShareInfo {
        private static final String SHARE_INFO_KEY = "shareInfo";
        private static final String SHARE_INFO_SUBJECT_KEY = "emailSubject";
        private static final String SHARE_INFO_TEXT_KEY = "fbDesc";
        private static final String SHARE_INFO_TITLE_KEY = "title";
        private String mShareInfoTitle;
        private String mShareInfoSubject;
        private String mShareInfoText;

        public String getShareInfoTitle() {
            return mShareInfoTitle;
        }

        public void setShareInfoTitle(String mShareInfoTitle) {
            this.mShareInfoTitle = mShareInfoTitle;
        }

        public String getShareInfoSubject() {
            return mShareInfoSubject;
        }

        public void setShareInfoSubject(String mShareInfoSubject) {
            this.mShareInfoSubject = mShareInfoSubject;
        }

        public String getShareInfoText() {
            return mShareInfoText;
        }

        public void setShareInfoText(String mShareInfoText) {
            this.mShareInfoText = mShareInfoText;
        }
    }

}
