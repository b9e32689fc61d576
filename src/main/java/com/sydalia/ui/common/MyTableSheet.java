/*
 * Shows an editable list of port rules, one comma-separated string per entry in the caller's rows
 * list, in port filter mode ("start,end") or port forwarding mode ("name,mac,localport,wanport").
 * The last entry, normally the literal "xx-kk", is shown as a row holding only an add button.
 * TableAdapter builds one of three row layouts per position and attaches add, edit and delete
 * handlers. These handlers change rows by index and then call notifyDataSetChanged. addRow inserts
 * before that marker entry and removes it once the mode's cap is reached, setting limitReached; a
 * delete puts it back.
 */
package com.sydalia.ui.common;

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
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.PortForwardDialog;
import com.pages.other.utils.ScreenDimens;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MyTableSheet extends ListView{

	Context context;
	int columns;
	/**
	 * The caller's list itself, not a copy; the adapter reads it on every bind, and the handlers
	 * below edit it by position, so its contents are the current table state.
	 */
	public ArrayList<String> rows;
	TableAdapter adapter;
	/**
	 * Also selects the dialog fields, the validation, the row layout and the cap, which is 10 rows
	 * in filter mode and 5 in forwarding mode.
	 */
	int mode = 0;  //0 port filter, 1 port forwarding
	/**
	 * View type codes returned by getItemViewType and switched on in getView; they must stay
	 * within 0..2 to fit the count of 3 reported by getViewTypeCount.
	 */
	final int typeAdd = 0, typeFilter=1, typePort = 2;
	
	float textSize=16;
	int textColor=0xFF000000;
	
	/**
	 * Set once addRow has filled the table to its cap and dropped the marker; while set, every
	 * position is a data row, and the next delete re-appends the marker and clears the flag.
	 */
	boolean limitReached = false;
	/**
	 * rows is kept by reference, and the adapter is attached only after it is stored, because the
	 * list may ask the adapter for its count as soon as it is set.
	 */
	public MyTableSheet(Context context, int columns, ArrayList<String> rows)
	{
		super(context);
		this.context = context;
		this.columns = columns;
		this.rows = rows;
		setupAdapter();
	}
	
	public void setupAdapter()
	{
		adapter = new TableAdapter();
		this.setAdapter(adapter);
	}
	
	/**
	 * Call after changing rows from outside this class so the list redraws from the current list
	 * contents.
	 */
	public void refresh()
	{
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	    // custom height, large enough to fit every row
	    // set mode to AT_MOST so the ListView height will be ≤ custom height  
	    int heightMode = MeasureSpec.AT_MOST;  
	    // custom height here  
	    int customHeight = Integer.MAX_VALUE >> 2;  
	    // Shifting right by two keeps the value inside the 30-bit size field of a MeasureSpec, so
	    // makeMeasureSpec does not spill into the mode bits.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(customHeight, heightMode);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	}
	
	/**
	 * Values outside 0..1 are ignored and the previous mode stays; getItemViewType reads mode on
	 * every bind, so changing it changes how existing rows are drawn.
	 */
	public void setMode(int mode) //0 port filter, 1 port forwarding
	{
		if(mode <= 1 && mode >= 0)
			this.mode = mode;
	}
	
	
	/**
	 * With a null row, a fresh array of null slots is passed (two for filter mode, four for
	 * forwarding mode) so the dialog opens blank; otherwise the fields are prefilled from row. The
	 * listener alone decides what confirm does.
	 */
	private void showPortDialog(String[] row, DialogButtonListener l) //row value maybe null, create new
	{
		PortForwardDialog d = new PortForwardDialog(context);
		
		if(mode == 0){  //port filter
			
			d.setTitle(context.getString(R.string.portfiltersetting_pleaseenterport));
			d.setHint(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
			if(row == null)
				row = new String[2];
			d.setPortFields(row);
		}else{
			d.setTitle(context.getString(R.string.portforwardsetting_createnew_title));
			if(row == null)
				row = new String[4];
			d.setPortForwardFields(row);
		}
		d.setButtonClickListener(l);
		d.show();
	}
	
	/**
	 * The field column has zero base width and weight 1, so it takes all width left of the fixed
	 * 28dp delete button. getView depends on this child order, reading the button with
	 * getChildAt(1) and the value views by ids 201 to 204.
	 */
	private ViewGroup createRowLayout(Context context, int type) //type==1: create port forward layout, else create filter layout
	{
		ScreenDimens screen = ScreenDimens.getInstance(context);
		
		LinearLayout rl = new LinearLayout(context);
		rl.setPadding(0, screen.size5dp, 0, screen.size5dp);
		rl.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout fl = new LinearLayout(context); //field layout
		fl.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		fp.weight = 1;
		rl.addView(fl, fp);
		
		// Forwarding rows get four label/value lines with ids 201 to 204; filter rows get two with
		// ids 201 and 202 and a wider 10dp gap between them.
		if(type == 1){
			addFieldRow(fl, context, 0, context.getString(R.string.portforwardsetting_createnew_configname), 201);
			addFieldRow(fl, context, screen.size2dp, context.getString(R.string.portforwardsetting_createnew_mac), 202);
			addFieldRow(fl, context, screen.size2dp, context.getString(R.string.portforwardsetting_createnew_localport), 203);
			addFieldRow(fl, context, screen.size2dp, context.getString(R.string.portforwardsetting_createnew_wanport), 204);
		}else{
			addFieldRow(fl, context, 0, context.getString(R.string.portfiltersetting_startport), 201);
			addFieldRow(fl, context, screen.size10dp, context.getString(R.string.portfiltersetting_endport), 202);
		}
		

		Button b = new Button(context);
		b.setBackgroundResource(R.drawable.btn_i_delete);
		
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(screen.size28dp, screen.size28dp);
		bp.gravity = Gravity.CENTER_VERTICAL;
		rl.addView(b, bp);
		return rl;
	}
	
	/**
	 * Label and value sit side by side with weights 2 and 3 over zero base width, so the label
	 * takes 40% of the line. The value view gets tag as its id so getView can find it later.
	 */
	private void addFieldRow(LinearLayout parent, Context context, int margin, String Src, int tag)//tag used as view id for findViewById
	{
		ScreenDimens screen = ScreenDimens.getInstance(context);
		LinearLayout rl = new LinearLayout(context);
		rl.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pp.topMargin = margin;
		parent.addView(rl, pp);
		
		TextView tv = new TextView(context);
		tv.setTextSize(textSize);
		tv.setTextColor(textColor);
		tv.setText(Src);
		
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		rp.weight = 2;
		rl.addView(tv, rp);
		

		TextView tv1 = new TextView(context);
		tv1.setTextSize(textSize);
		tv1.setTextColor(textColor);
		tv1.setText("");
		tv1.setId(tag);
		
		LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		elp.rightMargin = screen.size2dp;
		elp.weight = 3;
		rl.addView(tv1, elp);
		

	}
	
	/**
	 * Row used for the marker entry; the add button is its only child, which getView reads with
	 * getChildAt(0).
	 */
	private ViewGroup createAddButtonRow(Context context)
	{
		ScreenDimens screen = ScreenDimens.getInstance(context);
		LinearLayout rl = new LinearLayout(context);
		rl.setPadding(0, screen.size5dp, 0, screen.size5dp);
		rl.setOrientation(LinearLayout.HORIZONTAL);
		
		Button b = new Button(context);
		b.setBackgroundResource(R.drawable.btn_i_add);
		b.setPadding(0, screen.size10dp, 0, screen.size10dp);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(screen.size28dp, screen.size28dp);
		bp.gravity = Gravity.CENTER_VERTICAL;
		
		rl.addView(b, bp);
		
		return rl;
	}
	
	/**
	 * position is captured by each listener, so listeners are set again on every bind; a recycled
	 * view then acts on its new position, not the one it was built for.
	 */
	public class TableAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Matches the three type codes so ListView only hands back a recycled view of the same
			// type, which keeps the holder casts in getView valid.
			return 3;
		}
		
		/**
		 * With limitReached set, the marker has been removed, so every position is a data row.
		 * Otherwise the last position is the add row whatever its text; for example, 3 entries
		 * give data, data, add.
		 */
		@Override
		public int getItemViewType(int position) {
			int count = this.getCount();
			if(limitReached)
				return mode == 0 ? typeFilter : typePort;
			if(position + 1 == count)
				return typeAdd;  //add row
			else
				return mode == 0? typeFilter : typePort;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			
			//define view holder
			FilterRowHolder viewHolderFiletr = null;
			PortRowHolder viewHolderPort = null;
			AddRowHolder viewHolderAdd = null;

			// A new view is built for its type and its holder stored as the tag; a recycled view
			// already carries the holder for the same type.
			if(convertView == null)
			{
				switch (type) {
				case typeAdd:  //add
					viewHolderAdd = new AddRowHolder();
					convertView = createAddButtonRow(context);
					
					viewHolderAdd.addButton = (Button) ((ViewGroup)convertView).getChildAt(0);
					convertView.setTag(viewHolderAdd);
					
					break;
				case typeFilter:
					viewHolderFiletr = new FilterRowHolder();
					convertView = createRowLayout(context, 0);
					
					viewHolderFiletr.startText = (TextView) convertView.findViewById(201);
					viewHolderFiletr.endText = (TextView) convertView.findViewById(202);
					
					// Child 0 is the field column and child 1 is the delete button, as laid out by
					// createRowLayout.
					viewHolderFiletr.deleteButton = (Button) ((ViewGroup)convertView).getChildAt(1);
					viewHolderFiletr.row = (ViewGroup)convertView;
					convertView.setTag(viewHolderFiletr);
					break;
				case typePort:
					viewHolderPort = new PortRowHolder();
					convertView = createRowLayout(context, 1);
					
					viewHolderPort.nameText = (TextView) convertView.findViewById(201);
					viewHolderPort.macText = (TextView) convertView.findViewById(202);
					viewHolderPort.localPortText = (TextView) convertView.findViewById(203);
					viewHolderPort.wanPortText = (TextView) convertView.findViewById(204);
					
					viewHolderPort.row = (ViewGroup)convertView;
					viewHolderPort.deleteButton = (Button) ((ViewGroup)convertView).getChildAt(1);
					convertView.setTag(viewHolderPort);
					break;
				default:
					break;
				}
			
			}else{
				switch (type) {
				case typeAdd:  //add
					viewHolderAdd = (AddRowHolder) convertView.getTag();
					break;
				case typeFilter:
					viewHolderFiletr = (FilterRowHolder) convertView.getTag();
					break;
				case typePort:
					viewHolderPort = (PortRowHolder) convertView.getTag();
					break;
				default:
					break;
				}			
			}
			
			
			//bind row values and click listeners
			switch (type) {
			case typeAdd:  //add
				// The add button opens a blank dialog; on a valid confirm the joined values go
				// through addRow, which inserts them before the marker.
				viewHolderAdd.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPortDialog(null, new DialogButtonListener() {
							
							public void onNeutralClick(BaseDialog dialog) {
								
							}
							
							@Override
							public void onConfirm(BaseDialog dialog) {
								String[] values;
								if(mode == 0){  //port filter
									PortForwardDialog d = (PortForwardDialog) dialog;
									values = d.getPortValues();
									
									//check value validity
									try {
										// Integer.valueOf throws for blank or non-numeric text,
										// which the catch below reports as an input error. For
										// example, start "443" with end "80" fails the start > end
										// check, while "80" with "443" passes.
										int start = Integer.valueOf(values[0]);
										int end = Integer.valueOf(values[1]);
										if(start > end){
											((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning));
											return;
										}else if(start > 65535 || end > 65535)
										{
											((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
											return;
										}
										
									} catch (Exception e) {
										d.setError(context.getString(R.string.portfiltersetting_portinput_errorinput));
										return;
									}
									
								}else{
									
									PortForwardDialog d = (PortForwardDialog) dialog;
									values = d.getPortForwardValues();
									
									//validate mac
									String m = values[1];
									// An address of twelve zeros is rejected, as is any value that
									// UiUtils.isValidMac refuses.
									if(m.equals("000000000000") || !UiUtils.isValidMac(m)){
										d.setError(context.getString(R.string.portforwardsetting_warning_invalidmacaddress));
										return;
									}
									//check duplicate mac
									m = m.toLowerCase(Locale.ENGLISH);
									// Skipping index position also skips the marker here, because
									// the add button that opened this dialog sits at that
									// position. Stored addresses are compared with '-' and ':'
									// removed and lowercased, so a stored "AA-BB-CC-DD-EE-FF"
									// matches an entered "aabbccddeeff".
									for(int i = 0; i < rows.size(); i++)
									{
										if(position == i)
											continue;
										
										String parts[] = rows.get(i).split(",");
										String macs = parts[1];
										if(macs == null)
											continue;
										
										macs = macs.replace("-", "").replace(":", "").toLowerCase(Locale.ENGLISH); //strip separators
										if(m.equals(macs)){
											d.setError(context.getString(R.string.portforwardsetting_warning_macduplicate));
											return;
										}
									}
									
									try {
										int s = Integer.valueOf(values[2]);
										int e = Integer.valueOf(values[3]);
										if(s > e){
											((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning));
											return;
										}else if(s > 65535 || e > 65535)
										{
											((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
											return;
										}
										
									} catch (Exception e) {
										d.setError(context.getString(R.string.portfiltersetting_portinput_errorinput));
										return;
									}
								}
								
								
								//add row

								String result = "";
								for(int i = 0; i < values.length; i++)
								{
									if(i == 0){
										result += values[i];
									}else
										result += "," + values[i];
								}
								// The dialog is dismissed whether or not addRow accepted the row,
								// since its boolean result is not checked.
								addRow(result);
								((BaseDialog)dialog).dismiss();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								((BaseDialog)dialog).dismiss();
							}
						});
						
					}
				});
				break;
			case typeFilter: //port filter mode
				final FilterRowHolder filterRowHolder = viewHolderFiletr;
				// Index 0 fills the start field and index 1 the end field.
				String[] row = rows.get(position).split(",");
				if(row!=null){
					filterRowHolder.startText.setText(row[0]);
					filterRowHolder.endText.setText(row[1]);
				}
				filterRowHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing shifts the later rows up by one. If the cap had been reached,
						// the marker is appended again so the add row returns at the end.
						rows.remove(position);
						if(limitReached){
							rows.add("xx-kk");
							limitReached = false;
						}
						adapter.notifyDataSetChanged();
					}
				});
				
				// A long press reopens the dialog prefilled from the values this row currently
				// shows, not from rows.
				filterRowHolder.row.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						
						String[] row = new String[2];
						
						row[0] = filterRowHolder.startText.getText().toString();
						row[1] = filterRowHolder.endText.getText().toString();
						
						showPortDialog(row, new DialogButtonListener() {
							
							public void onNeutralClick(BaseDialog dialog) {
								
							}
							
							@Override
							public void onConfirm(BaseDialog dialog) {
								PortForwardDialog d = (PortForwardDialog)dialog;
								String[] values = d.getPortValues();
								
								//check value validity
								try {
									int start = Integer.valueOf(values[0]);
									int end = Integer.valueOf(values[1]);
									if(start > end){
										((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning));
										return;
									}else if(start > 65535 || end > 65535)
									{
										((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
										return;
									}
									
								} catch (Exception e) {
									d.setError(context.getString(R.string.portfiltersetting_portinput_errorinput));
									return;
								}
								
								String result = "";
								for(int i = 0; i < values.length; i++)
								{
									if(i == 0){
										result += values[i];
									}else
										result += "," + values[i];
								}
								// Removing and reinserting at the same index replaces the entry
								// without changing row order.
								rows.remove(position);
								rows.add(position, result);
								adapter.notifyDataSetChanged();
								
								dialog.dismiss();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								dialog.dismiss();
							}
						});
						return true;
					}
				});
				break;
			case typePort:  //port forward mode
				final PortRowHolder portRowHolder = viewHolderPort;
				// Split in stored order: name, MAC, local port, WAN port.
				String[] row2 = rows.get(position).split(",");
				if(row2!=null){
					portRowHolder.nameText.setText(row2[0]);
					portRowHolder.macText.setText(row2[1]);
					portRowHolder.localPortText.setText(row2[2]);
					portRowHolder.wanPortText.setText(row2[3]);
				}
				portRowHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rows.remove(position);
						if(limitReached){
							rows.add("xx-kk");
							limitReached = false;
						}
						adapter.notifyDataSetChanged();
					}
				});
				
				portRowHolder.row.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						String[] row = new String[4];
						
						row[0] = portRowHolder.nameText.getText().toString();
						row[1] = portRowHolder.macText.getText().toString();
						row[2] = portRowHolder.localPortText.getText().toString();
						row[3] = portRowHolder.wanPortText.getText().toString();
						
						showPortDialog(row, new DialogButtonListener() {
							
							public void onNeutralClick(BaseDialog dialog) {
							
							}
							
							@Override
							public void onConfirm(BaseDialog dialog) {
								PortForwardDialog d = (PortForwardDialog) dialog;
								String[] values = d.getPortForwardValues();
								
								//validate mac
								String m = values[1];
								if(m.equals("000000000000") || !UiUtils.isValidMac(m)){
									d.setError(context.getString(R.string.portforwardsetting_warning_invalidmacaddress));
									return;
								}
								//check duplicate mac
								m = m.toLowerCase(Locale.ENGLISH);
								for(int i = 0; i < rows.size(); i++)
								{
									// Skips both the row being edited (by position) and the marker
									// (by its text), so an unchanged address on the edited row is
									// not reported as its own duplicate.
									if(position == i || rows.get(i).equals("xx-kk"))
										continue;
									
									String parts[] = rows.get(i).split(",");
									String macs = parts[1];
									if(macs == null)
										continue;
									
									macs = macs.replace("-", "").replace(":", "").toLowerCase(Locale.ENGLISH); //strip separators
									if(m.equals(macs)){
										d.setError(context.getString(R.string.portforwardsetting_warning_macduplicate));
										return;
									}
								}
								
								try {
									int s = Integer.valueOf(values[2]);
									int e = Integer.valueOf(values[3]);
									if(s > e){
										((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning));
										return;
									}else if(s > 65535 || e > 65535)
									{
										((PortForwardDialog)dialog).setError(context.getString(R.string.portfiltersetting_portinput_startinputinvalidwarning));
										return;
									}
									
								} catch (Exception e) {
									d.setError(context.getString(R.string.portfiltersetting_portinput_errorinput));
									return;
								}
								String result = "";
								for(int i = 0; i < values.length; i++)
								{
									if(i == 0){
										result += values[i];
									}else
										result += "," + values[i];
								}
								rows.remove(position);
								rows.add(position, result);
								adapter.notifyDataSetChanged();
								
								dialog.dismiss();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								dialog.dismiss();
							}
						});
						return true;
					}
				});
				break;
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Inserts s just before the marker and returns true, or returns false with no change when the
	 * last entry is not the marker, as while limitReached is set. Expects rows to be non-empty,
	 * since it reads the entry at size minus one.
	 */
	public boolean addRow(String s)
	{
		final int number = rows.size();
		String lastRow = rows.get(number - 1);
		
		if(!lastRow.equals("xx-kk"))
		{
			return false;
		}else{  //insert before the add row
			// Inserting at number - 1 pushes the marker down one place so it stays last.
			rows.add(number - 1, s);
			if(mode == 0)
			{
				// rows.size() is the size including the sentinel. 10 data rows + sentinel =
				// 11, so index 10 is the sentinel and it is removed. Forwarding mode caps at 5 the
				// same way.
				if(rows.size() == 10 + 1)
				{
					rows.remove(10);
					limitReached = true;
				}
			}else{
				// For example, 4 data rows plus the marker become size 6 after the insert; index 5
				// then holds the marker and is removed, leaving 5 data rows.
				if(rows.size() == 5 + 1)
				{
					rows.remove(5);
					limitReached = true;
				}
			}
			adapter.notifyDataSetChanged();
			return true;
		}
	}
	
	/**
	 * Stored as the row view's tag so that a recycled forwarding row skips the findViewById
	 * lookups; row takes the long press.
	 */
	public class PortRowHolder{
		public ViewGroup row;
		public TextView nameText;
		public TextView macText;
		public TextView localPortText;
		public TextView wanPortText;
		public Button deleteButton;
	}
	
	/**
	 * Filter-row counterpart of PortRowHolder, holding the start and end value views.
	 */
	public class FilterRowHolder{
		public TextView startText;
		public TextView endText;
		public ViewGroup row;
		public Button deleteButton;
	}
	
	/**
	 * Tag of the add row, holding its only child.
	 */
	public class AddRowHolder{
		public Button addButton;
	}
}
