/*
 * A ListView of SMS rows backed by a public items list that callers fill before calling refresh.
 * Each row is a NotifiView showing source and time on one line and up to two lines of body. Status
 * "3" rows are drawn in black and every other status in gray. parseSmsList turns one sms_box page
 * into NotificationItems tagged with their page and 1-based position.
 */
package style2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public class NotificationList extends ListView {

	
	/**
	 * Callers change this list directly on the UI thread, then call refresh so the adapter redraws
	 * it.
	 */
	public ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
	
	NotificationAdapter adapter = new NotificationAdapter();
	public NotificationList(Context context) {
		super(context);
		this.setAdapter(adapter);
	}

	// Measures with an unbounded height so that all rows are shown inside the scrolling parent
	@Override
	public void onMeasure(int measureWidth ,int measureHeight  )
	{
		// A MeasureSpec keeps its mode in the top two bits, so the largest size it can hold is
		// Integer.MAX_VALUE >> 2.
		super.onMeasure(measureWidth, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
            MeasureSpec.AT_MOST));
	}

	/**
	 * index is the item's 1-based position within its page, and page is the page number it was
	 * fetched with; both are sent back for mark-read and delete.
	 */
	public static class NotificationItem {
		String id;
		String source;
		String body;
		String time;
		String status;
		int index;
		int page;
	}
	
	public class NotificationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, and getItemId returns 0; callers read items by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it is already a NotifiView; any other view is
			// replaced.
			if(convertView==null){
				convertView = new NotifiView(getContext());
			}
			else if ((convertView instanceof NotifiView)==false) {
				convertView = new NotifiView(getContext());
			}
			
			NotificationItem item = items.get(positon);
			NotifiView nView = (NotifiView)convertView;
			nView.bodyView.setText(item.body);
			nView.timeView.setText(item.time);
			nView.sourceView.setText(item.source);
			
			// status must not be null here. Items from parseSmsList always have one, since a
			// missing sms_status ends parsing before the item is created.
			if(item.status.equals("3")){
				nView.setHighlight(false);
			}
			else{
				nView.setHighlight(true);
			}

			return nView;
		}
		
	}
	
	/**
	 * Opaque dark gray, used for rows whose status is not "3"; colorInactive is opaque black.
	 */
	static int colorActive = 0xff505050;
	static int colorInactive = 0xff000000; 

	static int itemTextSize = 13;
	
	/*
	 * Represents an SmsBox item drawn on the list
	 */
	public class NotifiView extends LinearLayout {

		
		TextView sourceView;
		TextView timeView ;
		TextView bodyView;
		
		public void setHighlight(boolean value){
			if(value){
				sourceView.setTextColor(colorActive);
				timeView.setTextColor(colorActive);
				bodyView.setTextColor(colorActive);
				
				
			}
			else{
				sourceView.setTextColor(colorInactive);
				timeView.setTextColor(colorInactive);
				bodyView.setTextColor(colorInactive);
				
			}
		}
		
		TextView createTextView(){
			TextView ret = new TextView(getContext());
			ret.setTextSize(itemTextSize);
			return ret;
		}

		/**
		 * Source and time share the top row, with time filling the rest of the width and aligned
		 * right; the body sits below. Padding is 3dp at top and bottom.
		 */
		public NotifiView(Context context) {
			super(context);
			int p = UiUtils.dpToPx(getContext(), 3);
			setPadding(0, p, 0, p);
			
			this.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout topRow = new LinearLayout(context);
			addView(topRow);
			
			sourceView  = createTextView();
			sourceView.setMaxLines(1);
			topRow.addView(sourceView);
			
			timeView = createTextView();
			timeView.setMaxLines(1);
			UiUtils.applyMatchWidthWrapHeight(timeView);
			timeView.setGravity(Gravity.RIGHT);
			topRow.addView(timeView);
			
			bodyView = createTextView();
			bodyView.setMaxLines(2);
			addView(bodyView);

		}

	}
	
	/**
	 * Reads groups of sms_src, sms_body, sms_time, sms_status and sms_id through one shared
	 * RequestInfo and appends one item for each complete group. It stops at the first missing tag.
	 * For example, two full groups followed by src "-" add items with index 1 and 2, both carrying
	 * the given page.
	 */
	public static void parseSmsList(ArrayList<NotificationItem> list,
			String s, int page) {
		RequestInfo ri = new RequestInfo();
		ri.text = s;
		int i = 0;
		while (true) {

			i++;
			String src = UiUtils.extractXmlTag(ri, "sms_src");
			// A source of "-" marks an empty slot and ends the page.
			if (src == null || src.equals("-")) {
				return;
			}

			String body = UiUtils.extractXmlTag(ri, "sms_body");
			if (body == null) {
				return;
			}

			String time = UiUtils.extractXmlTag(ri, "sms_time");
			if (time == null) {
				return;
			}

			String status = UiUtils.extractXmlTag(ri, "sms_status");
			if (status == null) {
				return;
			}

			String id = UiUtils.extractXmlTag(ri, "sms_id");
			if (id == null) {
				return;
			}

			NotificationItem item = new NotificationItem();

			item.body = body;
			item.id = id;
			item.source = src;
			item.status = status;
			item.time = time;

			item.index = i;
			item.page = page;
			list.add(item);

		}

	}
	
	public void refresh(){
		
		adapter.notifyDataSetChanged();
	}
}
