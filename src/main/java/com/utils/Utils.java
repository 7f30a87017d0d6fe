package com.utils;

/**
 * Helpers for turning names typed by a user into Java package, class and file names.
 */
public class Utils {

	/**
	 * Keeps ASCII letters, digits and '_' and drops every other character, spaces included.
	 * "Demo Shop" becomes "DemoShop".
	 */
	public static String removeUnWantedChars(String value) {
		return value.replaceAll("[^A-Za-z0-9_]", "");
	}
}
