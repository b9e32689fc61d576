/*
 * Builds a media dock: a horizontally scrollable row of four tiles (picture, video, audio,
 * wireless), each an icon button above a label, over a text line naming the selected tile. The
 * buttons, unselectedIcons, selectedIcons and labels arrays share one index, and selectedIndex
 * records which tile shows its selected icon. onClick finds the clicked button's index, switches
 * the old tile back to its unselected icon, marks the new tile and updates the text line. When the
 * clicked button is the connection or share button, it also shows a short popup or starts an SMB
 * browse on a worker thread.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.UnifiedFile;
import com.sydalia.ui.smb.SmbBrowser;

public class DockBarLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * One icon per tile, in the order of buttons; the wireless tile has no image.
	 */
	int[] unselectedIcons = new int[] { R.drawable.photos_no, R.drawable.video_no, R.drawable.music_no, 0 };
	int[] selectedIcons = new int[] { R.drawable.photos_down, R.drawable.video_down, R.drawable.music_down, 0 };

	int selectedIndex = 0;
	TextView titleView = null;
	
	ImageButton	pictureButton = null;
	ImageButton	audioButton = null;
	ImageButton	videoButton = null;
	ImageButton	wirelessButton = null;
	ImageButton	shareButton = null;
	ImageButton	voiceButton = null;
	ImageButton	connectionButton = null;
	ImageButton	statisticsButton = null;
	ImageButton	phonebookButton = null;
	ImageButton	recordsButton = null;
	
	
	LinearLayout pictureLayout = null;
	LinearLayout videoLayout = null;
	LinearLayout audioLayout = null;
	LinearLayout wirelessLayout = null;
	
	
	LinearLayout connectionLayout = null;
	LinearLayout voiceLayout = null;
	LinearLayout smsLayout = null;
	LinearLayout statisticsLayout = null;
	LinearLayout phonebookLayout = null;
	
	
	
	/**
	 * Field initializers run before the constructor body, so this array starts out holding ten
	 * nulls; initViews fills slots 0 to 3, and the padding loop skips null slots.
	 */
	ImageButton[] buttons = {pictureButton,audioButton,videoButton,wirelessButton,shareButton,voiceButton,connectionButton,statisticsButton,phonebookButton,recordsButton};
	/**
	 * One vertical tile per slot, added to the scrolling row in index order.
	 */
	LinearLayout[] itemLayouts = new LinearLayout[4];
	 /**
	  * Indexed by selectedIndex for the text line; entry 0 is shown at start.
	  */
	 String labels[] = {
	 "Picture", "Vedio", "Audio",
	 "Wireless Storage", " Connection", " Voice", " Sms", " Statistics", " Phonebook", " Records" };
	Context context = null;

	public DockBarLayout(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	/**
	 * Called from the constructor; every call appends a new row and text line to this layout.
	 */
	public void initViews(Context context) {
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"font/Smart DINEngschrift-Alternate.ttf");

		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	   
		LinearLayout layout = new LinearLayout(context);
		
		LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Shared by the row and every tile, giving each a 5dp bottom margin.
		buttonLayoutParams.setMargins(0, 0, 0, UiUtils.dpToPx(context, 5));
		LayoutParams TextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextViewParams.gravity =Gravity.CENTER_HORIZONTAL ;
		
		
		
		layout.setBackgroundColor(0xFFF1F1F1);

		layout.setLayoutParams(buttonLayoutParams);
		
		pictureButton = new ImageButton(context);
		// Starts on the selected icon because selectedIndex is 0; the other tiles start
		// unselected.
		pictureButton.setImageResource(R.drawable.photos_down);
		pictureButton.setLayoutParams(buttonParams);
		pictureButton.setBackgroundColor(0xFFF1F1F1);
		pictureButton.setOnClickListener(this);
		
		
		// Slot 0 lines up with unselectedIcons[0], selectedIcons[0] and labels[0].
		buttons[0] = pictureButton;
		
		itemLayouts[0] = new LinearLayout(context);
		itemLayouts[0].setBackgroundColor(0xFFF1F1F1);
		itemLayouts[0].setLayoutParams(buttonLayoutParams);
		itemLayouts[0].setOrientation(LinearLayout.VERTICAL);
		itemLayouts[0].addView(buttons[0]);
		final TextView text = new TextView(context);
		text.setLayoutParams(TextViewParams);
		text.setText("PICTURE");
		text.setGravity(Gravity.CENTER);
		 text.setTypeface(font);
		 text.setBackgroundColor(0xFFF1F1F1);
		itemLayouts[0].addView(text);
		
		// 视频
		videoButton = new ImageButton(context);
		videoButton.setImageResource(R.drawable.video_no);
		videoButton.setLayoutParams(buttonParams);
		videoButton.setBackgroundColor(0xFFF1F1F1);
		videoButton.setOnClickListener(this);
		
		
		buttons[1] = videoButton;
		
		itemLayouts[1] = new LinearLayout(context);
		itemLayouts[1].setBackgroundColor(0xFFF1F1F1);
		itemLayouts[1].setLayoutParams(buttonLayoutParams);
		itemLayouts[1].setOrientation(LinearLayout.VERTICAL);
		itemLayouts[1].addView(buttons[1]);
		final TextView text1 = new TextView(context);
		text1.setLayoutParams(TextViewParams);
		text1.setText("VEDIO");
		text1.setGravity(Gravity.CENTER);
		 text1.setTypeface(font);
		 text1.setBackgroundColor(0xFFF1F1F1);
		itemLayouts[1].addView(text1);
		
		
		
	    // 音乐
		audioButton = new ImageButton(context);
		audioButton.setImageResource(R.drawable.music_no);
		audioButton.setLayoutParams(buttonParams);
		audioButton.setBackgroundColor(0xFFF1F1F1);
		audioButton.setOnClickListener(this);
		
		
		buttons[2] = audioButton;
		
		itemLayouts[2] = new LinearLayout(context);
		itemLayouts[2].setBackgroundColor(0xFFF1F1F1);
		itemLayouts[2].setLayoutParams(buttonLayoutParams);
		itemLayouts[2].setOrientation(LinearLayout.VERTICAL);
		itemLayouts[2].addView(buttons[2]);
		final TextView text2 = new TextView(context);
		text2.setLayoutParams(TextViewParams);
		text2.setText("AUDIO");
		text2.setGravity(Gravity.CENTER);
		 text2.setTypeface(font);
		 text2.setBackgroundColor(0xFFF1F1F1);
		itemLayouts[2].addView(text2);
		
		// 无线存储
		wirelessButton = new ImageButton(context);
		// No image is set, which matches the 0 entries in both icon tables.
		wirelessButton.setLayoutParams(buttonParams);
		wirelessButton.setBackgroundColor(0xFFF1F1F1);
		wirelessButton.setOnClickListener(this);
		
		buttons[3] = wirelessButton;
		
		itemLayouts[3] = new LinearLayout(context);
		itemLayouts[3].setBackgroundColor(0xFFF1F1F1);
		itemLayouts[3].setLayoutParams(buttonLayoutParams);
		itemLayouts[3].setOrientation(LinearLayout.VERTICAL);
		itemLayouts[3].addView(buttons[3]);
		final TextView text3 = new TextView(context);
		text3.setLayoutParams(TextViewParams);
		text3.setText("WIRELESS");
		text3.setGravity(Gravity.CENTER);
		 text3.setTypeface(font);
		 text3.setBackgroundColor(0xFFF1F1F1);
		itemLayouts[3].addView(text3);
		
	  // Adds 5dp of padding on every side of each created button.
	  for(int i =0 ;i<buttons.length;i++)
	  {
		  int val = UiUtils.dpToPx(this.context, 5);
			if (buttons[i] != null) {
				buttons[i].setPaddingRelative(val, val, val, val);
			}
	  }

		// The scroll view lets the row extend past the screen width.
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		horizontalScrollView.setLayoutParams(layoutParams);
		horizontalScrollView.setBackgroundColor(0xFFF1F1F1);

		for(int i = 0 ;i<itemLayouts.length;i++)
		{
			layout.addView(itemLayouts[i]);
		}

		horizontalScrollView.addView(layout);

		this.setLayoutParams(layoutParams);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xFFF1F1F1);

		this.addView(horizontalScrollView);

		LinearLayout bottomLayout = new LinearLayout(context);
		titleView = new TextView(context);
		{
			titleView.setLayoutParams(TextViewParams);
			titleView.setGravity(Gravity.LEFT);
			titleView.setTextColor(0xFFFFFFFF);
			// Starts on labels[0] to match selectedIndex 0.
			titleView.setText(labels[0]);
			
		}

		bottomLayout.addView(titleView);

		this.addView(bottomLayout);

	}

	@Override
	public void onClick(View v) {
		int i;
		// 判断哪一个图标被选中
		for (i = 0; i < buttons.length; i++) {
			if (buttons[i] == v) {
				break;
			}
		}
		// A click on the tile that is already selected changes nothing.
		if (i == selectedIndex) {
			return;
		}

		// Example: with picture selected (0), tapping video sets slot 0 to photos_no, slot 1 to
		// video_down and the text line to labels[1].
		buttons[selectedIndex].setImageResource(unselectedIcons[selectedIndex]);

		selectedIndex = i;
		buttons[selectedIndex].setImageResource(selectedIcons[selectedIndex]);

		titleView.setText(labels[selectedIndex]);

		// The context passed to the constructor must be an Activity for this cast to succeed.
		final Activity activity = (Activity) context;

		if (buttons[selectedIndex] == connectionButton) {
			PopupWindow popup = new PopupWindow(context);
			// Dismissal is scheduled through DialogUtil with a delay value of 2 before the popup
			// is shown.
			DialogUtil.dismissAfterDelay(2, popup);

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;

			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(context);
			tv.setText("CONNECTION");
			tv.setLayoutParams(lparams);
			popup.setContentView(tv);

			View rootView = UiUtils.getContentView(activity);
			if (rootView == null) {
				// Without a content view there is nothing to anchor the popup to, so it is left
				// unshown.
				return;
			}

			// Shown at the top first, then moved by update to the bottom-right corner.
			popup.showAtLocation(rootView, Gravity.TOP, 0, 0);

			int vwidth = UiUtils.dpToPx(context, 300);
			int vheight = UiUtils.dpToPx(context, 20);
			// Places a 300dp by 20dp box 20dp from the right and bottom edges, with x = width −
			// 20dp − 300dp and y = height − 20dp − 20dp; at 3 px per dp on a 1080 by 1920 screen
			// that gives x 120 and y 1800.
			popup.update(
					width -
							UiUtils.dpToPx(context, 20) -
							vwidth,
					height -
							vheight -
							UiUtils.dpToPx(context, 20),
					vwidth,
					vheight);
		}

		if (buttons[selectedIndex] == shareButton) {
			// SMB browsing runs on its own thread, keeping network work off the UI thread; the
			// thread is neither kept nor joined.
			new Thread() {
				@Override
				public void run() {
					SmbBrowser b = new SmbBrowser();
					b.browse("smb://" + UnifiedFile.getSmbHost() + "/");
				}
			}.start();
		}
	}
}
