/*
 * Builds a vertical form for basic wireless settings (broadcast on/off, SSID, security mode, Wi-Fi
 * key and login password) and loads the current configuration on a background thread. The
 * constructor fits the text size first and derives the shared label width from it. It then builds
 * the rows and shows a cancelable loader, which loadConfig later dismisses from the UI thread. The
 * security-mode spinner shows or hides the key row, and tapping the empty scroll area hides the
 * keyboard for the three text fields.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.WdgLinearLayout;
import com.http.HttpHelper;
import com.pages.other.utils.ViewUtils;
import com.aldenex.model.WifiConfig;
import com.aldenex.util.IntHolder;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.TextSizeUtil;

import java.util.ArrayList;

public class SettingBasicSetting extends WdgLinearLayout implements Refreshable {
	private WifiConfig settings;
	/**
	 * Replaced with a fresh holder on each load; the response callback sets 1 for HTTP 200 and 2
	 * for any other status, and the loading thread reads it to decide whether to report a failure.
	 */
	IntHolder loadState;
	EditText ssidInput;
	private RadioGroup broadcastGroup;
	private RadioButton enableButton;
	private RadioButton disableButton;
	/**
	 * Starting size in dp; computeTextSize overwrites it before the label width and the spinner
	 * adapter read it.
	 */
	int textSize = 15;
    private String pendingText = null;
    private boolean loaded = false;
    private int state = 0;
    private String cachedName = null;
    private String cachedKey = null;
    Spinner securityModeSpinner;
    EditText wifiKeyInput;
    View wifiKeyRow;
    EditText loginPasswordInput;
	TextSpinnerAdapter modeAdapter;
    ApnEntry[] panels = new ApnEntry[3];
    private int selectedIndex = 0;
	private boolean applying = false;
	private boolean configured = false;
    /**
     * Static, so every instance and setTitleParams share the width computed by the most recent
     * constructor.
     */
    public static int labelWidth = 20;
    	
    public SettingBasicSetting(Context context) {
        super(context);
		// Must run before the measurement below and before buildViews, since both read textSize.
		this.computeTextSize();

		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.dpToPx(getContext(), textSize));
		// Pixel width of the bold label at the fitted size plus a 10dp gap, rounded to nearest by
		// adding 0.5 before truncating; for example, 120.3px of text plus 20px of gap gives
		// (int)140.8 = 140.
		labelWidth = (int)(paint.measureText("Login Password:") + UiUtils.dpToPx(getContext(), 10) + 0.5f);
		UiUtils.dpToPx(getContext(), 10);

        this.setOrientation(LinearLayout.VERTICAL);
        this.buildViews();
		// loadConfig dismisses the loader when the request is done.
		DialogUtil.showCancelableLoader(getContext(), "", getContext().getString(R.string.please_wait));
		this.loadConfig();
    }

    private void computeTextSize() {
		int maxWidth = UiUtils.dpToPx(getContext(), 25);
		// Passes the current size, a 25dp limit and a sample line pairing the longest label with a
		// long SSID, and keeps whatever size the helper returns.
		this.textSize = TextSizeUtil.fitBoldTextSizeToScreen(getContext(), this.textSize, maxWidth, " Login Password:  Samplenet-M25X1H-XXXX ");
	}

    private void loadConfig() {
        (new Thread(new Runnable() {
            public void run() {
                // Created inside the thread, so each load starts from a new holder rather than an
                // earlier result.
                SettingBasicSetting.this.loadState = new IntHolder();
				RouterHttp.fetchBasicMark(new ResponseListener() {
					@Override
					public void onResponse(int statusCode, String data) {
						if (statusCode == 200) {
							SettingBasicSetting.this.loadState.value = 1;
							SettingBasicSetting.this.settings = (WifiConfig)ResponseParser.parseWifiSecurity(data);
					    	SettingBasicSetting.this.onConfigLoaded();
						} else SettingBasicSetting.this.loadState.value = 2;
					}
				});
				// Dismissing dialogs touches views, so it is posted to the UI thread instead of
				// running on this worker thread.
				UiUtils.runOnUi(getContext(), new Runnable() {
					public void run() {
						DialogUtil.dismissAll();
					}
				});
				// Any state other than 1 shows the data-failure message.
				if (SettingBasicSetting.this.loadState.value != 1) HttpHelper.showDataFailure(getContext());
            }
        })).start();
	}

    private void onConfigLoaded() {

	}
    
    private void buildViews() {
    	String[] broadcastOptions = new String[] {
				this.context.getString(R.string.dhcpsetting_dhcpserver_enable),
				this.context.getString(R.string.dhcpsetting_dhcpserver_disable)
		};
    	this.broadcastGroup = FormBuilder.addRadioChoiceRow(this.scrollContent,
				this.context.getString(R.string.quicksetting_boardcast),
				broadcastOptions);
        // The first child is the enable option and the second the disable option, matching the
        // order of broadcastOptions.
        this.enableButton = (RadioButton) this.broadcastGroup.getChildAt(0);
        this.disableButton = (RadioButton) this.broadcastGroup.getChildAt(1);

    	this.ssidInput = FormBuilder.addInputField(this.scrollContent,
				this.context.getString(R.string.quicksetting_wifissid), 32, false);
    	this.securityModeSpinner = FormBuilder.addSpinnerRow(this.scrollContent,
				this.context.getString(R.string.quicksetting_securitymode));
		ArrayList<String> modeList = new ArrayList<String>();
		modeList.add(this.getContext().getResources().getString(R.string.quicksetting_securitymode_open));
		modeList.add(this.getContext().getResources().getString(R.string.quicksetting_securitymode_secur));
		// Index 0 is the open mode and index 1 the secured mode; the selection listener below
		// depends on this order.
		this.modeAdapter = new TextSpinnerAdapter(modeList, this.textSize, this.getContext());
		this.securityModeSpinner.setAdapter(this.modeAdapter);
    	this.wifiKeyInput = FormBuilder.addInputField(this.scrollContent,
				this.context.getString(R.string.quicksetting_wifikey), 32, true);
		// Keeps the field's parent container so the whole row, not only the text box, can be
		// hidden or shown.
		this.wifiKeyRow = (View)this.wifiKeyInput.getParent();
    	this.loginPasswordInput = FormBuilder.addInputField(this.scrollContent,
				this.context.getString(R.string.quicksetting_loginpassword), 32, true);

		// the key row is only shown for the secured mode
		this.securityModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions other than 0 and 1 leave the row as it is.
				if (position == 0) {
					SettingBasicSetting.this.hideView(SettingBasicSetting.this.wifiKeyRow);
				} else if (position == 1) {
					SettingBasicSetting.this.showView(SettingBasicSetting.this.wifiKeyRow);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	Button submitButton = FormBuilder.addFullWidthButton(this.bottomContainer, 0,
				this.context.getString(R.string.apply));
    	submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SettingBasicSetting.this.initViews();
			}
    	});

        // A tap on the scroll content outside the fields calls checkInputs, which hides the soft
        // keyboard for all three text inputs.
        this.scrollContent.setFocusable(true);
        this.scrollContent.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                SettingBasicSetting.this.checkInputs();
        	}
        });
    }

	private void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	private void hideView(View view) {
		// GONE rather than INVISIBLE, so the hidden row takes no space and the rows below move up.
		view.setVisibility(View.GONE);
	}

    protected void initViews() {

    }

    private void checkInputs() {
		ViewUtils.hideKeyboard(this.scrollContent, ssidInput, wifiKeyInput, loginPasswordInput);
    }

    public static final void setTitleParams(TextView text) {
		// Uses the static labelWidth in px with wrap-content height, so labels line up in one
		// column; before any instance is built it is still the default of 20.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		text.setLayoutParams(lp);
	}

	@Override
	public void refresh() {
		
	}

}
