/*
 * Builds a random RGB color as a "#RRGGBB" string and, through the inherited parseColor, as a
 * packed color int.
 */
package com.aldenex.util;

import android.graphics.Color;

import java.util.Locale;
import java.util.Random;

public class RandomColor extends Color {

	/**
	 * Color.parseColor(randomHexColor())
	 * @see {@link #randomHexColor()}
	 */
	public static int randomColor(){
		return parseColor(randomHexColor());
	}
	
	/**
	 * RANDOM HEX COLOR
	 * @return String
	 * like #FF0000
	 */
	public static String randomHexColor(){
		String hexR ,hexG , hexB ;
		Random random = new Random() ;
		hexR = Integer.toHexString( random.nextInt(256) ).toUpperCase(Locale.ENGLISH) ;
		hexG = Integer.toHexString( random.nextInt(256) ).toUpperCase(Locale.ENGLISH) ;
		hexB = Integer.toHexString( random.nextInt(256) ).toUpperCase(Locale.ENGLISH) ;
		// Pads single-digit components, so 10 becomes "0A" and every result has exactly seven
		// characters.
		hexR = hexR.length() == 1 ? "0"+hexR : hexR ;
		hexG = hexG.length() == 1 ? "0"+hexG : hexG ;
		hexB = hexB.length() == 1 ? "0"+hexB : hexB ;
		return "#"+hexR+hexG+hexB ; 
	}
}
