/*
 * Hands MyImageSwitcher its picture list through the static UiUtils.objectList, then takes the
 * ImageSwitcher and Gallery from the content root's first and second children. The pictures are
 * real JPEG files of different widths, so shown() can tell by width which file the switcher
 * displays. The cache file, given by absolute path, is 40 wide. The file in the files folder,
 * given by bare name, is 20 wide.
 */
package com.sydalia.ui.PIC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.sydalia.ui.UiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import testsupport.AppTestCase;

/** MyImageSwitcher: the picture list minus its camera entry in the strip; the selected one shows large. */
public class MyImageSwitcherTest extends AppTestCase {
	@Test
	public void showsTheSelectedPictureFromAPathOrTheFilesFolder() throws Exception {
		ArrayList<Object> items = new ArrayList<Object>();
		// The entry with path ~Camera is left out of the strip, so three items make a gallery of
		// two.
		items.add(item("Camera", "~Camera"));
		File card = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg"), 40, 30);
		items.add(item("a.jpg", card.getAbsolutePath()));
		picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.jpg"), 20, 10);
		items.add(item("b.jpg", "b.jpg"));
		// Set before the activity is built, so the page finds the list when it starts.
		UiUtils.objectList = items;

		MyImageSwitcher activity = Robolectric.buildActivity(MyImageSwitcher.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ImageSwitcher switcher = (ImageSwitcher) root.getChildAt(0);
		Gallery gallery = (Gallery) root.getChildAt(1);
		assertEquals(2, gallery.getCount());
		// The first strip entry, a.jpg, must be shown large at its real width of 40.
		assertTrue(waitUntil(200, () -> shown(switcher) == 40));

		gallery.setSelection(1);
		// Selecting strip item 1 switches to b.jpg, 20 pixels wide.
		assertTrue(waitUntil(200, () -> shown(switcher) == 20));
	}

	private static PicItem item(String name, String path) {
		PicItem item = new PicItem();
		item.name = name;
		item.path = path;
		// The 8x8 thumbnail differs in width from both files, so a large view showing 8 would mean
		// the thumbnail was used instead of the file.
		item.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		return item;
	}

	private static File picture(File file, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only the picture's width matters to the checks. JPEG at quality 90 keeps it.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Width of the picture the switcher shows, or -1. */
	private static int shown(ImageSwitcher switcher) {
		ImageView view = (ImageView) switcher.getCurrentView();
		// Returns -1 while the current view has no bitmap drawable yet, so the waits keep polling.
		if (!(view.getDrawable() instanceof BitmapDrawable)) return -1;
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b == null ? -1 : b.getWidth();
	}
}
