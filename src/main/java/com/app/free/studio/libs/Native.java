/*
 * Splitting on commas gives eight groups, and group i belongs to key i + 2, so index 5, "PQRS", is
 * key 7.
 */
package com.app.free.studio.libs;

/**
 * The letters of the keypad keys 2 to 9, comma separated.
 */
public class Native {

	public static String getIntLet() {
		return "ABC,DEF,GHI,JKL,MNO,PQRS,TUV,WXYZ";
	}
}
