/*
 * Builds an administrator form with username and password fields, a login-timeout spinner, a
 * power-save spinner and Apply, Reset and Factory Reset buttons. The constructor shows a loader,
 * and initViews fetches the current values from the router on a worker thread, then fills the
 * widgets on the UI thread and records the loaded credentials. Apply validates and posts the form,
 * and calls logout when the credentials differ from the loaded ones. The two reset buttons ask for
 * confirmation and post to the same restore endpoint. Each network call runs on its own thread and
 * reports back through runOnUiThread, toasts, and lost-login or failed-data broadcasts.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.http.HttpHelper;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SettingAdminSetting extends WdgLinearLayout implements Refreshable {
	Spinner timeoutSpinner,powerSaveSpinner;
	TextSpinnerAdapter timeoutAdapter,powerSaveAdapter;
	EditText usernameField,passwordField;
	
	public SettingAdminSetting(Context context) {
		super(context);
		// The label width is the bold width of the sample label at textSize sp plus 10 dp, rounded
		// by adding 0.5 before truncating; textSize is already 15 here because field initializers
		// run before the constructor body.
		Paint pt = new Paint();
		pt.setTypeface(Typeface.DEFAULT_BOLD);
		pt.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// labelWidth is static, so each new instance overwrites the value that all instances
		// share.
		labelWidth=(int)(pt.measureText("Perangkat Hemat Daya  ")+UiUtils.dpToPx(getContext(), 10)+0.5f);
		UiUtils.dpToPx(getContext(), 10);
		this.setOrientation(LinearLayout.VERTICAL);
		// The widgets must exist before initViews, whose UI-thread callback writes into them; the
		// loader shown next is dismissed by initViews after the values are applied or when an
		// exception occurs.
		buildForm();
		DialogUtil.showLoader(getContext(), getContext().getString(R.string.please_wait));
		initViews();
	}

	/**
	 * Only hides the soft keyboard for the two text fields; nothing is stored. Every button and a
	 * tap on the scroll area call it first.
	 */
	private void saveFields() {
		ViewUtils.hideKeyboard(this.scrollContent,new EditText[]{this.usernameField, this.passwordField});
	}

	private void buildForm() {
		ScreenDimens dims = ScreenDimens.getInstance(this.context);

		this.usernameField = FormBuilder.addInputField(
				this.scrollContent,
				NetworkConfig.getStringRes(getContext(), R.string.adminsetting_loginusername),
				32, false);

		this.passwordField =FormBuilder.addInputField(this.scrollContent,
				NetworkConfig.getStringRes(getContext(), R.string.adminsetting_loginpassword),
				32, true);

		// The spinners start without adapters; applyLoadedSettings attaches them once the router's
		// values arrive, so both stay empty if loading fails.
		this.timeoutSpinner = FormBuilder.addSpinnerRow(this.scrollContent,
				NetworkConfig.getStringRes(getContext(), R.string.adminsetting_logintimeout));
		this.powerSaveSpinner  =FormBuilder.addSpinnerRow(this.scrollContent,
				NetworkConfig.getStringRes(getContext(), R.string.adminsetting_devicepowersave));

		LinearLayout buttons = new LinearLayout(this.context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(0, 0, dims.size20dp, 0);

		// -2 is LayoutParams.WRAP_CONTENT, so the button row sizes to its buttons and sits at the
		// right edge, 10 dp below the spinners.
		LinearLayout.LayoutParams btnRowParams = new LinearLayout.LayoutParams(-2, -2);
		btnRowParams.topMargin = dims.size10dp;
		btnRowParams.gravity = Gravity.RIGHT;
		this.scrollContent.addView(buttons, btnRowParams);

		// The first button gets no left margin, and the next two are spaced 35 dp apart.
		FormBuilder.addIconButton(buttons, 0, 0, this.context.getString(R.string.apply), R.drawable.btn_r_apply, new OnClickListener() {
					public void onClick(View v) {
						SettingAdminSetting.this.saveFields();
						SettingAdminSetting.this.applySettings();
					}
				});
		FormBuilder.addIconButton(buttons, 0, dims.size35dp, this.context.getString(R.string.adminsetting_reset), R.drawable.btn_r_reset, new OnClickListener() {
					public void onClick(View v) {
						SettingAdminSetting.this.saveFields();
						SettingAdminSetting.this.confirmReset();
					}
				});
		FormBuilder.addIconButton(buttons, 0, dims.size35dp, this.context.getString(R.string.adminsetting_factorydefaultsetting), R.drawable.btn_r_factorysetting, new OnClickListener() {
					public void onClick(View v) {
						SettingAdminSetting.this.saveFields();
						SettingAdminSetting.this.confirmFactoryReset();
					}
				});

		// Making the scroll area focusable and clickable lets a tap outside the fields hide the
		// keyboard.
		scrollContent.setFocusable(true);
		scrollContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SettingAdminSetting.this.saveFields();
			}
		});
	}

	/**
	 * Shows a confirmation dialog, then posts reset=1 to set_restore.xml on a worker thread. A
	 * non-200 reply, or a reply without a reset tag, goes to HttpHelper.showDataFailure. A login
	 * page means the session expired, so a toast is shown and the auth-lost broadcast is sent. A
	 * reset value of 1 closes the hosting activity with a success toast; any other value shows a
	 * failure toast.
	 */
	private void confirmReset() {
		String msg = NetworkConfig.getStringRes(getContext(),
				R.string.adminsetting_reset_warning);
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setMessage(msg)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DialogUtil.showCancelableLoader(getContext(),
										"", getContext().getString(R.string.please_wait));
								// Android does not allow network I/O on the UI thread, so the
								// request runs on its own thread and posts every widget or toast
								// change back with runOnUiThread.
								new Thread(new Runnable() {
									public void run() {

										try {
											String urlstr = MainActivity
													.getServerUrl()
													+ "/wxml/set_restore.xml";
											HttpPost httpPost = UiUtils
													.createHttpPost(urlstr);

											List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
											nameValuePairs.add(new BasicNameValuePair(
													"reset", "1"));
											httpPost.setEntity(new UrlEncodedFormEntity(
													nameValuePairs,
													HTTP.UTF_8));
											HttpClient httpClient = new DefaultHttpClient();
											final HttpResponse response = httpClient
													.execute(httpPost);

											if (response.getStatusLine()
													.getStatusCode() != 200) {
												HttpHelper
														.showDataFailure(getContext());

												return;
											}
											String result = EntityUtils
													.toString(
															response.getEntity(),
															HTTP.UTF_8);
											// The server returns its login page instead of XML
											// once the session has expired; the broadcast lets
											// registered receivers react to the lost login.
											if (UiUtils
													.containsLoginPage(result)) {
												((Activity) getContext())
														.runOnUiThread(new Runnable() {
															public void run() {
																Toast.makeText(
																		getContext(),
																		R.string.auth_lost,
																		0)
																		.show();
																DialogUtil
																		.dismissAll();
															}
														});
												Intent i = new Intent();
												i.setAction("com.sydalia.webserver.auth.lost");

												getContext().sendBroadcast(i);

												return;
											}
											String reset = UiUtils
													.extractBetween(
															result,
															"<reset>",
															"</reset>");
											if (reset == null) {
												HttpHelper
														.showDataFailure(getContext());
												
												
												return;
											}
											// Only the exact text 1 counts as success; for
											// example, 0 or an empty tag shows operation_failed.
											final boolean success = reset
													.equals("1");
											((Activity) getContext())
													.runOnUiThread(new Runnable() {
														public void run() {
															if (success) {
																((Activity) getContext())
																		.finish();
																DialogUtil
																		.dismissAll();
																Toast.makeText(
																		getContext(),
																		R.string.operation_succeeds,
																		0)
																		.show();
															} else {
																DialogUtil
																		.dismissAll();
																Toast.makeText(
																		getContext(),
																		R.string.operation_failed,
																		0)
																		.show();
															}
														}
													});
										} catch (Exception e) {

											// Any exception, such as a timeout, ends here; the
											// request may already have reached the device, so the
											// message calls the outcome uncertain rather than
											// failed.
											if(e!=null)
											{
												e.printStackTrace();
											}
											((Activity) getContext())
													.runOnUiThread(new Runnable() {
														public void run() {
															Toast.makeText(
																	getContext(),
																	"Operation time out.It might have succeeded.",
																	0).show();
														}
													});
										}
									}
								}).start();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

	/**
	 * Follows the same flow as confirmReset, but sends restore=1 and reads the restore tag; here
	 * the non-200 case is handled in the final else branch instead of an early return.
	 */
	private void confirmFactoryReset() {
		String msg = NetworkConfig.getStringRes(getContext(),
				R.string.adminsetting_resetfactory_warning);
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setMessage(msg)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DialogUtil.showCancelableLoader(getContext(),
										"", getContext().getString(R.string.please_wait));
								new Thread(new Runnable() {
									public void run() {
										try {
											String urlstr = MainActivity
													.getServerUrl()
													+ "/wxml/set_restore.xml";
											HttpPost httpPost = UiUtils
													.createHttpPost(urlstr);

											List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
											nameValuePairs
													.add(new BasicNameValuePair(
															"restore", "1"));
											httpPost.setEntity(new UrlEncodedFormEntity(
													nameValuePairs,
													HTTP.UTF_8));

											HttpClient httpClient = new DefaultHttpClient();

											final HttpResponse response = httpClient
													.execute(httpPost);

											if (response.getStatusLine()
													.getStatusCode() == 200) {
												String result = EntityUtils
														.toString(
																response.getEntity(),
																HTTP.UTF_8);
												if (UiUtils
														.containsLoginPage(result)) {
													((Activity) getContext())
															.runOnUiThread(new Runnable() {
																public void run() {
																	Toast.makeText(
																			getContext(),
																			R.string.auth_lost,
																			0)
																			.show();
																	DialogUtil
																			.dismissAll();
																}
															});
													Intent i = new Intent();
													i.setAction("com.sydalia.webserver.auth.lost");

													getContext()
															.sendBroadcast(i);
													return;
												}
												String restore = UiUtils
														.extractBetween(
																result,
																"<restore>",
																"</restore>");
												if (restore == null) {
													HttpHelper
															.showDataFailure(getContext());
													
													
													return;
												}
												final boolean success = restore
														.equals("1");

												((Activity) getContext())
														.runOnUiThread(new Runnable() {
															public void run() {
																if (success) {
																	((Activity) getContext())
																			.finish();
																	DialogUtil
																			.dismissAll();
																	Toast.makeText(
																			getContext(),
																			R.string.operation_succeeds,
																			0)
																			.show();
																} else {
																	DialogUtil
																			.dismissAll();
																	Toast.makeText(
																			getContext(),
																			R.string.operation_failed,
																			0)
																			.show();
																}
															}
														});
											} else {

												HttpHelper
														.showDataFailure(getContext());
											}
										} catch (Exception e) {
											if(e!=null)
											{
												e.printStackTrace();
											}
											((Activity) getContext())
													.runOnUiThread(new Runnable() {
														public void run() {
															Toast.makeText(
																	getContext(),
																	"Operation time out.It might have succeeded.",
																	0).show();
														}
													});
										}
									}
								}).start();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).create();
		dialog.show();
	}
	
	/**
	 * Text size in sp for the spinner adapters and the label measurement.
	 */
	int textSize=15;
	public static int labelWidth=20;
	/**
	 * Loads the current admin settings on a worker thread. On success it posts the values to
	 * applyLoadedSettings and later dismisses the loader; a reply lacking the tags sends either
	 * the auth-lost or the failed-data broadcast; any exception dismisses the loader, toasts and
	 * sends the failed-data broadcast.
	 */
	public void initViews() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				boolean isSuccess = false;
				try {

					// Reads from the router address directly, not from MainActivity.getServerUrl
					// like the other requests.
					String urlstr = "http://" + NetworkConfig.getRouterIp()
							+ "/mark_set_sys.w.xml";
					HttpGet httpget = UiUtils.createHttpGet(urlstr);
					HttpClient httpclient = UiUtils.createHttpClient();
					HttpResponse httpresponse = httpclient.execute(httpget);

					if (httpresponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpresponse
								.getEntity());
						// All three login tags must be present; otherwise the reply is handled
						// below as either a login page or a data failure.
						if (result.indexOf("<login_username>") != -1
								&& result.indexOf("<login_pwd>") != -1
								&& result.indexOf("<login_timeout>") != -1) {
							final String username = UiUtils.extractBetween(
									result, "<login_username>",
									"</login_username>");
							final String password = UiUtils.extractBetween(
									result, "<login_pwd>", "</login_pwd>");
							final String timeout = UiUtils.extractBetween(
									result, "<login_timeout>",
									"</login_timeout>");
							// save uses extractTag and is not part of the presence check, so it
							// can be null; Integer.valueOf then throws inside applyLoadedSettings,
							// which catches it and leaves the power-save spinner at its first
							// item.
							final String save = UiUtils.extractTag(result,
									"save");
							
							// Kept so applySettings can tell whether the credentials changed; both
							// stay null if loading never reaches this point.
							savedUsername=username;
							savedPassword=password;
							((Activity) getContext()).runOnUiThread(new Runnable() {
										public void run() {
											applyLoadedSettings(username, password,	timeout, save);
										}
									});
							isSuccess = true;
						}

						if (!isSuccess) {
							// A login page means the session expired; any other reply without the
							// tags counts as a data failure. Both paths return without dismissing
							// the loader here.
							if (UiUtils.containsLoginPage(result)) {

								Intent i = new Intent();
								i.setAction("com.sydalia.webserver.auth.lost");

								getContext().sendBroadcast(i);

								return;
							}

							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");

							getContext().sendBroadcast(i);
							return;
						}
						
						// The loader is dismissed half a second after the field update is posted
						// to the UI thread.
						Thread.sleep(500);
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								DialogUtil.dismissAll();
							}
						});
					} else {
						// Throwing sends a non-200 reply into the same catch as network errors:
						// dismiss the loader, toast, and broadcast the failure.
						throw new IOException("Unexpected status " + httpresponse.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					if(e!=null)
					{
						e.printStackTrace();
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");

							getContext()
									.sendBroadcast(i);
						}
					});
				}
			}
		});
		thread.start();
	}

	private String savedUsername=null,savedPassword=null;
	
	/**
	 * Runs on the UI thread. Timeout minutes map to spinner positions by dividing by 5, and
	 * power-save minutes by dividing by 10. A result of 0, a negative result, or an index past the
	 * item list falls back to position 0. Non-numeric text is caught and leaves the selection
	 * unchanged.
	 */
	private void applyLoadedSettings(String username,String password,String timeout,String save) {
		usernameField.setText(username);
		passwordField.setText(password);
		
		ArrayList<String> timeoutAdapterItems = new ArrayList<String>();
		if (timeoutAdapter == null) {
			timeoutAdapterItems.add("1 Min");
			timeoutAdapterItems.add("5 Min");
			timeoutAdapterItems.add("10 Min");
			timeoutAdapterItems.add("15 Min");
			timeoutAdapter = new TextSpinnerAdapter(timeoutAdapterItems, textSize, getContext());
			timeoutSpinner.setAdapter(timeoutAdapter);
		}
		
		try {
			// Example: 10 gives 2, which is 10 Min; 15 gives 3; 1 gives 0, which is 1 Min; 20
			// gives 4, past the four items, so position 0.
			int i = Integer.valueOf(timeout).intValue();
			i = i / 5;
			if ((i == 0) || (i < 0) || (i >= timeoutAdapterItems.size())) {
				i = 0;
			}
			timeoutSpinner.setSelection(i, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<String> powerSaveAdapterItems = new ArrayList<String>();
		if (powerSaveAdapter == null) {
			powerSaveAdapterItems.add("OFF");
			powerSaveAdapterItems.add("10 Min");
			powerSaveAdapterItems.add("20 Min");
			powerSaveAdapterItems.add("30 Min");
			powerSaveAdapterItems.add("40 Min");
			powerSaveAdapter = new TextSpinnerAdapter(powerSaveAdapterItems, textSize, getContext());
			powerSaveSpinner.setAdapter(powerSaveAdapter);
		}
		
		
		try {
			// Example: 30 gives 3, which is 30 Min; 0 gives OFF; 45 gives 4, which is 40 Min; 50
			// gives 5, beyond the list, so OFF.
			int i = Integer.valueOf(save).intValue();
			i /= 10;
			if (i == 0 || i < 0 || i >= powerSaveAdapterItems.size()) {
				i = 0;
			}
			powerSaveSpinner.setSelection(i, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validates both fields, shows a cancelable loader, then posts the form to set_sys.xml on a
	 * worker thread. On success it compares the fields with the credentials loaded by initViews:
	 * unchanged credentials only produce a success toast, while changed ones call logout, because
	 * the current session ends with them. A rejected or non-200 reply shows a failure toast, and
	 * an exception goes to HttpHelper.showDataFailure.
	 */
	public void applySettings() {
		// Length is counted in UTF-8 bytes, not characters: abcd (4 bytes) is rejected, while two
		// characters of three bytes each (6 bytes) pass.
		if (UiUtils.utf8ByteLength(usernameField.getText().toString()) < 5) {
			Toast.makeText(getContext(),
					NetworkConfig.getStringRes(getContext(),
							R.string.adminsetting_loginusername_errorshort),
					0).show();
			return;
		}
		if (UiUtils.utf8ByteLength(passwordField.getText().toString()) < 5) {
			Toast.makeText(getContext(),
					NetworkConfig.getStringRes(getContext(),
							R.string.adminsetting_loginpassword_errorshort),
					0).show();
			return;
		}

		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));

		new Thread(new Runnable() {
			public void run() {
				boolean isSuccess=false;
					try{
					String urlstr = MainActivity.getServerUrl() + "/wxml/set_sys.xml";
					HttpPost httpPost = UiUtils.createHttpPost(urlstr);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					// The two server environments expect different parameter names; if neither
					// check matches, only timeout and save are posted.
					if(UiUtils.isLteEnv()){
						nameValuePairs.add(new BasicNameValuePair("username",
								usernameField.getText().toString()));

						nameValuePairs.add(new BasicNameValuePair("password",
								passwordField.getText().toString()));
					}
					else if(UiUtils.is6600Env()){
						nameValuePairs.add(new BasicNameValuePair("user",
								usernameField.getText().toString()));

						nameValuePairs.add(new BasicNameValuePair("pwd",
								passwordField.getText().toString()));
					}
					
					
					// Reverses the load mapping: position 2 sends 10, position 3 sends 15, and
					// position 0 sends 1 because the first item is 1 Min.
					int timeout = timeoutSpinner.getSelectedItemPosition() * 5;
					if (timeout == 0) {
						timeout = 1;
					}
					nameValuePairs.add(new BasicNameValuePair("timeout", String
							.valueOf(timeout)));

					// Position 3 sends 30; OFF at position 0 sends 0.
					int save = powerSaveSpinner.getSelectedItemPosition() * 10;
					nameValuePairs.add(new BasicNameValuePair("save", String
							.valueOf(save)
					));

					httpPost.setEntity(new UrlEncodedFormEntity(
							nameValuePairs, HTTP.UTF_8));

					

					
					HttpResponse response = UiUtils.createHttpClient().execute(httpPost);

					if (response.getStatusLine().getStatusCode() == 200) {
					
					String result = EntityUtils.toString(
							response.getEntity(), HTTP.UTF_8);
					if (UiUtils
							.containsLoginPage(result)) {
						((Activity) getContext())
								.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												getContext(),
												R.string.auth_lost, 0)
												.show();
										DialogUtil.dismissAll();
									}
								});
						Intent i = new Intent();
						i.setAction("com.sydalia.webserver.auth.lost");

						getContext().sendBroadcast(i);
						return;
					}
					
					// Success needs both the user and pwd markers in the reply. Without them, a
					// reply with no user tag at all counts as unreadable data, and one with the
					// tag counts as rejected.
					if (result.indexOf("<user>1</user>") == -1
							|| result.indexOf("<pwd>1</pwd") == -1) {
						String user = UiUtils.extractTag(result,
								"user");
						if (user == null) 
						{ 
							HttpHelper.showDataFailure(getContext());
							return; 
						} else {
							isSuccess=false;
						}
					}else{
						isSuccess=true;
					}
					}
					
				}
				catch (Exception e) {
					// Network or parse errors go straight to the data-failure handler and skip the
					// result handling below.
					if(e!=null)
					{
						e.printStackTrace();
					}
					
					HttpHelper.showDataFailure(getContext());
					return;
				}
				
				if(isSuccess)
				{
					// If savedUsername is null because loading failed, equals returns false and
					// the logout path runs even though nothing was changed.
					if(usernameField.getText().toString().equals(savedUsername)&&passwordField.getText().toString().equals(savedPassword))
					{
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								DialogUtil.dismissAll();
								Toast.makeText(getContext(),R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							}
						});
					return;
						
					}
					// The login credentials changed, so the current session is ended.
					logout();
				}
				else{
					// Reached when the status was not 200 or the server rejected the values.
					final boolean success = isSuccess;
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							if(success)
							{
								Toast.makeText(getContext(),R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								((Activity) getContext()).finish();
							}
							else
							{
								Toast.makeText(getContext(),R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
							DialogUtil.dismissAll();
						}
					});
				}
				
			}
		}).start();
	}

	/**
	 * Posts to login_exit.xml. Only a logout tag equal to 1 counts as success; that case
	 * broadcasts the failed-data action, shows the logout toast and closes the activity. A non-200
	 * status, a missing or different tag, or an I/O error falls through to showLogoutFailure.
	 */
	public void logout() {
		new Thread(new Runnable() {
			public void run() {
				String urlstr = MainActivity.getServerUrl() + "wxml/login_exit.xml";
				HttpPost httpPost = null;
				try {

					httpPost = UiUtils.createHttpPost(urlstr);

					HttpResponse response = UiUtils.createHttpClient().execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(
								response.getEntity(), HTTP.UTF_8);
						
						String logout = UiUtils.extractBetween(result, "<logout>", "</logout>");
						if(logout!=null&&logout.equals("1"))
						{
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");

							getContext()
									.sendBroadcast(i);
							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getContext(),R.string.quickaccess_logout, Toast.LENGTH_SHORT).show();
									((Activity) getContext()).finish();
								}
							});
							return;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				showLogoutFailure();
			}
		}).start();
	}

	/**
	 * Dismisses the loader that applySettings left open before calling logout, and reports the
	 * failure.
	 */
	private void showLogoutFailure() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				DialogUtil.dismissAll();
				Toast.makeText(getContext(),R.string.operation_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void refresh() {
		
	}
}
