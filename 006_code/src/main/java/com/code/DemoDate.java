package com.code;

import java.util.concurrent.TimeUnit;

/** Date arithmetic for the licence period. */
public class DemoDate {

	/** Whole days from start to end, both in epoch milliseconds. */
	public static long findDifferenceU(long start, long end) {
		return TimeUnit.MILLISECONDS.toDays(end - start);
	}
}
