/*
 * Persists purchase and subscription records as Java-serialized objects in the app's private
 * files. Purchases live in one file holding a map from application id to EntryList. Every change
 * reads the whole map, edits it and writes all of it back. Each subscription key has its own file
 * holding a BillingRecord. All operations are synchronized on the class, so their
 * read-modify-write steps do not interleave within one process.
 */
package com.ValnoMex.PayCore;

import android.content.Context;

import com.ValnoMex.PayCore.exceptions.IllegalIDException;
import com.ValnoMex.PayCore.exceptions.InternalMemoryAccessException;
import com.ValnoMex.PayCore.exceptions.NoSubscriptionSubmittedException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Keeps purchases (one EntryList per application, all in one file) and the subscription (one
 * BillingRecord per key) in the app's private files.
 */
final class PurchaseDatabase {

	private static final String PURCHASES_FILE = "paycore_purchases";
	private static final String SUBSCRIPTION_FILE = "paycore_subscription_";

	private PurchaseDatabase() {
	}

	static synchronized void savePurchase(final Context context, final String transactionId, final Status status,
			final String applicationId, final String ppuId) throws InternalMemoryAccessException {
		final HashMap<String, EntryList> stores = loadStores(context);
		// The entry is stamped with the current time; an application seen for the first time gets
		// an empty list first.
		entriesOf(stores, applicationId).add(transactionId, status, System.currentTimeMillis(), ppuId);
		write(context, PURCHASES_FILE, stores);
	}

	static synchronized void storePurchaseStatus(final Context context, final String applicationId, final Status status,
			final String ppuId) throws InternalMemoryAccessException {
		final HashMap<String, EntryList> stores = loadStores(context);
		final PaymentEntry entry = entriesOf(stores, applicationId).findByIdOrNull(ppuId);
		// An unknown PPU id changes nothing and writes nothing.
		if (entry != null) {
			entry.setStatus(status);
			write(context, PURCHASES_FILE, stores);
		}
	}

	static synchronized PaymentEntry findSingleItemByToken(final Context context, final String ppuId,
			final String applicationId) throws InternalMemoryAccessException {
		// Returns null when the id is not found; entriesOf may add an empty list to the loaded
		// map, but that map is not written.
		return entriesOf(loadStores(context), applicationId).findByIdOrNull(ppuId);
	}

	/**
	 * Looks the PPU id up in the purchases of every application.
	 */
	static synchronized PaymentEntry findSingleItem(final Context context, final String id, final String key)
			throws IllegalIDException, InternalMemoryAccessException {
		// Applications are searched in HashMap order, so if the same id is stored under two
		// applications either entry may be returned.
		for (final EntryList entries : loadStores(context).values()) {
			final PaymentEntry entry = entries.findByIdOrNull(id);
			if (entry != null) {
				return entry;
			}
		}
		throw new IllegalIDException("illegal id: " + id);
	}

	static synchronized void createSubscription(final Context context, final String subscriptionId, final String key)
			throws InternalMemoryAccessException {
		// Replaces any earlier record for this key, with the current time as its timestamp.
		write(context, SUBSCRIPTION_FILE + key, new BillingRecord(subscriptionId, System.currentTimeMillis()));
	}

	static synchronized BillingRecord getSubscriptionData(final Context context, final String key)
			throws NoSubscriptionSubmittedException, InternalMemoryAccessException {
		final BillingRecord record = (BillingRecord) read(context, SUBSCRIPTION_FILE + key);
		// A missing file reads as null and becomes NoSubscriptionSubmittedException.
		if (record == null) {
			throw new NoSubscriptionSubmittedException();
		}
		return record;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, EntryList> loadStores(final Context context) throws InternalMemoryAccessException {
		final HashMap<String, EntryList> stores = (HashMap<String, EntryList>) read(context, PURCHASES_FILE);
		// With no purchases file yet, the result is an empty map.
		return stores == null ? new HashMap<String, EntryList>() : stores;
	}

	private static EntryList entriesOf(final HashMap<String, EntryList> stores, final String applicationId) {
		EntryList entries = stores.get(applicationId);
		if (entries == null) {
			entries = new EntryList();
			stores.put(applicationId, entries);
		}
		return entries;
	}

	private static String fileName(final String name) {
		// Each character outside letters, digits, underscore, dot and hyphen becomes an
		// underscore, e.g. "paycore_subscription_a/b c" becomes "paycore_subscription_a_b_c"; keys
		// differing only in such characters share one file.
		return name.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	private static Object read(final Context context, final String name) throws InternalMemoryAccessException {
		try {
			final ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName(name)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (final FileNotFoundException e) {
			// A missing file is not an error; callers treat null as no data.
			return null;
		} catch (final IOException e) {
			// Read and deserialization failures are wrapped, keeping only their message.
			throw new InternalMemoryAccessException(e.getMessage());
		} catch (final ClassNotFoundException e) {
			throw new InternalMemoryAccessException(e.getMessage());
		}
	}

	private static void write(final Context context, final String name, final Serializable data)
			throws InternalMemoryAccessException {
		try {
			// MODE_PRIVATE replaces the file's content rather than appending to it.
			final ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName(name), Context.MODE_PRIVATE));
			try {
				out.writeObject(data);
			} finally {
				out.close();
			}
		} catch (final IOException e) {
			throw new InternalMemoryAccessException(e.getMessage());
		}
	}
}
