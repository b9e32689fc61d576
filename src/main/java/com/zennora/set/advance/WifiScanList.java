/*
 * Shows a list of WifiScanResult items, each drawn as a WifiScanView with a bold SSID line above a
 * line holding the MAC, channel and signal. The constructor picks one text size for all rows of
 * this list, so that a sample full line fits the screen width less 50dp. The first row built
 * anywhere sets the MAC and channel column widths in static fields, which every list then shares.
 * measureItemHeight builds row 0 off screen to get the height of one row.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;

import java.util.ArrayList;

public class WifiScanList extends ListView {

	public ScanAdapter adapter;
	ArrayList<WifiScanResult> scanResults;
	int textSize = 13;
	public WifiScanList(Context context, ArrayList<WifiScanResult> entries) {
		super(context);
		this.scanResults = entries;
		
		UiUtils.dpToPx(getContext(), 2);
		 setFooterDividersEnabled(false);
		
		 // 50dp in pixels, taken from the screen width before the text size is fitted.
		 int decrease = UiUtils.dpToPx(getContext(), 25 * 2);
		 
		 int parentWidth = getContext().getResources().getDisplayMetrics().widthPixels
		 - decrease;
		 // Starts from 13 and uses the widest expected content line as the sample; the result is
		 // the text size for every row this list builds.
		 textSize = TextSizeUtil.fitBoldTextSize(
				 getContext(),
				 textSize, parentWidth, "MAC:DD-DD-DD-DD-DD-DD-Channel:11-Signal:-11dBm");
		
		adapter = new ScanAdapter();
		setAdapter(adapter);
	}

	/**
	 * Needs at least one scan result, since getView(0) reads scanResults.get(0) and would throw on
	 * an empty list. measure(0, 0) passes UNSPECIFIED specs, so the row takes its natural size,
	 * and the divider height is added to give the vertical space one row uses.
	 */
	public static int measureItemHeight(Context context, WifiScanList list) {
		View view = list.adapter.getView(0, null, list);
		view.measure(0, 0);
		int h = view.getMeasuredHeight();
		return h + list.getDividerHeight();
	}
	
	public class WifiScanView extends LinearLayout {
		
		
		
		public TextView ssidView;
		public TextView macView;
		public TextView channelView;
		public TextView signalView;
		
		public WifiScanView(Context context) {
			super(context);
			setOrientation(VERTICAL);

			UiUtils.dpToPx(getContext(), 5 * 2);
			
			LinearLayout ssidLayout;
			LinearLayout contentLayout;
			{
				ssidLayout = new LinearLayout(context);
				UiUtils.applyMatchWidthWrapHeight(ssidLayout);
				addView(ssidLayout);
			}
			{
				contentLayout = new LinearLayout(context);
				UiUtils.applyMatchWidthWrapHeight(contentLayout);
				addView(contentLayout);
			}
			// ssid
			{
				ssidView = new TextView(context);
				// The SSID is 4sp larger than the other text, and bold.
				ssidView.setTextSize(textSize + 4);
				TextPaint tp = ssidView.getPaint();
				tp.setFakeBoldText(true);
				ssidLayout.addView(ssidView);
			}
			// mac
			{
				macView = new TextView(context);
				macView.setTextSize(textSize);
				macView.setTextColor(Color.BLACK);
				// width of the widest MAC text, rounded up
				if (macWidth == 0) {
					String str = "MAC:DD-DD-DD-DD-DD-DD";
					Paint p = new Paint();
					p.setTextSize(UiUtils.spToPx(getContext(), textSize));
					float len = p.measureText(str);
					int ilen = (int) len;
					// Rounds up, for example from 151.3 to 152, so the widest MAC text is never
					// clipped.
					if (ilen < len)
						ilen++;
					macWidth = ilen;
				}
				ViewGroup.LayoutParams params = UiUtils.ensureLayoutParams(macView);
				params.width = macWidth;
				contentLayout.addView(macView);
			}
			// channel
			{
				channelView = new TextView(context);
				channelView.setTextSize(textSize);
				channelView.setTextColor(Color.BLACK);
				channelView.setSingleLine();
				channelView.setPadding(UiUtils.dpToPx(getContext(), 10), 0, 0, 0);
				// Computed only while still zero; after that, lists with a different text size
				// reuse the same width.
				if (channelWidth == 0) {
					String str = "Channel:11";
					Paint p = new Paint();
					p.setTextSize(UiUtils.spToPx(getContext(), textSize));
					float len = p.measureText(str);
					int ilen = (int) len;
					if (ilen < len)
						ilen++;
					channelWidth = ilen;
				}
				ViewGroup.LayoutParams params = UiUtils.ensureLayoutParams(channelView);
				// The width includes the 10dp left padding, because a TextView's width covers its
				// padding.
				params.width = channelWidth + channelView.getPaddingLeft();
				contentLayout.addView(channelView);
			}
			// signal
			{
				signalView = new TextView(context);
				signalView.setTextSize(textSize);
				signalView.setSingleLine();
				signalView.setTextColor(Color.BLACK);
				signalView.setPadding(UiUtils.dpToPx(getContext(), 10), 0, 0, 0);
				contentLayout.addView(signalView);
			}
		}
		
		
	}

	/**
	 * Zero until the first WifiScanView is built; these values are then shared by every
	 * WifiScanList.
	 */
	static int macWidth ;
	static int channelWidth;

	public class ScanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return scanResults.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled view is reused only if it is a WifiScanView; anything else is replaced.
			if(convertView == null)
				convertView = new WifiScanView(getContext());
			else{
				if(!(convertView instanceof WifiScanView)){
					convertView = new WifiScanView(getContext());
				}
			}
			
			WifiScanResult scanResult = scanResults.get(position);
			WifiScanView view = ((WifiScanView)convertView);
			view.ssidView.setText(scanResult.ssid);
			view.macView.setText("MAC:" + scanResult.mac);
			view.channelView.setText("Channel:" + scanResult.channel);
			// A minus sign goes before the stored value, so a signal of "67" is shown as
			// "Signal:-67 dBm".
			view.signalView.setText("Signal:-"+scanResults
					.get(position).signal + " dBm");
			return convertView;
		}
	}
}
