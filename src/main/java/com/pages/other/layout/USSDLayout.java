/*
 * Builds a USSD chat screen: a type spinner and input row on top, a scrolling log of sent commands
 * and replies, and Cancel and Send buttons at the bottom. On creation a worker thread reads the
 * connection mode, then the network status, then the pending action from the server, in that
 * order, because the status check depends on the mode. When the status answer is found, a
 * one-second Timer polls for USSD results and appends each reply to the log. Send and Cancel post
 * to server endpoints on their own threads. The Timer, worker and UI threads share requestUrl,
 * countdown and answerFlag.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.WdgLinearLayout;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.FormBuilder;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.common.TextSizeUtil;
import com.zennora.set.TextSpinnerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * USSD布局。
 *
 */
public class USSDLayout extends WdgLinearLayout implements Refreshable{

	/**
	 * Number of poll ticks that count down after a send before the screen gives up waiting; one
	 * tick is the 1000 ms Timer period.
	 */
	static int maxWaitTicks = 8;
	LinearLayout chatLayout;//聊天内容显示布局
	Spinner selectSpinner;//USSD类型选择
	EditText inputField;//USSD输入框
	TextView errorView;//报错
	Button sendButton;//发送
	Button cancelButton;//取消
	TextView warningView;//网络警报
	String requestUrl;
	/**
	 * Reply text taken from the last non-empty poll result; a result one character long leaves the
	 * previous text in place.
	 */
	protected String resultText;
	private int connectMode;//网络连接模式
	
	
	int textSize = 15;
	int errorColor = Color.RED;
	int textColor = 0xFF999999;

	/**
	 * Set by initViews when the server reports a pending action ("1"); it decides whether Cancel
	 * starts enabled.
	 */
	protected boolean needsAnswer = false;
	/**
	 * 1 when the last polled result starts with "1", which routes the next send to the answer
	 * endpoint and keeps Cancel enabled.
	 */
	int answerFlag = 0;
	/**
	 * True only when the status is "9" and the mode is not 1; only then are the spinner and Send
	 * enabled.
	 */
	boolean networkReady = false;
	/**
	 * Guards startPolling so repeated calls from fetchConnStatus and cancelSession never start a
	 * second Timer.
	 */
	private boolean timerRunning = false;
	Timer timer = null;
	TimerTask timerTask = null;
	/**
	 * Ticks left before the timeout message; -1 means no send is waiting. sendUssd sets it and the
	 * UI-thread poll callback counts it down.
	 */
	int countdown = -1;
	
	String resultCode = null;

	/**
	 * Set by fetchConnectMode before fetchConnStatus reads it, so the two calls must stay in that
	 * order.
	 */
	private boolean isOtherMode = false;

	/**
	 * 构造函数。
	 * @param context 上下文对象。
	 */
	public USSDLayout(Context context) {
		super(context);
		// Views must exist before startLoading, because its worker thread posts UI updates that
		// touch the spinner and buttons.
		buildViews();
		startLoading();
	}
	/**
	 * 界面初始化。
	 */
	private void buildViews()
	{
		ScreenDimens dimens = ScreenDimens.getInstance(context);

	    // Shrinks the 15 base size until the sample label fits in 25 dp, and reuses that size for
	    // the spinner items and the warning text.
	    textSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(), textSize, UiUtils.dpToPx(getContext(), 25.0F), "---Admin From Wan:-----------Nonaktifkan--------Aktifkan-----");

		showView(topBar);
		// Hides every existing child of the top bar so only the USSD header added below is shown
		// there.
		for (int i = 0; i < topBar.getChildCount(); i++) {
			View v = topBar.getChildAt(i);
			collapseView(v);
		}
		// Reaches two parents up from the scroll content and hides their second child, so it
		// depends on the base layout's view tree.
		View refreshLayout = ((ViewGroup)scrollContent.getParent().getParent()).getChildAt(1);
		collapseView(refreshLayout);//隐藏控制布局
		
		LinearLayout headLayout = new LinearLayout(context);
		headLayout.setOrientation(LinearLayout.VERTICAL);
		headLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		headLayout.setPadding(0, dimens.size10dp, 0, dimens.size8dp);
		topBar.addView(headLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		selectSpinner=FormBuilder.addSpinnerRow(headLayout, context.getString(R.string.ussd_select));
		String[] list = context.getResources().getStringArray(R.array.ussd_select_items);
		TextSpinnerAdapter adapter = new TextSpinnerAdapter(list, textSize, context);
		selectSpinner.setAdapter(adapter);
		// Stays disabled until fetchConnStatus confirms the network is ready.
		selectSpinner.setEnabled(false);//禁止选择
		
		inputField=FormBuilder.addInputField(headLayout, context.getString(R.string.ussd_input), 32, false);
		inputField.setEnabled(false);
		inputField.setHint("");
		// Assumes the row built by FormBuilder holds its error label as the third child of the
		// input's parent.
		errorView = (TextView) ((ViewGroup) inputField.getParent()).getChildAt(2);
		warningView = addTextView(headLayout, context.getString(R.string.ussd_warning_networknotwork));
		collapseView(warningView);
		
		chatLayout = new LinearLayout(context);
		chatLayout.setPadding(dimens.size20dp, 0, dimens.size20dp, dimens.size10dp);
		chatLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams chatLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((LayoutParams) chatLayoutParams).topMargin = dimens.size10dp;
		scrollContent.addView(chatLayout, chatLayoutParams);
		
		cancelButton = FormBuilder.addFullWidthButton(bottomContainer, 0, context.getString(R.string.cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSession();
			}
		});
		cancelButton.setEnabled(false);

		sendButton = FormBuilder.addFullWidthButton(bottomContainer, dimens.size10dp, context.getString(R.string.ussd_send));
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideView(errorView);
				String val = inputField.getText().toString();
				// An empty field falls back to the hint, so with the first spinner item selected,
				// sending with no text sends "*123#".
				if(val.length()<1)
					val = inputField.getHint().toString();
				
				// Only reached when both the text and the hint are empty, for example a custom
				// entry left blank.
				if(val.length()<1){
					showView(errorView);
					errorView.setText(context.getString(R.string.w_errorinvalidinput));
				}else{
					inputField.setText("");
					
					boolean newDiv = true;//是否显示新分割线
				    // The first message gets no dashed divider above it; each later sent command
				    // starts a new divided block.
				    if(chatLayout.getChildCount()<1)
				      newDiv = false;
					//显示发送的命令
					addMessage(context.getString(R.string.ussd_send)+": "+val, newDiv);
					sendUssd(val);
				}
			}
		});
		sendButton.setEnabled(false);


		selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	  // Item 0 locks the field and offers a fixed code as its hint; any other item
		    	  // unlocks free entry with an empty hint.
		    	  if(position==0){
		    		  inputField.setEnabled(false);
		    		  inputField.setText("");
		    		  inputField.setHint("*123#");
		    	  }else{
		    		  inputField.setEnabled(true);
		    		  inputField.setText("");
		    		  inputField.setHint("");
		    	  }
		    }
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
	}
	/**
	 * Shows a loader that initViews dismisses on the UI thread once all three server reads finish.
	 */
	private void startLoading(){
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
			    fetchConnectMode();
				fetchConnStatus();
				initViews();
			}
		}).start();
	}
	
	
	/**
	 * 初始化界面，获取当前状态
	 */
	protected void initViews(){
		String url;
		// Adds a slash only when the server URL lacks a trailing one, which avoids a double slash.
		if (MainActivity.getServerUrl().endsWith("/")) {
			url = MainActivity.getServerUrl() + "mark_set_action.w.xml";
		} else {
			url = MainActivity.getServerUrl() + "/mark_set_action.w.xml";
		}

		try {
			final HttpGet httpGet = UiUtils.createHttpGet(url);
			final HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			if(httpResponse.getStatusLine().getStatusCode()==200){
				HttpEntity entity = httpResponse.getEntity();
				String lines = EntityUtils.toString(entity);

				// A login page in the body means the session has expired; the broadcast is sent,
				// but parsing still goes on.
				if (UiUtils.containsLoginPage(lines)) {
					broadcastAuthLost();
				}
				String actions = UiUtils.extractBetween(lines, "<action>", "</action>");
				// "1" means a USSD dialog is already waiting for an answer, so later sends go to
				// the answer endpoint; any other value uses the plain send endpoint.
				if(actions.equals("1")){
					this.needsAnswer = true;
					if (MainActivity.getServerUrl().endsWith("/")) {
						requestUrl = MainActivity.getServerUrl() + "wxml/ussd_answer.xml";
					} else {
						requestUrl = MainActivity.getServerUrl() + "/wxml/ussd_answer.xml";
					}
				} else{
					this.needsAnswer = false;
					if (MainActivity.getServerUrl().endsWith("/")) {
						requestUrl = MainActivity.getServerUrl() + "wxml/ussd_send.xml";
					} else {
						requestUrl = MainActivity.getServerUrl() + "/wxml/ussd_send.xml";
					}
				}
			}else{
				broadcastFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
			broadcastFail();
		}
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(USSDLayout.this.needsAnswer){
					cancelButton.setEnabled(true);
				}else{
					cancelButton.setEnabled(false);
				}
				DialogUtil.dismissAll();
			}
		});
	}
	/**
	 * 获取连接状态
	 */
	private void fetchConnStatus(){
		String url ;
		if(MainActivity.getServerUrl().endsWith("/")){
			url = MainActivity.getServerUrl()+"mark_conn.w.xml";
		}else{
			url = MainActivity.getServerUrl()+"/mark_conn.w.xml";
		}
		String lines;
		boolean found = false;//判断数据是否获取到的标志位
		try {
			HttpGet httpGet = UiUtils.createHttpGet(url);
			HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = httpResponse.getEntity();
				lines = EntityUtils.toString(entity);
				Log.v("ADDC", "连接时候："+lines);
				if (UiUtils.containsLoginPage(lines)) {
					broadcastAuthLost();
				}
				// Without a netstatus tag, found stays false: polling does not start and the
				// controls stay disabled with no warning shown.
				if(lines.indexOf("<netstatus>")!=-1){
				    String stateStr=UiUtils.extractBetween(lines, "<netstatus>","</netstatus>");
                    // Example: status "9" with mode 2 makes isOtherMode true and the network
                    // ready; status "9" with mode 1 still leaves it not ready.
                    if(stateStr.equals("9")){
                        if(isOtherMode){
                            networkReady = true;
                        }else{
                            networkReady = false;
                        }
                    }else{
                        networkReady = false;
                    }
					found = true;
				}
			}else{
				broadcastFail();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			broadcastFail();
		} catch (IOException e) {
			e.printStackTrace();
			broadcastFail();
		} catch (Exception e) {
			e.printStackTrace();
			broadcastFail();
		}
		// Polling starts whenever the status tag was present, even if the network is not ready.
		if(found){
			startPolling();
		}
		final boolean isFound = found;
		((Activity)this.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isFound){
					if(networkReady){
						selectSpinner.setEnabled(true);
						sendButton.setEnabled(true);
					}else{
						showView(warningView);
					}
				}
			}
		});
	}

	private void cancelSession(){
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url;
				if(MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl()+"wxml/ussd_cancel.xml";
				}else{
					url = MainActivity.getServerUrl()+"/wxml/ussd_cancel.xml";
				}
				String lines;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
				// Asks the server to end the current USSD dialog; the reply is checked for a
				// cancel value of "0".
				nameValuePairs.add(new BasicNameValuePair("cancel", "1"));
				boolean found=false;
				try {
					HttpPost httpPost = UiUtils.createHttpPost(url);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpClient httpClient = UiUtils.createHttpClientWithTimeout(20000);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity entity = httpResponse.getEntity();
						lines = EntityUtils.toString(entity);

						if (UiUtils.containsLoginPage(lines)) {
							broadcastAuthLost();
						}
						if(lines.indexOf("<cancel>")!=-1){
							String cancel = UiUtils.extractBetween(lines, "<cancel>", "</cancel>");
							// A "0" reply counts as success: later sends go back to the send
							// endpoint, and polling is restarted if it had been stopped.
							if(cancel.equals("0")){
								found = true;
								requestUrl = MainActivity.getServerUrl() + "wxml/ussd_send.xml";
								startPolling();
							}
						}
					}else{
						broadcastFail();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					broadcastFail();
				} catch (IOException e) {
					e.printStackTrace();
					broadcastFail();
				} catch (Exception e) {
					e.printStackTrace();
					broadcastFail();
				}
				final boolean isFound = found;
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cancel is disabled only on success; the loader is dismissed either way.
						if(isFound){
							cancelButton.setEnabled(false);
						}
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
	}
	
	private void sendUssd(final String postVal){
		DialogUtil.showLoader(context, context.getString(R.string.please_wait));
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Arms the timeout before posting; the poll Timer then counts it down once per
				// second until a reply arrives or it reaches zero.
				countdown = maxWaitTicks;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
				// Posts the command as form field "send", encoded as UTF-8, to whichever endpoint
				// the last poll or action check chose.
				nameValuePairs.add(new BasicNameValuePair("send", postVal));
				try {
					HttpPost httpPost = UiUtils.createHttpPost(requestUrl);
					Log.v("ADDC","url_statu->"+requestUrl+",send="+postVal);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpClient httpClient = UiUtils.createHttpClientWithTimeout(20000);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity entity = httpResponse.getEntity();
						String lines = EntityUtils.toString(entity);
						if (UiUtils.containsLoginPage(lines)) {
							broadcastAuthLost();
						}
					}else{
						broadcastFail();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					broadcastFail();
				} catch (IOException e) {
					e.printStackTrace();
					broadcastFail();
				} catch (Exception e) {
					e.printStackTrace();
					broadcastFail();
				}
				((Activity)USSDLayout.this.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}).start();
	}
	/**
	 * Polls the result endpoint at once and then every second on the Timer's own thread; the UI
	 * work is posted back to the main thread.
	 */
	private void startPolling() {
		if(timerRunning)
			return;
		timerRunning = true;
		timer = new Timer();
		timerTask = new TimerTask(){
			@Override
			public void run() {
				// Cleared every tick so a failed request leaves no stale code from the previous
				// tick.
				resultCode = null;
				String url;
				if(MainActivity.getServerUrl().endsWith("/")){
					url = MainActivity.getServerUrl()+"ussd_res.w.xml";
				}else{
					url = MainActivity.getServerUrl()+"/ussd_res.w.xml";
				}
				String lines;
				boolean found = false;
				try {
					HttpGet httpGet = UiUtils.createHttpGet(url);
					HttpClient httpClient = UiUtils.createHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity entity = httpResponse.getEntity();
						lines = EntityUtils.toString(entity);
						if (UiUtils.containsLoginPage(lines)) {
							broadcastAuthLost();
						}
						if(lines.indexOf("<res>")!=-1){
							resultCode = UiUtils.extractBetween(lines, "<res>", "</res>");
							// "-" means no reply is ready yet; any other value is a new reply.
							if(!resultCode.equals("-")){
								found = true;
								// The first character picks the mode for the next send: "1" means
								// the network expects an answer.
								if(((String) resultCode.subSequence(0, 1)).equals("1")){
									requestUrl = MainActivity.getServerUrl() + "wxml/ussd_answer.xml";
									answerFlag = 1;
								}else{
									requestUrl = MainActivity.getServerUrl() + "wxml/ussd_send.xml";
									answerFlag = 0;
								}
								if(resultCode.length()>1)
									resultText = resultCode.substring(2);
								found = true;
							}
						}
					}else{
						broadcastFail();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					broadcastFail();
				} catch (IOException e) {
					e.printStackTrace();
					broadcastFail();
				} catch (Exception e) {
					e.printStackTrace();
					broadcastFail();
				}
				final boolean isFound = found;
				((Activity)USSDLayout.this.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isFound){
							addResponse(resultText);
							if(answerFlag==1)
								cancelButton.setEnabled(true);
							else
								cancelButton.setEnabled(false);
							// A reply ends the wait: countdown -1 turns off both branches below,
							// so no timeout message follows.
							countdown = -1;
							DialogUtil.dismissAll();
						}
						// Starting from 8, the counter reaches 0 after eight empty ticks; the
						// ninth empty tick shows the timeout message and sets it to -1, so about
						// nine seconds pass.
						if(countdown>0){
							countdown--;
						}else if(countdown==0){
							countdown--;
							// Always true here, because a found reply has already set the
							// countdown to -1.
							if(!isFound){
								addResponse(context.getString(R.string.ussd_error_terminatenetwork));
							}
							DialogUtil.dismissAll();
						}
					}
				});
			}
		};
		// No delay and a 1000 ms period; the period sets the unit used by maxWaitTicks.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 停止请求数据。
	 */
	private void stopPolling(){
		if (timer != null) {
			// Cancels both the Timer and its task, then clears the guard so a later startPolling
			// can create a fresh Timer.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerRunning = false;
	}

	private void showView( View v){
		v.setVisibility(View.VISIBLE);
	}
	private void hideView( View v){
		// Keeps the view's space in the layout, unlike collapseView.
		v.setVisibility(View.INVISIBLE);
	}
	private void collapseView( View v){
		v.setVisibility(View.GONE);
	}
	
	private void broadcastAuthLost() {
		Intent intent=new Intent(); 
		// Tells listeners elsewhere in the app that the server returned a login page.
		intent.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(intent);
	}
	private void broadcastFail(){
		Intent intent=new Intent(); 
		// Sent on every failed request or non-OK status, so one failing cycle can send several
		// broadcasts.
		intent.setAction("com.sydalia.fail.get.data");
		getContext().sendBroadcast(intent);
	}
	
	/**
	 * Adds a centered label in the error color, used for the network warning.
	 */
	private TextView addTextView(LinearLayout parent, String val) {
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		TextView label = new TextView(context);
		label.setTextSize(textSize);
		label.setTextColor(errorColor);
		label.setText(val);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = dimens.size10dp;
		parent.addView(label, lp);
		return label;
	}
	
	/**
	 * Adds an optional dashed divider and then a sent-command line; a line after a divider gets a
	 * 10 dp top gap, otherwise 2 dp.
	 */
	private void addMessage(String info, boolean newDiv){
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		boolean newDiv1 = newDiv;//新布局顶部分割线标识
		boolean newDiv2 = newDiv;//新布局顶部分割线标识
		
		if(newDiv1){
		    // 添加虚线
		    View l = new View(context);
		    l.setBackgroundResource(R.drawable.bg_dashed_andscape);
		    // The dashed background is drawn with a software layer.
		    l.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    LayoutParams lll = new LayoutParams(LayoutParams.MATCH_PARENT, dimens.size1dp);
		    lll.topMargin = dimens.size10dp;
		    chatLayout.addView(l,lll);
		}
		TextView infoView = new TextView(context);
		infoView.setTextSize(15);
		infoView.setTextColor(textColor);
		infoView.setText(info);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		if(!newDiv2)
			lp.topMargin = dimens.size2dp;
		else
			lp.topMargin = dimens.size10dp;
		//添加
		chatLayout.addView(infoView, lp);
	}

	/**
	 * Appends a reply line under the last entry with an 8 dp gap and no divider.
	 */
	private void addResponse(String info){
		ScreenDimens dimens = ScreenDimens.getInstance(context);
		TextView infoView2 = new TextView(context);
		infoView2.setTextSize(15);
		infoView2.setTextColor(textColor);
		infoView2.setText(info);
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		ll.topMargin = dimens.size8dp;
		chatLayout.addView(infoView2, ll);
	}
	@Override
	public void refresh() {
		stopPolling();
	}
	

	private void fetchConnectMode(){
		String url;
		if(MainActivity.getServerUrl().endsWith("/")){
			url = MainActivity.getServerUrl()+"mark_set_net.w.xml";
		}else{
			url = MainActivity.getServerUrl()+"/mark_set_net.w.xml";
		}
		// Defaults to false, so a non-OK status or a failed request leaves the status check
		// treating the network as not ready.
		isOtherMode = false;
		try {
			String lines;
			HttpGet httpGet = UiUtils.createHttpGet(url);
			HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			final HttpResponse httpResponse = httpClient.execute(httpGet);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = httpResponse.getEntity();
				lines = EntityUtils.toString(entity);
				
				if (UiUtils.containsLoginPage(lines)) {
					broadcastAuthLost();
				}
				RequestInfo ri = new RequestInfo();
				String mode = UiUtils.extractBetween(lines, "<mode>", "</mode>");
				Log.v("ADDC", "connectMode网络连接模式："+mode);
				// A missing or non-numeric mode throws here; the generic catch then broadcasts the
				// failure and isOtherMode stays false.
				connectMode = Integer.valueOf(mode);
				// Mode 1 is the only value that clears isOtherMode; every other number sets it.
				if(connectMode ==1){
					isOtherMode = false;
				}else{
					isOtherMode = true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			broadcastFail();
		} catch (IOException e) {
			e.printStackTrace();
			broadcastFail();
		} catch (Exception e) {
			e.printStackTrace();
			broadcastFail();
		}
	}

}
