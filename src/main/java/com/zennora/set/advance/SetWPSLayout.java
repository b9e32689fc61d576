/*
 * Builds a vertical settings form for WPS on the device's web server and drives it over HTTP, with
 * an enable/disable radio row, a push-button (PBC) row and a PIN entry row. The constructor builds
 * the widgets, shows a cancelable loader and calls initViews. initViews reads the current state on
 * a background thread, then enables or disables controls on the UI thread through applyWpsState
 * and applyRadioState. Every request runs on a new thread and posts widget changes back through
 * runOnUiThread, so the context must be an Activity. PBC and PIN sessions both post a start
 * request, then poll an end-status document every 500 ms until it reports a nonzero end value or
 * the request fails.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.LoaderDialog;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.FlagHolder;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.OffsetHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

public class SetWPSLayout extends WdgLinearLayout
		implements View.OnClickListener, Refreshable{
	
	MyButton resetButton;
	MyButton pinButton;
	MyButton pbcButton;
	int textPadding=13;
	/**
	 * Size in sp used only to measure the label width in the constructor.
	 */
	int textSize=15;
	int textColor=0xffc6c6c6;

	public SetWPSLayout(Context context) {
		super(context);
		
		// Sets labelWidth to the bold rendered width of "WPS" plus three spaces, plus 10 dp,
		// rounded to the nearest pixel by adding 0.5 before truncating.
		Paint p=new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), textSize));
		float width=p.measureText("WPS   ");
		// labelWidth is static, so each new instance overwrites the value every other reader sees.
		labelWidth = (int) (width+UiUtils.dpToPx(getContext(), 10)+0.5f);
		
		setOrientation(LinearLayout.VERTICAL);

		// Must run before initViews, because initViews' callbacks use the radio buttons, buttons
		// and input that buildViews assigns.
		buildViews();

		DialogUtil.dismissAll();
		// initViews dismisses this loader after a successful read or a failed request.
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		initViews();
	}
	
	/**
	 * Posts enable=1 or enable=0 to wps.xml, depending on which radio is checked; if neither is
	 * checked, the body is empty.
	 */
	private void resetWps(){
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Joins with exactly one slash: a base ending in "/" gets "wxml/wps.xml" appended,
				// any other base gets "/wxml/wps.xml".
				String path=MainActivity.getServerUrl().endsWith("/")?MainActivity.getServerUrl()+"wxml/wps.xml":
					MainActivity.getServerUrl()+"/wxml/wps.xml";
				boolean success=false;
				StringBuffer sb=new StringBuffer();
				if(enableRadio.isChecked()){
					HttpHelper.appendParam(sb,"enable", "1");
				}else if(disableRadio.isChecked()){
					HttpHelper.appendParam(sb,"enable", "0");
				}
				
				final HttpHelper.HttpResult res = HttpHelper.httpPost(path, sb.toString());
				if(res.code==0){
					String resoult = res.body;
					Log.v("ADDC", "\nresoult=\n"+resoult);
					// A login page in place of data means the session is gone. The loader is
					// closed with a toast on the UI thread, an auth-lost broadcast is sent, and
					// the method returns without the result toast.
					if (UiUtils.containsLoginPage(resoult)) {
						((Activity)getContext()).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								DialogUtil.dismissAll();
							}
						});
						
						Intent intent=new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					} else {
						// Success needs the literal "<state>1</state>". A response with no state
						// tag reports a data failure and returns. A response with some other state
						// value falls through as a failure.
						if(resoult.indexOf("<state>1</state>")!=-1){
							success=true;
						}else{
							String state=UiUtils.extractTag(resoult, "state");
							if(state==null){
								HttpHelper.showDataFailure(getContext());
								return;
							}
						}	
					}
				}
				
				// Copied into a final local so the UI-thread Runnable can capture it.
				final boolean success2 = success;
				((Activity)getContext()).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(success2){
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							// Re-applies the radio's own state so the PBC button, PIN input and
							// submit button follow the new enable setting.
							if(enableRadio.isChecked()){
								applyRadioState("1");
							}else if(disableRadio.isChecked()){
								applyRadioState("0");
							}
						}else{
							// Result code 2 gets the timeout message; any other failure, including
							// a non-1 state, gets the generic failure toast.
							if(res.code==2){
								Toast.makeText(getContext(), R.string.set_timeout_wait_response, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
						}
						
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Weights the eight lowest decimal digits alternately by 3 and 1, starting from the most
	 * significant, and accepts when the sum is a multiple of ten. Example: 12345670 gives
	 * 3+2+9+4+15+6+21+0 = 60, so it is valid. Higher digits are ignored, and shorter numbers count
	 * as having leading zeros, so 1234 is scored as 00001234 and sums to 18, which fails.
	 */
	private boolean isPinChecksumValid(int pin){
		int total = 0;
		int num1= pin/10000000%10;
		total+=num1*3;
		int num2= pin/1000000%10;
		total+=num2*1;
		int num3= pin/100000%10;
		total+=num3*3;
		int num4= pin/10000%10;
		total+=num4*1;
		int num5= pin/1000%10;
		total+=num5*3;
		int num6= pin/100%10;
		total+=num6*1;
		int num7= pin/10%10;
		total+=num7*3;
		int num8= pin/1%10;
		total+=num8*1;
		
		return total%10==0;
	}
	
	/**
	 * Runs a push-button session with threads that share two FlagHolder flags. One thread posts
	 * start=1. A non-cancelable dialog shows a countdown and a stop button. A timer thread counts
	 * down from 120 seconds. A poller reads wps_end.w.xml. startFlag holds the poller back until
	 * the start request returns. stopFlag ends both the timer and the poller, and it is set by the
	 * stop button or by the poller. At zero the timer only dismisses the dialog.
	 */
	public static void showPbcDialog(final Context context){
		//1 send request
		final FlagHolder startFlag=new FlagHolder();
		startFlag.enabled=false;
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				String path=MainActivity.getServerUrl().endsWith("/")?MainActivity.getServerUrl()+"wxml/wps.xml":
					MainActivity.getServerUrl()+"/wxml/wps.xml";
				StringBuffer sb=new StringBuffer();
				HttpHelper.appendParam(sb,"start","1");
				HttpHelper.httpPost(path, sb.toString());
				
				// Set after the POST returns, whatever the result, because the poller only waits
				// for the request to finish.
				startFlag.enabled=true;
			}
		}).start();
		
		//3 create dialog
		final FlagHolder stopFlag=new FlagHolder();
		stopFlag.enabled=false;
		final int spaceDp = 10;
		final int spacePx = UiUtils.dpToPx(context, spaceDp);
		final LinearLayout layout=new LinearLayout(context);
		layout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		final TextView textView=new TextView(context);
		UiUtils.applyMatchWidthWrapHeight(textView);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(15f);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(0, spacePx, 0, spacePx);
		
		MyButton doneButton = BaseTheme.createButton(context);
		LinearLayout.LayoutParams buttonLayoutParams = UiUtils
				.applyMatchWidthWrapHeight(doneButton);
		buttonLayoutParams.setMargins(spacePx, 0, spacePx, spacePx);
		doneButton.setText(NetworkConfig.getStringRes(context,R.string.wpssetting_pbc_dialog_stop));
		layout.addView(textView);
		layout.addView(doneButton);
		
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		// Not cancelable, so the dialog closes only through the stop button, the timer or the
		// poller.
		dialog.setCancelable(false);
		dialog.setView(layout);
		dialog.show();
		
		// Stopping dismisses the dialog, sets stopFlag so both loops exit on their next check, and
		// posts stop=1 on its own thread.
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				stopFlag.enabled = true;
				
				new Thread(new Runnable(){
					@Override
					public void run() {
						String path = MainActivity.getServerUrl().endsWith("/") ? MainActivity.getServerUrl() + "wxml/wps.xml"
								: MainActivity.getServerUrl() + "/wxml/wps.xml";
						StringBuffer sb = new StringBuffer();
						HttpHelper.appendParam(sb, "stop", "1");

						HttpHelper.httpPost(path, sb.toString());
					}
					
				}).start();

			}
		});
		
		//timer
		new Thread(new Runnable(){
			@Override
			public void run() {
				// OffsetHolder serves as a mutable counter that the UI-thread Runnables can
				// capture.
				final OffsetHolder offsetHolder=new OffsetHolder();
				offsetHolder.offset = 120;
				final String message=NetworkConfig.getStringRes(context, R.string.wpssetting_pbc_dialog_message);
				// The label shows 120s, then 119s and so on down to 0s, one step per second. After
				// the sleep that follows "0s", the dialog is dismissed and the thread returns,
				// about 121 seconds in total.
				while (!stopFlag.enabled) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String timeStr = offsetHolder.offset+"s";
							textView.setText(message+timeStr);
						}
					});

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (offsetHolder.offset == 0) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						});
						return;
					} else {
						offsetHolder.offset--;
					}
				}
			}
		}).start();
		
		// 4 get result
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = MainActivity.getServerUrl().endsWith("/") ? MainActivity.getServerUrl() + "wps_end.w.xml"
						: MainActivity.getServerUrl() + "/wps_end.w.xml";
				while (!stopFlag.enabled) {
					// Polls every 300 ms until the start POST has returned.
					if(!startFlag.enabled){
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}
					
					boolean success = false;
					HttpHelper.HttpResult res = HttpHelper.httpGet(path);
					if (res.code == 0) {
						String responseStr = res.body;
						
						// An end value of "0" counts as still running: the loop sleeps 500 ms and
						// polls again. Any other value sets stopFlag and dismisses the dialog on
						// the UI thread.
						if (responseStr.indexOf("<end>") != -1) { //end
							success = true;
							final String endValue=UiUtils.extractBetween(responseStr, "<end>", "</end>");
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									if (!endValue.equals("0")) {
										stopFlag.enabled = true;
										dialog.dismiss();
									}
									
								}
							});
						}

						// A response without an end tag finishes the session. If it is a login
						// page, an auth-lost broadcast is sent first; in both cases the flag is
						// set and the dialog dismissed.
						if (!success) {//auth
							if (UiUtils.containsLoginPage(responseStr)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								context.sendBroadcast(intent);
								
								stopFlag.enabled = true;
								dialog.dismiss();
							} else {
								stopFlag.enabled = true;
								dialog.dismiss();
							}
						}else{
							if(stopFlag.enabled){
								break;
							}else{
								try {
									Thread.sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(context,
										R.string.getting_data_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
						stopFlag.enabled = true;
						dialog.dismiss();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Delegates to the static dialog using this view's context.
	 */
	private void startPbc(){
		showPbcDialog(getContext());
	}
	
	private void startPin(){
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		// Cancelling the loader only shows a warning toast; the background PIN session keeps
		// running.
		DialogUtil.obtainProgressDialog(context).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(),R.string.wpssetting_pin_dialoghidewarning), Toast.LENGTH_SHORT).show();
			}
		});
		
		// Captured so that later dismissals target this loader, even if another dialog replaces
		// the current one.
		final LoaderDialog loader = DialogUtil.getLoader();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = MainActivity.getServerUrl().endsWith("/") ? MainActivity.getServerUrl() + "wxml/wps.xml"
						: MainActivity.getServerUrl() + "/wxml/wps.xml";
				
				StringBuffer sb = new StringBuffer();
				// Sends the PIN text as typed, not the parsed int, so any leading zeros reach the
				// server.
				HttpHelper.appendParam(sb, "pin", pinInput.getText().toString());
				
				boolean success = false;
				HttpHelper.HttpResult res = HttpHelper.httpPost(path, sb.toString());
				
				if (res.code == 0) {
					String responseStr=res.body;
					// Only the literal "<start_pin>1</start_pin>" counts as a started session.
					if(responseStr.indexOf("<start_pin>1</start_pin>")!=-1){
						success=true;
					}
				}
				
				if(!success){
					((Activity)getContext()).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							loader.dismiss();
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
					});
					
					return;
				}
				
				String path2 = MainActivity.getServerUrl().endsWith("/") ? MainActivity.getServerUrl() + "wps_end.w.xml"
						: MainActivity.getServerUrl() + "/wps_end.w.xml";
				// Polls every 500 ms. A nonzero end value closes the loader without a toast. A
				// response without an end tag, whether a login page or not, closes it and returns.
				// A failed request closes it with a toast.
				while (true) {
					success=false;
					res = HttpHelper.httpGet(path2);
					if (res.code == 0) {
						String responseStr = res.body;
						
						if (responseStr.indexOf("<end>") != -1) { //end
							String endValue=UiUtils.extractBetween(responseStr, "<end>", "</end>");
							// An end value of "0" means the session is still in progress, so
							// polling continues.
							if (!endValue.equals("0")) {
								((Activity) getContext()).runOnUiThread(new Runnable() {
									public void run() {
										loader.dismiss();
									}
								});
								return;
							}
							success=true;
						}

						if (!success) {//auth
							if (UiUtils.containsLoginPage(responseStr)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loader.dismiss();
											}
										});
								return;
							} else {
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loader.dismiss();
											}
										});
								return;
							}
						}else{
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loader.dismiss();
								Toast.makeText(getContext(),
										R.string.getting_data_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Parses the PIN as an int. Empty, non-numeric or out-of-range text throws, is only logged,
	 * and nothing starts. A PIN that passes the checksum starts at once. Otherwise a dialog lets
	 * the user start anyway, and Cancel does nothing.
	 */
	private void confirmPin() {
		String valueText = pinInput.getText().toString();
		try {
			int value = Integer.valueOf(valueText);
			if (isPinChecksumValid(value)) {
				startPin();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(getContext())
						.setMessage(NetworkConfig.getStringRes(getContext(),R.string.wpssetting_pin_checksumwarning))
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startPin();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								}).create();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the clicked view by identity with the three MyButton fields. The rows built in
	 * buildViews register their own listeners instead.
	 */
	@Override
	public void onClick(View v) {
		if(v==resetButton){
			// The reset warning is shown as a long toast just before the request is sent.
			Toast.makeText(getContext(), NetworkConfig.getStringRes(getContext(),R.string.wpssetting_wps_resetwarning), Toast.LENGTH_LONG).show();
			resetWps();
		}else if(v==pinButton){
			
			confirmPin();
		}else if(v==pbcButton){
			startPbc();
		}
	}

	
	/**
	 * Returns a full-size translucent black layer whose touch listener returns true, consuming
	 * every touch so views beneath it receive none.
	 */
	private LinearLayout getTouchQuarantine() {
		LinearLayout l = new LinearLayout(getContext());
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		l.setLayoutParams(lp1);
		l.setBackgroundColor(0x8f000000);

		l.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return l;
	}
	
	
	/**
	 * Equivalent to calling setEnabled(enabled).
	 */
	private void setButtonEnabled(Button button, boolean enabled) {
		if (enabled) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}
	
	/**
	 * Widgets taken from the rows that FormBuilder creates in buildViews; they stay null until
	 * buildViews runs.
	 */
	Button wpsButton;
	Button pbcDetailButton;
	Button pinSubmitButton;
	RadioGroup wpsModeGroup;
	RadioButton disableRadio;
	RadioButton enableRadio;
	EditText pinInput;
	
	/**
	 * Starts at 20 pixels until the constructor replaces it with the measured label width.
	 */
	public static int labelWidth=20;
	/**
	 * Shows a warning text at the top, then adds three rows to scrollContent. The first is a radio
	 * choice whose arrow calls resetWps. The second is a two-line PBC button that starts a PBC
	 * session. The third is a PIN input whose arrow calls confirmPin.
	 */
	private void buildViews() {
		View[] wpsViews;
		View[] pinViews;
		
		TextView textView = FormBuilder.createTextView(context,context.getString(R.string.wpssetting_wps_warning));
		showTopView(textView);
		wpsViews = FormBuilder.addRadioChoiceRowWithArrow(scrollContent, context.getString(R.string.wpssetting_wps), context.getString(R.string.wpssetting_wps_notice),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						resetWps();
					}

				}, new String[] { context.getString(R.string.wpssetting_wps_disable), context.getString(R.string.wpssetting_wps_enable) });
		
		// Relies on FormBuilder returning the radio group first and the arrow button second. The
		// group's children follow the label array order, with Disable as child 0 and Enable as
		// child 1.
		wpsModeGroup = (RadioGroup) wpsViews[0];
		disableRadio = (RadioButton) wpsModeGroup.getChildAt(0);
		enableRadio = (RadioButton) wpsModeGroup.getChildAt(1);
		wpsModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
			}
		});
		wpsButton = (Button) wpsViews[1];

		pbcDetailButton = FormBuilder.addTwoLineButtonRow(scrollContent, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startPbc();
					}
				},new String[]{context.getString(R.string.wpssetting_pbc),context.getString(R.string.wpssetting_pbc_detals)});

		pinViews = FormBuilder.addInputFieldWithArrow(scrollContent, context.getString(R.string.wpssetting_pin),20, false,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmPin();
					}
				});
		pinInput = (EditText) pinViews[0];
		pinSubmitButton = (Button) pinViews[1];
		
		pinInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length=s.toString().length();
				// Typing enables the submit button only at exactly 4 or 8 characters.
				// applyRadioState, by contrast, enables it only at 8.
				if(length==4||length==8){
					setButtonEnabled(pinSubmitButton, true);
				}else{
					setButtonEnabled(pinSubmitButton, false);
				}
			}
		});

		// Tapping empty form space hides the keyboard opened for the PIN input.
		scrollContent.setFocusable(true);
		scrollContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
	}
	
	private void hideKeyboard(){
		ViewUtils.hideKeyboard(scrollContent, pinInput);
	}
	
	/**
	 * When brd is not "1", or the first encryption type is "1", every WPS control except the PIN
	 * submit button is disabled and state is ignored. Otherwise the radio state decides.
	 */
	private void applyWpsState(String state,String encType,String brd){
		if(!brd.equals("1")||encType.equals("1")){//wps not support
			setButtonEnabled(pbcDetailButton, false);
			setButtonEnabled(wpsButton, false);
			disableRadio.setEnabled(false);
			enableRadio.setEnabled(false);
			pinInput.setEnabled(false);
		}else{
			applyRadioState(state);
		}
	}
	
	private void applyRadioState(String state){
		// Any value other than "1", including an empty string, counts as disabled.
		if(!state.equals("1")){
			disableRadio.setChecked(true);
			setButtonEnabled(pbcDetailButton, false);
			setButtonEnabled(pinSubmitButton, false);
			pinInput.setEnabled(false);
		}else{
			enableRadio.setChecked(true);
			setButtonEnabled(pbcDetailButton, true);
			pinInput.setEnabled(true);
			
			// When enabled, the submit button depends on the current text and turns on only for
			// exactly 8 characters.
			int pinLength=pinInput.getText().toString().length();
			if(pinLength==8){
				setButtonEnabled(pinSubmitButton, true);
			}else{
				setButtonEnabled(pinSubmitButton, false);
			}
		}	
	}

	/**
	 * Reads mark_wps.w.xml once and applies it on the UI thread. This method is the only place the
	 * initial control state is set.
	 */
	public void initViews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = MainActivity.getServerUrl().endsWith("/") ? MainActivity.getServerUrl()
						+ "mark_wps.w.xml"
						: MainActivity.getServerUrl() + "/mark_wps.w.xml";
				HttpHelper.HttpResult res = HttpHelper.httpGet(path);
				if (res.code == 0) {
					final String responseStr = res.body;
					
					Log.v("ADDC", "\\\\\nfirst result->\n"+responseStr);
					// Both a state tag and a wps tag must be present. Otherwise a login page sends
					// an auth-lost broadcast, and any other response sends a data-failure
					// broadcast.
					if (responseStr.indexOf("<state>") != -1
							&& responseStr.indexOf("<wps>") != -1) {
						final String state=UiUtils.extractBetween(responseStr, "<state>", "</state>");
						final String encType=UiUtils.extractBetween(responseStr, "<enc_type>", "</enc_type>");
						final String brd=UiUtils.extractBetween(responseStr, "<brd>", "</brd>");
						((Activity) getContext()).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Only the first comma-separated entry of enc_type is checked; for
								// example, "a,b" becomes "a".
								String restenc = encType.split(",")[0];
								applyWpsState(state,restenc,brd);
							}	
						});
						
					} else {
						if (UiUtils.containsLoginPage(responseStr)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						} else {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
							return;
						}
					}
					
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}

					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
						}
					});
					
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtil.dismissAll();
									Toast.makeText(
											getContext(),
											R.string.getting_data_failed,
											Toast.LENGTH_SHORT).show();
									
									Intent intent = new Intent();
									intent.setAction("com.sydalia.fail.get.data");
									getContext().sendBroadcast(intent);
								}
							});
				}
			}

		}).start();
	}

	/**
	 * Does nothing; the form is loaded only once, when the view is constructed.
	 */
	@Override
	public void refresh() {
	}
}
