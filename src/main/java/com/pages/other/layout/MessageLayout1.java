/*
 * Shows a list of text messages fetched from the web server, lets the user open and delete them,
 * and offers a floating button for a new message. Construction builds the views and starts a
 * background load: loadMessages pages through two boxes over HTTP POST, parses each entry with
 * parseMessage into a string map, sorts the maps newest first and hands them to MessageAdapter on
 * the UI thread. Reading and deleting also post from worker threads and push UI changes back
 * through the Activity, which the context must be. Each network task shows LoadingDialog first and
 * dismisses it on the UI thread when done, and failures are reported as broadcasts. User actions
 * reach the owner only through the optional MessageWatcher.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.mv007.widget.WarningDialog;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.ColorHelper;
import com.pages.other.utils.DialogButtonListener;
import com.aldenex.util.Logger;
import com.pages.other.utils.MessageDialog2;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.SlideCutListView;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.dialog.OutsideTouchDialog;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MessageLayout1 extends WdgLinearLayout implements SlideCutListView.RemoveListener, Refreshable {

	/**
	 * Row icons indexed by a message's sms_state value; loadMessages only passes 0 or 1 as that
	 * state, so the third entry is not reached through that path.
	 */
	public static final int[] icons = new int[] {
		R.drawable.message_inbox, 
		R.drawable.message_outbox, 
		R.drawable.message_draft 
	};
	
	/**
	 * The list the screen works from; positions from list callbacks index into it. After
	 * construction it is changed only in runnables posted to the UI thread, and the adapter keeps
	 * its own copy, so edits show only after setItems.
	 */
	protected ArrayList<HashMap<String, String>> messages = null;
	
	MessageAdapter adapter = null;
	LinearLayout newMessageButton = null;
	SlideCutListView listView = null;
	
	/**
	 * Receives new-message, selection and long-press events; it may be null, and every call site
	 * checks for that.
	 */
	MessageWatcher watcher = null;
	/**
	 * Kept in a field so the positive button's listener can dismiss the dialog that owns it.
	 */
	private WarningDialog deleteDialog;
	
	public interface MessageWatcher {
		public void onNewMessage();
		public void onMessageSelected(String number);
		public void onMessageLongPressed(String text);
	}
	
	/**
	 * Loading starts only after the views exist, because loadMessages ends by calling
	 * adapter.setItems, which needs the adapter made in buildViews.
	 */
	public MessageLayout1(Context context) {
		super(context);
		buildViews();
		LoadingDialog.show(this.context).show();
		new Thread(new Runnable() {
			public void run() {	
				loadMessages();
			}
		}).start();
	}

	@Override
	public void refresh() {
	}
	
	@Override
	public void onRemove(SlideCutListView.Direction direction, final int position) {
		// Tints the swiped row red by storing its position as the selection, so the user sees
		// which message the dialog is about.
		adapter.setItemsWithSelection(messages, position);
		deleteDialog = new WarningDialog(context).setMessage(context.getString(R.string.info_sms_delete))
		.setPositiveListener(new OnClickListener() {
			public void onClick(View arg0) {
				deleteDialog.dismissDialog();
				HashMap<String, String> msgMap = messages.get(position);
				// Hands the map itself along, so a successful delete removes it from messages by
				// identity rather than by position.
				deleteMessage(msgMap, position);
			}
		})
		.setNegativeListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Cancelling or touching outside resets the list with no selection, which clears
				// the red tint, and nothing is sent to the server.
				adapter.setItems(messages);
			}
		})
		.setOutsideTouchListener(new OutsideTouchDialog.OnOutsideTouchListener() {
			@Override
			public void onOutsideTouched() {
				adapter.setItems(messages);
			}
		});
		deleteDialog.show();
	}

	private void buildViews(){
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		messages = new ArrayList<HashMap<String,String>>();
		listView = new SlideCutListView(context);
		listView.setRemoveListener(this);
		// scrollContent comes from WdgLinearLayout; the list fills its width.
		scrollContent.addView(listView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        
		// Both sizes scale a dp value by density before dpToPx; the button is height square, and
		// the container adds hRight to the width and size20dp to the height as room around it.
		int height = ScreenDimens.dpToPx(68.0F * dimens.density);
		int hRight = ScreenDimens.dpToPx(14.0F * dimens.density);
		// Assumes scrollContent's grandparent is a RelativeLayout, or this cast throws. The
		// container is pinned to that layout's bottom-right corner so the button floats over the
		// list.
		RelativeLayout full = (RelativeLayout) scrollContent.getParent().getParent();
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(hRight + height,
				dimens.size20dp + height);
		l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		full.addView(container,l);
		newMessageButton = new LinearLayout(context);
		newMessageButton.setOrientation(LinearLayout.VERTICAL);
		newMessageButton.setPadding(dimens.size20dp, dimens.size20dp, dimens.size20dp
				, dimens.size20dp);
		newMessageButton.setBackgroundResource(R.drawable.homepage_suspension_button);
		// l is the RelativeLayout params made for the container; addView on the next line replaces
		// them with LinearLayout params.
		newMessageButton.setLayoutParams(l);
		container.addView(newMessageButton, new LinearLayout.LayoutParams(height, height));
		
		ImageView bImg = new ImageView(context);
		bImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		bImg.setImageResource(R.drawable.btn_message_newmessage);
		newMessageButton.addView(bImg, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.MATCH_PARENT));
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (watcher != null) {
					// The watcher receives the message body text, not the number.
					watcher.onMessageLongPressed(messages.get(position).get("message"));
				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				HashMap<String, String> message = messages.get(position);
				// A status of "true" marks an unread message, which goes through readMessage so
				// the server is told before the dialog opens; a read message opens its dialog at
				// once with the stored number and text.
				if (message.get("message_status").equals("true")) {
					readMessage(position);	
				} else {
					MessageDialog2 dialog = new MessageDialog2(context);
					dialog.setNumber(message.get("number"));
					dialog.setMessage(message.get("message"));
					dialog.setButtonClickListener(new DialogButtonListener() {
						@Override
						public void onConfirm(BaseDialog dialog) {
							MessageDialog2 md = (MessageDialog2) dialog;
							Logger.debug("电话号码 ："+md.getNumber());
							// On confirm, the number held by the dialog is passed to the watcher.
							if (watcher != null) {
								watcher.onMessageSelected(md.getNumber());
							}
						}
						@Override
						public void onCancel(BaseDialog dialog) {
						}
					});
					dialog.show();
				}
			}
		});
		
		newMessageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (watcher != null) {
					watcher.onNewMessage();
				}
			}
		});
	}
	
	/**
	 * Starts the same load as the constructor for a reload from outside; the list is replaced only
	 * if every page succeeds.
	 */
	public  void initViews() {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			public void run() {	
				loadMessages();
			}
		}).start();
	}
	
	private void loadMessages() {
		String url;
		// Adds a slash only when the server URL lacks one, so exactly one separator comes before
		// wxml.
		if(MainActivity.getServerUrl().endsWith("/"))
			url = MainActivity.getServerUrl() + "wxml/sms_box.xml";
		else
			url = MainActivity.getServerUrl() + "/" + "wxml/sms_box.xml";
		String post;
		int page;
		boolean ok = true;
		// Collects a full reload in a local list on this background thread. It replaces the
		// earlier results and the adapter's copy together on the UI thread, only after success.
		final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
		// pageType is sent as href and selects the box, 0 then 1. Both boxes' messages go into the
		// same list, each tagged by parseMessage with its pageType.
		for (int pageType = 0; pageType < 2; pageType++) {
			// 1001 is both the page limit before the first response and a sentinel telling the
			// first page to compute the real count.
			int pages = 1001;
			for (page = 0; page < pages; page++) {
				// Example: pageType 1 and page 2 post href=1&page=2.
				post = "href=" + pageType + "&page=" + page;
				HttpHelper.HttpResult result = HttpHelper.httpPost(url, post);
				if(result.code == 0) {
					String input = result.body;
					Log.v("ADDC", "refreshMsg中的数据"+input);
					// mCount counts closing sms_status tags in the page, taken as the number of
					// messages on it, and serves as the page size below.
					int mCount = 0;
					int sub = -1;
					String inputTMP = input;
					while((sub= inputTMP.indexOf("</sms_status>"))!=-1) {
						mCount++;						
						inputTMP=inputTMP.substring(sub+"</sms_status>".length());
					}
					if(!UiUtils.containsLoginPage(input)) {

                        // sms_count is a comma list whose second field is the total for box 0 and
                        // whose third is the total for box 1. A missing field or a non-numeric
                        // value throws out of this thread.
                        String srcTmp = UiUtils.extractTag(input, "sms_count");
						String[] counts = srcTmp.split(",");
						int currentCount = 0;
						if(pageType == 0)
							currentCount = Integer.valueOf(counts[1]);
						else if(pageType == 1)
							currentCount = Integer.valueOf(counts[2]);
						// Runs only once per box, on its first page. Example: a total of 25 with
						// 10 messages per page gives 25/10+1 = 3 pages, and a total of 20 gives
						// exactly 2. A first page without messages counts as the only page.
						if(pages == 1001) {
							if(currentCount > mCount && mCount > 0) {
								if((currentCount%mCount)>0)
									pages = currentCount/mCount+1;
								else
									pages = currentCount/mCount;
							}
							else
								pages = 1;
						}
						
						// Parses the page one entry at a time: parseMessage reads the first tag of
						// each kind in input, then input is cut after the first closing sms_status
						// so the next pass sees the next entry. At most 100 entries are read per
						// page, and the loop stops early once nothing follows the last tag.
						for(int j=0; j<100; j++) {
							HashMap<String, String> message = parseMessage(input, pageType);
							if(message!=null) {
								loaded.add(message);
							}
							int i2;
							if((i2=input.indexOf("</sms_status>"))!=-1) {
								inputTMP = input.substring(i2+"</sms_status>".length());
								input = inputTMP;
								if(input == null || input.length() == 0) {
									break;
								}
							}
						}
					}else {
                        // A login page means the session is gone; it is reported and ok stops both
                        // loops, leaving the old list shown.
                        broadcastAuthLost();
                        ok = false;
						break;
					}
				}else {
					// Any non-zero HTTP result code ends the load the same way, with a different
					// broadcast.
					broadcastFetchFailed();
					ok = false;
					break;
				}
			}
			if(!ok)
				break;
		}
		
		// MessageDateComparator puts the newest messages first across both boxes.
		if(ok)
			Collections.sort(loaded, new MessageDateComparator());

		final boolean isOK = ok;
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				if(isOK){
					Log.v("XX", "\n\n\n\n");
					messages.clear();
					messages.addAll(loaded);
					adapter.setItems(messages);
				}
				// Dismissed whether or not the load worked.
				LoadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * Tells the server the message at position has been read, then marks it read locally and opens
	 * it. The map is fetched on the worker thread but changed only inside the UI-thread runnable.
	 */
	private void readMessage(final int position) {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			public void run() {	
				final HashMap<String, String> message = messages.get(position);
				// The URL starts as server plus /wxml/sms_show.xml and is rebuilt without that
				// slash when the server URL already ends in one.
				String url = MainActivity.getServerUrl() + "/wxml/sms_show.xml";
				String post;
				// read_id carries the sms_id that parseMessage stored for this message.
				post = "read_id=" + message.get("messageid");
				if(MainActivity.getServerUrl().endsWith("/"))
					url = MainActivity.getServerUrl() + "wxml/sms_show.xml";
				HttpHelper.HttpResult result = HttpHelper.httpPost(url, post);
				boolean ok = true;
				if(result.code == 0) {
					String input = result.body;
					Log.v("ADDC", "callReadMsg中的数据"+input);
					if(UiUtils.containsLoginPage(input)){
						ok = false;
                        broadcastAuthLost();
                    }
					// On an auth loss or an HTTP failure the loading dialog is dismissed after this
					// block instead.
					if(ok) {
						((Activity)context).runOnUiThread(new Runnable() {
							public void run() {		
								// Setting "false" hides the unread dot on the next redraw, and a
								// later tap opens the dialog without another request.
								message.put("message_status", "false");
								adapter.notifyDataSetChanged();
								MessageDialog2 dialog = new MessageDialog2(context);
								dialog.setNumber(message.get("number"));
								dialog.setMessage(message.get("message"));
								dialog.setButtonClickListener(new DialogButtonListener() {
									@Override
									public void onConfirm(BaseDialog dialog) {
										if (watcher != null) {
											watcher.onMessageSelected(((MessageDialog2)dialog).getNumber());
										}
									}
									@Override
									public void onCancel(BaseDialog dialog) {
									}
								});
								dialog.show();
								// On success the loading dialog is closed here, after the message
								// dialog is shown.
								LoadingDialog.dismiss();	
							}
						});
					}
				} else {
					ok = false;
					broadcastFetchFailed();
				}
				if(!ok) {
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.dismiss();
						}
					});
				}
			}
		}).start();
		
	}

	/**
	 * Posts a delete for one message and changes the list only once the server accepts it.
	 */
	private void deleteMessage(final HashMap<String, String> item, final int position) {
		LoadingDialog.show(context).show();
		new Thread(new Runnable() {
			public void run() {	
				String url;
				if(MainActivity.getServerUrl().endsWith("/"))
					url = MainActivity.getServerUrl() + "wxml/sms_del.xml";
				else
					url = MainActivity.getServerUrl() + "/" + "wxml/sms_del.xml";
				boolean isOK = false;
				// href repeats the box the message was loaded from and no01 its id; an item with
				// sms_state 0 and messageid 12 posts href=0&no01=12.
				String post = "href="+item.get("sms_state")+"&no01="+item.get("messageid");
				HttpHelper.HttpResult result = HttpHelper.httpPost(url, post);
				if(result.code == 0) {
					if(UiUtils.containsLoginPage(result.body)) {
						broadcastAuthLost();
						((Activity)context).runOnUiThread(new Runnable() {
							public void run() {		
								// Setting the unchanged list again clears the swipe selection
								// tint.
								adapter.setItems(messages);
							}
						});
					} else {
						isOK = true;
						((Activity)context).runOnUiThread(new Runnable() {
							public void run() {		
								// Removed by identity, so the right row goes even if positions
								// moved since the swipe.
								messages.remove(item);
								adapter.setItems(messages);
								showShortToastRes(R.string.deleted);
							}
						});
					}
				}else {
					broadcastFetchFailed();
				}
				
				// isOK only feeds the log line; the loading dialog is dismissed on every path.
				final boolean ok = isOK;
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {		
						Log.v("ADDC", "delete isOK--->"+ok);
						LoadingDialog.dismiss();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sends a broadcast with this action; loadMessages, readMessage and deleteMessage call it when
	 * a response contains a login page.
	 */
	private void broadcastAuthLost() {
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}

    /**
     * Sends the broadcast that loadMessages, readMessage and deleteMessage use for a non-zero HTTP
     * result code.
     */
    private void broadcastFetchFailed() {
        Intent intent = new Intent();
        intent.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(intent);
    }
	
	/**
	 * Builds one message map from the first sms_src, sms_id, sms_body, sms_time and sms_status
	 * tags in input, or returns null when there is no id or when id or time is "-". state is the
	 * box number and is stored as sms_state.
	 */
	public static final HashMap<String, String> parseMessage(String input, int state){
		HashMap<String, String> dict = null;
		String src = UiUtils.extractTag(input, "sms_src");
		String messageId = UiUtils.extractTag(input, "sms_id");
		String message = UiUtils.extractTag(input, "sms_body");
		String date = UiUtils.extractTag(input, "sms_time");
		String status = UiUtils.extractTag(input, "sms_status");
		
		if(messageId == null)
			return null;
		if(messageId.equals("-") || date.equals("-"))
			return null;
		
		// Keeps what follows the first comma; with no comma indexOf gives -1, so the whole value
		// stays. Example: "x,123" becomes "123".
		src = src.substring(src.indexOf(",") + 1);
		// Line breaks are normalised to \n and the CDATA end marker is removed before the body's
		// prefix up to the first comma is dropped, as for src.
		message = message.replace("\r\n", "\n");
		message = message.replace("]]>", "");
		message = message.substring(message.indexOf(",") + 1);
		// A status that is not an integer throws NumberFormatException here.
		int stateIndex = Integer.valueOf(status);
		dict = new HashMap<String, String>();
		dict.put("number", src);
		dict.put("messageid", messageId);
		dict.put("message", message);
		dict.put("date", date);
		dict.put("sms_state", ""+state);

		//0 3 未读
		if(state == 0) {
			// message_status "true" means unread, which the list shows with a dot and the click
			// handler sends through readMessage; a state other than 0 or 1 stores no
			// message_status at all.
			if(stateIndex==3)
				dict.put("message_status", "true");
			else
				dict.put("message_status", "false");
		//1 7 未读
		}else if(state == 1) {
			if(stateIndex==7)
				dict.put("message_status", "true");
			else
				dict.put("message_status", "false");
		}

		return dict;
	}
	
	/**
	 * Turns a value shaped "D-M-Y T" into "YMDT" so plain string order follows time order, which
	 * holds only when each field has a fixed width. A value with no space or fewer than three dash
	 * parts throws.
	 */
	static private final String toSortKey(String date) {
		String[] dates = date.split(" ");
		String day = dates[0];
		String time = dates[1];
		String[] days = day.split("-");
		return days[2]+days[1]+days[0]+time;
	}
	
	/**
	 * Sorts maps by their date field, newest first, since it compares the second key against the
	 * first.
	 */
	class MessageDateComparator implements Comparator {
		
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareByDate((Map<String, String>)obj1, (Map<String, String>)obj2);
		}
		
		public int compareByDate(Map<String, String> dict1, Map<String, String> dict2) {
			dict1 = (HashMap<String, String>)dict1;
			dict2 = (HashMap<String, String>)dict2;
			String date1 = dict1.get("date");
			String date2 = dict2.get("date");
			return toSortKey(date2).compareTo(toSortKey(date1));
		}
	}
	
	/**
	 * Holds its own copy of the list, so changes to messages show only after setItems or
	 * setItemsWithSelection. selectedPosition marks the row tinted red during a swipe delete.
	 */
	class MessageAdapter extends BaseAdapter {
		
		private ArrayList<HashMap<String, String>> items = null;
		private int selectedPosition = -1;

		@Override
		public int getCount() {
			return items==null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items==null ? null : (HashMap<String, String>)items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setItems(ArrayList<HashMap<String, String>> newItems){
			setItemsWithSelection(newItems, -1);
		}

		/**
		 * The very first call ignores selection and starts with none; later calls take it. Passing
		 * -1, as setItems does, clears the tint.
		 */
		public void setItemsWithSelection(ArrayList<HashMap<String, String>> newItems, int selection){
			if(items == null) {
				items = new ArrayList<HashMap<String, String>>();
				this.selectedPosition = -1;
			} else {
				this.selectedPosition = selection;
				items.clear();
			}
			items.addAll(newItems);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				View itemView;
				// The divider is first set when a row is created and set again for each position
				// below, so a recycled view shows it correctly.
				if(position+1 != getCount()) {
					itemView = createItemView(context, true);
				} else {
					itemView = createItemView(context, false);
				}

				holder.icon = (ImageView) itemView.findViewById(100);
				holder.number = (TextView) itemView.findViewById(101);
				holder.statusIcon = (ImageView) itemView.findViewById(102);
				holder.date = (TextView) itemView.findViewById(103);
				holder.content = (TextView) itemView.findViewById(104);
				itemView.setTag(holder);
				convertView = itemView;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A position beyond the copied list gets the row back unfilled.
			if(items == null || items.size() < position+1)
				return convertView;
			convertView.findViewById(105).setVisibility(position+1 != getCount() ? View.VISIBLE : View.INVISIBLE);
			
			HashMap<String, String> message = items.get(position);
			holder.number.setText(message.get("number"));
			holder.date.setText(message.get("date"));
			holder.content.setText(message.get("message"));
			// sms_state indexes icons, so it must be 0, 1 or 2.
			int typeIndex = Integer.valueOf(message.get("sms_state")).intValue();
			holder.icon.setBackgroundResource(icons[typeIndex]);
			
			// A translucent red marks the row awaiting delete confirmation; every other row is
			// reset to transparent, since views are reused.
			if(position == selectedPosition)
				convertView.setBackgroundColor(ColorHelper.parseColor("#45ff0000"));
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
			
			// Only boxes 0 and 1 can show the unread dot; any other box always hides it.
			if(typeIndex == 0){
				if(message.get("message_status").equals("true")){
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.message_i_notread);
				}else{
					holder.statusIcon.setVisibility(View.INVISIBLE);
				}
			} else if(typeIndex == 1){
				if(message.get("message_status").equals("true")){
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.message_i_notread);
				}else{
					holder.statusIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.statusIcon.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	class ViewHolder {
		ImageView icon;
		TextView number;
		ImageView statusIcon;
		TextView date;
		TextView content;
	}
	
	private View createItemView(Context context, boolean divider) {
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setPadding(0, dimens.size10dp, 0, dimens.size10dp);
		// -1 is MATCH_PARENT for the width; each row is 80 density-scaled dp tall.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, ScreenDimens.dpToPx(80.0F * dimens.density));
		view.setLayoutParams(lp);
		ImageView messageIcon = new ImageView(context);
		// The fixed ids 100 to 105 are what getView looks up through findViewById, so the two must
		// be kept in sync.
		messageIcon.setId(100);
		messageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				dimens.size15dp, dimens.size15dp);
		l.gravity = Gravity.CENTER_VERTICAL;
		l.leftMargin = dimens.size20dp;
		view.addView(messageIcon, l);
		LinearLayout textContainer = new LinearLayout(context);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		l = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		l.leftMargin = dimens.size10dp;
		l.rightMargin = dimens.size20dp;
		l.weight = 1;
		view.addView(textContainer, l);
		
		//头
		LinearLayout topBar = new LinearLayout(context);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		textContainer.addView(topBar, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView tvNumber = new TextView(context);
		tvNumber.setId(101);
		tvNumber.setTextSize(14);
		tvNumber.setTextColor(Color.BLACK);
		tvNumber.setGravity(Gravity.CENTER_VERTICAL);
		topBar.addView(tvNumber, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		ImageView tvStatus = new ImageView(context);
		tvStatus.setId(102);
		tvStatus.setScaleType(ImageView.ScaleType.FIT_CENTER);
		l = new LinearLayout.LayoutParams(dimens.size4dp, dimens.size4dp);
		l.gravity = Gravity.CENTER_VERTICAL;
		l.leftMargin = dimens.size5dp;
		topBar.addView(tvStatus, l);
		
		TextView tvDate = new TextView(context);
		tvDate.setId(103);
		tvDate.setTextSize(14);
		tvDate.setTextColor(0xFF999999);
		tvDate.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		l = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		l.weight = 1;
		topBar.addView(tvDate, l);
		
		TextView tvContent = new TextView(context);
		tvContent.setId(104);
		tvContent.setTextSize(14);
		tvContent.setTextColor(0xFF999999);
		tvContent.setSingleLine(true);
		tvContent.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		// Height 0 with weight 1 lets the body take the space left under the top bar.
		l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		l.weight = 1;
		l.topMargin = dimens.size4dp;
		textContainer.addView(tvContent, l);
		
		//分割线，最后一项不显示
		View v = new View(context);
		v.setId(105);
		v.setBackgroundColor(0xFF999999);
		// A one-pixel line that getView shows or hides by position through id 105.
		l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		l.topMargin = dimens.size4dp;
		textContainer.addView(v, l);
		if(!divider)
			v.setVisibility(View.INVISIBLE);
		
		return view;
	}

	/**
	 * Replaces any earlier watcher; passing null turns the callbacks off.
	 */
	public void setOnMessageWatcher(MessageWatcher watcher) {
		this.watcher = watcher;
	}

}
