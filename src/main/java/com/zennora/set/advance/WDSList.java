/*
 * Shows a list of WdsEntry items as rows built in code, each with three label/value pairs (MAC,
 * rate, comment) and a delete button. The list does not copy the caller's ArrayList: the adapter
 * reads that same list for its count and rows, and a delete click removes from it directly. After
 * a delete, the adapter is notified and then the OnDeleteListener gets the removed position. If
 * the caller changes the list some other way, it must call refresh() so the rows are rebuilt.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;

import java.util.ArrayList;

public class WDSList extends ListView{

	public WDSAdapter adapter;
	/**
	 * The caller's list itself, read by the adapter and shrunk by delete clicks.
	 */
	ArrayList<WdsEntry> entries;
	OnDeleteListener listener;

	int listIndex = 0;
	float textSize = 16f;
	int textColor = 0xff999999;
	Context context;
	
	public WDSList(Context context, ArrayList<WdsEntry> entries) {
		super(context);
		this.context = context;
		this.entries = entries;
		adapter = new WDSAdapter();
		setAdapter(adapter);
	}
	
	public void refresh(){
		adapter.notifyDataSetChanged();
	}
	
	// Measure with an unbounded height so every row is laid out.
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MeasureSpec keeps its mode in the top two bits, so the size must fit in 30 bits;
		// Integer.MAX_VALUE>>2 is 536870911, the largest value that fits.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Builds one row: a horizontal holder with a weight-1, zero-width text column that takes the
	 * space left after the fixed 28dp delete button. getView depends on this layout, because it
	 * finds the value views by ids 201 to 203 and takes the button as child index 1.
	 */
	private ViewGroup getCell(){
		
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		LinearLayout holder = new LinearLayout(context);
		holder.setPadding(dimens.size20dp, dimens.size10dp, dimens.size20dp,
				dimens.size10dp);
		holder.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout contholder = new LinearLayout(context);
		contholder.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				0
							, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.weight = 1;
		holder.addView(contholder, parms);
		
		// Only the first line has no top margin; the lines after it are spaced 5dp apart.
		addRow(contholder, context, 0, context.getString(R.string.wdssetting_lst_mac), 201);
		addRow(contholder, context, dimens.size5dp, context.getString(R.string.wdssetting_lst_rate), 202);
		addRow(contholder, context, dimens.size5dp, context.getString(R.string.wdssetting_lst_comment), 203);
		
		Button deletebutton = new Button(context);
		deletebutton.setBackgroundResource(R.drawable.btn_i_delete);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				dimens.size28dp,
				dimens.size28dp);
		parms2.gravity = Gravity.CENTER_VERTICAL;
		holder.addView(deletebutton, parms2);
		
		return holder;
	}
	
	private void addRow(LinearLayout contholder, Context context,
			int topMargin, String title,  int id) {
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		
		LinearLayout subholder = new LinearLayout(context);
		subholder.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT 
				, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.topMargin = topMargin;
		
		contholder.addView(subholder, parms);

		TextView lable = new TextView(context);
		lable.setTextSize(textSize);
		lable.setTextColor(textColor);
		lable.setText(title);
		parms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.weight = 2;
		subholder.addView(lable, parms);
		
		TextView value = new TextView(context);
		value.setTextSize(textSize);
		value.setTextColor(textColor);
		value.setText("");
		// These ids only need to be unique within one cell, since each lookup is made on that cell
		// alone.
		value.setId(id);
		parms = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.rightMargin = dimens.size5dp;
		parms.weight = 3;
		subholder.addView(value, parms);
	}
	
	/**
	 * Keeps the looked-up child views in the cell's tag, so a recycled cell skips findViewById.
	 */
	public class ViewHolder{
		TextView macView;
		TextView rateView;
		TextView commentView;
		Button deleteButton;
		View cell = null;
	}
	
	public void setWDSOnDeleteListener(OnDeleteListener listener){
		this.listener = listener;
	}
	
	/**
	 * Called after the entry is already gone from the list and the adapter has been notified.
	 */
	public interface OnDeleteListener {
		public void onDelete(int position);
	}

	public class WDSView extends LinearLayout {
		protected WDSView() {
			super(null);
		}
	}

	public class WDSAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so after a delete every later row's id moves down by one.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			ViewHolder holder;
			View cell;
			if (convertView == null) {
				holder = new ViewHolder();
				cell = getCell();
				holder.macView = (TextView)cell.findViewById(201);
				holder.rateView = (TextView)cell.findViewById(202);
				holder.commentView = (TextView)cell.findViewById(203);
				// This cast holds only while getCell adds the delete button second.
				holder.deleteButton = (Button)((ViewGroup)cell).getChildAt(1);
				cell.setTag(holder);
			}else{
				cell = convertView;
				holder = (ViewHolder)cell.getTag();
			}
			
			final WdsEntry curEntry = entries.get(position);
			// A new listener is set on each bind, so a recycled button always removes the position
			// of its current row.
			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// For example, deleting position 1 of three entries leaves two, and the rebind
					// after notifyDataSetChanged moves the old row 2 to position 1 with a new
					// listener.
					entries.remove(position);
					notifyDataSetChanged();
					if(listener != null)
						listener.onDelete(position);
				}
			});

			holder.macView.setText(curEntry.mac);
			holder.rateView.setText(curEntry.rate);
			holder.commentView.setText(curEntry.comment);
			
			return cell;
		}

	}
}
