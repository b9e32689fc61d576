/*
 * Shows one picture full screen with a thumbnail strip along the bottom, taking its entries from
 * the shared UiUtils.objectList. Entry 0 of that list is skipped, so gallery position p stands for
 * list entry p + 1. Selecting a thumbnail decodes that entry's file and hands it to the
 * ImageSwitcher. A horizontal fling sets a slide animation and moves the gallery selection by one,
 * which leads back into the same selection handler. Touches that no child view consumes reach
 * onTouchEvent and go to the GestureDetector.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

import java.io.File;
import java.util.ArrayList;

public class MyImageSwitcher 
			extends Activity
			implements 	GestureDetector.OnGestureListener, 
						AdapterView.OnItemSelectedListener,
						ViewSwitcher.ViewFactory
{
	private int index;
	private GestureDetector gestureDetector;
	/**
	 * Holds the same list object that UiUtils.objectList refers to. When launched from PicAdapter,
	 * its entry 0 is the camera entry.
	 */
	private ArrayList<Object> items;
	private ImageSwitcher imageSwitcher;
	private Gallery gallery;

	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		items = UiUtils.objectList;
		index = 1;
		// decodeFileScaled takes the density from the registered top context.
		UiUtils.registerContext(this);

		// Fills the whole layout. The gallery added after it is drawn on top along the bottom
		// edge.
		imageSwitcher = new ImageSwitcher(this);
		// The factory supplies the child views the switcher alternates between, so it is set
		// before any image is shown.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageSwitcher.setLayoutParams(params);

		gallery = new Gallery(this);
		gallery.setAdapter(new GalleryAdapter(this));
		gallery.setOnItemSelectedListener(this);
		// A strip 60dp high pinned to the bottom and laid over the picture.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				UiUtils.dpToPx(this, 60));
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		gallery.setLayoutParams(params2);
		gallery.setBackgroundColor(0x55000000);
		gallery.setGravity(Gravity.CENTER_VERTICAL);
		gallery.setSpacing(UiUtils.dpToPx(this, 16));

		RelativeLayout mainlayout = new RelativeLayout(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainlayout.setLayoutParams(lp);
		mainlayout.addView(imageSwitcher);
		mainlayout.addView(gallery);

		// Fed only from onTouchEvent. This activity is both the context and the listener.
		gestureDetector = new GestureDetector(this, this);
		setContentView(mainlayout);
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration made in onCreate.
		UiUtils.unregisterContext(this);
		super.onDestroy();
	}

	@Override
	public View makeView() 
	{
		// Each child is a black, screen-filling ImageView that scales the picture to fit while
		// keeping its proportions.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	/**
	 * Feeds the thumbnail strip from the shared list, offsetting every position by one to step
	 * over entry 0.
	 */
	public class GalleryAdapter extends BaseAdapter 
	{
		private Context context;

		public GalleryAdapter(final Context mycontext) 
		{
			context = mycontext;
		}

		@Override
		public int getCount()
		{
			// One fewer than the list size because entry 0 is not shown. A list holding only that
			// entry gives an empty strip.
			return items.size() - 1;
		}

		@Override
		public Object getItem(final int index) 
		{
			// Returns the position itself, boxed, rather than the PicItem.
			return index;
		}

		@Override
		public long getItemId(final int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) 
		{
			// A new view is built on each call and convertView is not reused. The bitmap shown is
			// the thumbnail already stored on the item.
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(((PicItem)items.get(position + 1)).bitmap);
			imageView.setAdjustViewBounds(true);
			Gallery.LayoutParams para = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(para);

			return imageView;
		}
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) 
	{
		PicItem p;
		Bitmap b;

		// Animations are cleared so a gallery selection swaps instantly. onFling also reaches
		// here through the gallery selection.
		imageSwitcher.setInAnimation(null);
		imageSwitcher.setOutAnimation(null);

		p = (PicItem)items.get(position + 1);
		String path = p.path;
		// Paths without a separator are file names in the app's private files directory
		if (!p.path.contains("/"))
		{
			// In this branch the file is found by the item's name, not its path, inside the app's
			// files directory.
			File foo = new File(getApplicationContext().getFilesDir()
					.getAbsolutePath());
			String cache = foo.getAbsolutePath();
			File f = new File(cache + "/" + p.name);
			b = UiUtils.decodeFileScaled(f, 0);
			imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(),
					b));	
		}
		else
		{
			File f = new File(path);
			b = UiUtils.decodeFileScaled(f, 0);
			imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(),
					b));
		}

	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) 
	{
	}

	@Override
	public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX,
			final float velocityY) 
	{
		// Measured along X only, in the events' pixel coordinates; velocity and vertical movement
		// are ignored. A start x of 500 and end x of 200 gives 300 > 120, so the fling advances.
		final int SWIPE_MIN_DISTANCE = 120;
		if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE) 
		{
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in_viewswitcher));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out_viewswitcher));
			// Selection stops at the last thumbnail. The big image changes only through
			// onItemSelected.
			int next = gallery.getSelectedItemPosition() + 1;
			if (next < gallery.getCount())
				gallery.setSelection(next);
			return true;
		} 
		else if (event1.getX() - event2.getX() < -SWIPE_MIN_DISTANCE) 
		{
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in_viewswitcher));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out_viewswitcher));
			int previous = gallery.getSelectedItemPosition() - 1;
			if (previous >= 0)
				gallery.setSelection(previous);
			return true;
		}
		// Flings shorter than the threshold are also reported as handled.
		return true;
	}

	@Override
	public void onLongPress(final MotionEvent e) 
	{
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) 
	{
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) 
	{
	}

	@Override
	public boolean onDown(final MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) 
	{
		// Touch events reach the activity only when no view in the layout consumed them.
		return gestureDetector.onTouchEvent(event);
	}
}
