/*
 * Shows a two-tab screen for text messages and a phone book, both read from a web server over
 * HTTP. Each load, open or delete shows a loader, does the network work on a new thread and posts
 * the result back to the UI thread, and every such path ends in DialogUtil.dismissAll. The lists
 * messages and contacts are shared by the adapters and the loaders; a load builds a separate list
 * and copies it in on the UI thread only when it succeeded. Swipe removal deletes the row locally
 * first and then on the server. User actions that leave this screen go out through an optional
 * MessageWatcher.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.http.HttpHelper.HttpResult;
import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.MessageDialog2;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.SlideCutListView;
import com.pages.other.utils.SlideCutListView.Direction;
import com.pages.other.utils.SlideCutListView.RemoveListener;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MessageLayout extends WdgLinearLayout implements RemoveListener, Refreshable {

	/**
	 * Indexed by a message's numeric "sms_state", so the order must match the box numbers used in
	 * the requests: 0 and 1 are the two boxes loadMessages reads.
	 */
	public static final int[] boxIcons = new int[] {
		R.drawable.message_inbox,
		R.drawable.message_outbox,
		R.drawable.message_draft
	};

	/**
	 * Each map holds number, messageid, message, date, sms_state and, for boxes 0 and 1,
	 * message_status ("true" means unread). Replaced in place on the UI thread so the adapter
	 * keeps its reference.
	 */
	protected ArrayList<HashMap<String, String>> messages = null;
	/**
	 * Each map holds id, gid, name, num and pri, as built by parseContact.
	 */
	protected ArrayList<HashMap<String, String>> contacts = null;

	MessageAdapter messageAdapter = null;
	PhoneBookAdapter contactAdapter = null;
	
	LinearLayout newMessageButton = null;
	SlideCutListView messageListView = null;
	SlideCutListView contactListView = null;
	
	/**
	 * 0 while the message tab is shown, 1 for the phone book; onRemove and the floating button
	 * read it to pick which list they act on.
	 */
	int tabIndex = 0;
	
	/**
	 * May be null; every callback checks it before use.
	 */
	MessageWatcher watcher = null;

	public MessageLayout(Context context) {
		super(context);
		
		// Must run before the thread starts, because it creates the lists and adapters that the
		// loaders fill on the UI thread.
		buildLayout();
		
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		// One thread loads messages and then contacts in turn; each load dismisses the loader when
		// it ends.
		new Thread(new Runnable() {
			public void run() {
				loadMessages();
				loadContacts();
			}
		}).start();
	}
		
	@Override
	public void onRemove(Direction direction, int position) {
		if(tabIndex == 0) {
			HashMap<String, String> message = messages.get(position);
			messages.remove(message);
			messageAdapter.notifyDataSetChanged();
			deleteMessage(message);
			
		} else {
			HashMap<String, String> contact = contacts.get(position);
			contacts.remove(contact);
			contactAdapter.notifyDataSetChanged();
			deleteContact(contact);
		}
	}
	
	/**
	 * Caches the two TextViews of a getPhoneNumberItem row: child 0 is the name, child 1 the
	 * number.
	 */
	class PhoneNumberHolder {
		TextView nameView;
		TextView numberView;
	}
	
	/**
	 * Reads contacts directly, so any change to that list must be followed by notifyDataSetChanged
	 * on the UI thread.
	 */
	class PhoneBookAdapter extends BaseAdapter {

		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			PhoneNumberHolder holder;
			// A new row gets a holder stored as its tag; a recycled row reuses that holder, so no
			// lookups are repeated.
			if(convertView == null) {	
				holder = new PhoneNumberHolder();
				ViewGroup v = getPhoneNumberItem();
				holder.nameView = (TextView) v.getChildAt(0);
				holder.numberView = (TextView) v.getChildAt(1);
				convertView = v;
				convertView.setTag(holder);
			} else {
				holder = (PhoneNumberHolder)convertView.getTag();
			}
	
			// A position past the end of the list returns the row without binding new text.
			if(contacts.size() < position + 1) {
				return convertView;
			}
			
			holder.nameView.setText(contacts.get(position).get("name"));
			holder.numberView.setText(contacts.get(position).get("num"));

			return convertView;
		}
	}
	
	class MessageHolder {
		ImageView iconView;
		TextView numberView;
		ImageView statusView;
		TextView dateView;
		TextView bodyView;
	}
	
	/**
	 * Reads messages directly; its rows come from createMessageItem, and the child ids looked up
	 * here must match the ids set there.
	 */
	class MessageAdapter extends BaseAdapter {
		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			MessageHolder holder;
			if(convertView == null) {	
				holder = new MessageHolder();
				View v;
				// Only the row created for the last position is built without a divider; the
				// divider is set again below for each position a row is bound to.
				if(position + 1 != getCount()) {
					v = createMessageItem(context,true);
				} else {
					v = createMessageItem(context,false);
				}
				holder.iconView = (ImageView) v.findViewById(100);
				holder.numberView = (TextView) v.findViewById(101);
				holder.statusView = (ImageView) v.findViewById(102);
				holder.dateView = (TextView) v.findViewById(103);
				holder.bodyView = (TextView) v.findViewById(104);
				convertView = v;
				convertView.setTag(holder);
			} else {
				holder = (MessageHolder)convertView.getTag();
			}
	
			// A position past the end of the list returns the row unbound.
			if(messages.size() < position + 1) {
				return convertView;
			}
			// Recycled rows may come from any position, so the divider is reset on each bind; with
			// 5 messages, position 4 is the last one and hides it.
			convertView.findViewById(105).setVisibility(position + 1 != getCount() ? View.VISIBLE : View.INVISIBLE);
			
			HashMap<String, String> msg = messages.get(position);
			holder.numberView.setText(msg.get("number"));
			holder.dateView.setText(msg.get("date"));
			holder.bodyView.setText(msg.get("message"));

			// "sms_state" holds the box number as text, so "0" selects the inbox icon from
			// boxIcons.
			int tag = Integer.valueOf(msg.get("sms_state"));
			holder.iconView.setBackgroundResource(boxIcons[tag]);
			
			// Boxes 0 and 1 show the unread dot when message_status is "true". The GONE branches
			// matter because a recycled row may still show the dot from its last message.
			if(tag == 0) {
				if(msg.get("message_status").equals("true")) {
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setBackgroundResource(R.drawable.message_i_notread);
				} else {
					holder.statusView.setVisibility(View.GONE);
				}
			} else if(tag == 1) {
				if(msg.get("message_status").equals("true")) {
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setBackgroundResource(R.drawable.message_i_notread);
				} else {
					holder.statusView.setVisibility(View.GONE);
				}
			} else {
				holder.statusView.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
	
	/**
	 * Uses the inherited context, topBar and scrollContent. It builds the two tabs, the icon row
	 * above them, both list views and the floating button, then attaches all listeners.
	 */
	private void buildLayout() {
		ScreenDimens dm = ScreenDimens.getInstance(context);
		
		messages = new ArrayList<HashMap<String, String>>();
		contacts = new ArrayList<HashMap<String,String>>();
		messageAdapter = new MessageAdapter();
		contactAdapter = new PhoneBookAdapter();
		
		int topBarHeight = ScreenDimens.dpToPx(120 * dm.density);
		
		topBar.setVisibility(VISIBLE);
		// Expects the second child of topBar to be a RelativeLayout; the tabs and the icon row are
		// stacked inside it.
		RelativeLayout rlt = (RelativeLayout) topBar.getChildAt(1);

		// Tab ids 301 and 302 are matched in onCheckedChanged below.
		RadioGroup group = new RadioGroup(context);
		group.setOrientation(LinearLayout.HORIZONTAL);
		rlt.addView(group,
				new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						topBarHeight));
		
		RadioButton btnMessage = createTabButton(context,"Message");
		// Checked before the change listener is attached, so this first check does not start a
		// second message load next to the constructor's.
		btnMessage.setChecked(true);
		btnMessage.setId(301);
		group.addView(btnMessage);
		
		RadioButton btnContacts = createTabButton(context,"PhoneBook");
		btnContacts.setId(302);
		group.addView(btnContacts);
		
		LinearLayout hLinearLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The icon row sits over the tab buttons, a quarter of the bar height down; the tab labels
		// are pushed below it by the top padding set in createTabButton.
		rparam.topMargin = topBarHeight / 4;
		rlt.addView(hLinearLayout, rparam);
		
		LinearLayout messageBtn = new LinearLayout(context);
		messageBtn.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams messageBtnLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageBtnLp.weight = 1;
		hLinearLayout.addView(messageBtn, messageBtnLp);
		// Rounds 40 dp to whole pixels: at density 2.0 this is (int) 80.5, which is 80.
		int iconWH = (int) (40 * dm.density + 0.5f);
		ImageView messageImage = new ImageView(context);
		messageImage.setBackgroundResource(R.drawable.message_bg_message);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconWH, iconWH);
		iconLp.gravity = Gravity.CENTER_HORIZONTAL;
		messageBtn.addView(messageImage, iconLp);

		LinearLayout contactBtn = new LinearLayout(context);
		contactBtn.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contactBtnLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contactBtnLp.weight = 1;
		hLinearLayout.addView(contactBtn, contactBtnLp);
		
		ImageView contactImage = new ImageView(context);
		contactImage.setBackgroundResource(R.drawable.message_bg_phonebook);
		iconLp = new LinearLayout.LayoutParams(iconWH, iconWH);
		iconLp.gravity = Gravity.CENTER_HORIZONTAL;
		contactBtn.addView(contactImage, iconLp);
		
		// The message list starts as the only child of scrollContent; the contact list is built
		// but only attached when its tab is chosen.
		messageListView = new SlideCutListView(context);
		messageListView.setRemoveListener(this);
		scrollContent.addView(messageListView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		messageListView.setAdapter(messageAdapter);
		
		contactListView = new SlideCutListView(context);
		contactListView.setRemoveListener(this);
		contactListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contactListView.setAdapter(contactAdapter);
		
		final int btnWH = ScreenDimens.dpToPx(68 * dm.density);
		final int rightMargin = ScreenDimens.dpToPx(14 * dm.density);
		int padding = dm.size20dp;
		
		// Expects the grandparent of scrollContent to be a RelativeLayout, so the button floats at
		// the bottom right over the scrolling content.
		RelativeLayout contentContainer = (RelativeLayout) scrollContent.getParent().getParent();
		newMessageButton = new LinearLayout(context);
		newMessageButton.setOrientation(LinearLayout.VERTICAL);
		newMessageButton.setPadding(padding, padding, padding, padding);
		newMessageButton.setBackgroundResource(R.drawable.homepage_suspension_button);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWH, btnWH);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = rightMargin;
		lp.bottomMargin = padding;
		contentContainer.addView(newMessageButton,lp);
		
		ImageView mImageView = new ImageView(context);
		mImageView.setScaleType(ScaleType.CENTER_INSIDE);
		mImageView.setImageResource(R.drawable.btn_message_newmessage);
		newMessageButton.addView(mImageView, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Returning true consumes the long press, so the click listener does not also fire.
		messageListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(watcher != null) {
					HashMap<String, String> msg = messages.get(position);
					watcher.onMessageLongPress(msg.get("message"));
				}
				return true;
			}
			
		});
		// A message_status of "true" (unread) goes through openMessage, which marks it read on the
		// server first; any other value opens the dialog directly from the cached text.
		messageListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				final HashMap<String, String> msg = messages.get(position);
				if(!msg.get("message_status").equals("true")) {
					MessageDialog2 dialog = new MessageDialog2(context);
					dialog.setNumber(msg.get("number"));
					dialog.setMessage(msg.get("message"));
					dialog.setButtonClickListener(new DialogButtonListener() {

						@Override
						public void onConfirm(BaseDialog dialog) {
							if(watcher != null) {
								watcher.onSendMessage(((MessageDialog2)dialog).getNumber());
							}
						}

						@Override
						public void onCancel(BaseDialog dialog) {
						}

					
					});
					dialog.show();
					
				} else {
					openMessage(position);
				}
			}
		});
		
		// The same button starts a new message or a new contact, depending on the tab shown.
		newMessageButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(watcher != null) {
					if(tabIndex == 0) {
						watcher.onNewMessage();
					} else if(tabIndex == 1) {
						watcher.onNewContact();
					}
				}
			}
		});
		
		// Swapping the child at index 0 relies on scrollContent holding only the current list.
		// Each switch also reloads the list that becomes visible.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == 301) {
					tabIndex = 0;
					scrollContent.removeViewAt(0);
					scrollContent.addView(messageListView);
					
					initViews();
				} else if(checkedId == 302) {
					tabIndex = 1;
					scrollContent.removeViewAt(0);
					scrollContent.addView(contactListView);
					
					refreshContacts();
				}
			}
		});
	}
	
	/**
	 * Shows the loader; loadMessages dismisses it once it ends, whether it succeeded or failed.
	 */
	public void initViews() {
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				loadMessages();
			}
		}).start();
	}
	
	/**
	 * Runs on a worker thread. It fetches every page of box 0 and then box 1, sorts the result
	 * newest first, and updates the adapter and dismisses the loader on the UI thread. Any failure
	 * or lost session stops all paging and leaves the earlier list as it was.
	 */
	private void loadMessages(){
		boolean dataok = true;
		String url;
		// Joins the path with exactly one slash whether or not the server URL ends in one.
		if (MainActivity.getServerUrl().endsWith("/")){
			 url = MainActivity.getServerUrl() + "wxml/sms_box.xml";
		}
		else{
		     url = MainActivity.getServerUrl() + "/wxml/sms_box.xml";
		}
		// Filled off the UI thread and copied into messages only after every page succeeded.
		final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
		
		int sms_tag_count=0;
		for(int j = 0; j < 2; j++) {
			// 1001 marks the page count as unknown; the first successful page replaces it with the
			// real count.
			for(int k=0, pages=1001; k< pages; k++) {
				// href selects the box (0 or 1) and page the zero-based page within it.
				HttpResult rs = HttpHelper.httpPost(url, "href=" + j + "&page=" + k );
				if( rs.code == 0 ) {
					int idx = 0;
					String source = rs.body;
					sms_tag_count=0;
					// count the messages on this page
					while( source.indexOf("</sms_status>")!=-1 ){
						source = 
							source.substring(source.indexOf("</sms_status>")+"</sms_status>".length());
						sms_tag_count++;
					}
					source = rs.body;
					if(!UiUtils.containsLoginPage(source)) {
						// sms_count is a comma-separated list; field 1 is the total for box 0 and
						// field 2 the total for box 1.
						String sms_count_total=UiUtils.extractTag(source,"sms_count");
						
						String[] sms_num = sms_count_total.split(",");
						int sms_num_count=0;
						if(j==0)
						{
							sms_num_count=Integer.valueOf(sms_num[1]);
						}
						else if(j==1)
						{
							sms_num_count=Integer.valueOf(sms_num[2]);
						}
						
						// Pages are the ceiling of total / entries per page: 250 messages at 100
						// per page gives 250 % 100 = 50 > 0, so 2 + 1 = 3 pages; 200 gives 2. If
						// one page holds everything, or the page has no entries, there is one
						// page.
						if(pages==1001)
						{
							if(sms_num_count>sms_tag_count && sms_tag_count>0)
							{
								if((sms_num_count % sms_tag_count)>0)
								{
									pages = sms_num_count / sms_tag_count +1;
								}
								else if((sms_num_count % sms_tag_count)==0)
								{
									pages = sms_num_count / sms_tag_count;
								}
							}
							else
							{
								pages = 1;
							}
						}
						// Reads at most 100 entries per page.
						int sms_count=100;//1 page=100 sms
						while(idx <sms_count)
						{
							// Parses the entry at the front of the remaining text, then cuts
							// everything through the next closing sms_status tag so that the next
							// call sees the following entry.
							HashMap<String,String> msg = parseSms(source,j);
							if(msg!=null)
							{
								loaded.add(msg);
							}
							if(source.indexOf("</sms_status>")!=-1)
							{
								source = source.substring(source.indexOf("</sms_status>")+"</sms_status>".length());
								if(source==null||source.length()==0)
								{
									break;
								}
							}
							idx++;
						}
					} else  {
						// A login page in the reply means the session was lost; paging stops for
						// both boxes.
						sendAuthLostBroadcast();
						dataok = false;
						break;
					}
				} else {
					sendFailBroadcast();
					dataok = false;
					break;
				}
			}
			if(!dataok) break;
		}
		
		// Newest first, by DateComparator.
		if(dataok)
			Collections.sort(loaded, new DateComparator());
				
		// Copied to a final local so the runnable can read it.
		final boolean ok = dataok;
		((Activity)context).runOnUiThread( new Runnable() {
				
			public void run() {
				// On failure the old list and rows stay as they were.
				if(ok) {
					messages.clear();
					messages.addAll(loaded);
					messageAdapter.notifyDataSetChanged();
				}
				DialogUtil.dismissAll();
			}
		});
	}
	
	/**
	 * Shows the loader; loadContacts dismisses it on every path.
	 */
	public void refreshContacts() {
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				loadContacts();
			}
		}).start();
	}
	
	private void loadContacts(){
		// Becomes true only when the reply holds a cnt tag, so any other reply leaves contacts
		// unchanged.
		boolean dataok = false;
		String url2 ;
		if (MainActivity.getServerUrl().endsWith("/")){
			url2 = MainActivity.getServerUrl() + "mark_pb1.w.xml";
		}
		else{
			url2 = MainActivity.getServerUrl() + "/mark_pb1.w.xml";
		}
		final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
			try {	
				HttpGet httpGet = UiUtils.createHttpGet(url2);
				// A single GET with an 8000 ms timeout; the phone book is not paged.
				HttpResponse httpResponse = UiUtils.createHttpClientWithTimeout(8000).execute(httpGet);
				int httpCode = httpResponse.getStatusLine().getStatusCode();
				if(httpCode == HttpStatus.SC_OK) {
						
					String contactPageContent = EntityUtils.toString(httpResponse.getEntity());
					// Parsing still goes on after the auth-lost broadcast; success still depends
					// on the cnt tag below.
					if(UiUtils.containsLoginPage(contactPageContent)) sendAuthLostBroadcast();
					if(contactPageContent.indexOf("<cnt>") != -1) {


						String cnt = UiUtils.extractTag(contactPageContent, "cnt");

						// cnt is the number of records to read; each pass parses the first record
						// of the remaining text and then cuts through its closing tag.
						int countPage = Integer.valueOf(cnt);
						for(int i = 0; i < countPage; i++) {
							HashMap<String,String> contact = parseContact(contactPageContent);
							if(contact!=null)
							{
								loaded.add(contact);
							}
						
							if(contactPageContent.indexOf("</record>")!=-1)
							{
								contactPageContent = contactPageContent.substring(contactPageContent.indexOf("</record>")+"</record>".length());
								
								if(contactPageContent==null||contactPageContent.length()==0)
								{
									break;
								}
							}
						}
						dataok = true;
					}
				}
				else
				{
					sendFailBroadcast();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailBroadcast();
			}

			final boolean ok = dataok;
			((Activity)context).runOnUiThread( new Runnable() {
				
				public void run() {
					if(ok) {
						contacts.clear();
						contacts.addAll(loaded);
						contactAdapter.notifyDataSetChanged();
					}
					DialogUtil.dismissAll();
				}
			});
	}
	
	/**
	 * Orders messages newest first: compareDate compares the second map's key with the first's,
	 * which reverses the natural order.
	 */
	class DateComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			return compareDate((Map<String,String>)obj1,(Map<String,String>)obj2);
		}
		public int compareDate(Map<String,String> map1, Map<String,String> map2) {
			HashMap<String,String> message1 = (HashMap<String,String>)map1;
			HashMap<String,String> message2 = (HashMap<String,String>)map2;
			String date1= message1.get("date");
			// toSortKey needs a "date" with a space and two dashes in its first part, or the array
			// access throws.
			return toSortKey(message2.get("date")).compareTo(toSortKey(date1));
		}
	}
	
	/**
	 * Must be called on the UI thread with a position in messages; the worker reads that map and
	 * keeps it, so marking it read updates the same map the adapter shows.
	 */
	private void openMessage(final int position) {

		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				final HashMap<String, String> msg = messages.get(position);
				// Builds the URL with a slash, then replaces it when the server URL already ends
				// in one.
				String url = MainActivity.getServerUrl() +"/wxml/sms_show.xml";
				if(MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl() + "wxml/sms_show.xml";
				}
				// The server is told which message was read by its messageid.
				HttpResult rs = HttpHelper.httpPost(url, "read_id=" + msg.get("messageid"));
				boolean dataok = rs.code == 0;
				if(dataok) {
					if(UiUtils.containsLoginPage(rs.body)) {
						dataok = false;
						sendAuthLostBroadcast();
					}
				} else {
					sendFailBroadcast();
				}
				if(dataok) {
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							// Marks the message read in the cached map, so the unread dot goes
							// away and the next tap opens it directly.
							msg.put("message_status", "false");
							messageAdapter.notifyDataSetChanged();
							
							MessageDialog2 dialog = new MessageDialog2(context);
							dialog.setNumber(msg.get("number"));
							dialog.setMessage(msg.get("message"));
							dialog.setButtonClickListener(new DialogButtonListener() {

								@Override
								public void onConfirm(BaseDialog dialog) {
									if(watcher != null) {
										watcher.onSendMessage(((MessageDialog2)dialog).getNumber());
									}
								}

								@Override
								public void onCancel(BaseDialog dialog) {
								}

						
							});
							dialog.show();
							
							DialogUtil.dismissAll();
						}
					});
				} else {
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							DialogUtil.dismissAll();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Runs on its own worker thread; on success it calls loadMessages on that same thread, so the
	 * loader stays up through the reload and loadMessages dismisses it.
	 */
	private void deleteMessage(final HashMap<String, String> message) {
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				boolean dataok = true;
								
				String url = MainActivity.getServerUrl() + "/wxml/sms_del.xml";
				if (MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl() + "wxml/sms_del.xml";
				}
				// href is the box number from sms_state and no01 the message id, so the server
				// deletes from the right box.
				String params = "href=" + message.get("sms_state") +"&no01="+ message.get("messageid");
				HttpResult rs = HttpHelper.httpPost(url, params);
				if(rs.code == 0) {
					// a login page in the response means the session was lost
					String body = rs.body;
					if(UiUtils.containsLoginPage(body)) {
						dataok = false;
						sendAuthLostBroadcast();
					}
				} else {
					dataok = false;
					sendFailBroadcast();
				}
				
				if(dataok) {
					loadMessages();
				} else {
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							DialogUtil.dismissAll();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Posts the contact id as form field id0, UTF-8 encoded, with a 20000 ms timeout. A reply
	 * containing a del0 tag counts as success, but in every case only the loader is dismissed; the
	 * row was already removed by onRemove.
	 */
	private void deleteContact(final HashMap<String, String> contact) {
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				String url;
				if (MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl() + "wxml/del_pb_contact.xml";
				}
				else{
					url = MainActivity.getServerUrl() + "/wxml/del_pb_contact.xml";
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String id = "id" + 0;
				params.add(new BasicNameValuePair(id, contact.get("id")));
				
					
				boolean ok = false;
				try {
					HttpPost httpPost = UiUtils.createHttpPost(url);
					UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "UTF-8");
					httpPost.setEntity(p_entity);
					HttpResponse httpResponse = UiUtils.createHttpClientWithTimeout(20000).execute(httpPost);
					int httpCode = httpResponse.getStatusLine().getStatusCode();
					if(httpCode == HttpStatus.SC_OK) {
						
						String contactPageContent = EntityUtils.toString(httpResponse.getEntity());
						if(UiUtils.containsLoginPage(contactPageContent))
							sendAuthLostBroadcast();
						if(contactPageContent.indexOf("<del0>") != -1) {
							ok = true;
							
						}
					}
					else
					{
						// A non-200 status and any exception both send the auth-lost broadcast
						// here, not the fail broadcast.
						sendAuthLostBroadcast();
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendAuthLostBroadcast();
				}
				final boolean ok2 = ok;
					((Activity)context).runOnUiThread( new Runnable() {
						
						public void run() {
							DialogUtil.dismissAll();
						}
					});
				}
		}).start();
	}
	
	/**
	 * Sent when a reply contains a login page; receivers of this action live outside this class.
	 */
	private void sendAuthLostBroadcast() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(mIntent);
	}

	/**
	 * Sent when a request fails or its reply cannot be used.
	 */
	private void sendFailBroadcast() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(mIntent);
	}
	
	/**
	 * Expects text that begins at the entry to read, as loadMessages arranges. Returns null when
	 * sms_id is missing, or when sms_id or sms_time is "-".
	 */
	public static final HashMap<String, String> parseSms(String message,int box) {
		String mContent=message;
		String sms_src=UiUtils.extractTag(mContent, "sms_src");
		String sms_id=UiUtils.extractTag(mContent, "sms_id");
		String sms_body=UiUtils.extractTag(mContent, "sms_body");
		String sms_time=UiUtils.extractTag(mContent, "sms_time");
		String sms_status=UiUtils.extractTag(mContent, "sms_status");
		
		if(sms_id==null)return null;
		if(!(sms_id.equals("-")||sms_time.equals("-")))
		{
			// Keeps the part after the first comma: "x,123" gives "123"; with no comma, indexOf
			// gives -1 and the whole string is kept.
			String number=sms_src.substring(sms_src.indexOf(",")+1);
			String id=sms_id;
			// Turns CRLF into LF, then drops everything through the first comma, as for the
			// number.
			String content=sms_body.replace("\r\n", "\n");
			content=content.substring(content.indexOf(",")+1);
			String date=sms_time;
			// sms_status must be numeric, or valueOf throws.
			int status=Integer.valueOf(sms_status);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("number", number);
			map.put("messageid", id);
			map.put("message", content);
			map.put("date", date);
			map.put("sms_state","" + box);
			
			// Box 0 counts status 3 as unread and box 1 counts status 7; any other box gets no
			// message_status key at all.
			if(box==0)
			{
				if(status==3)
				{
					map.put("message_status", "true");  
				}
				else
				{
					map.put("message_status", "false");
				}
			}
			else if(box==1)
			{
				if(status==7)
				{
					map.put("message_status", "true");
				}
				else
				{
					map.put("message_status", "false");
					
				}
			}
			
			return map;
		}
		return null;
	}
	
	/**
	 * Reads only the first record: the text from its opening tag up to its closing tag. Both tags
	 * must be present, or substring throws. Returns null when id is missing or when both id and
	 * gid are "-".
	 */
	public static final HashMap<String,String> parseContact(String inf) {
		String mContent = inf.substring(inf.indexOf("<record>"), inf.indexOf("</record>"));
		String id,gid,name,num,pri;
		id = UiUtils.extractTag(mContent, "id");
		gid = UiUtils.extractTag(mContent, "gid");
		name = UiUtils.extractTag(mContent, "name");
		num = UiUtils.extractTag(mContent, "num");
		pri = UiUtils.extractTag(mContent, "pri");
		
		if(id==null)return null;
		if(id.equals("-")&&gid.equals("-"))return null;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("gid", gid);
		map.put("name", name);
		map.put("num", num);
		map.put("pri", pri);
		return map;
	}
	
	/**
	 * Reverses the three dash-separated fields of the first part and appends the time part, so
	 * "aa-bb-cccc t" becomes "ccccbbaat". The keys are compared as text, so the ordering holds
	 * only when each field has a fixed width.
	 */
	private static final String toSortKey(String date) {
		String[] data = date.split(" ");
		String[] dataInfo = data[0].split("-");
		return dataInfo[2] + dataInfo[1] + dataInfo[0] + data[1];
	}


	/**
	 * Child ids 100 to 105 are looked up by MessageAdapter.getView; they must stay in step with
	 * the holder fields. A false line keeps the divider's space but hides it, so row heights stay
	 * equal.
	 */
	private View createMessageItem(Context context, boolean line) {
		int h;
		
		ScreenDimens dm = ScreenDimens.getInstance(context);
		LinearLayout v = new LinearLayout(context);
		v.setOrientation(LinearLayout.HORIZONTAL);
		v.setPadding(0, dm.size10dp, 0, dm.size10dp);
		
		// Every message row has the same fixed height, so the message text takes what is left of
		// it.
		h = ScreenDimens.dpToPx(80 * dm.density);
		AbsListView.LayoutParams bottomLp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, h);
		v.setLayoutParams(bottomLp);
		
		//icon
		ImageView icon = new ImageView(context);
		icon.setId(100);
		icon.setScaleType(ScaleType.FIT_XY);
		// h is reused as WRAP_CONTENT for the number and date heights below.
		h = LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.size15dp, dm.size15dp);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = dm.size20dp;
		v.addView(icon, lp);
		
		//content
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.leftMargin = dm.size10dp;
		lp.rightMargin = dm.size20dp;
		v.addView(linear, lp);
		
		//number wg
		LinearLayout numberContainer = new LinearLayout(context);
		numberContainer.setOrientation(LinearLayout.HORIZONTAL);
		linear.addView(numberContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView numberTv = new TextView(context);
		numberTv.setId(101);
		numberTv.setTextSize(14);
		numberTv.setTextColor(Color.BLACK);
		numberTv.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, h);
		numberContainer.addView(numberTv, lp);
		
		ImageView statusIcon = new ImageView(context);
		statusIcon.setId(102);
		statusIcon.setScaleType(ScaleType.FIT_CENTER);
		lp = new LinearLayout.LayoutParams(dm.size4dp, dm.size4dp);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = dm.size5dp;
		numberContainer.addView(statusIcon, lp);
		
		//date
		TextView dateTv = new TextView(context);
		dateTv.setId(103);
		dateTv.setTextSize(14);
		dateTv.setTextColor(0xff999999);
		dateTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lp = new LinearLayout.LayoutParams(0, h);
		lp.weight = 1;
		numberContainer.addView(dateTv, lp);
		
		//message
		TextView message = new TextView(context);
		message.setId(104);
		message.setTextSize(14);
		message.setTextColor(0xff999999);
		message.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		// Zero height with weight 1 lets the message text fill the space left under the number
		// line.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		lp.topMargin = dm.size4dp;
		linear.addView(message, lp);
		
		//bottom line
		View bottom = new View(context);
		bottom.setBackgroundColor(0xff999999);
		// A one-pixel divider; it keeps its space even when INVISIBLE.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.topMargin = dm.size4dp;
		bottom.setId(105);
		linear.addView(bottom, lp);
		if(!line) bottom.setVisibility(View.INVISIBLE);
		
		return v;
	}
	
	/**
	 * Width 0 with weight 1 splits the group evenly between the tabs. The empty ColorDrawable
	 * hides the radio circle, and the large top padding moves the label below the icon row laid
	 * over the button.
	 */
	private static RadioButton createTabButton(Context context, String label) {
		ScreenDimens dm = ScreenDimens.getInstance(context);
		RadioButton button = new RadioButton(context);
		button.setTextSize(18);
		button.setTextColor(android.graphics.Color.WHITE);
		button.setText(label);
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setButtonDrawable(new ColorDrawable());
		button.setBackgroundResource(R.drawable.radiobtn_sms);
		button.setPadding(0, ScreenDimens.dpToPx(80 * dm.density), 0, 0);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		button.setLayoutParams(params);
		
		return button;
	}
	
	/**
	 * Adds name and then number, the child order PhoneNumberHolder relies on. Weights 2 and 3 give
	 * the name two fifths of the width shared by the two views.
	 */
	private ViewGroup getPhoneNumberItem() {
		ScreenDimens dm = ScreenDimens.getInstance(context);
		int h;
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setPadding(dm.size20dp, dm.size10dp, dm.size20dp, dm.size10dp);
		h = dm.size56dp;
		AbsListView.LayoutParams bottomLp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, h);
		linear.setLayoutParams(bottomLp);
		
		TextView name = new TextView(context);
		name.setTextSize(14);
		name.setTextColor(0xff999999);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 2;
		lp.gravity = Gravity.CENTER_VERTICAL;
		linear.addView(name, lp);
		
		TextView number = new TextView(context);
		number.setTextSize(14);
		number.setTextColor(Color.BLACK);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 3;
		lp.leftMargin = dm.size10dp;
		lp.gravity = Gravity.CENTER_VERTICAL;
		linear.addView(number, lp);
		
		return linear;
	}
	
	/**
	 * Replaces any earlier watcher; passing null turns the callbacks off.
	 */
	public void setOnMessageWatcher(MessageWatcher watcher) {
		this.watcher = watcher;
	}
	
	/**
	 * onSendMessage gets the number from a confirmed message dialog, and onMessageLongPress gets
	 * the long-pressed message's text.
	 */
	public interface MessageWatcher {
		public void onNewMessage();
		public void onSendMessage(String number);
		public void onNewContact();
		public void onMessageLongPress(String message);
	}

	/**
	 * Does nothing here; reloads happen through initViews, refreshContacts and tab switches.
	 */
	@Override
	public void refresh() {
		
	}
}
