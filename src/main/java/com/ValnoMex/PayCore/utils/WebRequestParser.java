package com.ValnoMex.PayCore.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class WebRequestParser {

	/**
	 * download an image file from a given url
	 * @param urlStr - the url where the image is
	 * @return - the image file
	 */
	public Drawable ImageOperations(String urlStr) {
		// Returns null on download failure; other runtime errors, such as a content type that is
		// not a stream, propagate.
		Drawable result = null;
		try {
			InputStream is = (InputStream) fetch(urlStr);
			result =  BitmapDrawable.createFromStream(is, "src");
			is.close();


		} catch (MalformedURLException e) {
			Log.e("WebRequestParser", "error while downloading image : "+urlStr+" "+e.getMessage());
			result = null;

		} catch (IOException e) {
			Log.e("WebRequestParser", "error while downloading image : "+urlStr+" "+e.getMessage());
			result = null;
		}
		
		return result;
	}

	/**
	 * downloads the resource from a url (image)
	 * @param address - the image url location
	 * @return - the downloaded object
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public Object fetch(String address) throws MalformedURLException, IOException {
		// Only the connect timeout is set; reading can block with no limit.
		URL url = new URL(address);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(10000);
		Object content = conn.getContent();
		// The length is read but discarded.
		conn.getContentLength();
		return content;
	}
	

	/**
	 * brings the source page of a given url
	 * @param address - the url to get the source from
	 * @return - the source code (read as stream) of the url
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public Reader fetchURL(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(10000);
		String contentType = conn.getContentType();
		// A reply without a content type is read with the default charset.
		int startCharset = contentType == null ? -1 : contentType.indexOf("charset=");
		String charset = "ISO-8859-1";
		if (startCharset != -1) {
			// Takes everything after "charset=", so a trailing parameter would become part of the
			// name.
			charset = contentType.substring(startCharset + 8);
		}
		InputStream stream = new BufferedInputStream(conn.getInputStream());
		return new InputStreamReader(stream, charset);
	}
	
	/**
	 * Returns null on any failure.
	 */
	public String fetchDataAsText(String url) {
		try {
			InputStream stream = (InputStream) fetch(url);
			return convertStreamToString(stream);

		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * downloads a text content and checks if any of the keywords are inside the 
	 * content fetched
	 * @param url - the url of the text file
	 * @param keywords - the keywords to search in the text file
	 * @return - the list of keywords that have been found in the text file
	 */
	public String[] findData( String url, String[] keywords) {
		String[] foundItems = null;
		try {
			ArrayList<String> tempStrings = new ArrayList<String>();
			InputStream stream = (InputStream) fetch(url);
			String source = convertStreamToString(stream);
			for (int i = 0; i < keywords.length; i++) {
				// A null keyword throws here and is skipped.
				try {
					if (source.indexOf(keywords[i]) != -1)
						tempStrings.add(keywords[i]);
				} catch (Exception e) {
					
				}
			}
			foundItems = tempStrings.toArray(new String[0]);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			foundItems = null;
		} catch (IOException e) {
			e.printStackTrace();
			foundItems = null;
		}
		return foundItems;
	}
	
	/**
	 * A read that breaks off throws its IOException rather than answer part of the text.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) {
                total.append(line + "\n");
            }
        } catch (IOException e) {
            throw e;
        } finally {
			try {
				is.close();
			} catch (IOException e) {
			}
        }
        return total.toString();
    }
	
	/**
	 * Only checks that java.net.URL can parse the string; no connection is made.
	 */
	public static boolean isValidUrl(String url)
	{
	    try {
	        new URL(url);
	        return true;
	    } catch (MalformedURLException e) {
	        return false;
	    }
	}
}
