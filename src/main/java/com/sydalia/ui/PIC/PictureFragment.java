/*
 * Shows the picture grid inside a fragment. Each time its view is created, it builds a fresh
 * PicAdapter and a GridView that uses that adapter for data, taps and long presses, wrapped in a
 * full-size LinearLayout. The grid fits as many 120dp columns as the width allows, stretched
 * evenly, with 10dp padding and gaps. Every resume closes the dialogs that DialogUtil tracks.
 */
package com.sydalia.ui.PIC;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;

public class PictureFragment extends Fragment 
{
	private GridView gridView;
	public PicAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The activity is passed because PicAdapter casts its context to Activity to start the
		// camera and to post work to the UI thread. A new adapter per view creation means the
		// picture folder is rescanned each time.
		adapter = new PicAdapter(getActivity());
		
		LinearLayout view = new LinearLayout(getActivity());
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);

		gridView = new GridView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(lp);

		int myItemPaddingDp = 10;
		int mySpacing = UiUtils.dpToPx(getActivity(), myItemPaddingDp);
		gridView.setPaddingRelative(mySpacing, mySpacing, mySpacing, mySpacing);
		gridView.setVerticalSpacing(mySpacing);
		gridView.setHorizontalSpacing(mySpacing);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(UiUtils.dpToPx(getActivity(), 120));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
		gridView.setOnItemLongClickListener(adapter);	
		
		view.addView(gridView);
		return view;
	}

    @Override
    public void onDestroyView() 
    {     	
        super.onDestroyView();
    }

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
        // Runs on every resume, including a return from the camera or viewer that the adapter
        // started.
        DialogUtil.dismissAll();
	}
}
