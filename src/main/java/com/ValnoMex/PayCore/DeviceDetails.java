/*
 * Reads identifiers and settings of the device, its SIM, network, screen and accounts for the
 * payment requests. Telephony values come from the TelephonyManager of the context held by a
 * shared instance. Reads the platform may refuse for lack of permission go through ask, which
 * turns SecurityException into null, or into false for the account check. Address, SDK level and
 * locale need no context and are static.
 */
package com.ValnoMex.PayCore;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Details of the device, its SIM and network, sent to the server to describe the paying user.
 * A value the platform refuses to give is null.
 */
final class DeviceDetails {

	private static DeviceDetails instance;

	private final Context context;
	private final TelephonyManager telephony;

	private DeviceDetails(final Context context) {
		// Keeps the application context when there is one, so the shared instance does not hold on
		// to an activity.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * One instance, made anew when the application context changes.
	 */
	static synchronized DeviceDetails getInstance(final Context context) {
		// Compared by identity; when the application context is null the kept context never equals
		// it, so every such call builds a new instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DeviceDetails(context);
		}
		return instance;
	}

	private interface Getter {
		String get();
	}

	/**
	 * Only SecurityException is caught; any other failure of the getter propagates.
	 */
	private static String ask(final Getter getter) {
		try {
			return getter.get();
		} catch (final SecurityException e) {
			return null;
		}
	}

	final String getDeviceId() {
		return ask(new Getter() { public String get() { return telephony.getDeviceId(); } });
	}

	final String getNetworkOperator() {
		return telephony.getNetworkOperator();
	}

	final String getSubscriberId() {
		return ask(new Getter() { public String get() { return telephony.getSubscriberId(); } });
	}

	final boolean isNetworkRoaming() {
		return telephony.isNetworkRoaming();
	}

	final String getPhoneNumber() {
		return ask(new Getter() { public String get() { return telephony.getLine1Number(); } });
	}

	final String getNetworkTypeName() {
		// The numeric network type code as a decimal string, not a readable name.
		return ask(new Getter() { public String get() { return String.valueOf(telephony.getNetworkType()); } });
	}

	final String getSimOperator() {
		return telephony.getSimOperator();
	}

	final String getSimSerialNumber() {
		return ask(new Getter() { public String get() { return telephony.getSimSerialNumber(); } });
	}

	final String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	final String getScreenResolution() {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: 1080 pixels wide and 1920 high gives "1080x1920".
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	final boolean hasAccount() {
		try {
			return AccountManager.get(context).getAccounts().length > 0;
		} catch (final SecurityException e) {
			return false;
		}
	}

	/**
	 * The first address of this device that is not a loopback one, or null.
	 */
	static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are taken in the order the platform lists them, so with
			// several addresses the result may be IPv4 or IPv6. Any failure, including a null
			// enumeration, ends in null.
			for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (final InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (final Exception e) {
		}
		return null;
	}

	static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	static String getLocale() {
		return Locale.getDefault().toString();
	}
}
