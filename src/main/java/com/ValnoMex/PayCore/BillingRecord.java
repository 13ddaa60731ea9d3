/*
 * Serializable record of one billing attempt: an id, a timestamp, a label and a Status.
 */
package com.ValnoMex.PayCore;

import java.io.Serializable;

final class BillingRecord implements Serializable {
	private String label;
	private String note;
	private String id;
	private long timestamp;
	private Status status;

	BillingRecord(final String id, final long timestamp) {
		this.timestamp = timestamp;
		this.id = id;
		// A new record starts as NOT_STARTED, with -1 and null as the other Status arguments,
		// until setStatus() replaces it.
		status = new Status(Status.Result.NOT_STARTED, -1, null);
	}

	final long getTimestamp() {
		return timestamp;
	}

	final String getNote() {
		return note;
	}

	final void setLabel(final String label) {
		this.label = label;
	}

	final String getLabel() {
		return label;
	}

	final void setStatus(final Status status) {
		this.status = status;
	}

	final Status getStatus() {
		return status;
	}

	public final String getId() {
		return id;
	}
}
