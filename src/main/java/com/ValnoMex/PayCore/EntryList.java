/*
 * Serializable list of PaymentEntry objects that can be searched by id.
 */
package com.ValnoMex.PayCore;

import com.ValnoMex.PayCore.exceptions.IllegalIDException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

final class EntryList implements Serializable {
	private List<PaymentEntry> entries = new ArrayList<PaymentEntry>();

	final void add(final String proceedURL, final Status status, final long timestamp, final String id) {
		entries.add(new PaymentEntry(proceedURL, status, timestamp, id));
	}

	final PaymentEntry findById(final String id) throws IllegalIDException {
		// A null id is rejected with the same exception that a missing id gets.
		if (id == null)
			throw new IllegalIDException("illegal id: " + id);
		for (final PaymentEntry entry : entries)
			if (entry.getId() != null && entry.getId().equals(id))
				return entry;
		throw new IllegalIDException("illegal id: " + id);
	}

	final PaymentEntry findByIdOrNull(final String id) {
		PaymentEntry entry = null;
		try {
			entry = findById(id);
		} catch (IllegalIDException e) {
		}
		return entry;
	}

}
