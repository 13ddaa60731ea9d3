/*
 * Holds the shared helpers that billing classes use: endpoint URLs, a subscriber record built from
 * device details, a hash of the installed package's manifest digests, and a JSON-over-HTTP call.
 * executeAPIRequest turns a request bean into JSON with Gson and posts it through openHttpStream.
 * It reads the whole body with readStream and parses it into the requested class. A failure at any
 * of these steps surfaces as NetworkException.
 */
package com.ValnoMex.PayCore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ValnoMex.PayCore.android.utils.AppLog;
import com.ValnoMex.PayCore.exceptions.NetworkException;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Used by other Biller classes as a utility class
 * 
 */

public abstract class BlingAuthenticate {

	protected Context context;

	protected static class RequestsURLs {
		/**
		 * Every endpoint below is built from this base at class load, so changing it moves all of
		 * them. The system property paycore.baseUrl, when set, replaces the default.
		 */
		static String baseUrl = System.getProperty("paycore.baseUrl", "https://api.acmebill.example/p/v3/s/");
		static String beginTransactionUrl = baseUrl
				+ "ppu.svc/BeginTransaction";
		static String chargeUrl = baseUrl + "ppu.svc/Charge";
		static String beginSubscriptionUrl = baseUrl
				+ "subscription.svc/BeginSubscription";
		static String completeSubscriptionUrl = baseUrl
				+ "subscription.svc/CompleteSubscription";
		static String getSubscriptionStatusUrl = baseUrl
				+ "subscription.svc/GetSubscriptionStatus";
		static String unsubscribeUrl = baseUrl + "subscription.svc/Unsubscribe";

		static String getCategoriesUrl = baseUrl + "info.svc/GetCategories";
		static String getInfoUrl = baseUrl + "info.svc/GetInfo";
		static String getItemsUrl = baseUrl + "info.svc/GetItems";
		static String getPricesUrl = baseUrl + "info.svc/GetPrices";
		static String getTokenUrl = baseUrl + "info.svc/GetToken";
		static String getItemsStatusUrl = baseUrl
				+ "info.svc/GetItemsStatus";
		static String getCountryCarrierCodesUrl = baseUrl
				+ "info.svc/GetCountryCarrierCodes";

		static String sendMoUrl = baseUrl + "test.svc/SendMO";

		static String getFreePaidAppsUrl = baseUrl
				+ "ads.svc/GetFreePaidApps";
		static String notifyConsumedFreePaidAppUrl = baseUrl
				+ "ads.svc/NotifyConsumedFreePaidApp";
		static String retrievePostBackUrl = baseUrl
				+ "ads.svc/RetrievePostBackURL";

		/**
		 * The transaction id is appended straight after txid=, as ApiPaymentMethod does when it
		 * builds the captcha link.
		 */
		static String captchaUrl = baseUrl + "captcha.ashx?txid=";
	}

	/**
	 * Fills a subscriber record from DeviceDetails for the given context. CarrierName and
	 * NetworkOperator both get the network operator value, and DeviceID and OSUserID both get the
	 * device id.
	 */
	protected Requests.Subscriber getSubscriber(Context aContext) {
		Requests.Subscriber ret = new Requests.Subscriber();
		DeviceDetails dd = DeviceDetails.getInstance(aContext);

		ret.CarrierName = dd.getNetworkOperator();
		ret.DeviceID = dd.getDeviceId();
		ret.HandsetIP = DeviceDetails.getLocalIpAddress();
		ret.IMSI = dd.getSubscriberId();
		ret.IsRoaming = dd.isNetworkRoaming();
		ret.LineNumber = dd.getPhoneNumber();
		ret.NetworkOperator = dd.getNetworkOperator();
		ret.NetworkType = dd.getNetworkTypeName();
		ret.OSUserID = dd.getDeviceId();
		ret.OSVersion = DeviceDetails.getSdkVersion();
		ret.SIMOperator = dd.getSimOperator();
		ret.SIMSerialNumber = dd.getSimSerialNumber();
		ret.AndroidID = dd.getAndroidId();
		ret.Resolution = dd.getScreenResolution();
		ret.EmailEnabled = dd.hasAccount();
		return ret;
	}

	/**
	 * Returns the lowercase hex SHA-1 of the SHA1-Digest attributes of every entry in the app's
	 * jar manifest, joined together. It returns an empty string when there is no package manager,
	 * the package info is missing or unknown, or reading the manifest fails.
	 */
	protected static String getSha1Digest(final Context aContext) {
		String ret = "";
		PackageManager manager = aContext.getPackageManager();
		final String packageName = aContext.getPackageName();
		if (manager != null) {
			try {
				PackageInfo pi = manager.getPackageInfo(packageName,
						PackageManager.GET_SIGNATURES);
				if (pi == null) {
					return ret;
				}
			} catch (PackageManager.NameNotFoundException e) {
				return ret;
			}
		} else
			return ret;
		ApplicationInfo ai = null;
		try {
			ai = manager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String source = ai.sourceDir;
		try {
			java.util.jar.Manifest mf = new JarFile(source)
					.getManifest();
			Map<String, Attributes> items = mf.getEntries();
			StringBuilder sb = new StringBuilder();
			// The digests are joined in the manifest map's key iteration order, so the hash
			// depends on that order. An entry with no SHA1-Digest attribute adds the text "null",
			// because getValue returns null and append prints it.
			for (String key : items.keySet()) {
				sb.append(items.get(key).getValue("SHA1-Digest"));
			}
			AppLog.log(AppLog.LogType.INFO,
					"the package info : " + sb.toString());
			ret = toSha1Hex(sb.toString());
			AppLog.log(AppLog.LogType.INFO, "the hash is : " + ret);
		} catch (Exception e) {
			Log.e("getSha1Digest()",
					"Error occured while trying to get SHA1 Digest: "
							+ e.getMessage());
			ret = "";
		}
		return ret;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and writes each byte as two hex
	 * digits. It returns an empty string if the SHA1 algorithm is unavailable.
	 */
	private static String toSha1Hex(final String aArg) {
		String ret = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(aArg.getBytes());

			byte[] mdbytes = md.digest();

			// convert the bytes to hex format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				// Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" instead
				// of a sign-extended value. A byte like 0x0a gives "a", which is padded to "0a".
				String hex = Integer.toHexString(0xff & mdbytes[i]);
				if (hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return ret;
	}

	/**
	 * Any exception from serialization, transport or parsing is logged with the URL and rethrown
	 * as NetworkException carrying the original message.
	 */
	public static <T> T executeAPIRequest(final String url,
			final Object aRequestBean, final Class<T> aResponseClass)
			throws NetworkException {
		T ret;
		try {
			Gson gson = new Gson();
			String sendData = gson.toJson(aRequestBean).toString();
			String strResponse = postAndReadResponse(sendData, "POST", url);
			ret = gson.fromJson(strResponse, aResponseClass);
			AppLog.log(AppLog.LogType.INFO, "response for : " + url + " : "
					+ strResponse);
		} catch (Exception e) {
			Log.e("Acmebill SDK", "BillingAuthenticate.executeAPIRequest error for url : "
					+ url + " " + e.toString() + " : " + e.getMessage());
			throw new NetworkException(e.getMessage());
		}
		return ret;
	}

	private static String postAndReadResponse(String sendData,
			String methodType, String url) throws NetworkException {
		String ret = "";
		InputStream stream = null;
		try {
			stream = openHttpStream(sendData, methodType, url);
			ret = readStream(stream);
			AppLog.log(AppLog.LogType.INFO, "response : " + ret);
		} catch (Exception e) {
			Log.e("Acmebill SDK", "BillingAuthenticate.getStrResponse error on parsing response :  "
					+ e.toString() + " : " + e.getMessage());
			// On failure an opened stream is read again to drain it; an error from that read
			// replaces the original message.
			try {
				if (stream != null) {
					readStream(stream);
				}
			} catch (Exception ex) {
				e = ex;
			}
			throw new NetworkException(e.getMessage());
		}
		return ret;
	}

	/**
	 * Only a methodType of exactly "POST" turns on output and writes the UTF-8 bytes of sendData.
	 * Calling getInputStream sends the request, and an HTTP error status makes it throw, which is
	 * rethrown as NetworkException.
	 */
	private static InputStream openHttpStream(String sendData,
			String methodType, String url) throws NetworkException {
		HttpURLConnection urlConnection = null;
		InputStream ret = null;
		try {
			URL theUrl = new URL(url);
			urlConnection = (HttpURLConnection) theUrl.openConnection();
			AppLog.log(AppLog.LogType.DEBUG, "request stringUrl=" + url);
			urlConnection.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			if (methodType.equals("POST")) {
				AppLog.log(AppLog.LogType.DEBUG, "jsonToSend=" + sendData);
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				OutputStream os = urlConnection.getOutputStream();
				byte[] d = sendData.getBytes("UTF-8");
				os.write(d);
			}
			// http.keepAlive is a process-wide system property, so setting it here affects every
			// later connection in the process.
			System.setProperty("http.keepAlive", "false");
			ret = urlConnection.getInputStream();
		} catch (Exception e) {
			Log.e("Acmebill SDK", " BillingAuthenticate.runHttpRequest "
					+ e);
			urlConnection.getErrorStream();
			throw new NetworkException(e.getMessage());
		}
		return ret;
	}

	/**
	 * Joins the lines without their terminators, so line breaks in the body are dropped. It
	 * decodes with the platform default charset and closes the stream after the last line.
	 */
	private static String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is), 1000);
		String line;
		while ((line = rd.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}
}
