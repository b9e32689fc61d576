/*
 * Wraps a MAC-filtered top_tek_QR_list in a horizontally padded container, and refreshList passes
 * refresh requests straight to it.
 */
package com.zennora.set;

import android.content.Context;
import android.widget.LinearLayout;

import com.pages.other.utils.ScreenDimens;

import java.util.ArrayList;

public class MACLayout extends LinearLayout {
	/**
	 * macList is assigned only in the constructor, so it is set by the time anything outside can
	 * call this.
	 */
	public void refreshList(){
		macList.refresh();
	}
	public top_tek_QR_list macList;	
	public MACLayout(Context context,ArrayList<String> macLIST) {
		super(context);
		ScreenDimens mDim=ScreenDimens.getInstance(context);
		this.setPadding(mDim.size20dp, 0, mDim.size20dp, 0);
		macList=new top_tek_QR_list(context, macLIST, com.zennora.set.top_tek_QR_list.FilterType.MAC);
		LinearLayout.LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin=mDim.size10dp;
		this.addView(macList,params);
	}
	public void setMacList(ArrayList<String> maclist){
	}
}
