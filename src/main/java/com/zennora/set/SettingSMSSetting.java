/*
 * Builds a settings screen with two Disable/Enable radio rows ("Report" and "Auto Delete"), an
 * italic note and an Apply button, then fetches the current flags from the server. The constructor
 * builds the rows, shows a loader and starts loadSettings. loadSettings parses the reply on a
 * worker thread, stores it in the static RouterSettings fields and posts updateRadioStates to the
 * UI thread. Apply runs saveSettings, which posts the checked choices as "0"/"1" form fields. On a
 * confirmed reply it finishes the hosting Activity. Both network paths cast the context to
 * Activity, so this view must be created with one.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SettingSMSSetting extends LinearLayout implements Refreshable {
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor. The row
	 * builders read it, so it must be set before they run.
	 */
	public static int labelWidth = 20;
	public SettingSMSSetting(Context context) {
		super(context);
		Paint tempPaint = new Paint();
		tempPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tempPaint.setTextSize(UiUtils.spToPx(getContext(), 15));
		String text = "Auto Delete:";
		// Width is the bold 15sp width of "Auto Delete:" plus 10dp, rounded by adding 0.5 before
		// the int cast. For example, 89.7px + 20px + 0.5 = 110.2, which becomes 110.
		labelWidth = (int) (tempPaint.measureText(text)
				+ UiUtils.dpToPx(getContext(), 10) + 0.5f);
		int dp10 = UiUtils.dpToPx(getContext(), 10);
		setOrientation(LinearLayout.VERTICAL);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		// -1 is LayoutParams.MATCH_PARENT for both width and height.
		LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(-1,
				-1);
		layout1.setMargins(dp10, dp10, dp10, dp10);
		container.setLayoutParams(layout1);
		addView(container);
		// The rows stack vertically in call order, so the Apply button ends up last. The radio
		// buttons exist before loadSettings can read them.
		buildReportRow();
		buildAutoDeleteRow();
		buildNoticeRow();
		addApplyButton();
		// Other dialogs are closed first so that only this loader is showing. The loader is
		// dismissed from loadSettings' worker thread.
		DialogUtil.dismissAll();
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		loadSettings();
	}

	/**
	 * Fetches the current flags on a worker thread. UI work is posted with runOnUiThread, which
	 * requires the context to be an Activity. A non-200 status takes the failure path.
	 */
	private void loadSettings() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpGet request = UiUtils.createHttpGet(MainActivity.getServerUrl()
							+ "mark_set_sms.w.xml");
					HttpResponse httpResponse = UiUtils.createHttpClient().execute(request);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String text = EntityUtils.toString(httpResponse
								.getEntity());
						boolean parseInfoSucess = false;
						// Both tags must be present. Otherwise the cached values and the radio
						// buttons stay as they were.
						if (text.indexOf("<report>") != -1
								&& text.indexOf("<del>") != -1) {
							// Stored in shared static fields so that updateRadioStates and
							// saveSettings see the same values.
							RouterSettings.reportUrl = UiUtils.extractBetween(text,
									"<report>", "</report>");
							RouterSettings.deleteFlag = UiUtils.extractBetween(text,
									"<del>", "</del>");
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateRadioStates();
								}
							});
							parseInfoSucess = true;
						}
						// A reply that could not be parsed but is a login page broadcasts the
						// auth-lost action. Any other reply, parsed or not, just dismisses the
						// loader after the delay.
						if (!parseInfoSucess && UiUtils.containsLoginPage(text) == true) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						} else {
							// Sleeps on the worker thread, so the loader stays visible at least
							// half a second longer.
							Thread.sleep(500);
							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									DialogUtil.dismissAll();
								}
							});
						}
					} else {
						// Routes non-200 statuses into the same catch block as I/O errors, which
						// shows the getting_data_failed toast.
						throw new Exception("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								DialogUtil.dismissAll();
								Toast.makeText(
										getContext(),
										R.string.getting_data_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();
	}

	private void styleLabel(TextView label) {
		label.setTextColor(Color.BLACK);
		label.setTextSize(15);
		label.setGravity(Gravity.LEFT);
	}

	/**
	 * A value of "0" checks Disable. Any other value, such as "1" or "2", checks Enable. A null
	 * value leaves that group unchanged, so neither button is checked before a successful load.
	 */
	private void updateRadioStates() {
		if (RouterSettings.reportUrl != null) {
			if (RouterSettings.reportUrl.equals("0")) {
				reportDisableButton.setChecked(true);
			} else {
				reportEnableButton.setChecked(true);
			}
		}
		if (RouterSettings.deleteFlag != null) {
			if (RouterSettings.deleteFlag.equals("0")) {
				autoDeleteDisableButton.setChecked(true);
			} else {
				autoDeleteEnableButton.setChecked(true);
			}
		}
	}

	/**
	 * The label gets the fixed labelWidth so both radio groups start at the same x position.
	 */
	private void buildReportRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView label = new TextView(getContext());
		styleLabel(label);
		label.setText("Report");
		UiUtils.applyFixedWidth(label, labelWidth);
		row.addView(label);

		// The RadioGroup makes Disable and Enable mutually exclusive. saveSettings reads only the
		// Disable button.
		reportGroup = new RadioGroup(getContext());
		reportGroup.setOrientation(LinearLayout.HORIZONTAL);
		reportDisableButton = new RadioButton(getContext());
		reportDisableButton.setTextSize(15);
		reportDisableButton.setText("Disable");
		reportGroup.addView(reportDisableButton);
		reportEnableButton = new RadioButton(getContext());
		reportEnableButton.setTextSize(15);
		reportEnableButton.setText("Enable");
		reportGroup.addView(reportEnableButton);
		row.addView(reportGroup);
		// A 10dp top padding separates this row from the one above.
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		container.addView(row);
	}

	private void buildAutoDeleteRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView label = new TextView(getContext());
		styleLabel(label);
		label.setText("Auto Delete");
		UiUtils.applyFixedWidth(label, labelWidth);
		row.addView(label);
		autoDeleteGroup = new RadioGroup(getContext());
		autoDeleteGroup.setOrientation(LinearLayout.HORIZONTAL);
		autoDeleteDisableButton = new RadioButton(getContext());
		autoDeleteDisableButton.setTextSize(15);
		autoDeleteDisableButton.setText("Disable");
		autoDeleteGroup.addView(autoDeleteDisableButton);
		autoDeleteEnableButton = new RadioButton(getContext());
		autoDeleteEnableButton.setTextSize(15);
		autoDeleteEnableButton.setText("Enable");
		autoDeleteGroup.addView(autoDeleteEnableButton);
		row.addView(autoDeleteGroup);
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		container.addView(row);
	}

	private void buildNoticeRow() {
		LinearLayout row = new LinearLayout(getContext());
		// Right gravity pushes the note to the right edge.
		row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		UiUtils.applyMatchWidthWrapHeight(row);
		TextView label = new TextView(getContext());
		styleLabel(label);
		SpannableString text = new SpannableString(
				"*The oldest SMS will be deleted when SMS storage if full");
		// The italic span covers the whole string, from 0 to its length.
		text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		label.setText(text);
		row.addView(label);
		row.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		container.addView(row);
	}

	@Override
	public void refresh() {
	}

	void addApplyButton() {
		LinearLayout wrapper = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(wrapper);
		TextView button = BaseTheme.createButton(getContext());
		button.setText("Apply");
		UiUtils.applyWrapContent(button);
		wrapper.setGravity(Gravity.RIGHT);
		wrapper.addView(button);
		container.addView(wrapper);
		// Each tap starts a new save thread.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});
	}

	/**
	 * Shows a loader, then posts report and del on a worker thread. All UI work is posted back to
	 * the UI thread.
	 */
	public void saveSettings() {
		DialogUtil.showCancelableLoader(getContext(), "", getContext()
				.getString(R.string.please_wait));
		new Thread(new Runnable() {
			public void run() {
				boolean parseResultFlag = false;
				try {
					HttpPost request = UiUtils.createHttpPost(MainActivity.getServerUrl()
							+ "wxml/set_sms.xml");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String selectedReportUrl;
					// Anything other than Disable being checked sends "1", including the case
					// where neither button is checked yet.
					if (reportDisableButton.isChecked()) {
						selectedReportUrl = "0";
					} else {
						selectedReportUrl = "1";
					}
					params.add(new BasicNameValuePair("report", selectedReportUrl));
					String selectedDeleteFlag;
					if (autoDeleteDisableButton.isChecked()) {
						selectedDeleteFlag = "0";
					} else {
						selectedDeleteFlag = "1";
					}
					params.add(new BasicNameValuePair("del", selectedDeleteFlag));

					// Encoded as a UTF-8 form body, for example report=0&del=1.
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

					HttpResponse response = UiUtils.createHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						String text = EntityUtils.toString(response.getEntity(),
								"UTF-8");
						// A login page means the session was lost. The method toasts, broadcasts
						// auth-lost and returns before the result runnable below.
						if (UiUtils.containsLoginPage(text) == true) {
							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getContext(), R.string.auth_lost,
											Toast.LENGTH_SHORT).show();
									DialogUtil.dismissAll();
								}
							});
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
							return;
						} else {
							// A cached value is replaced only when the server echoes that field as
							// 1. For example, <report>1</report> with no <del>1</del> updates only
							// reportUrl.
							if (text.indexOf("<report>1</report>") != -1) {
								RouterSettings.reportUrl = selectedReportUrl;
							}
							if (text.indexOf("<del>1</del>") != -1) {
								RouterSettings.deleteFlag = selectedDeleteFlag;
							}
						}
						// Any 200 reply that is not a login page counts as success, whatever tags
						// it echoes.
						parseResultFlag = true;
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
				// Copied to a final local so the anonymous Runnable can capture it.
				final boolean finalParseResultFlag = parseResultFlag;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalParseResultFlag) {
							Toast.makeText(
									getContext(),
									R.string.operation_succeeds,
									Toast.LENGTH_SHORT).show();
							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(),
									R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
						}
						DialogUtil.dismissAll();
					}
				});
			}
		}).start();
	}

	/**
	 * Assigned by the build methods that the constructor calls, before loadSettings can use them.
	 */
	LinearLayout container;
	RadioGroup reportGroup;
	RadioButton reportDisableButton;
	RadioButton reportEnableButton;
	RadioGroup autoDeleteGroup;
	RadioButton autoDeleteDisableButton;
	RadioButton autoDeleteEnableButton;
}
