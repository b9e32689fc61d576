/*
 * Shows and edits a port filter table: a checkbox turns the filter on or off, and each row holds a
 * start and end port kept as one string. The constructor builds the views, shows a loader and
 * starts initViews, which fetches the current settings on a background thread and hands them to
 * parsePorts on the UI thread. Tapping a table row opens an edit or delete menu, and editing goes
 * through showPortDialog, which writes the validated pair back into portTable.rows. The apply
 * button calls save, which posts the checkbox state and up to ten rows, then closes the activity
 * on success.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.RequestInfo;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.MyTableSheet;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Serves as the row click listener for the port table and as a Refreshable page; every view it
 * builds goes into scrollContent and bottomContainer from the base layout.
 */
public class SetPortFilterLayout extends WdgLinearLayout implements AdapterView.OnItemClickListener, Refreshable {
	/**
	 * Used as sp for the TextViews and EditTexts, and converted to pixels for the Paint that
	 * measures label width.
	 */
	int textSize = 15;
	/**
	 * The section under the checkbox, holding the table and the help caption; it is shown or
	 * hidden to follow the checkbox.
	 */
	View container = null;
	MyTableSheet portTable;
	/**
	 * The list given to the table at construction; parsePorts clears and refills it from the
	 * server response.
	 */
	ArrayList<String> ports = null;
	CheckBox enableCheckBox;
	TextView helpText;
	/**
	 * Static and set in the constructor before buildLayout, which reads it for the caption text.
	 */
	public static String ipFilterHelp;
	private String editLabel = null;
	private String deleteLabel = null;

	public SetPortFilterLayout(Context context) {
		super(context);
		editLabel = NetworkConfig.getStringRes(context, R.string.portfiltersetting_edit);
		deleteLabel = NetworkConfig.getStringRes(context, R.string.portfiltersetting_delete);
		ipFilterHelp = NetworkConfig.getStringRes(context, R.string.portfiltersetting_enableipfilter_help);
		// buildLayout has to run before initViews, because parsePorts uses enableCheckBox,
		// container and portTable as soon as the fetch returns.
		buildLayout();
		DialogUtil.dismissAll();
		// This loader stays up until initViews dismisses it after the fetch.
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		initViews();
	}

	/**
	 * Opens a dialog with start and end port fields for row tagIndex, prefilled from the stored
	 * pair, and on confirm validates the input and stores it at the same index.
	 */
	private void showPortDialog(final int tagIndex) {
		int margin05 = UiUtils.dpToPx(getContext(), 5.0F);
		Paint p = new Paint();
		p.setTextSize(UiUtils.dpToPx(getContext(), (float) textSize));
		String maxActionWidthString = "START PORT  ";
		// Width of the sample text "START PORT  " at the dialog text size; both labels use it as
		// their fixed width so the two fields line up.
		int actionWidth = (int) p.measureText(maxActionWidthString);
		LinearLayout allLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(allLayout);
		allLayout.setOrientation(LinearLayout.VERTICAL);
		// The table stores each row as one entry, start and end joined by a comma, so row n sits
		// at index n. An entry without a comma is treated as an empty row.
		final String[] pair = portTable.rows.get(tagIndex).split(",");
		final String startPort = pair.length > 1 ? pair[0] : "-";
		final String endPort = pair.length > 1 ? pair[1] : "-";
		// A deleted row ("-") or the "xx-kk" placeholder has no comma, so both values become "-"
		// and the fields open empty.
		String _startPort = startPort.equals("-") ? "" : startPort;
		String _endPort = endPort.equals("-") ? "" : endPort;

		LinearLayout layout1 = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(layout1).setMargins(margin05, margin05, margin05, margin05);
		allLayout.addView(layout1);

		TextView startLabel = new TextView(getContext());
		startLabel.setText(getContext().getResources().getString(R.string.portfiltersetting_startport));
		startLabel.setTextSize(textSize);
		UiUtils.applyFixedWidth(startLabel, actionWidth);
		layout1.addView(startLabel);

		final EditText startText = new EditText(getContext());
		startText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		startText.setTextSize(textSize);
		startText.setInputType(InputType.TYPE_CLASS_NUMBER);
		startText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.setMaxLength(startText, 5);
		startText.setText(_startPort);
		UiUtils.applyMatchWidthWrapHeight(startText);
		layout1.addView(startText);

		LinearLayout layout2 = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeight(layout2).setMargins(margin05, margin05, margin05, margin05);
		allLayout.addView(layout2);

		TextView endLabel = new TextView(getContext());
		endLabel.setText(getContext().getResources().getString(R.string.portfiltersetting_endport));
		endLabel.setTextSize(textSize);
		UiUtils.applyFixedWidth(endLabel, actionWidth);
		layout2.addView(endLabel);

		final EditText endText = new EditText(getContext());
		endText.setTextSize(textSize);
		endText.setInputType(InputType.TYPE_CLASS_NUMBER);
		endText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		UiUtils.setMaxLength(endText, 5);
		endText.setText(_endPort);
		UiUtils.applyMatchWidthWrapHeight(endText);
		layout2.addView(endText);


		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setView(allLayout)
				.setPositiveButton(getContext().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String _from1 = startText.getText().toString();
						String _to1 = endText.getText().toString();
						boolean validinput = true;
						try {
							// An empty or non-numeric field makes valueOf throw, which lands in
							// the catch with the error toast; for example, start "" with end "80"
							// fails there.
							int startPort = Integer.valueOf(_from1);
							int endPort = Integer.valueOf(_to1);
							// The checks run in order and only the first failure is reported; for
							// example, 8080 to 80 fails the order check, and 70000 to 70001 fails
							// the start range check.
							if (endPort < startPort) {
								validinput = false;
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_startbiggerthanendwarning), Toast.LENGTH_SHORT).show();
							} else if (startPort > 65535) {
								validinput = false;
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_startinputinvalidwarning), Toast.LENGTH_SHORT).show();
							} else if (endPort > 65535) {
								validinput = false;
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_startinputinvalidwarning), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							validinput = false;
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.portfiltersetting_portinput_errorinput), Toast.LENGTH_SHORT).show();
						}

						if (!validinput) {
							// keep the dialog open after the button press
							try {
								// Setting the superclass's mShowing flag to false makes the
								// button's automatic dismiss treat the dialog as already hidden,
								// so it stays on screen for another try.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								// Putting mShowing back to true lets the normal dismiss after the
								// button close the dialog, even if a failed attempt cleared it
								// earlier.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The entry is replaced at the same index with the comma-joined
							// start/end pair.
							portTable.rows.set(tagIndex, _from1 + "," + _to1);
							// Rebuilds the table adapter so the edited row shows at once; nothing
							// is sent to the server until apply is pressed.
							portTable.setupAdapter();
						}
					}
				}).setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							// Restores mShowing so cancel closes the dialog even after an invalid
							// confirm left the flag false.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		dialog.setTitle(getContext().getResources().getString(R.string.portfiltersetting_pleaseenterport));
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (position == 0) //the first row is not editable
			return;
		// List row 0 is the non-editable first row, so list position 3 maps to rows index 2.
		final int index = position - 1;
		ContextThemeWrapper theme = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
		new AlertDialog.Builder(theme)
				.setItems(new String[]{editLabel, deleteLabel}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							showPortDialog(index);
						} else {
							// Deleting does not shrink the list. It writes "-" into the row's slot
							// so later rows keep their indices.
							portTable.rows.set(index, "-");
							portTable.setupAdapter();
						}
					}
				}).create().show();
	}

	/**
	 * Builds the checkbox, the hideable container with the table and caption, and the apply
	 * button; it runs once, from the constructor.
	 */
	private void buildLayout() {
		ScreenDimens dim = ScreenDimens.getInstance(context);
		enableCheckBox = FormBuilder.addCheckBoxWithSubtitle(scrollContent, context.getString(R.string.portfiltersetting_enableportfilter),
				context.getString(R.string.portfiltersetting_warning));
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked)
			{
				// The listener is attached before portTable and container are created, so this
				// null check keeps an early change from touching a null container.
				if(portTable!=null)
				{
					if (enableCheckBox.isChecked()) {
						container.setVisibility(View.VISIBLE);
					}
					else
					{
						container.setVisibility(View.GONE);
					}
				}
			}});

		LinearLayout ll_port_filter = new LinearLayout(context);
		ll_port_filter.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll_port_filter_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_port_filter_params.topMargin = dim.size10dp;
		scrollContent.addView(ll_port_filter, ll_port_filter_params);
		container = ll_port_filter;

		LinearLayout ll_port_filters = new LinearLayout(context);
		ll_port_filters.setOrientation(LinearLayout.VERTICAL);
		ll_port_filters.setPadding(dim.size20dp, 0,dim.size20dp, 0);
		ll_port_filter.addView(ll_port_filters,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		ports = new ArrayList<String>();
		// The table takes the shared ports list; it is filled later by parsePorts and redrawn by
		// refresh.
		portTable = new MyTableSheet(context, textSize, ports);
		LinearLayout.LayoutParams portTable_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		portTable_params.topMargin = dim.size10dp;
		ll_port_filters.addView(portTable, portTable_params);

		helpText = FormBuilder.addCaptionText(ll_port_filter, ipFilterHelp);

		FormBuilder.addButton(bottomContainer, context.getString(R.string.apply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Runs on the UI thread; it rebuilds ports from each <port> value in resp, then sets the
	 * checkbox and container visibility from enable.
	 */
	private void parsePorts(RequestInfo resp, String enable) {
		ports.clear();
		while (true) {
			// The loop ends only when extraction returns null, so it depends on each call moving
			// past the <port> value it just read.
			String port = UiUtils.extractFromBuffer(resp, "<port>", "</port>");
			if (port == null) break;
			// "-" marks an empty slot on the server and is dropped, so the table shows only real
			// ranges.
			if(port.equals("-"))
				continue;
			ports.add(port);
		}

		// While fewer than ten ranges exist, one "xx-kk" entry is added after the loaded ones;
		// with 10 loaded, none is added.
		if(ports.size()<10) {
			ports.add("xx-kk");
		}

		// Only the exact string "0" disables the filter; any other value checks the box and shows
		// the container.
		if(enable.equals("0"))
		{
			enableCheckBox.setChecked(false);
			container.setVisibility(View.GONE);
		}
		else
		{
			enableCheckBox.setChecked(true);
			container.setVisibility(View.VISIBLE);
		}

		portTable.refresh();
	}

	/**
	 * Fetches the current settings over HTTP on a new thread; the success path, the login page
	 * path and the network failure path each end differently.
	 */
	public void initViews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				// Joins the server URL and the file name with one slash, whether or not the base
				// ends in one.
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl() + "mark_set_port.w.xml";
				} else {
					url = MainActivity.getServerUrl() + "/mark_set_port.w.xml";
				}
				HttpHelper.HttpResult getResult = HttpHelper.httpGet(url);
				// a code of 0 means the request succeeded
				if (getResult.code == 0) {
					boolean success = false;
					String data = getResult.body;
					// All four tags must be present for the body to count as valid; if any is
					// missing, the body is then checked for a login page.
					if (data.indexOf("<dsc>") == -1
							|| data.indexOf("<enable>") == -1
							|| data.indexOf("<port_filter>") == -1
							|| data.indexOf("<port>")== -1) {

					} else {
						success = true;
						// Read here on the network thread and passed with the body into parsePorts
						// on the UI thread.
						final String enable = UiUtils.extractBetween(data, "<enable>", "</enable>");
						final RequestInfo requestInfo = new RequestInfo();
						requestInfo.text = data;
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								parsePorts(requestInfo,enable);
							}
						});
					}
					// A login page instead of data is reported by broadcasting the auth lost
					// action rather than by a failure message.
					if (!success && UiUtils.containsLoginPage(data)) {
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}
					if (!success) {
						HttpHelper.showDataFailure(getContext());
						return;
					}
					try {
						// Waits 500 ms before dismissing the loader, after parsePorts has been
						// queued on the UI thread.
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
							// A nonzero HTTP code closes the loader, shows a toast and broadcasts
							// the fail action.
							DialogUtil.dismissAll();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void refresh() {
	}

	public void save() {
		sendPortFilter();
	}

	/**
	 * Posts the filter settings on a new thread while a loader is shown; the result decides
	 * between closing the activity and a failure toast.
	 */
	public void sendPortFilter() {
		DialogUtil.showCancelableLoader(getContext(), "",
				getContext().getString(R.string.please_wait));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl() + "wxml/" + "set_port.xml";
				} else {
					url = MainActivity.getServerUrl() + "/wxml/" + "set_port.xml";
				}
				StringBuffer sb = new StringBuffer();

				// The checkbox state becomes mode 1 or 0.
				boolean enableFilter = enableCheckBox.isChecked();
				if (enableFilter) {
					HttpHelper.appendParam(sb, "mode", "1");
				} else {
					HttpHelper.appendParam(sb, "mode", "0");
				}

				ArrayList<String> rows = portTable.rows;
				// Always sends exactly ten from/to pairs, from0/to0 through from9/to9; slots
				// beyond the list go out empty, and rows past the tenth are not sent.
				for (int i = 0; i < 10; i++) {
					// Every row is sent; the "xx-kk" add row goes out as blanks below.
					if (i < rows.size()) {
						// Each entry is split on "," into from and to. An entry without a comma
						// is sent as blanks.
						String[] fromto = rows.get(i).split(",");

						String fromPort = "";
						String toPort = "";
						if (rows.get(i).equals("xx-kk") || fromto.length < 2) {
							fromPort = "";
							toPort = "";
						} else {
							fromPort = fromto[0];
							toPort = fromto[1];
						}
						HttpHelper.appendQueryParam(sb, "from" + i, fromPort);
						HttpHelper.appendQueryParam(sb, "to" + i, toPort);
					} else {
						HttpHelper.appendQueryParam(sb, "from" + i, "");
						HttpHelper.appendQueryParam(sb, "to" + i, "");
					}
				}
				// The body is the parameter string built above, with mode first and then the ten
				// pairs in index order.
				HttpHelper.HttpResult getResult = HttpHelper.httpPost(url, sb.toString());
				if (getResult.code == 0) {
					String result = getResult.body;
					boolean success = true;
					// When the reply is a login page, the loader is closed with the auth lost
					// toast and the auth lost broadcast is sent.
					if (UiUtils.containsLoginPage(result)) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								DialogUtil.dismissAll();
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
						return;
					}
					// Success needs "<enable>1</enable>" and no ">0<" anywhere in the body; for
					// example, a body that also holds an element with value 0 counts as failed. A
					// body with no enable tag gets the data failure message instead.
					if(result.indexOf("<enable>1</enable>")!=-1)
					{
						if(result.indexOf(">0<")==-1)
						{
							success = true;
						}
						else
						{
							success = false;
						}
					}
					else if(UiUtils.extractTag(result,"enable") == null)
					{
						HttpHelper.showDataFailure(getContext());
						return;
					}
					else
					{
						success = false;
					}

					final boolean _success = success;

					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_success) {
								// On success the hosting activity is finished after the toast; on
								// failure it stays open so the rows can be changed and applied
								// again.
								Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								((Activity) getContext()).finish();
							} else {
								Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
							DialogUtil.dismissAll();
						}
					});
				} else {
					// A nonzero HTTP code on the post goes straight to the data failure handler.
					HttpHelper.showDataFailure(getContext());
				}
			}
		}).start();
	}
}
