/*
 * A settings screen that reads and changes the mobile network state by HTTP against the server URL
 * from MainActivity. The constructor builds the views, then one worker thread runs the connection,
 * PIN and network-mode queries in that order; each query posts its result to the UI thread, and
 * the last one closes the loader and turns on the roaming listener. Changing the roaming radio
 * posts a new mode. The search button starts an operator search, which pages through the operator
 * list into the adapter. Tapping an operator row registers it and then runs the search again. The
 * fields are written on worker threads and read by runnables posted to the UI thread.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Views are added to the inherited scrollContent. The context field must be an Activity, because
 * every worker result is posted back by casting it and calling runOnUiThread.
 */
public class NetOperationLayout extends WdgLinearLayout {

    /**
     * Last roaming state confirmed by the server. setDataRoaming puts the radio group back to this
     * state when a change fails.
     */
    boolean roamingEnabled;
    /**
     * While true, the radio listener ignores check changes, so check() calls made while loading or
     * reverting send no roaming request. It starts true in initViews and stays true until
     * queryNetworkMode has applied the server value.
     */
    boolean suppressListener;

    RadioGroup roamingGroup = null;
    ViewGroup statusRow = null;
    ViewGroup searchButton = null;
    ListView operatorList = null;
    OperatorAdapter operatorAdapter = null;
    ArrayList<String> operators = null;

    /**
     * PIN value parsed from the state tag. -1 is both the starting value and the parse fallback,
     * and the UI thread shows the pinsetting_nouim text for it.
     */
    int pinState = -1;
    /**
     * Written on the worker thread from the netstatus tag and read later by the runnable posted to
     * the UI thread.
     */
    boolean connected = false;
    /**
     * 0 checks the disable button and 1 checks the enable button. Any other value, including -1,
     * leaves the radio group as it is.
     */
    int networkMode = -1;
    /**
     * Value of the search tag from the last search request. Only 0 counts as success and starts
     * loading the list.
     */
    int searchResult = -1;
    /**
     * Indexed by the first comma-separated field of an operator entry, so the status field is read
     * as a number from 0 to 3.
     */
    String[] registrationStatusNames = { "Unknown", "Available", "Registered", "Forbidden" };

    /**
     * Indexed by the fifth field of an operator entry. For example "2" shows WCDMA and "7" shows
     * 4G.
     */
    String[] networkTypeNames = { "GSM/GPRS", "Unknown", "WCDMA", "Unknown",
            "Unknown", "Unknown", "Unknown", "4G" };

    /**
     * Size and colour used for both the label and value columns built by addInfoRow.
     */
    float textSize = 16;
    int textColor = 0xFF999999;

    /**
     * The views are built before the queries start, because the posted query results write into
     * statusRow, roamingGroup and searchButton.
     */
    public NetOperationLayout(Context context) {
        super(context);

        initViews();
        loadInitialStatus();
    }

    /**
     * Builds the roaming radio row, a hidden status row, a hidden right-aligned search button and
     * a hidden operator list. Each hidden part is shown later by a query result.
     */
    private void initViews() {
        operators = new ArrayList<String>();

        ScreenDimens SD = ScreenDimens.getInstance(context);

        // Set before the listener is attached, so the first check made by queryNetworkMode is not
        // taken for a user change.
        suppressListener = true;
        roamingEnabled = false;

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
        rootLayout.setPadding(0, SD.spacing, 0, SD.verticalPadding);
        scrollContent.addView(rootLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The two buttons get ids 101 (disable) and 102 (enable). The listener and every check()
        // call in this class depend on these ids, so the two choices must stay in this order.
        roamingGroup = FormBuilder.addRadioChoiceRow(rootLayout, context.getString(R.string.networkoperatorssetting_dataroaming),
                new String[] { context.getString(R.string.networkoperatorssetting_dataroaming_disable), context.getString(R.string.networkoperatorssetting_dataroaming_enable) });
        ((RadioButton) roamingGroup.getChildAt(0)).setId(101);
        ((RadioButton) roamingGroup.getChildAt(1)).setId(102);
        roamingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (suppressListener) {
                    return;
                }
                // Any checked id other than 102 means roaming off.
                boolean newState = (checkedId == 102);
                setDataRoaming(newState);
            }
        });

        // The second child of the status row is the TextView that the queries fill. The row is
        // created with an empty title and stays hidden until a status needs showing.
        statusRow = FormBuilder.addDividerWithTitle(rootLayout, "");
        hideView(statusRow);

        searchButton = (ViewGroup) FormBuilder.addIconButton(rootLayout,
                SD.horizontalMargin, 0, context.getString(R.string.networkoperatorssetting_serach), R.drawable.btn_r_search,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startSearch();
                    }
                });
        hideView(searchButton);

        // New layout params replace the button's own. They give it wrap-content size, right
        // gravity and a right margin equal to the list's horizontal padding.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchButton.getLayoutParams();
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = SD.horizontalMargin;
        searchButton.setLayoutParams(lp);

        // FullHeightListView measures every row, so the list takes its full height inside the
        // scrolling content.
        operatorList = new FullHeightListView(context);
        operatorList.setPadding(SD.horizontalMargin, 0, SD.horizontalMargin, 0);
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = SD.spacing;
        // The list is added to scrollContent directly, below rootLayout rather than inside it.
        scrollContent.addView(operatorList, lp);
        // The adapter reads the shared operators list. That list is only changed on the UI thread,
        // followed by notifyDataSetChanged.
        operatorAdapter = new OperatorAdapter();
        operatorList.setAdapter(operatorAdapter);
        hideView(operatorList);
    }

    /**
     * Disables each radio button so roaming can no longer be changed. No code in this class
     * enables them again.
     */
    private void disableRadioButtons() {
        int count = roamingGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton) roamingGroup.getChildAt(i);
            button.setEnabled(false);
        }
    }

    /**
     * Shows the loader, then runs the three queries one after another on a single worker thread.
     * The order matters: queryNetworkMode dismisses the loader and clears suppressListener, so it
     * has to run last.
     */
    private void loadInitialStatus() {
        DialogUtil.showLoader(context, context.getString(R.string.please_wait));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                queryConnectionState();
                queryPinState();
                queryNetworkMode();
            }
        });
        thread.start();
    }


    /* cmd */

    private void queryPinState() {
        // Each query builds a new client with an 8-second timeout and returns nothing; its outcome
        // reaches the UI only through the posted runnable.
        final int TIMEOUT = 8000;
        String urlStr = MainActivity.getServerUrl() + "mark_set_pin.w.xml";
        boolean result = false;
        try {
            HttpGet request = UiUtils.createHttpGet(urlStr);
            HttpClient client = UiUtils.createHttpClientWithTimeout(TIMEOUT);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String respStr = EntityUtils.toString(response.getEntity());
                // A login page in the body sends the auth-lost broadcast, but parsing still
                // continues over the same text.
                if (UiUtils.containsLoginPage(respStr)) {
                    sendAuthLostBroadcast();
                }

                String tag = "state";
                int pos = respStr.indexOf("<" + tag + ">");
                // With no state tag, result stays false and the UI is left unchanged. No fail
                // broadcast is sent in this case.
                if (pos == -1) {
                }
                else {
                    String valStr = UiUtils.extractBetween(respStr,
                            "<" + tag + ">", "</" + tag + ">");
                    // A value that does not parse becomes -1, so it shows the same message as case
                    // -1.
                    pinState = UiUtils.parseIntOrDefault(valStr, -1);
                    result = true;
                }
            }
            else {
                // A non-200 status leaves result false, so the posted runnable does nothing.
                sendFailBroadcast();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sendFailBroadcast();
        }

        // Copied to a final local so the anonymous runnable can read it.
        final boolean ok = result;
        Activity host = (Activity) context;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    // Values other than -1, 2 and 3 change nothing. For the three handled values,
                    // the status text is set, the row is shown and the radio buttons are disabled.
                    switch (pinState) {
                        case -1:
                            // Child 1 of the status row is the text view that addDividerWithTitle
                            // created.
                            TextView statusText = (TextView) statusRow.getChildAt(1);
                            statusText.setText(context.getString(R.string.pinsetting_nouim));
                            showView(statusRow);
                            disableRadioButtons();
                            break;
                        case 2:
                            statusText = (TextView) statusRow.getChildAt(1);
                            statusText.setText(context.getString(R.string.pinsetting_remainingofattempts_pinlocked));
                            disableRadioButtons();
                            showView(statusRow);
                            break;
                        case 3:
                            statusText = (TextView) statusRow.getChildAt(1);
                            statusText.setText(context.getString(R.string.pinsetting_remainingofattempts_puklocked));
                            disableRadioButtons();
                            showView(statusRow);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Uses the same request pattern as queryPinState, against the connection page. It runs first,
     * so when the PIN result also fills the status row, the PIN text replaces the connected text.
     */
    private void queryConnectionState() {
        final int TIMEOUT = 8000;
        String urlStr = MainActivity.getServerUrl() + "mark_conn.w.xml";
        boolean result = false;
        try {
            HttpGet request = UiUtils.createHttpGet(urlStr);
            HttpClient client = UiUtils.createHttpClientWithTimeout(TIMEOUT);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String respStr = EntityUtils.toString(response.getEntity());
                if (UiUtils.containsLoginPage(respStr)) {
                    sendAuthLostBroadcast();
                }

                String tag = "netstatus";
                int pos = respStr.indexOf("<" + tag + ">");
                if (pos == -1) {
                }
                else {
                    String valStr = UiUtils.extractBetween(respStr,
                            "<" + tag + ">", "</" + tag + ">");
                    // Only the exact string "9" counts as connected. Any other value, including
                    // one with surrounding spaces, sets connected to false.
                    if (valStr.equals("9")) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                    result = true;
                }
            }
            else {
                sendFailBroadcast();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sendFailBroadcast();
        }

        final boolean ok = result;
        Activity host = (Activity) context;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When connected, the status row shows the connected text and roaming is locked by
                // disabling the radio buttons.
                if (ok) {
                    if (connected) {
                        TextView statusText = (TextView) statusRow.getChildAt(1);
                        statusText.setText(context.getString(R.string.network_operators_connected_str));

                        showView(statusRow);
                        disableRadioButtons();
                    }
                }
            }
        });
    }

    /**
     * Reads the current roaming mode from the search page and ends the startup sequence.
     */
    private void queryNetworkMode() {
        final int TIMEOUT = 8000;
        String urlStr = MainActivity.getServerUrl() + "mark_search_op.w.xml";
        boolean result = false;
        try {
            HttpGet request = UiUtils.createHttpGet(urlStr);
            HttpClient client = UiUtils.createHttpClientWithTimeout(TIMEOUT);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String respStr = EntityUtils.toString(response.getEntity());
                if (UiUtils.containsLoginPage(respStr)) {
                    sendAuthLostBroadcast();
                }

                String tag = "mode";
                String beginTag = "<" + tag + ">";
                String endTag = "</" + tag + ">";
                int pos = respStr.indexOf(beginTag);
                if (pos == -1) {
                }
                else {
                    String contentStr = UiUtils.extractBetween(respStr, beginTag, endTag);
                    // networkMode becomes -1 when the mode value does not parse.
                    networkMode = UiUtils.parseIntOrDefault(contentStr, -1);
                    result = true;
                }
            }
            else {
                sendFailBroadcast();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sendFailBroadcast();
        }

        final boolean ok = result;
        Activity host = (Activity) context;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    // check() fires the change listener, but suppressListener is still true here,
                    // so no roaming request is sent.
                    if (networkMode == 0) {
                        roamingGroup.check(101);
                        hideView(searchButton);
                    }
                    else if (networkMode == 1) {
                        // This is the only place roamingEnabled is set from the server; for mode 0
                        // it keeps its starting value of false.
                        roamingEnabled = true;
                        roamingGroup.check(102);
                        showView(searchButton);
                    }
                }
                // Cleared even when the query failed, so user changes take effect from here on.
                // This also dismisses the loader shown by loadInitialStatus.
                suppressListener = false;
                DialogUtil.dismissAll();
            }
        });
    }

    /**
     * Posts the new mode on a worker thread with a 20-second timeout. Success only means the reply
     * contains a mode tag, whatever its value.
     */
    private void setDataRoaming(final boolean roaming) {
        DialogUtil.showLoader(context, context.getString(R.string.please_wait));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int TIMEOUT = 20000;
                // true is sent as "1" and false as "0". For example, choosing the enable button
                // posts mode=1.
                String roamingFlag = roaming ? "1" : "0";
                String urlStr = MainActivity.getServerUrl() + "wxml/set_op.xml";
                boolean result = false;
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("mode", roamingFlag));
                    HttpPost request = UiUtils.createHttpPost(urlStr);
                    request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpClient client = UiUtils.createHttpClientWithTimeout(TIMEOUT);
                    HttpResponse response = client.execute(request);

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String respStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                        if (UiUtils.containsLoginPage(respStr)) {
                            sendAuthLostBroadcast();
                        }

                        String beginTag = "<" + "mode" + ">";
                        if (respStr.indexOf(beginTag) != -1) {
                            result = true;
                        }
                    }
                    else {
                        sendFailBroadcast();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    sendFailBroadcast();
                }

                final boolean ok = result;
                Activity host = (Activity) context;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the remembered state follows the request, and the search
                        // button is shown only while roaming is on.
                        if (ok) {
                            roamingEnabled = roaming;
                            if (roaming) {
                                showView(searchButton);
                            } else {
                                hideView(searchButton);
                            }

                            showShortToast(context.getString(R.string.operation_succeeds));
                        }
                        else {
                            // On failure the radio group goes back to the last confirmed state.
                            // suppressListener is raised around the check so the revert sends no
                            // new request; for example, a failed enable returns to button 101
                            // without another post.
                            suppressListener = true;
                            if (roamingEnabled) {
                                roamingGroup.check(102);
                            } else {
                                roamingGroup.check(101);
                            }
                            suppressListener = false;

                            showShortToast(context.getString(R.string.operationfailed));
                        }
                        // The loader is dismissed in both outcomes.
                        DialogUtil.dismissAll();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Runs requestOperatorSearch on a worker. On success the loader stays up because
     * loadOperatorList dismisses it, so only the failure path dismisses it here.
     */
    private void startSearch()  {

    	DialogUtil.showLoader(context, context.getString(R.string.please_wait));
    	Thread thread = new Thread(new Runnable() {
        	@Override
        	public void run() {
        		boolean ok = requestOperatorSearch();
        		if (!ok) {
        			((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissAll();
                        }
                    });
        		}
        	}
    	});
    	thread.start();

    }

    /**
     * Runs on the caller's worker thread and posts start=1. It returns true only when the search
     * tag parses to 0, and by then the whole list has already loaded synchronously.
     */
    private boolean requestOperatorSearch() {
		boolean result = false;
        String urlStr = MainActivity.getServerUrl() + "wxml/set_op.xml";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("start", "1"));
            HttpPost request = UiUtils.createHttpPost(urlStr);
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpClient client = UiUtils.createHttpClientWithTimeout(20000);
            HttpResponse response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String respStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                if (UiUtils.containsLoginPage(respStr)) {
                    sendAuthLostBroadcast();
                }

                String tag = "search";
                String beginTag = "<" + tag + ">";
                int pos = respStr.indexOf(beginTag);
                if (pos == -1) {
                }
                else {
                	String valStr = UiUtils.extractBetween(respStr,
                            beginTag, "</" + tag + ">");
                    searchResult = UiUtils.parseIntOrDefault(valStr, -1);
                    // A true result means loadOperatorList was called, and it posts its own loader
                    // dismissal even when paging fails. Callers therefore dismiss only on false.
                    if (searchResult == 0)
                    {
                    	result = true;
                    	loadOperatorList();
                    }
                }
            }
            else {
                sendFailBroadcast();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sendFailBroadcast();
        }

        return result;
	}

    /**
     * Posts the chosen plmn value. The row click builds it from the fourth field with its quotes
     * removed, then "," and the fifth field.
     */
    private void registerOperator(final String plmn)  {

    	DialogUtil.showLoader(context, context.getString(R.string.please_wait));
    	Thread thread = new Thread(new Runnable() {
        	@Override
        	public void run() {
        		boolean ok = false;

        		String urlStr = MainActivity.getServerUrl() + "wxml/set_op.xml";
		        try {
		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            params.add(new BasicNameValuePair("plmn", plmn));
		            HttpPost request = UiUtils.createHttpPost(urlStr);
		            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		            HttpClient client = UiUtils.createHttpClientWithTimeout(20000);
		            HttpResponse response = client.execute(request);

		            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		                String respStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		                if (UiUtils.containsLoginPage(respStr)) {
		                    sendAuthLostBroadcast();
		                }

		                String tag = "register";
		                String beginTag = "<" + tag + ">";
		                int pos = respStr.indexOf(beginTag);
		                if (pos == -1) {
		                }
		                else {
		                	String valStr = UiUtils.extractBetween(respStr,
		                            beginTag, "</" + tag + ">");
		                    int registerResult = UiUtils.parseIntOrDefault(valStr, -1);
		                    // After a register result of 0, the search runs again, so the list and
		                    // its checked rows reflect the new registration.
		                    if (registerResult == 0)
		                    {
								ok = requestOperatorSearch();
		                    }
		                }
		            }
		            else {
		                sendFailBroadcast();
		            }
		        }
		        catch (Exception e) {
		            e.printStackTrace();
		            sendFailBroadcast();
		        }

				// ok is false on every failure path: a non-200 reply, an exception, a missing tag,
				// a nonzero register value, or a search that did not return 0.
				if (!ok) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
						}
					});
				}
        	}


    	});
    	thread.start();

    }

    /**
     * Called from the worker thread inside requestOperatorSearch. It fetches op_list pages by
     * index, collects each op entry into a local list, and hands that list to the UI thread only
     * at the end.
     */
    private void loadOperatorList() {
        final ArrayList<String> loaded = new ArrayList<String>();

        String urlStr = MainActivity.getServerUrl() + "wxml/op_list.xml";
        boolean result = true;

        // Starts at 10 as an upper bound until the first page's cnt tag sets the real page count.
        int pageCount = 10;
        String beginTag = "<" + "op" + ">";
        String endTag = "</" + "op" + ">";
        // One retry budget is shared by all pages. Across the whole load three retries are
        // allowed, and the fourth failure ends it.
        int retryCount = 3;
        /* a failed page is requested again, so the page index only advances on success */
        for (int i = 0; i < pageCount; ) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("page", "" + i));
                HttpPost request = UiUtils.createHttpPost(urlStr);
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpClient client = UiUtils.createHttpClientWithTimeout(20000);
                HttpResponse response = client.execute(request);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String respStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    if (UiUtils.containsLoginPage(respStr)) {
                        sendAuthLostBroadcast();
                        // An auth loss stops paging at once and discards everything loaded so far.
                        result = false;
                        break;
                    }

                    /* page count */
                    String tag = "cnt";
                    String contentTagBegin = "<" + tag + ">";
                    int pos = respStr.indexOf(contentTagBegin);
                    // A page with no cnt tag still counts as done, because i advances, but it adds
                    // no entries.
                    if (pos == -1) {
                    }
                    else {
                        String contentStr = UiUtils.extractBetween(respStr,
                                contentTagBegin, "</" + tag + ">");
                        int itemCount = UiUtils.parseIntOrDefault(contentStr, -1);
                        /* each page stores max 10 items */
                        if (itemCount > 10) {
                            // Rounds up. 25 items gives 25/10 = 2 plus 1 for the remainder, so 3
                            // pages; 20 gives exactly 2; 10 or fewer, including a -1 from a failed
                            // parse, gives 1.
                            if (itemCount % 10 > 0) {
                                pageCount = (int) (itemCount / 10) + 1;
                            }
                            else {
                                pageCount = (int) (itemCount / 10);
                            }
                        }
                        else {
                            pageCount = 1;
                        }

                        /* operator list */

                        String respTemp = respStr;
                        // Walks the page text. Each pass cuts off everything up to and including
                        // the next opening tag, then takes the text up to the closing tag. It
                        // stops as soon as either tag is missing.
                        while (true) {
                            int tagPos = respTemp.indexOf(beginTag);
                            if (tagPos == -1) break;
                            int contentEndPos = 0;
                            respTemp = respTemp.substring(tagPos + beginTag.length());
                            contentEndPos = respTemp.indexOf(endTag);
                            if (contentEndPos == -1) break;
                            String contentTemp = respTemp.substring(0, contentEndPos);
                            if (contentTemp.contains("-,-,-")) {
                                /* entries containing "-,-,-" are not listed */
                            }
                            else {
                                loaded.add(contentTemp);
                            }
                        }
                    }
                    // i advances only after a 200 reply.
                    i++;
                }
                else {
                    // A non-200 reply and an exception both use up a retry and request the same
                    // page again.
                    if (--retryCount < 0) {
                        result = false;
                        sendFailBroadcast();
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                if (--retryCount < 0) {
                    result = false;
                    sendFailBroadcast();
                    break;
                }
            }
        }

        final boolean ok = result;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the list contents are replaced as a whole. On failure the old entries
                // stay and the list is not shown.
                if (ok) {
                    operators.clear();
                    operators.addAll(loaded);
                    showView(operatorList);
                    operatorAdapter.notifyDataSetChanged();
                }
                // The loader is dismissed whatever the outcome.
                DialogUtil.dismissAll();
            }
        });
    }


    /**
     * Sends a broadcast with only an action and no extras. Any response to it happens in receivers
     * outside this class.
     */
    private void sendAuthLostBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.sydalia.webserver.auth.lost");
        getContext().sendBroadcast(intent);
    }

    /**
     * Sent for non-200 replies and exceptions in every request, and also when paging runs out of
     * retries.
     */
    private void sendFailBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(intent);
    }

    /**
     * Each item is one comma-separated entry string. Field 0 is the status, field 1 the quoted
     * name, field 3 the quoted value used to register, and field 4 the network type index.
     */
    class OperatorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return operators.size();
        }

        @Override
        public Object getItem(int position) {
            return operators.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, since entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused. A new row is built only when no recycled view is passed in. The
            // holder stored in its tag caches the value views, found by the ids 201 to 203 set in
            // createOperatorHeader, and the checkbox at child 1.
            OperatorViewHolder holder;
            if (view == null) {
                holder = new OperatorViewHolder();
                holder.row = createOperatorHeader(context);
                holder.nameView = (TextView) holder.row.findViewById(201);
                holder.statusView = (TextView) holder.row.findViewById(202);
                holder.typeView = (TextView) holder.row.findViewById(203);
                holder.checkBox = (CheckBox) holder.row.getChildAt(1);
                view = holder.row;
                view.setTag(holder);
            }
            else {
                holder = (OperatorViewHolder) view.getTag();
            }
            final String info = operators.get(position);
            final String[] parts = info.split(",");
            if (parts == null) {
                return view;
            }
            else {
                if (holder != null
                        && holder.nameView != null) {
                    // Quotes are removed from the name, so a field of "X" including its quotes
                    // shows as X.
                    holder.nameView.setText(parts[1].replace("\"", ""));

                    String statusStr = parts[0];
                    holder.statusView.setText(registrationStatusNames[Integer.valueOf(statusStr)]);

                    // Only status "2" checks the box, so the checkbox marks the operator whose
                    // status reads Registered.
                    if (parts[0].equals("1")) {
                        holder.checkBox.setChecked(false);
                    } else if (parts[0].equals("2")) {
                        holder.checkBox.setChecked(true);
                    } else if (parts[0].equals("3")) {
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                    statusStr = parts[4];
                    holder.typeView.setText(networkTypeNames[Integer.valueOf(statusStr)]);

                    // A new listener is set on each bind, so a recycled row registers the entry
                    // now at its position. For example, the entry 2,"Name",x,"12345",2 registers
                    // with plmn 12345,2.
                    holder.row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String value = parts[3].replace("\"", "") + "," + parts[4];
                            registerOperator(value);
                        }
                    });
                }
            }
            return view;
        }
    }


    /* ui functions */

    private void showView(View view) {
        // VISIBLE and GONE are the only two states used for these parts.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the view from layout, so hidden parts take no space.
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Builds one operator row: a weighted vertical column of three label and value rows, with a
     * checkbox on the right. getView depends on the checkbox being child 1 and on the value ids
     * 201 to 203.
     */
    private ViewGroup createOperatorHeader(Context context) {
        ScreenDimens D = ScreenDimens.getInstance(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(0, D.verticalPadding, 0, D.verticalPadding);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        layout.addView(innerLayout, lp);

        addInfoRow(innerLayout, context, 0,
                context.getString(R.string.networkoperatorssetting_serach_operatorname), 201);
        addInfoRow(innerLayout, context, D.lineSpacing,
                context.getString(R.string.networkoperatorssetting_serach_status), 202);
        addInfoRow(innerLayout, context, D.lineSpacing,
                context.getString(R.string.networkoperatorssetting_serach_networktype), 203);

        CheckBox checkBox = new CheckBox(context);
        // Made non-focusable so a tap reaches the row's click listener rather than being taken by
        // the checkbox.
        checkBox.setFocusable(false);
        checkBox.setChecked(false);
        checkBox.setButtonDrawable(R.drawable.cbx_item_group);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = D.horizontalMargin;
        layout.addView(checkBox, lp);
        return layout;
    }

    /**
     * Adds one label and value row, with the label and value widths in a 2:3 ratio. The value view
     * gets valueId so getView can find it with findViewById.
     */
    private void addInfoRow(LinearLayout container, Context context, int topMargin,
                            String key, int valueId) {
        ScreenDimens D = ScreenDimens.getInstance(context);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        container.addView(row, lp);

        TextView col1 = new TextView(context);
        col1.setTextSize(textSize);
        col1.setTextColor(textColor);
        col1.setText(key);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 2;
        row.addView(col1, lp);

        TextView col2 = new TextView(context);
        col2.setTextSize(textSize);
        col2.setTextColor(textColor);
        col2.setText("");
        // The negative skew slants the value text to set it apart from the label.
        col2.getPaint().setTextSkewX(-0.3f);
        col2.setId(valueId);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = D.spacing;
        lp.weight = 3;
        row.addView(col2, lp);
    }

    /**
     * Caches the views of one row so recycled rows skip the findViewById lookups.
     */
    class OperatorViewHolder {
        ViewGroup row;
        TextView nameView;
        TextView statusView;
        TextView typeView;
        CheckBox checkBox;
    }

    /**
     * A ListView that replaces the height given by its parent when measuring.
     */
    class FullHeightListView extends ListView {

        public FullHeightListView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures with AT_MOST and a very large height, so the list takes the height of all
            // its rows. The value is shifted right by two because the top two bits of a measure
            // spec hold the mode.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
