/*
 * Shows pictures one at a time from a serialized list passed in the intent, with previous and next
 * buttons. Each call to show updates the caption and a placeholder on the UI thread. It then
 * decodes the picture on a new thread, limited to the screen's longer side, and posts the result
 * back. The shared position field lets late results from superseded loads be dropped. The shown
 * field keeps the one bitmap on screen so it can be recycled when a newer one replaces it.
 */
package com.test.sdcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.PIC.ImageSwitcher;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Shows the Wi-Fi disk's pictures one at a time, starting at "position" of "data" (a list of maps
 * with "url" and "name"); the buttons step to the previous and next picture.
 */
public class showPicturesActivity extends Activity {
	private List<Map<String, String>> data;
	/**
	 * Index of the picture last requested; the load callback compares against it to spot stale
	 * results.
	 */
	private int position;
	private ImageView imageView;
	private TextView nameView;
	/**
	 * Bitmap currently displayed, owned by this activity; it is recycled only after a newer bitmap
	 * has been set on the view.
	 */
	private Bitmap shown;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing extra yields null here, which the check below turns into finishing the
		// activity.
		data = (List<Map<String, String>>) getIntent().getSerializableExtra("data");
		position = getIntent().getIntExtra("position", 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		nameView = new TextView(this);
		nameView.setTextColor(Color.WHITE);
		nameView.setGravity(Gravity.CENTER);
		int pad = UiUtils.dpToPx(this, 10);
		nameView.setPadding(pad, pad, pad, pad);
		root.addView(nameView);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 makes the image fill the space between the caption and the
		// buttons.
		root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button previous = new Button(this);
		previous.setText("<");
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position - 1);
			}
		});
		Button next = new Button(this);
		next.setText(">");
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position + 1);
			}
		});
		buttons.addView(previous, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		// Without this check, show would fail on a null or empty list.
		if (data == null || data.isEmpty()) {
			finish();
			return;
		}
		// Clamps the start index into range, e.g. position 7 with 5 pictures gives 4, and -2 gives
		// 0.
		show(Math.max(0, Math.min(position, data.size() - 1)));
	}

	/** Shows the picture at index (ignored outside the list), loading it in the background. */
	private void show(final int index) {
		// The buttons can ask for -1 or size at the ends; returning keeps the current picture and
		// position.
		if (index < 0 || index >= data.size()) {
			return;
		}
		// Set before the thread starts, so a later tap overwrites it and this load's result is
		// seen as stale.
		position = index;
		final Map<String, String> picture = data.get(index);
		// For example, index 2 of 5 pictures gives "name  (3/5)".
		nameView.setText(picture.get("name") + "  (" + (index + 1) + "/" + data.size() + ")");
		imageView.setImageResource(R.drawable.hanicon_pic);
		// The limit is the longer screen side, e.g. 1920 on a 1080x1920 display.
		final int max = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(picture.get("url"), max);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Covers a screen that is closing or a newer request, such as two quick
						// taps on next; the unused bitmap is recycled at once.
						if (isFinishing() || position != index) {
							if (bitmap != null) {
								bitmap.recycle();
							}
							return;
						}
						// A failed load (null) leaves the placeholder on screen and keeps shown as
						// it was.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							// The old bitmap is recycled only after the view has been switched, so
							// the view never draws a recycled bitmap.
							if (shown != null) {
								shown.recycle();
							}
							shown = bitmap;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns null on any failure, including a malformed URL rejected by HttpUrl.get; the stream
	 * is always closed in finally.
	 */
	private static Bitmap load(String url, int max) {
		InputStream in = null;
		try {
			// HttpUrl percent-encodes spaces and other characters of the file name.
			in = ImageSwitcher.openHttpStream(HttpUrl.get(url).toString());
			// openHttpStream may return null; that case gives null without decoding.
			return in == null ? null : UiUtils.decodeStreamToMaxSize(in, max);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
