/*
 * Full-screen white splash that shows a logo scaled to a third of the screen while keeping a
 * 172:206 width-to-height ratio. startEntrance posts a runnable that animates the layout away and
 * asks the hosting MainActivity to remove it.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.MainActivity;

public class LoginLayout extends LinearLayout {

	ImageView logoView = null;
	AnimationHelper animator = new AnimationHelper();

	public LoginLayout(Context context) {
		super(context);
		initLogo(context);
	}

	public void startEntrance() {
		scheduleEnter();
	}
	
	public void scheduleEnter() {
		// new Handler() binds to the looper of the calling thread, so startEntrance must be called
		// on a thread that has one. The runnable runs on a later pass of that loop, after the
		// current work finishes.
		Handler handler = new Handler();
		// The runnable is posted to run on the main thread.
		Runnable timedReveal = new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (context instanceof Activity) {
					final long animationDuration = 500;
					final long animationStart = 0;
					animator.zoomRotateOut(LoginLayout.this, animationDuration, animationStart);
					// The context must be a MainActivity, because it is cast to one. Removal is
					// requested right after zoomRotateOut returns.
					MainActivity activity = (MainActivity) context;
					activity.removeLoginLayout();
				}
			}
		};
		handler.post(timedReveal);
	}

	public void initLogo(Context context) {
		logoView = new ImageView(context);

		LinearLayout.LayoutParams maxParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		maxParameters.gravity = Gravity.CENTER;
		logoView.setLayoutParams(maxParameters);

		DisplayMetrics metric = this.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		int logoWidth = 0;
		int logoHeight = 0;
		int bottom = 0;
		// In portrait, a 1080x1920 screen gives logoHeight 640, logoWidth 640*172/206 = 534, and
		// 320 px of bottom padding that lifts the logo above center. In landscape, 1920x1080 gives
		// logoWidth 640, logoHeight 766 and no padding.
		if (width < height) {
			logoHeight = height / 3; // logo高度为屏幕的三分之一
			logoWidth = logoHeight * 172 / 206;
			bottom = logoHeight / 2;
		} else {
			logoWidth = width / 3;
			logoHeight = logoWidth * 206 / 172;
		}

		// Decode a private copy of logo_trans so it can be recycled after scaling.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_trans);
		Bitmap logo = Bitmap.createScaledBitmap(bitmap, logoWidth, logoHeight, true);
		// recycle original one
		if (bitmap != logo) {
			bitmap.recycle();
		}
		logoView.setImageBitmap(logo);
		logoView.setPadding(0, 0, 0, bottom);

		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(0xffffffff);
		addView(logoView);
	}
}
