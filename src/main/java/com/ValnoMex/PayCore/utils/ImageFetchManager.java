package com.ValnoMex.PayCore.utils;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads a fixed list of image urls on a background thread and lets callers block on each one
 * until it arrives.
 */
public class ImageFetchManager {

	private static ImageFetchManager instance;
	private static WebRequestParser webRequestParser;
	private Map<String, Drawable> drawableCache;
	private HashMap<String, Lock> locks;
	private List<String> imageUrls;
	private boolean fetching = false;

	/**
	 * Each url gets its own Lock, which starts locked until fetch has stored that image.
	 */
	private ImageFetchManager(List<String> imagesUrls) {
		
		this.imageUrls = imagesUrls;
		webRequestParser = new WebRequestParser();
		// Filled by the fetch thread while callers read it.
		drawableCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
		
		this.locks = new HashMap<String, Lock>();
		this.initLocks();
	}
	
	private void initLocks() {
		if(this.imageUrls != null)
			for(String url : this.imageUrls)
				this.locks.put(url, new Lock());
	}
	
	/**
	 * return the single instance of the download manager and initialize it with valid urls
	 * @param imagesUrls
	 * @return
	 */
	public static ImageFetchManager getInstance(List<String> imagesUrls) {
		// Only the first list given is kept; later calls ignore their argument.
		if(instance == null)
			instance = new ImageFetchManager(imagesUrls);
		return instance;
	}
	
	/**
	 * 
	 * @return the instance of the downloading manager, if it have been initialized before
	 */
	public static ImageFetchManager getInstance() {
		return instance;
	}
	
	/**
	 * invoke the downloading process for the urls got at initialization
	 */
	public void fetch(){
	    new Thread(new Runnable() {
            public void run() {
                // The flag is checked and set without synchronization, so two close calls may both
                // start downloading.
                if(!fetching)
                {
                    fetching = true;
                    for(String url : imageUrls) {
                        Drawable loadedImage = webRequestParser.ImageOperations(url);
                        // A failed download stores null, so getAndWait answers null for that url.
                        drawableCache.put(url, loadedImage);
                        
                        try {
                            // Signals any caller waiting in getAndWait that this url is now in the
                            // cache.
                            locks.get(url).unlock();
                        }
                        catch (Exception e) {
                            e.printStackTrace(); 
                        }
                    }
                    fetching = false;
                }
            }

	    }).start();     
	}
	
	/**
	 * 
	 * @param image_name - the name of the image file to get
	 * @return - the downloaded image. if the image is currently in download procedure, it will
	 * 			 wait until the image will finish downloading.
	 */
	public Drawable getAndWait(String image_name) {
		// A name never passed at initialization has no lock, so locks.get returns null; the
		// resulting exception is logged and the method returns null.
		if(image_name == null)
			return null;
		else
		{
		    Drawable output = drawableCache.get(image_name);
	        if( output == null)
	        {
	            try {
	                // Waits at most 10 seconds, then returns whatever the cache holds, possibly
	                // null.
	                locks.get(image_name).lock(10000);  
	            }
	            catch (Exception e) {
	                Log.e("ImageFetchManager", "error on locking "+ image_name +" : "+e.getMessage());
	            }
	            Log.i("ImageFetchManager", "returning "+ image_name);
	            output = drawableCache.get(image_name);
	        }
	        
	        return output;
		}
	}
	
	/**
	 * Shifts the current time by the given days and hours, then formats and URL-encodes it; spaces
	 * become '+' and ':' becomes %3A.
	 */
	public static String getNowDateByFormat(int offsetDays, String formatStr,int offsetHour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offsetDays);
		c.add(Calendar.HOUR_OF_DAY, offsetHour);
		Date d = c.getTime();

		SimpleDateFormat outputFormat = new SimpleDateFormat(formatStr);
		String retVal = outputFormat.format(d);
		try {
			retVal = URLEncoder.encode(retVal, "utf-8");
		} catch (UnsupportedEncodingException e) {}
		return retVal;
	}
}
