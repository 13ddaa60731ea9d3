package com.ValnoMex.PayCore.utils;

public class AndroidIdGenerator {
	private static int lastId = 0;
	/**
	 * Synchronized so concurrent callers never get the same id; the first id is 1 and values wrap
	 * past Integer.MAX_VALUE.
	 */
	public static synchronized int GetNewId() {
		// saved the id as a static value
		lastId +=1;
		return lastId;
	}
}
