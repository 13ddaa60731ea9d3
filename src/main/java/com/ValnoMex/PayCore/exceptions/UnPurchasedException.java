package com.ValnoMex.PayCore.exceptions;

public class UnPurchasedException extends Exception{
	
		/**
	     * Constructs a {@code UnPurchasedException} with the specified detail
	     * message.
	     *
	     * @param detailMessage
	     *            the detail message for this exception.
	     */
	    public UnPurchasedException(String detailMessage) {
	        // Only passes the message to Exception; no field is added.
	        super(detailMessage);
	    }

	    /**
	     * Constructs a new {@code UnPurchasedException} with the current stack
	     * trace, the specified detail message and the specified cause.
	     *
	     * @param detailMessage
	     *            the detail message for this exception.
	     * @param throwable
	     *            the cause of this exception.
	     */
	    public UnPurchasedException(String detailMessage, Throwable throwable) {
	        // Keeps the cause so the original stack trace is reported with this one.
	        super(detailMessage, throwable);
	    }
}
