/*
 * A LinearLayout whose constructor calls initialize, an empty hook that adds no views.
 */
package com.sydalia.ui.Voice;

import android.content.Context;
import android.widget.LinearLayout;

public class voiceBoard  extends LinearLayout{
	
	public voiceBoard(Context context)
	{
		super(context);
		initialize(context);
	}

	public void initialize(Context context)
	{

	}
}
