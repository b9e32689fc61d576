/*
 * Builds a login panel in code: a card holding a focus-sink view, name and password fields, and a
 * row with an overlapping progress bar and error text next to one button, plus a hidden
 * device-status banner laid over the card. The button's label serves as its state. onClick reads
 * the label to decide whether to start a LoginThread with the typed credentials or a LogoutThread,
 * and both threads get the hosting context as their UiCallback. showLoggingIn and showLoggingOut
 * lock the inputs and show the progress bar before each thread starts. toDisplayText maps error
 * codes to message strings held by App.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.LoginThread;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.UiCallback;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

public class LeftPage extends FrameLayout implements OnClickListener {
	ProgressBar progressBar;
	TextView errorText;
	EditText userNameInput;
	EditText passwordInput;
	Button loginButton;
	/**
	 * Holds the banner built at the end of initViews so it can be reached after construction. It
	 * starts GONE.
	 */
	LinearLayout deviceStatusLayout;
	public static String judgeOnOffKey = "JUDGE_ON_OFF";
	public static String nameLabel = "Name";
	public static String namePrompt = "Please input name";
	public static String passLabel = "Pass";
	public static String passwordPrompt = "Please input password";
	/**
	 * onClick compares the button's text against logOnText and logOutText, so these public strings
	 * double as state. Reassigning one after the button is labelled means clicks no longer match
	 * either branch.
	 */
	public static String logOnText = "Log On";
	public static String logOutText = "Log Out";
	public static String loggingInText = "Logining...";
	public static String notConnectedText = "Device is not connected.";
	public LeftPage(Context context) {
		super(context);
		// Must be set before initViews, which reads this field for every view it creates and for
		// each dp conversion.
		this.context = context;
		initViews();
		// The panel starts with the button and both fields disabled, so no click reaches onClick
		// until they are enabled again.
		disableInputs();

		if(BaseTheme.isDebug) {
			userNameInput.setText("admin");
			passwordInput.setText("admin");
		}
		else {
			userNameInput.setText("admin");
			passwordInput.setText("admin");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the login button is handled. Any other view passed in is ignored.
		if (v == loginButton) {
			// Dispatch depends on the visible label. logOnText starts a login and logOutText
			// starts a logout. Any other label, such as loggingInText while a login runs, does
			// nothing.
			if(loginButton.getText().equals(logOnText)) {
				showLoggingIn();
				// The hosting context must implement UiCallback, because it is cast to one. The
				// thread receives the field contents as they are at the moment of the click.
				new LoginThread((UiCallback) context, userNameInput.getText()
						.toString(), passwordInput.getText().toString()).start();
			}
			else if(loginButton.getText().equals(logOutText)) {
				showLoggingOut();
				new LogoutThread((UiCallback) context).start();
			}
		}
	}

	private void disableInputs() {
		loginButton.setEnabled(false);
		userNameInput.setEnabled(false);
		passwordInput.setEnabled(false);
	}

	/**
	 * Hides any earlier error, shows the indeterminate bar, relabels the button away from
	 * logOnText and locks all inputs, so a second login cannot start while one is running.
	 */
	private void showLoggingIn() {
		errorText.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
		loginButton.setText(loggingInText);
		userNameInput.setEnabled(false);
		passwordInput.setEnabled(false);
		loginButton.setEnabled(false);
	}

	private void showLoggingOut() {
		errorText.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
		// Unlike showLoggingIn, this keeps the label at logOutText instead of switching to a
		// progress text.
		loginButton.setText(logOutText);
		userNameInput.setEnabled(false);
		passwordInput.setEnabled(false);
		loginButton.setEnabled(false);
	}

	/**
	 * Maps a result code to display text. null gives App.errorHappenMessage, and "0", "1" or "2"
	 * give App.errorMessage. "4" gives App.randTimeoutMessage and "5" gives App.hackMessage. Any
	 * other code, such as "3", is returned unchanged.
	 */
	public static String toDisplayText(String errorCode) {
		if(errorCode == null) {
			return App.errorHappenMessage;
		}
		if(errorCode.equals("0")|errorCode.equals("1")|errorCode.equals("2")) {
			return App.errorMessage;
		}
		else if(errorCode.equals("4")){
			return App.randTimeoutMessage;
		}
		else if(errorCode.equals("5")){
			return App.hackMessage;
		}
		return errorCode;
	}

	private void initViews() {
		int screenPadding = UiUtils.dpToPx(context, 10);
		int height = LayoutParams.WRAP_CONTENT;
		int fullWidth = LayoutParams.MATCH_PARENT;
		// Create the input layout
		LinearLayout inputLayout = new LinearLayout(context);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		inputLayout.setBackgroundResource(R.drawable.login_input);
		LayoutParams inputParams = new LayoutParams(fullWidth, height);
		inputParams.setMargins(screenPadding, screenPadding, screenPadding,
				screenPadding);
		inputLayout.setLayoutParams(inputParams);
		// add an empty text view to move focus to it to avoid displaying soft keyboard.
		TextView forTranferingFocus = new TextView(context);
		LayoutParams params0 = new LayoutParams(10, 1);
		forTranferingFocus.setLayoutParams(params0);
		forTranferingFocus.setFocusableInTouchMode(true);
		inputLayout.addView(forTranferingFocus);
		
		userNameInput = new EditText(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				fullWidth, height);
		userNameInput.setLayoutParams(params1);
		userNameInput.setSingleLine(true);
		userNameInput.setHint(namePrompt);
		userNameInput.setHintTextColor(0xff666666);
		userNameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		inputLayout.addView(userNameInput);

		passwordInput = new EditText(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				fullWidth, height);
		passwordInput.setLayoutParams(params2);
		passwordInput.setSingleLine(true);
		passwordInput.setHint(passwordPrompt);
		// The password variation masks the typed characters.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHintTextColor(0xff666666);
		passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		inputLayout.addView(passwordInput);
		// Laying out the buttons part.
		LinearLayout buttonsLayout = new LinearLayout(context);
		buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, height));
		buttonsLayout.setGravity(Gravity.RIGHT);
		// Add the progress bar and error text for logging in.
		LinearLayout errorProgreesWrapper = new LinearLayout(context);
		// Zero width with weight 1 lets this wrapper take all the width the button leaves, which
		// pushes the button to the right edge.
		errorProgreesWrapper.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0F));
		errorProgreesWrapper.setOrientation(LinearLayout.VERTICAL);
		errorProgreesWrapper.setGravity(Gravity.CENTER);

		// The frame stacks the progress bar and the error text in the same spot. Both start GONE,
		// and the show methods toggle them.
		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, LayoutParams.WRAP_CONTENT));
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, height));
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(GONE);
		frame.addView(progressBar);
		errorText = new TextView(context);
		// Preset to App.errorMessage so the view already has text whenever it is made visible.
		errorText.setText(App.errorMessage);
		errorText.setTextColor(0xfff24b5a);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		errorText.setVisibility(GONE);
		errorText.setPadding(UiUtils.dpToPx(context, 5), 0, 0, 0);
		frame.addView(errorText);
		errorProgreesWrapper.addView(frame);
		buttonsLayout.addView(errorProgreesWrapper);
		loginButton = new Button(context);
		loginButton.setText(logOnText);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		loginButton.setOnClickListener(this);
		loginButton.setFocusable(true);
		buttonsLayout.addView(loginButton);
		inputLayout.addView(buttonsLayout);
		inputLayout.setPadding(0, UiUtils.dpToPx(context, 20), 0, 0);
		this.addView(inputLayout);
		// Add the device status layout.
		LinearLayout statusLayout = new LinearLayout(context);
		statusLayout.setLayoutParams(new LayoutParams(fullWidth, height));
		statusLayout.setBackgroundColor(0xfffff5ba);
		TextView statusText = new TextView(context);
		statusText.setText(notConnectedText);
		final int helpTextColor = 0xffd9736b;
		statusText.setTextColor(helpTextColor);
		statusLayout.addView(statusText);
		statusLayout.setGravity(Gravity.CENTER);
		statusLayout.setVisibility(GONE);
		// Added after the input card, so in this FrameLayout the banner is drawn on top of the
		// card when it is made visible.
		this.addView(statusLayout);
		this.deviceStatusLayout = statusLayout;
	}

	Context context;
}
