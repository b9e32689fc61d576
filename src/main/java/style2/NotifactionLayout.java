/*
 * Shows the SMS messages stored on the router's web server as a scrollable list and lets the user
 * read and delete them. The constructor builds a count header and a NotificationList, starts a
 * background thread that polls mts_st.xml, and then calls loadSmsList. loadSmsList pages through
 * sms_box.xml on a worker thread and hands the collected items to the UI thread. Tapping a row
 * marks it read on the server and opens showSmsDialog, whose delete and close actions lead back to
 * deleteSmsInLayout and loadSmsList. Results from background threads reach the UI through
 * UiUtils.runOnUi, and a reply holding a login page triggers the auth-lost broadcast.
 */
package style2;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.UiTheme;
import com.zennora.set.RouterSettings;

import java.util.ArrayList;

import style2.NotificationList.NotificationItem;

public class NotifactionLayout extends MTSCmnLayout_WithScroll {

	/**
	 * Its items are replaced in full by each completed loadSmsList pass.
	 */
	NotificationList notificationList;
	/**
	 * Header showing how many items the last completed load returned.
	 */
	TextView countView;
	
	 /**
	  * Status poll loop started in the constructor; prepare interrupts it to stop polling.
	  */
	 public  Thread pollThread ;
	 /**
	  * Static, so it is shared by all instances: the detail dialog last shown by showSmsDialog,
	  * which the next call dismisses before opening its own.
	  */
	 static AlertDialog currentDialog;
	@Override
	public void finalize(){
		
	}

	@Override
	public String getTitle() {
		return "NOTIFICATION";
	}

	@Override
	public void prepare() {
		// The poll loop ends at its next isInterrupted check, or right away if it is sleeping,
		// because its catch block restores the flag.
		pollThread.interrupt();
	}

	@Override
	public void attachActionBar(ActionBar actionBar) {
		actionBar.setTitle(this.getTitle());
	}

	 /**
	  * Deletes message number no on page page on a new thread, after showing a loader, and reports
	  * the result by toast. It needs no layout instance. A reply counts as well formed only when
	  * it has set_box, no1, no3 and del_done tags. If listener is a NotifactionLayout, a confirmed
	  * delete reloads that layout's list, and loadSmsList dismisses the loader when it finishes.
	  */
	 public static  void deleteSms(final int no, final int page, final Context context,final Object listener) {
		DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = MainActivity.getServerUrl();
				if (url.endsWith("/")) {
					url += "sms_del.xml";
				} else {
					url += "/sms_del.xml";
				}
				
				String noStr =String.valueOf(no);
				boolean ok = false;
				StringBuffer postData = new StringBuffer();
				HttpHelper.appendParam(postData, "href", "0"); 
				// The parameter name carries the number, so no=3 sends no3=3 together with page.
				HttpHelper.appendQueryParam(postData, "no"+noStr, noStr);
				HttpHelper.appendQueryParam(postData, "page", String.valueOf(page));
				
				HttpHelper.HttpResult result = HttpHelper.httpPost(url, postData.toString());
				if (result.code == 0) {

					String xmlText = result.body;
					if (xmlText.indexOf("<set_box>") != -1&&xmlText.indexOf("<no1>") != -1&&xmlText.indexOf("<no3>") != -1&&xmlText.indexOf("<del_done>") != -1) {
						ok = true;
					}
					if (ok) {
						NotifactionLayout notifactionLayout=null;
						if(listener!=null&&listener instanceof NotifactionLayout){
							notifactionLayout=((NotifactionLayout)listener);
							
						}
						// Success here means the reply shows <noN>1 for the deleted number.
						if (xmlText.indexOf("<no"+noStr+">1</no"+noStr) != -1) {
							final NotifactionLayout nfl=notifactionLayout;
							UiUtils.runOnUi(context, new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
									if(nfl!=null)
										nfl.loadSmsList();
								}
							});
						}
						else{
							UiUtils.runOnUi(context, new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
									DialogUtil.dismissAll();
									
								}
							});
						}
					} else {
						// A reply without the expected tags is checked for a login page: if one is
						// found the auth-lost broadcast goes out, otherwise the generic
						// data-failure message is shown.
						if (UiUtils.containsLoginPage(xmlText)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							context.sendBroadcast(intent);
						} else {
							
							HttpHelper.showDataFailure(context);
						}
					}

				} else {
					
					HttpHelper.showDataFailure(context);
				}
			}
		}).start();
	
	}
	
	
	 /**
	  * Same request and success test as deleteSms: the reply must contain <noN>1 for the deleted
	  * number.
	  */
	 private  void deleteSmsInLayout(final int no, final int page) {
		 DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = MainActivity.getServerUrl();
				if (url.endsWith("/")) {
					url += "sms_del.xml";
				} else {
					url += "/sms_del.xml";
				}
				
				String noStr =String.valueOf(no);
				boolean ok = false;
				StringBuffer postData = new StringBuffer();
				HttpHelper.appendParam(postData, "href", "0"); 
				HttpHelper.appendQueryParam(postData, "no"+noStr, noStr);
				HttpHelper.appendQueryParam(postData, "page", String.valueOf(page));
				
				HttpHelper.HttpResult result = HttpHelper.httpPost(url, postData.toString());
				if (result.code == 0) {

					String xmlText = result.body;
					if (xmlText.indexOf("<set_box>") != -1&&xmlText.indexOf("<no1>") != -1&&xmlText.indexOf("<no3>") != -1&&xmlText.indexOf("<del_done>") != -1) {
						ok = true;
					}
					// newok needs both the well-formed reply and the per-number confirmation. A
					// well-formed reply that does not confirm this number therefore goes on to the
					// login-page check and then to showRequestFailed.
					boolean newok=false;
					if(ok){
						if (xmlText.indexOf("<no"+noStr+">1</no"+noStr) != -1) {
							newok=true;
						}
					}
					if (newok) {
						UiUtils.runOnUi(getContext(), new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								// Reloading also dismisses the loader shown at the start, because
								// loadSmsList's UI step calls DialogUtil.dismissAll.
								loadSmsList();
							}
						});
					} else {
						if (UiUtils.containsLoginPage(xmlText)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						} else {
							
							showRequestFailed();
						}
					}

				} else {
					showRequestFailed();
				}
			}
		}).start();
	
	}
	 /**
	  * Sends a POST to sms_show.xml with the item's page and index, on a new thread without a
	  * loader. The reply is ignored, so the status the caller has already changed locally stays as
	  * it is.
	  */
	 private void markAsRead(final NotificationItem item) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String url = MainActivity.getServerUrl();
					
					    url += "sms_show.xml";
					
					StringBuffer postData = new StringBuffer();
					HttpHelper.appendParam(postData, "href", "0"); 
					HttpHelper.appendQueryParam(postData, "page", String.valueOf(item.page));
					HttpHelper.appendQueryParam(postData, "no", String.valueOf(item.index));
					
					HttpHelper.httpPost(url, postData.toString());
					
				}
			}).start();
	 }

	/**
	 * Fetches the message at page 0, number 1 from sms_show.xml on the calling thread, so the call
	 * blocks; the poll thread is the caller here. It returns without showing anything if the
	 * request fails or if the src, body, time or id tag is missing. With a NotifactionLayout
	 * listener, the dialog's Delete calls deleteSms at once, with no confirmation, and Close
	 * reloads the list. Otherwise showSmsDialog gets null handlers and uses its own
	 * confirm-then-delete.
	 */
	public static void  showSmsDetail(final Context context, final Object listener )
	{
			 String url = MainActivity.getServerUrl();
			
			    url += "sms_show.xml";
			
			HttpHelper.HttpResult result = HttpHelper.httpPost(url, "href=0&page=0&no=1");
			if(result.code==0)
			{
				
				String s = result.body;
				
				String xmlText = s;
				String src = UiUtils.extractTag(xmlText, "src");
				if(src==null)
					return  ;
				
				String body = UiUtils.extractTag(xmlText, "body");
				if(body==null)
					return   ;
				
				String time = UiUtils.extractTag(xmlText, "time");
				if(time==null)
					return   ;
				
				String id = UiUtils.extractTag(xmlText, "id");
				if(id==null)
					return  ;
				
				// Page 0 and index 1 repeat the hard-coded request parameters, so a delete from
				// this dialog targets that same slot. status is left unset because this item never
				// enters the list.
				final NotificationItem item =  new NotificationItem();
				item.page = 0;
				item.index = 1;
				item.body = body;
				item.id = id;
				item.source = src;
				item.time = time;
				
				NotifactionLayout notifactionLayout = null;
				if (listener != null && listener instanceof NotifactionLayout) {
					notifactionLayout = ((NotifactionLayout) listener);

				}

				if(notifactionLayout!=null){
					    
						final NotifactionLayout layout = notifactionLayout;
						UiUtils.runOnUi(context, new Runnable() {

							@Override
							public void run() {

								Runnable r1 = new Runnable() {

									@Override
									public void run() {
										NotifactionLayout.deleteSms(item.index, item.page, context, layout);

									}
								};
								Runnable r2 = new Runnable() {

									@Override
									public void run() {
										layout.loadSmsList();
									}
								};
								showSmsDialog(context, item, r1, r2);
							}
						});
				
					
				}else {
					

					UiUtils.runOnUi(context, new Runnable() {

						@Override
						public void run() {
							
							
							showSmsDialog(context, item, null, null);
						}
					});

			}
			}
			
	}
			
	public NotifactionLayout(Context context) {
		super(context);
		
		LinearLayout contentView  = new LinearLayout(getContext());
		
		
		UiUtils.applyMatchWidth(contentView);
		this.addView(contentView);
		
		contentView.setOrientation(LinearLayout.VERTICAL);
		// Converts 5dp to pixels and uses it as padding on all four sides.
		int m = UiUtils.dpToPx(getContext(), 5.0F);
		contentView.setPadding(m, m, m, m);
		
		countView  = new TextView(getContext());
		countView.setTextColor(0xFFFFFFFF);
		countView.setBackgroundColor(UiTheme.getDarkGrayColor());
		UiUtils.applyMatchWidth(countView);
		contentView.addView(countView);
		OccupyView occupyView = new OccupyView(getContext(),1,UiUtils.dpToPx(getContext(), 5.0F));
		
		contentView.addView(occupyView);
		
		
		notificationList = new NotificationList(context);
		UiUtils.applyMatchParent(notificationList);
		contentView.addView(notificationList);
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				
				// position indexes items directly, since the adapter draws rows in items order.
				final NotificationItem item = notificationList.items.get(position);
				// A row with status "3" is switched to "1" locally and redrawn before markAsRead
				// tells the server, so its colour changes at once without a reload.
				if(item.status.equals("3")){
					item.status = "1";
					
					notificationList.refresh();
					markAsRead(item);
				}
				
				// The detail dialog's Delete asks for confirmation first and then calls
				// deleteSmsInLayout; Cancel does nothing.
				Runnable showDialog = new Runnable() {
					
					@Override
					public void run() {
						new AlertDialog.Builder(getContext())
						.setMessage(getContext().getString(R.string.confirm_delete))
						.setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {           
							public void onClick(DialogInterface dialog, int id) { 
								deleteSmsInLayout(item.index, item.page);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						}).create().show();
						
						
					}
				};
				// Closing or cancelling the detail dialog reloads the whole list from the server.
				Runnable closeHandler = new Runnable() {
					
					@Override
					public void run() {
						loadSmsList();
					}
				};
				
				showSmsDialog(getContext(), item, showDialog, closeHandler);
				
			}
			
		});
		
		
		// Polls the router status about every 3 seconds and pops up new SMS
		pollThread = new Thread(new Runnable() 

		{
		
		    public void run() 
		    {
		       String url = MainActivity.getServerUrl();
		       
		       // The status URL is built once, before the loop starts.
		       url += "mts_st.xml";

		       // Runs until interrupted by prepare or until any request or parse failure, which
		       // ends polling for good.
		       while(!Thread.currentThread().isInterrupted())

		       {	
		    // Marks when this cycle starts, so the sleep below can fill out the rest of the
		    // 3-second window.
		    long startTime = SystemClock.uptimeMillis();	   
		       
		       	HttpHelper.HttpResult result = HttpHelper.httpGet(url);
		       	if (result.code != 0)
		   		{
		       		showRequestFailed();
		       	
		       		return;
		   		}
		       	String s = result.body;
		       	// A reply without the sms_sig or login tag is either a login page, which sends
		       	// auth-lost, or a failure, which shows a toast; either way the thread exits.
		       	if(s.indexOf("<sms_sig>")==-1||s.indexOf("<login>")==-1){
		       		if (UiUtils.containsLoginPage(s)) {
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
		       		}
		       		showRequestFailed();
		       		return;
		       	}
		       	 String loginStr = UiUtils.extractTag(s, "login");
		       	 // The login value is judged by RouterSettings.isSignalOk. When it is false,
		       	 // polling stops only if the reply is a login page; otherwise the loop carries on.
		       	 boolean login = RouterSettings.isSignalOk(loginStr);
		       	 
		       	if (login == false) {
					if (UiUtils.containsLoginPage(s)) {
						
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}
		       	}
		       	String sms_sig= UiUtils.extractTag(s, "sms_sig");
		       	
		       	// sms_sig "3" calls showSmsDetail with this layout as listener, which blocks this
		       	// thread for its own request. Each cycle that still sees "3" fetches the message
		       	// again and replaces the open dialog through currentDialog.
		       	if(sms_sig!=null&&sms_sig.equals("3")){
		       		if(NotifactionLayout.this!=null)
		       			NotifactionLayout.showSmsDetail(getContext(), NotifactionLayout.this);
		       	}
		    	   
		    	   // Sleeps only for what is left of 3000 ms: a cycle that took 1200 ms sleeps
		    	   // 1800 ms, and one that took longer than 3000 ms loops again at once.
		    	   long duration = SystemClock.uptimeMillis()-startTime;
		    	   if(duration>3000)
		    		   continue;
		          
		           try 
		           {
		               Thread.sleep(3000 - duration);
		           }
		           catch (InterruptedException e) 
		           
		           {
		               // sleep clears the interrupt flag when it throws, so setting it again lets
		               // the while condition see it and end the loop.
		               Thread.currentThread().interrupt();
		               e.printStackTrace();
		           }
		}
		       
		      Log.d("!!!!!!!!", "");
		}

		});
		
		// Polling starts before the first list load. dismissAll closes any dialogs already open
		// before loadSmsList shows its own loader.
		pollThread.start();
		DialogUtil.dismissAll();
		loadSmsList();
	}
	
	/**
	 * Builds and shows a dialog with source and time on a dark bar, the body, and Delete and Close
	 * buttons; it must run on the UI thread. With onDeleteClick null, Delete opens a confirmation
	 * that calls deleteSms with no listener, so the list is not reloaded. Otherwise Delete runs
	 * onDeleteClick. Either way the detail dialog is dismissed. onClose runs after Close and after
	 * a cancel.
	 */
	public static void showSmsDialog(Context context, final NotificationItem item, final Runnable onDeleteClick, final Runnable onClose){
		if(currentDialog!=null){
			currentDialog.dismiss();
		}
		
		
		// setCancelable(true) lets back or a touch outside the dialog dismiss it, which fires the
		// cancel listener set further down.
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setCancelable(true);
		final AlertDialog dialog = b.create();
		currentDialog = dialog;
		int margin =UiUtils.dpToPx(context, 10); 
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		
		LinearLayout topBar = new LinearLayout(context);
		ll.addView(topBar);
		
		LinearLayout.LayoutParams llp3 = UiUtils.applyMatchWidthWrapHeight(topBar);
		llp3.setMargins(margin, margin, margin, margin);
		
		topBar.setBackgroundColor(UiTheme.getDarkGrayColor());
		
		
		TextView sourceView = new TextView(context);
		topBar.addView(sourceView);
		sourceView.setTextSize(15);
		sourceView.setTextColor(0xFFFFFFFF);
		sourceView.setText(item.source);
		
		TextView timeView = new TextView(context);
		topBar.addView(timeView);
		timeView.setTextSize(15);
		timeView.setTextColor(0xFFFFFFFF);
		timeView.setText(item.time);
		UiUtils.applyMatchWidthWrapHeight(timeView);
		timeView.setGravity(Gravity.RIGHT);
		
		TextView bodyView = new TextView(context);
		ll.addView(bodyView);
		bodyView.setTextSize(15);
		bodyView.setTextColor(0xFF000000);
		bodyView.setText(item.body);
		LinearLayout.LayoutParams llp2 = UiUtils.applyMatchWidthWrapHeight(bodyView);
		llp2.setMargins(margin, 0, margin, margin);
		
		
		MyButton deleteBtn = UiTheme.createButton(context);
		
		LinearLayout.LayoutParams dlp = UiUtils.applyMatchWidthWrapHeight(deleteBtn);
		dlp.setMargins(margin, 0, margin, margin);
		deleteBtn.setLayoutParams(dlp);
		
		deleteBtn.setText("Delete");
		deleteBtn.setTextSize(13);
		if(onDeleteClick==null){
		
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.confirm_delete))
					.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {           
						public void onClick(DialogInterface dialog2, int which) { 
							deleteSms(item.index, item.page,context,null);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {

						}
					}).create().show();
					// The detail dialog closes as soon as the confirmation appears, before the
					// user answers it.
					dialog.dismiss();
			
				}
			});
		}
		else{
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					onDeleteClick.run();
				
					dialog.dismiss();
			
				}
			});
			
		}
		
		
		MyButton closeBtn = UiTheme.createButton(context);
		LinearLayout.LayoutParams closeLP = UiUtils.applyMatchWidthWrapHeight(closeBtn);
		closeLP.setMargins(margin, 0, margin, margin);
		
		closeBtn.setText("Close");
		closeBtn.setTextSize(13);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				dialog.dismiss();
				if(onClose!=null)
					onClose.run();
			}
		});

		ll.addView(deleteBtn);
		ll.addView(closeBtn);
		
		dialog.setView(ll);
		// dismiss() does not fire cancel listeners, so Close calls onClose itself, and this
		// listener covers back and outside-touch dismissals.
		if(onClose!=null){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
								onClose.run();
								
				}
			});
		}
		dialog.show();
		
	}

	/**
	 * Background threads call this, so it posts to the UI thread to show the toast and send the
	 * fail-get-data broadcast.
	 */
	private void showRequestFailed() {

		
		UiUtils.runOnUi(getContext(), new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("com.sydalia.fail.get.data");
				getContext().sendBroadcast(intent);
			}
		});
		
	}
	
	
	

	/**
	 * Shows a loader, then fetches sms_box.xml one page at a time on a new thread, adding every
	 * page's items to one list. A page is accepted only if it has the sms_count, sms_src,
	 * sms_body, sms_time and sms_status tags. On a request failure or a rejected page, the thread
	 * sends auth-lost or calls showRequestFailed and stops without touching the list.
	 */
	private void loadSmsList()  {
		
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String url = MainActivity.getServerUrl();
				if (url.endsWith("/")) {
					url += "sms_box.xml";
				} else {
					url += "/sms_box.xml";
				}
			
				ArrayList<NotificationItem> list = new ArrayList<NotificationItem>();
				int index  = -1;
					// Pages are fetched one by one until all sms_count items are loaded
					while(true){
						index++;
						StringBuffer postData = new StringBuffer();
						
						HttpHelper.appendParam(postData, "href", "0"); 
				
						HttpHelper.appendQueryParam(postData, "page", String.valueOf(index));
			
						HttpHelper.HttpResult result = HttpHelper.httpPost(url, postData.toString());
						if (result.code == 0) {
				
							String xmlText = result.body;
						
							
							boolean ok = false;
							if (xmlText.indexOf("<sms_count>") != -1) {
								
								if (xmlText.indexOf("<sms_src>") != -1) {
									if (xmlText.indexOf("<sms_body>") != -1) {
										if (xmlText.indexOf("<sms_time>") != -1) {
											if (xmlText.indexOf("<sms_time>") != -1) {
												if (xmlText.indexOf("<sms_status>") != -1) {
													ok = true;
												}
										}}}}
								
								
							} 
							if (ok) {
								// A missing or non-numeric sms_count becomes 0. No page is then
								// parsed, and an empty list is published.
								String smsCount = UiUtils.extractTag(xmlText, "sms_count");
								int smsCountInt = 0;
								try{
									smsCountInt = Integer.valueOf(smsCount);
								}
								catch(Exception e){
									smsCountInt = 0;
								}
								
								// Pages are assumed to hold 5 items. With sms_count 12, page 0
								// gives 5 items and 5<12, so it continues; page 1 gives 10 and
								// 10<12, so it continues; page 2 gives 12 and it stops. If page 2
								// gave only 1 item, the list would hold 11, but 15<12 is false, so
								// loading still stops.
								if(list.size()<smsCountInt){
									NotificationList.parseSmsList(list, xmlText, index);
									if(list.size()<smsCountInt){
										if(index*5+5<smsCountInt)
											continue;
									}
								}
								
								
								// On the UI thread, items is replaced wholesale, the header shows
								// the new count, and every loader dialog is dismissed.
								final ArrayList<NotificationItem> list2 = list;
							
								UiUtils.runOnUi(getContext(), new Runnable() {
									
									@Override
									public void run() {
										
										notificationList.items.clear();
										for(int i =0; i<list2.size(); i++){
											notificationList.items.add(list2.get(i));
										}
										notificationList.refresh();
										
										
										String str = String.valueOf(list2.size());
										countView.setText(str+" notification(s)");
										
										DialogUtil.dismissAll();
										
									}
								});
								
								return;
								} else {
									if (UiUtils.containsLoginPage(xmlText)) {
								
										Intent intent = new Intent();
										intent.setAction("com.sydalia.webserver.auth.lost");
										getContext().sendBroadcast(intent);
									} else {
										
										showRequestFailed();
									}
									return;
								}
				
							} else {
								
								showRequestFailed();
								return;
							}
					}
			}
			
		}).start();
	}
}
