/*
 * Holds one grid entry's name, location and decoded thumbnail bitmap.
 */
package com.sydalia.ui.PIC;

import android.graphics.Bitmap;

public class PicItem 
{
	public Bitmap bitmap;
	String name = "";
	String path = "";
}
