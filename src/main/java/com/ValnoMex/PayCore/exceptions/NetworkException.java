/*
 * Checked exception that carries only a detail message and adds no fields of its own.
 */
package com.ValnoMex.PayCore.exceptions;

public class NetworkException extends Exception{

	public NetworkException(String errorMessage) {
        super(errorMessage);
    }
}
