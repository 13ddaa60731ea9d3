package com.ValnoMex.PayCore.exceptions;

/**
 * A custom exception for when some problem occurred while trying to access the internal memory.
 * 
 * */

public class InternalMemoryAccessException extends Exception{
	
	/**
	 * The no-argument form supplies a generic read/store message.
	 */
	public InternalMemoryAccessException(){
		super("Error occurred while trying to read/store from internal storage");
	}
	
	public InternalMemoryAccessException(String errMsg){
		super(errMsg);
	}
}
