/*
 * Backs the picture grid. Entry 0 is a fixed camera item, and the rest are jpg files from the
 * picture directory, decoded to thumbnails while the adapter is built. A tap on the camera entry
 * starts an image capture into a timestamped file. It also fetches a remote listing, whose new
 * entries are appended and given thumbnails by a ThumbnailLoader thread. A tap on any other entry
 * hands the whole list to MyImageSwitcher. A long press toggles a selection mode in which taps
 * flip check boxes.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.ActionCallback;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.UnifiedFile;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;

public class PicAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	enum PicAction {
		ACTION_CHECK,
		ACTION_NORML
	}
	
	/**
	 * ACTION_NORML opens pictures on tap. ACTION_CHECK shows check boxes and makes taps toggle
	 * them.
	 */
	public PicAction action = PicAction.ACTION_NORML;
	Context context;
	/**
	 * Shared by reference with ThumbnailLoader and, after a tap, with MyImageSwitcher. It grows
	 * only in the constructor and on the UI thread after a remote listing arrives.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	ThumbnailLoader tl;
	Bitmap placeholder;
	String capturedPath;
	/**
	 * Holds positions, not items. getView reads it to restore check boxes on recycled views.
	 */
	private HashSet<Integer> checked = new HashSet<Integer>();
	
	public PicAdapter(Context con)
	{
		context = con;
		
		// Shown by getView for any entry whose thumbnail is still null.
		placeholder = UiUtils.decodeRawScaled(context, R.drawable.hanicon_pic, 100);
		
		PicItem pi = new PicItem();
		pi.bitmap = UiUtils.decodeRawScaled(context, R.drawable.action, 100);
		// The camera entry is recognised by its position 0 in the click, view and loader code, not
		// by this value.
		pi.path = "~Camera";
		pi.name = "Camera";
		items.add(pi);
				
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Matches on the name's ending only and is case-sensitive, so a name ending in JPG
				// is left out.
				if (name.endsWith("jpg"))
					return true;
				return false;
			}
		};
		
		String path = UiUtils.getPicDir();
		File picFolder = new File(path);
		File[] flist = picFolder.listFiles(filter);
		if (flist!=null)
		{			
			for (int i=0; i<flist.length; i++)
			{
				File f = flist[i];
				PicItem item = new PicItem();

				item.name = f.getName();
				item.path = f.getAbsolutePath();
				// Local thumbnails are decoded here, on the constructing thread, one file after
				// another.
				item.bitmap = UiUtils.decodeFileScaled(f, 100);
	
				items.add(item);	
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) 
	{
		if (action == PicAction.ACTION_NORML)
		{
			// Entering selection mode starts a new selection holding only the pressed position.
			// The cast holds because getView always returns a ViewHolder.
			action = PicAction.ACTION_CHECK;
			((ViewHolder)view).checkBox.setChecked(true);
			checked.clear();
			checked.add(position);
			
			notifyDataSetChanged();
		}
		else if (action == PicAction.ACTION_CHECK)
		{
			// Leaving selection mode keeps the set. It is cleared only when the mode is entered
			// again.
			action = PicAction.ACTION_NORML;
		
			notifyDataSetChanged();
		}
		
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if (action == PicAction.ACTION_CHECK)
		{			
			CheckBox cb = ((ViewHolder)view).checkBox;
			
			// The check box does not take clicks itself, so its state is flipped here and then
			// copied into the set.
			if (cb.isChecked())
				cb.setChecked(false);
			else
				cb.setChecked(true);
			
			if (cb.isChecked())
				checked.add(position);
			else
				checked.remove(position);
			
		}
		else
		{
			// The first item is the camera entry
			if (position == 0)
			{
				// The name comes from the current local time to the second, so two captures in the
				// same second get the same name.
				String text=(new SimpleDateFormat(
						"yyyy-MM-dd-HH-mm-ss")).format(
								new java.util.Date()) + ".jpg";
				
		    	String path = UiUtils.getPicDir();
		    	
		    	File f = new File(path);
		    	if (!f.exists())
		    		f.mkdirs();
		    	
		    	path += "/" + text;
		    	File file = new File(path);
		    	capturedPath = path;
		   
		    	Uri uri = Uri.fromFile(file);
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		        ((Activity)context).startActivityForResult(intent, 1); 
		        
		        // Alongside the capture, a listing of a fixed remote folder is loaded into al
		        // asynchronously.
		        FileInfo i = new FileInfo();
		        i.path = "/xyl-test/pic";
		        UnifiedFile f_ = new UnifiedFile(UnifiedFile.FileType.HTTP_FILE, i);
		        
		        ArrayList<Object> al = new ArrayList<Object>();
		        
		        f_.loadAsync(new ActionCallback() {
					
					@Override
					public void onFinished() 
					{
						((Activity) context).runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								// Runs on the UI thread because it changes the list the grid
								// reads. The listing is read only up to its first entry that is
								// not a FileInfo.
								for (int i=0; i<al.size(); i++)
								{
									Object o = al.get(i);
							
									if (o instanceof FileInfo)
									{
										FileInfo fi = (FileInfo)o;
										PicItem item = new PicItem();
								
										item.name = fi.name;
										item.path = fi.path;
										// Duplicates are found by comparing the joined path and
										// name with every existing entry.
										if (!containsPath(item.path + item.name))
											items.add(item);
									}
									else
									{
										break;
									}
								}
						
								notifyDataSetChanged();
								
								// A running loader is interrupted, so it stops at its next check
								// instead of walking the list alongside the new one.
								if (tl != null)
									tl.interrupt();
								
								tl = new ThumbnailLoader(items, PicAdapter.this, context);
								tl.start();
							}
						});					
					}
				}, al);
		    			        		       
		        return;
			}

			// The viewer gets the whole list through a static field rather than through intent
			// extras.
			Intent i = new Intent(context, MyImageSwitcher.class);			
			UiUtils.objectList = items;			
			context.startActivity(i);
		}
	}

	private boolean containsPath(String path)
	{
		// Linear scan, so each appended listing entry costs one pass over the list. Every entry
		// must be a PicItem.
		for (int k=0; k<items.size(); k++)
		{
			PicItem p = (PicItem) items.get(k);
			if (path.equals(p.path + p.name))
				return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder h;
		int w;
		
		if (convertView == null)
		{
			h = new ViewHolder(context);

			w = UiUtils.dpToPx(context, 100);
			// New cells are 110dp wide and 125dp tall: the 100dp image plus 10dp across and 25dp
			// down for padding and the label.
			h.setLayoutParams(new AbsListView.LayoutParams(w+UiUtils.dpToPx(context, 10),
					w+UiUtils.dpToPx(context, 25), Gravity.CENTER));
		}
		else
			h = (ViewHolder)convertView;
	
		// The camera cell never shows a check box, even if position 0 is in the checked set.
		if (position == 0)
		{
			PicItem pi = (PicItem) items.get(position);
			h.image.setImageBitmap(pi.bitmap);
			h.label.setText(pi.name);
			h.checkBox.setVisibility(View.GONE);
		}
		else
		{	
			PicItem i = (PicItem) items.get(position);
		
			if (i.bitmap == null)
				h.image.setImageBitmap(placeholder);
			else
				h.image.setImageBitmap(i.bitmap);
		
			h.label.setText(i.name);
			
			// Check state and visibility are both set on every call, because a recycled holder
			// keeps the previous position's values.
			h.checkBox.setChecked(checked.contains(position));
			if (action == PicAction.ACTION_CHECK)
				h.checkBox.setVisibility(View.VISIBLE);
			else		
				h.checkBox.setVisibility(View.GONE);
		}

		return h;

	}

	@Override
	public final int getCount() 
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids are plain positions, so they change whenever entries shift.
		return position;
	}

}
