/*
 * Runs a full-screen photo viewer inside a given root layout: showGallery wires the panel buttons,
 * builds a GalleryCache and initialises the gallery widget, which then asks this object for counts
 * and item views and reports gestures back to it. One shared instance keeps the image array, panel
 * views and slide-show state between calls, so showGallery must run before any other method. Slide
 * shows run on a Timer thread. Each step advances the selection, waits on the next image's
 * ImageData semaphore, and then reschedules itself on the UI thread. Sharing writes the centre
 * bitmap to a PNG file and offers it through a chooser.
 */
package www.conduit.app.pgplugins.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.R;

public class GalleryManager implements IGalleryEvents {
    private static final String SLIDE_SHOW_TASK_NAME = "SLIDE_SHOW_TASK_NAME";
    /**
     * Static and public, so the array from the latest showGallery call can be reached without the
     * instance. Gallery positions are reduced modulo its length before indexing.
     */
    public static ImageData[] mImageData;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mRoot;
    private RelativeLayout mPanel;

    private Animation mPanelFadeIn;
    private Animation mPanelFadeOut;

    private Context mContext;

    private TextView mImageTitleTextView;
    private TextView mImageDateTextView;
    private GalleryCache mGalleryCache;

    /**
     * Set by startSlideShow and cleared only by cancelSlideShow. The timer thread and the posted
     * UI runnables both read it to decide whether to keep going.
     */
    private boolean mIsInSlideShowMode = false;

    private TimerTask mSlideShowTask;

    /**
     * One timer for the object's whole life. Each step schedules a fresh one-shot task on it, and
     * cancelling a task leaves the timer usable.
     */
    private Timer mSlideShowTimer = new Timer();

    /**
     * Index the gallery opened at. It supplies the first title and date, and it is used whenever
     * the gallery reports position -1.
     */
    private int mFirstImageIndex = -1;

    /**
     * True until the first updateText call, which then shows mFirstImageIndex instead of the
     * position it was given.
     */
    private boolean isFirstPhoto;

    private GalleryImpl mGallery;

    private static final String SHARE_EXTRA_TITLE = "Awesome pic";

    private static final String SHARE_EXTRA_SUBJECT = "Look at this awesome pic!";

    private static final String SHARE_EXTRA_TEXT = "Take a look at this awesome pic!";

    private ImageView mShareButton;

    /**
     * Whether the image at the current position has finished loading. getView clears it and
     * onImageReady sets it, and it decides whether the share button is enabled.
     */
    private boolean isCurrentImageReady = false;

    /**
     * Milliseconds between slides, and also the longest time the timer thread waits for the next
     * image to load.
     */
    private static int SLIDE_DELAY = 3000;

    /**
     * When true, getCount reports Integer.MAX_VALUE so the gallery can scroll on endlessly, each
     * position mapping back to an image by modulo.
     */
    private boolean isCircularMode = true;

    /**
     * Tagged onto each inflated photo view, so a reused view gives back its image and progress bar
     * without new lookups.
     */
    static class ViewHolder {
        ImageViewTouchBase imageViewTouchBase;
        ProgressBar progressBar;
    }

    private static GalleryManager sInstance = null;

    private GalleryManager() {

    }

    /**
     * Lazily creates the single instance, which ImageData.onImageReady also reaches through this
     * method.
     */
    public static GalleryManager getInstance() {
        if (sInstance == null) {
            sInstance = new GalleryManager();
        }
        return sInstance;
    }

    public void showGallery(int firstImageIndex, ImageData[] photos, View rootView, Activity context) {
	    // Disable circular mode only if there is a single photo to show.
		isCircularMode = photos.length != 1;
        // Reset so that the first text update of this showing uses firstImageIndex.
        isFirstPhoto = true;
        mContext = context;

        mRoot = (RelativeLayout)rootView;

        // initViews must come first, because it looks up mGallery and mPanel, which the following
        // lines and setPanelVisibility use.
        initViews();

        mRoot.setVisibility(View.VISIBLE);
        mRoot.bringToFront();
        mImageData = photos;

        mFirstImageIndex = firstImageIndex;
        // The cache receives the array and the start index; exit later clears it.
        mGalleryCache = new GalleryCache(mContext, mImageData, firstImageIndex);
        mGallery.init(mImageData.length,mFirstImageIndex,isCircularMode);

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Showing the panel also fills the title and date through updateText, which consumes
        // isFirstPhoto and so shows the image at firstImageIndex.
        setPanelVisibility(View.VISIBLE);
    }

    /**
     * Looks up the panel, gallery and buttons inside mRoot and registers this object with the
     * gallery. It then binds each button to its action and loads the platform fade animations used
     * by setPanelVisibility.
     */
    private void initViews() {
        mPanel = (RelativeLayout) mRoot.findViewById(R.id.panel);
        mGallery = (GalleryImpl) mRoot.findViewById(R.id.gallery);

        mImageDateTextView = (TextView) mPanel.findViewById(R.id.photo_date);
        mImageTitleTextView = (TextView) mPanel.findViewById(R.id.photo_title);

        mGallery.setGalleryManager(this) ;

        ImageView slideButton = (ImageView) mPanel.findViewById(R.id.play_button);
        ImageView backButton = (ImageView) mPanel.findViewById(R.id.back_button);
        ImageView nextButton = (ImageView) mPanel.findViewById(R.id.next_button);
        ImageView exitButton = (ImageView) mPanel.findViewById(R.id.exit_button);
        mShareButton = (ImageView) mPanel.findViewById(R.id.share_button);

        slideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSlideShow(SLIDE_DELAY);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPrecedingPhoto();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextPhoto();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        mPanelFadeIn = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        mPanelFadeOut = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
    }

    /**
     * Reached through ImageData when an image finishes loading. Only the image at the gallery's
     * current index enables sharing, and only while the panel is visible and the button is still
     * disabled.
     */
    public void onImageReady(String imageUrl) {

        int currentPosition = mGallery.getCurrentIndex() % mImageData.length;

        // With several images, an index of -1 keeps its remainder of -1, so that case falls back
        // to the first image.
        if (currentPosition == -1) {
            currentPosition = mFirstImageIndex;
        }

        if (imageUrl.equals(mImageData[currentPosition].getImageURL())) {
            isCurrentImageReady = true;
            if (mPanel.getVisibility() == View.VISIBLE && !mShareButton.isClickable()) {
                mShareButton.setAlpha(255);
                mShareButton.setClickable(true);
                // postInvalidate may be called off the UI thread; it redraws the button after the
                // change.
                mShareButton.postInvalidate();
            }
        }
    }

    private void togglePanelVisibility() {
        int currentVisibility = mPanel.getVisibility();
        int newVisibility = (currentVisibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

        setPanelVisibility(newVisibility);
    }

    /**
     * Fades the panel in or out and applies the same visibility to each direct child. When
     * showing, it sets the share button to full (255) or half (127) alpha and to clickable or not,
     * both from isCurrentImageReady. It then refreshes the texts and raises the panel above the
     * gallery.
     */
    private void setPanelVisibility(int newVisibility) {

        Animation animationToStart = (newVisibility == View.VISIBLE)
                                     ? mPanelFadeIn
                                     : mPanelFadeOut;

        mPanel.startAnimation(animationToStart);

        mPanel.setVisibility(newVisibility);

        for (int i = 0; i < mPanel.getChildCount(); i++) {
            mPanel.getChildAt(i).setVisibility(newVisibility);
        }

        if (newVisibility == View.VISIBLE) {
            if (isCurrentImageReady) {
                mShareButton.setAlpha(255);
                if (!mShareButton.isClickable()) {
                    mShareButton.setClickable(true);
                }
            } else {
                mShareButton.setAlpha(127);
                if (mShareButton.isClickable()) {
                    mShareButton.setClickable(false);
                }
            }

            updateText(mGallery.getLastVisiblePosition());
            mPanel.bringToFront();
        }
    }

    /**
     * The slide show is stopped before the cache is cleared, so no timer step runs against cleared
     * images; the root is hidden last.
     */
    public void exit() {
        cancelSlideShow();
        mGalleryCache.clearAll();
        hideGallery();
    }

    /**
     * Steps back by one from the last visible position. updateText runs first, so the texts change
     * together with the posted selection.
     */
    private void moveToPrecedingPhoto() {
        int prevPosition = mGallery.getLastVisiblePosition() - 1;
        updateText(prevPosition);
        setGallerySelection(prevPosition);
    }

    /**
     * Marks slide-show mode, hides the panel and schedules a single next-photo step after
     * taskDelayTime ms. setGallerySelection schedules each step after that.
     */
    private void startSlideShow(int taskDelayTime) {
        mIsInSlideShowMode = true;
        setPanelVisibility(View.INVISIBLE);

        mSlideShowTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs every task on one thread. This name marks that thread, so
                // setGallerySelection can tell a slide-show step from a button press on the UI
                // thread.
                Thread.currentThread().setName(SLIDE_SHOW_TASK_NAME);
                moveToNextPhoto();
            }
        };

        mSlideShowTimer.schedule(mSlideShowTask, taskDelayTime);
    }

    private void moveToNextPhoto() {
        int nextPosition = mGallery.getLastVisiblePosition() + 1;
        updateText(nextPosition);
        setGallerySelection(nextPosition);
    }

    /**
     * Builds an ACTION_SEND intent for the centred image. Its texts come from the image's share
     * info, or stay empty when there is none, and the bitmap is saved as a PNG first.
     */
    private void share() {
        // Example: with 5 images and last visible position 12, the array index is 2.
        int position = mGallery.getLastVisiblePosition() % mImageData.length;

        if (position == -1) {
            position = mFirstImageIndex;
        }

        ImageViewTouchBase centerImage = mGalleryCache.getCenterImage();

        String title = "";
        String text = "";
        String subject = "";
        boolean isSdCardWrittable;
        ImageData.ImageShareInfo shareInfo = mImageData[position].getShareInfo();

        if (shareInfo != null) {
            title = shareInfo.getShareInfoTitle();
            text = shareInfo.getShareInfoText();
            subject = shareInfo.getShareInfoSubject();
        }

        isSdCardWrittable = checkWritable();
        // Try saving image to SD card if possible.
        File path = null;
        // On external storage the picture is written to a fixed tmp file and overwritten each
        // time. Otherwise the internal fallback file stays private, and SharePicProvider lets the
        // receiving app read it.
        if (isSdCardWrittable) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/www.conduit.app/tmp");
            if (!file.exists()) {
                file.mkdirs();
            }
            path = new File(file,"sharePic.png");
        }

        // Save the bitmap on SD card or internal storage; nothing is shared when it cannot be saved.
        if (!savePicture(path, centerImage.mBitmapDisplayed.getBitmap(), isSdCardWrittable)) {
            return;
        }

        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);

        // A plain file URI is used for the external file. The private internal file is reached
        // through the provider URI instead, with temporary read permission for the receiving app.
        if (isSdCardWrittable) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, SharePicProvider.SHARE_PIC_URI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("image/png");

        mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * path is only used when isSdCardWrittable is true; otherwise the PNG goes to the app's
     * private file imageshare.png.
     */
    private boolean savePicture(File path, Bitmap image, boolean isSdCardWrittable) {
        try {
            FileOutputStream fos;
            if (isSdCardWrittable) {
                fos = new FileOutputStream(path);
            } else {

                // Deletes the earlier copy first, so a newly created private file is shared.
                mContext.deleteFile("imageshare.png");
                fos = mContext.openFileOutput("imageshare.png", Context.MODE_PRIVATE);
            }
            // PNG ignores the quality argument. A file that cannot be written answers false.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the external storage state is MEDIA_MOUNTED.
     */
    public static boolean checkWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the selection change to the UI thread. When called from the slide-show timer thread,
     * it then blocks that thread for up to SLIDE_DELAY ms on the target image's semaphore, which
     * ImageData.onImageReady releases once the image loads.
     */
    private void setGallerySelection(final int position) {

        ((ConduitMainAct) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGallery.setSelection(position, true);
            }
        });

        if (mIsInSlideShowMode && Thread.currentThread().getName().equals(SLIDE_SHOW_TASK_NAME)) {
            // Example: with 4 images, position 9 waits on image 1.
            int arrayPosition = position % mImageData.length;
            final boolean isAcquired =
                    mImageData[arrayPosition].tryAcquire(SLIDE_DELAY);

            ((ConduitMainAct) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The next step is always rescheduled on the UI thread. When the wait timed
                    // out, SLIDE_DELAY has already passed, so it fires at once (delay 0);
                    // otherwise the full delay runs again after the image appeared. A slide show
                    // ended meanwhile (exit, tap, scroll) stays ended.
                    if (!mIsInSlideShowMode) {
                        return;
                    }
                    cancelSlideShow();
                    if (!isAcquired) {
                        startSlideShow(0);
                    } else {
                        startSlideShow(SLIDE_DELAY);
                    }
                }
            });
        }
    }

    /**
     * Sets the title and date for a gallery position on the UI thread, since callers include the
     * timer thread. The first call after showGallery uses mFirstImageIndex instead.
     */
    private void updateText(final int position) {
        int correctPosition;

        if (isFirstPhoto) {
            correctPosition = mFirstImageIndex;
            isFirstPhoto = false;
        } else {
            correctPosition = position % mImageData.length;
        }

        if (mImageData[correctPosition] != null) {
            final String title = mImageData[correctPosition].getImageTitle();
            final String date = mImageData[correctPosition].getDate();

            ((ConduitMainAct) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImageTitleTextView.setText(title);
                    mImageDateTextView.setText(date);
                }
            });
        }
    }

    /**
     * Does nothing outside slide-show mode, so gestures and exit can call it when no task exists.
     * purge drops the cancelled task from the timer's queue.
     */
    private void cancelSlideShow() {
        if (mIsInSlideShowMode) {
            mSlideShowTask.cancel();
            mSlideShowTimer.purge();
            mIsInSlideShowMode = false;
        }
    }

    /**
     * A scroll, double tap or scale stops the slide show and hides the panel; a single tap toggles
     * the panel instead.
     */
    @Override
    public void onScroll() {
        cancelSlideShow();
        setPanelVisibility(View.INVISIBLE);
    }

    @Override
    public void onSingleTap() {
    	togglePanelVisibility();
    	cancelSlideShow();
    }

    @Override
    public void onDoubleTap() {
    	setPanelVisibility(View.INVISIBLE);
    	cancelSlideShow();
    }

    @Override
    public void onScale() {
    	cancelSlideShow();
    	setPanelVisibility(View.INVISIBLE);
    }

    @Override
    public int getCount() {
        // A single photo gives a count of 1, so there is no endless scrolling.
        return isCircularMode ? Integer.MAX_VALUE : mImageData.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids repeat every mImageData.length positions: with 5 images, positions 3 and 8 both give
        // id 3.
        return position % mImageData.length;
    }

    @Override
    public View getView(int position, View convertView) {

        ViewHolder holder;
        int correctPosition = position % mImageData.length;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.gallery_photo, null);
            holder = new ViewHolder();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_progress_bar);
            holder.imageViewTouchBase= (ImageViewTouchBase) convertView.findViewById(R.id.gallery_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.imageViewTouchBase.recycle();
        }
        holder.imageViewTouchBase.setViewHolder(holder);
        holder.progressBar.setVisibility(View.VISIBLE);

        isCurrentImageReady = false;
        if ((mPanel.getVisibility() == View.VISIBLE) && mShareButton.isClickable()) {
            mShareButton.setAlpha(127);
            if (mShareButton.isClickable()) {
                mShareButton.setClickable(false);
            }
        }

        mGalleryCache.setCurrentindex(correctPosition, holder.imageViewTouchBase);

        return convertView;
    }

    private void hideGallery() {
        mRoot.setVisibility(View.GONE);
    }
}
