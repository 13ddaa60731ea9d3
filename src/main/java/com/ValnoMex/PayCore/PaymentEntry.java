/*
 * Serializable payment entry with an id, label, timestamp and a status that can be replaced.
 */
package com.ValnoMex.PayCore;

import java.io.Serializable;

final class PaymentEntry implements Serializable {
	private String tag;
	private String id;
	private String label;
	private long timestamp;
	private Status status;


	/**
	 * The argument order is label, status, timestamp, id, so EntryList.add() stores its proceed
	 * URL as the label.
	 */
	PaymentEntry(final String pLabel, final Status pStatus,
                 final long timestamp, final String pid){
		id = pid;
		label = pLabel;
		this.timestamp = timestamp;
		status = pStatus;
	}

	final String getId() {
		return id;
	}
	final long getTimestamp() {
		return timestamp;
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

	public final String getTag() {
		return tag;
	}
}
