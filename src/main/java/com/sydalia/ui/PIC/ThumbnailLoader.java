/*
 * Fills in missing thumbnails on a background thread for each list entry after the first, reading
 * each one through UnifiedFile at path plus name. Each image is read twice: once for its size,
 * then again with a power-of-two sample size. Every decoded bitmap triggers an adapter refresh on
 * the UI thread, so the context must be an Activity.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.UnifiedFile;

import java.io.InputStream;
import java.util.ArrayList;

public class ThumbnailLoader extends Thread
{
	ArrayList<Object> items;
	BaseAdapter adapter;
	Context context;
	
	public ThumbnailLoader(ArrayList<Object> p_, BaseAdapter a, Context con)
	{
		items = p_;
		adapter = a;
		context = con;
	}
	
	@Override
	public void run()
	{
		// Index 0 is the camera entry, so start at 1
		for (int i=1; i<items.size(); i++)
		{
			// interrupted() also clears the flag. An interrupt from PicAdapter ends the run before
			// the next entry.
			if (interrupted())
				return;
			
			PicItem p = (PicItem) items.get(i);

			if (p.bitmap == null)
			{	
				String path = p.path + p.name;
				UnifiedFile f = new UnifiedFile(path);
				InputStream is = f.openInputStream();
				
				if (is != null)
				{														
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);
					try {
						is.close();
					} catch(Exception e) {	}
					is = f.openInputStream();
					// For a 4000x3000 image and a 100px target, the sample size doubles to 16,
					// since 3000/32 = 93 is below 100, and the image decodes to about 250x187.
					int target = UiUtils.dpToPx(context, 50);
					options.inSampleSize = 1;
					while (options.outHeight / (options.inSampleSize * 2) >= target
							&& options.outWidth / (options.inSampleSize * 2) >= target)
						options.inSampleSize *= 2;
					options.inJustDecodeBounds = false;
				
					p.bitmap = BitmapFactory.decodeStream(is, null, options);

					((Activity) context).runOnUiThread(new Runnable(){						
						@Override
						public void run() 
						{
							adapter.notifyDataSetChanged();
						}});
						
					try {
						is.close();
					} catch(Exception e) {	}
				}
			}
		}
	}	
}
