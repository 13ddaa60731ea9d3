/*
 * Wraps one Apache HttpClient POST to a fixed URL, with connection and read timeouts set at
 * construction. postUrl runs the request and turns any status other than 200, or a missing body,
 * into an HttpException. Otherwise it reads the whole body into a String through
 * readStreamToString, which also closes the stream.
 */
package com.ValnoMex.PayCore.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostRequest {

	protected HttpClient httpClient;
	protected HttpPost httpPost;
	
	/**
	 * These defaults are used only by the URL-only constructor; the other constructor takes its
	 * own values and ignores them.
	 */
	protected final int connectionTimeout = 10000; // millisecond
	protected final int socketTimeout = 10000; // millisecond
	
	public HttpPostRequest(int connectionTimeOut, int SocketTimeOut, String url) {
		HttpParams httpParameters = new BasicHttpParams();
		// The connection timeout limits the connect step, and the SO timeout limits each wait for
		// data on the socket; both are in milliseconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost(url);
	}
	
	public HttpPostRequest(String url) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost(url);
	}
	
	public String postUrl() throws ClientProtocolException, IOException, HttpException {
		Log.v("HttpRequest","posting to: "+httpPost.toString());
		
		// Blocks the calling thread until a response arrives or a timeout ends the call.
		HttpResponse response = httpClient.execute(httpPost);

		// Check if server response is valid
		StatusLine status = response.getStatusLine();
		int statusCode = status.getStatusCode();
		// Only 200 counts as success, so a 201 or 204 also throws, with the code in the message.
		if (statusCode != HttpStatus.SC_OK) {
			throw new HttpException("HTTP Status: "+statusCode);
		}

		// Pull content stream from response
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			throw new HttpException("HTTP no response");
		}

		// Return result from buffered stream
		return readStreamToString(entity.getContent());
	}
	
    /**
     * Reads with the platform default charset and ends every line with a newline; a read that
     * breaks off throws its IOException rather than answer part of the body.
     */
    public static String readStreamToString(InputStream is) throws IOException {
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
			// The stream is closed whether reading ends normally or with an exception. A failure
			// to close is ignored so it cannot replace the result.
			try {
				is.close();
			} catch (IOException e) {
			}
        }
        return total.toString();
    }
}
