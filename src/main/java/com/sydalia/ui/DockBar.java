/*
 * Builds a horizontally scrolling row of four tabs, each a vertical layout holding an icon button
 * over a caption, with a title bar underneath that shows the selected tab's label. A click
 * restores the idle icon of the tab being left, highlights the clicked one, rewrites the title and
 * asks MainActivity to show the matching tab. The arrays buttons, idleIcons, activeIcons and
 * labels are read by the same position, and selectedIndex is that shared position. onDestroyView
 * nulls the view references and arrays, and onCreateView allocates them again.
 */
package com.sydalia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.file.UnifiedFile;
import com.sydalia.ui.smb.SmbBrowser;

public class DockBar extends Fragment implements View.OnClickListener {
	/**
	 * Idle image per tab; onClick puts it back on the tab being left and passes the selected one
	 * to MainActivity.showTab.
	 */
	int[] idleIcons;
	/**
	 * Highlighted image per tab, set on the button that becomes selected.
	 */
	int[] activeIcons;
	/**
	 * Starts at 0, matching the picture button being created with its highlighted image.
	 */
	int selectedIndex;
	/**
	 * Title bar text, rewritten with labels[selectedIndex] on each tab change.
	 */
	TextView titleView;
	ImageButton pictureButton;
	ImageButton audioButton;
	ImageButton videoButton;
    ImageButton wirelessButton;
	ImageButton smbButton;
	ImageButton voiceButton;
	ImageButton connectionButton;
	ImageButton smsButton;
	ImageButton statisticsButton;
	ImageButton phonebookButton;
	
	LinearLayout pictureItem;
	LinearLayout videoItem;
	LinearLayout audioItem;
	LinearLayout wirelessItem;
	LinearLayout voiceItem;
	LinearLayout connectionItem;
	LinearLayout smsItem;
	LinearLayout statisticsItem;
	LinearLayout phonebookItem;
	LinearLayout container;

	/**
	 * Built from fields that are still null when the instance is created; onCreateView replaces
	 * this array before any button is stored.
	 */
	ImageButton[] buttons = { pictureButton, audioButton, videoButton, wirelessButton,
			smbButton, voiceButton, connectionButton, smsButton, statisticsButton,
			phonebookButton };
	LinearLayout[] tabLayouts;
	/**
	 * Read by selectedIndex for the title, so entry i names the tab whose button is buttons[i].
	 */
	String[] labels = { "Picture", "Vedio", "Audio", "Wireless Storage", " Connection",
			" Voice", " Sms", " Statistics", " Phonebook", " Records" };

	public DockBar() {
		// One idle and one active icon per built tab; the wireless tab has no image.
		idleIcons = new int[] { R.drawable.photos_no, R.drawable.video_no, R.drawable.music_no, 0 };
		activeIcons = new int[] { R.drawable.photos_down, R.drawable.video_down, R.drawable.music_down, 0 };

		// Sized for the four tabs built in onCreateView, which allocates a fresh array again.
		tabLayouts = new LinearLayout[4];

		selectedIndex = 0;
		titleView = null;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("DockBar", "onCreateView");
		// Fresh arrays on every view build, needed because onDestroyView sets both to null.
		buttons = new ImageButton[10];
		tabLayouts = new LinearLayout[4];

		assert (buttons.length == idleIcons.length);

		// Loaded once per view build and shared by all four captions.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Smart DINEngschrift-Alternate.ttf");

		// various LayoutParams settings
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				                       ViewGroup.LayoutParams.MATCH_PARENT,
				                       ViewGroup.LayoutParams.MATCH_PARENT);
		// The tabs, the scroll view, the row and the outer column all share these params, so each
		// gets the same 5 dp bottom margin.
		ll.setMargins(0, 0, 0, UiUtils.dpToPx(getActivity(), 5));

		LinearLayout.LayoutParams lpCenter = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centres each caption under its button inside the vertical tab layout.
		lpCenter.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout parent = new LinearLayout(getActivity());
		parent.setBackgroundColor(0xfff1f1f1);
		parent.setLayoutParams(ll);

		pictureButton = new ImageButton(getActivity());
		// Only the first tab starts with its highlighted image, in line with selectedIndex 0.
		pictureButton.setImageResource(R.drawable.photos_down);
		pictureButton.setLayoutParams(lp);
		pictureButton.setBackgroundColor(0xfff1f1f1);
		pictureButton.setOnClickListener(this);
		// A button's slot here must equal its icon and label index, because onClick finds the tab
		// by scanning buttons for the clicked view.
		buttons[0] = pictureButton;
		tabLayouts[0] = new LinearLayout(getActivity());
		tabLayouts[0].setBackgroundColor(0xfff1f1f1);
		tabLayouts[0].setLayoutParams(ll);
		tabLayouts[0].setOrientation(LinearLayout.VERTICAL);
		tabLayouts[0].addView(buttons[0]);
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(lpCenter);
		textView.setText("PICTURE");
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(typeface);
		textView.setBackgroundColor(0xfff1f1f1);
		tabLayouts[0].addView(textView);

		videoButton = new ImageButton(getActivity());
		videoButton.setImageResource(R.drawable.video_no);
		videoButton.setLayoutParams(lp);
		videoButton.setBackgroundColor(0xfff1f1f1);
		videoButton.setOnClickListener(this);
		buttons[1] = videoButton;
		tabLayouts[1] = new LinearLayout(getActivity());
		tabLayouts[1].setBackgroundColor(0xfff1f1f1);
		tabLayouts[1].setLayoutParams(ll);
		tabLayouts[1].setOrientation(LinearLayout.VERTICAL);
		tabLayouts[1].addView(buttons[1]);
		textView = new TextView(getActivity());
		textView.setLayoutParams(lpCenter);
		textView.setText("VEDIO");
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(typeface);
		textView.setBackgroundColor(0xfff1f1f1);
		tabLayouts[1].addView(textView);

		audioButton = new ImageButton(getActivity());
		audioButton.setImageResource(R.drawable.music_no);
		audioButton.setLayoutParams(lp);
		audioButton.setBackgroundColor(0xfff1f1f1);
		audioButton.setOnClickListener(this);
		buttons[2] = audioButton;
		tabLayouts[2] = new LinearLayout(getActivity());
		tabLayouts[2].setBackgroundColor(0xfff1f1f1);
		tabLayouts[2].setLayoutParams(ll);
		tabLayouts[2].setOrientation(LinearLayout.VERTICAL);
		tabLayouts[2].addView(buttons[2]);
		textView = new TextView(getActivity());
		textView.setLayoutParams(lpCenter);
		textView.setText("AUDIO");
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(typeface);
		textView.setBackgroundColor(0xfff1f1f1);
		tabLayouts[2].addView(textView);

		
        // No image is set, in line with the 0 entries for this slot in idleIcons and activeIcons.
        wirelessButton = new ImageButton(getActivity());
        wirelessButton.setLayoutParams(lp);
        wirelessButton.setBackgroundColor(0xfff1f1f1);
        wirelessButton.setOnClickListener(this);
		buttons[3] = wirelessButton;
		tabLayouts[3] = new LinearLayout(getActivity());
		tabLayouts[3].setBackgroundColor(0xfff1f1f1);
		tabLayouts[3].setLayoutParams(ll);
		tabLayouts[3].setOrientation(LinearLayout.VERTICAL);
		tabLayouts[3].addView(buttons[3]);
		textView = new TextView(getActivity());
		textView.setLayoutParams(lpCenter);
		textView.setText("WIRELESS");
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(typeface);
		textView.setBackgroundColor(0xfff1f1f1);
		tabLayouts[3].addView(textView);
		
		HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
		scrollView.setLayoutParams(ll);
		scrollView.setBackgroundColor(0xfff1f1f1);

		// Adds the tabs left to right in index order, so screen order follows the array order
		// onClick relies on.
		for (int index = 0; index < tabLayouts.length; index++) {
			parent.addView(tabLayouts[index]);
		}
		
		// The row sits in a HorizontalScrollView so tabs wider than the screen can be scrolled
		// into view.
		scrollView.addView(parent);
		
		LinearLayout grandF= new LinearLayout(getActivity());
		grandF.setLayoutParams(ll);
		grandF.setOrientation(LinearLayout.VERTICAL);
		grandF.addView(scrollView);
		grandF.setBackgroundColor(0xfff1f1f1);

		LinearLayout titleBar = new LinearLayout(getActivity());
		textView = new TextView(getActivity());
		textView.setLayoutParams(lpCenter);
		// Starts with the first label because selectedIndex starts at 0.
		textView.setText(labels[0]);
		textView.setGravity(Gravity.LEFT);
		textView.setTextColor(0xffffffff);
		titleView = textView;
		titleBar.addView(textView);
		grandF.addView(titleBar);

		return grandF;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("DockBar", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("DockBar", "onCreate");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("DockBar", "onCreate");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d("DockBar", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("DockBar", "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("DockBar", "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("DockBar", "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Drops every view reference so the fragment keeps no views between onDestroyView and the
		// next onCreateView.
		titleView = null;
		pictureButton = null;
		videoButton = null;
		audioButton = null;
		smbButton = null;
		voiceButton = null;
		connectionButton = null;
		smsButton = null;
		statisticsButton = null;
		phonebookButton = null;
		voiceItem = null;
		connectionItem = null;
		smsItem = null;
		statisticsItem = null;
		phonebookItem = null;
		container = null;

		for (int index = 0; index < buttons.length; index++) {
			buttons[index] = null;
		}
		buttons = null;
		for (int index = 0; index < tabLayouts.length; index++) {
			tabLayouts[index] = null;
		}
		tabLayouts = null;

		Log.d("DockBar", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("DockBar", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("DockBar", "onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		int index;

		// Identity scan; index ends at the slot of the button that was clicked.
		for (index = 0; index < buttons.length; index++)
			if (buttons[index] == view)
				break;

		// Clicking the tab that is already selected changes nothing and does not call showTab.
		if (index == selectedIndex)
			return;

		// restore original image for the selected image button
		buttons[selectedIndex].setImageResource(idleIcons[selectedIndex]);

		// set the highlight image for the clicked image button
		selectedIndex = index;
		// For example, moving from tab 0 to tab 2 puts photos_no back on button 0, music_down on
		// button 2, and sets the title to labels[2], Audio.
		buttons[selectedIndex].setImageResource(activeIcons[selectedIndex]);

		titleView.setText(labels[selectedIndex]);

		// The popup branch runs only when the selected slot holds the same object as
		// connectionButton.
		if (buttons[selectedIndex] == this.connectionButton) {
			final PopupWindow popupWindow = new PopupWindow(getActivity());
			DialogUtil.dismissAfterDelay(2, popupWindow);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;

			LinearLayout.LayoutParams LayoutParamsWrap = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			TextView textView = new TextView(getActivity());
			textView.setText("CONNECTION");
			textView.setLayoutParams(LayoutParamsWrap);
			popupWindow.setContentView(textView);

			View rootView =  UiUtils.getContentView(getActivity());
			// With no content view there is nothing to anchor the popup to, so the method returns
			// here and also skips showTab and the SMB browse below.
			if (rootView == null)
				return;
			popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
			int winWidth = UiUtils.dpToPx(getActivity(), 300);
			int winHeight = UiUtils.dpToPx(getActivity(), 20);
			// Places a 300 x 20 dp popup 20 dp in from the right and bottom edges: if dpToPx
			// doubles its input on a 1080 x 1920 px screen, x = 1080 - 40 - 600 = 440 and y = 1920
			// - 40 - 40 = 1840, size 600 x 40 px.
			popupWindow.update(width- UiUtils.dpToPx(getActivity(), 20)
					                    -winWidth, 
					                    height- winHeight
					                             - UiUtils.dpToPx(getActivity(), 20), 
					                    winWidth, 
					                    winHeight);
		}

		((MainActivity)getActivity()).showTab(idleIcons[selectedIndex]);

		// The SMB listing runs on its own thread so it does not block the UI thread; the URL is
		// the host from UnifiedFile with a trailing slash for its root.
		if (buttons[selectedIndex] == this.smbButton) {
			new Thread() {

				@Override
				public void run() {

					SmbBrowser sb = new SmbBrowser();
					sb.browse("smb://" + UnifiedFile.getSmbHost() + "/");
				}
			}.start();
		}

	}
}
