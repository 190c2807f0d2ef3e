/*
 * Prints a random color as uppercase "#RRGGBB". Each channel is drawn from 0 to 255 and gets a
 * leading zero when it has one hex digit, so 10 prints as "0A" and the string is always seven
 * characters.
 */
package com.calbedor.zhoushannews.utils;

import java.util.Random;

public class RandomColor {
	public static void main(String[] args) {
		Random r = new Random();
		String red = Integer.toHexString(r.nextInt(256)).toUpperCase();
	    String hex_red = red;

	    if (red.length() == 1) {
	        hex_red = "0" + red;
	    }

	    String green = Integer.toHexString(r.nextInt(256)).toUpperCase();
	    String hex_green = green;

	    if (green.length() == 1) {
	        hex_green = "0" + green;
	    }

	    String blue = Integer.toHexString(r.nextInt(256)).toUpperCase();
	    String hex_blue = blue;

	    if (blue.length() == 1) {
	        hex_blue = "0" + blue;
	    }

	    String color = "#" + hex_red + hex_green + hex_blue;

	    System.out.println(color);
	 }
}
