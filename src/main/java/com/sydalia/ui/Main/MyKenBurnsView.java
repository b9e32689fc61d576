/*
 * Two-layer view: a center-cropped first bitmap fills the frame, and a second bitmap sits
 * bottom-centered above it. When the view is created, the first image zooms in slowly over 1500
 * ms. Layout and zoom depth depend on BaseTheme.brand.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.BaseTheme.Brand;

public class MyKenBurnsView extends FrameLayout {
	Context context;
	ImageView firstImage;
	ImageView secondImage;
	public static int halfWidth = 100;

	public MyKenBurnsView(Context context, Bitmap first, Bitmap bottom) {
		super(context);
		this.context = context;
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Static and shared by all instances. Each construction overwrites it with half the
		// current screen width.
		MyKenBurnsView.halfWidth = width / 2;
		firstImage = new ImageView(this.context);
		firstImage.setImageBitmap(first);
		firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		firstImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		secondImage = new ImageView(this.context);
		secondImage.setImageBitmap(bottom);
		LinearLayout bottomLayout = new LinearLayout(this.context);
		bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));//创建一个线性布局
		if (BaseTheme.brand == Brand.HAIER_SMARTFREN_OPENGL) {
			bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			// Full screen width with a 1536:450 width-to-height ratio, so a 1080 px width gives
			// 1080*450/1536 = 316 px of height.
			LayoutParams params = new FrameLayout.LayoutParams(width, width * 450/1536);
			secondImage.setLayoutParams(params);
		} else {
			bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			// Other brands keep the image's own size and lift it 50dp off the bottom.
			bottomLayout.setPadding(0, 0, 0, UiUtils.dpToPx(getContext(), 50));
		}
		bottomLayout.addView(secondImage);

		addView(firstImage);
		addView(bottomLayout);
		
		if (BaseTheme.brand == Brand.HAIER_SMARTFREN_OPENGL) {
			// The zoom ends at 1.2x for this brand and 1.1x for all others.
			animateZoom(firstImage, 1500, 1, 1.2f, 0, 0, 0, 0);
		} else {
			animateZoom(firstImage, 1500, 1, 1.1f, 0, 0, 0, 0);
		}
	}

	private void animateZoom(View view, long duration, float startScaleX, float endScaleX, float startTransX, float startTransY, float endTransX, float endTransY) {
		// Runs only on API levels above 14. On lower levels the image stays at its default scale.
		if (Build.VERSION.SDK_INT > 14) {
			view.setScaleX(startScaleX);
			view.setScaleY(startScaleX);
			
			view.setTranslationX(0);
			view.setTranslationY(0);
			// Animates the scale on both axes from startScaleX to endScaleX, and the translation
			// from 0 to endTransX and 0.
			view.animate().translationX(endTransX).translationY(0).scaleX(endScaleX).scaleY(endScaleX).setDuration(duration).start();
		}
	}
}
