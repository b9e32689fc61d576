/*
 * Reacts to the user-present broadcast, which is sent when the device is unlocked, by calling
 * showAd. Boot-completed broadcasts are matched but do nothing. showAd loads a bundled asset image
 * and shrinks it so that its longer side fits within a limit taken from UiUtils.dpToPx for 64.
 */
package style2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sydalia.ui.UiUtils;

public class AdTest extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"android.intent.action.BOOT_COMPLETED")) {
		} else if (intent.getAction().equals(
				"android.intent.action.USER_PRESENT")) {
			showAd(context);
		}
	}
	
	public static void showAd(Context ctx) {
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://www.apple.com/cn/"));

		Bitmap bitmap = UiUtils.loadAssetBitmap(ctx, "res/common/apple.jpg");

		// The longer side decides whether scaling happens; images whose longer side is at or below
		// max are left at their loaded size.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = width > height ? width : height;
		int max = UiUtils.dpToPx(ctx, 64.0F);
		Bitmap to;
		if (size > max) {
			
			if (width > height) {
				// The wider side becomes max and the other side keeps the same ratio using integer
				// division. For example, 200x100 with max 128 gives 128x64.
				to = Bitmap.createScaledBitmap(bitmap,
						max, max * height / width, false);
				// The source is recycled only when createScaledBitmap returned a separate bitmap.
				// Recycling the same object would free the pixels of the result itself.
				if (to != bitmap)
					bitmap.recycle();
			} else {
				to = Bitmap.createScaledBitmap(bitmap,
						max * width / height, max, false);
				if (to != bitmap)
					bitmap.recycle();
			}
			
		}
		
	}
	public static boolean registered = false;
	public static Object lock = new Object();
	public static Thread worker;


}
