/*
 * Declares three private static final constants, two strings and an int, in a class with no
 * methods.
 */
package cz.mivovik.campcz.model;

public class StaticInfo {
	private static final String camDetail = "";
	private static final int campCount = 0;
	private static final String dateOutput = "";
}
