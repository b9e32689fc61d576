/*
 * Builds the dialog's view in code from the values given to setup and forwards each button tap to
 * the listener. setup must come before createView, because createView reads the fields once and a
 * later setup does not change the shown view.
 */
package com.test.sdcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldenex.dialog.BaseDialog;
import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

/**
 * A dialog asking for one line of text: a title, the text field and cancel / ok buttons. Ok hands
 * the text to the listener, which dismisses the dialog when it accepts it; cancel tells the
 * listener and dismisses.
 */
public class InputDialog extends BaseDialog {

	public interface InputDialogListener {
		void onInput(String text);

		void onCancel();
	}

	private String title;
	private String text;
	private String hint;
	private String cancelText;
	private String okText;
	private InputDialogListener listener;
	/**
	 * Set by createView. The ok handler reads its text at tap time, so it gets what the user
	 * typed.
	 */
	private EditText input;

	public InputDialog(Context context) {
		super(context, "nan");
	}

	public void setup(String title, String text, String hint, String cancelText, String okText) {
		this.title = title;
		this.text = text;
		this.hint = hint;
		this.cancelText = cancelText;
		this.okText = okText;
	}

	public void setOnclickListener(InputDialogListener listener) {
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView() {
		int pad = UiUtils.dpToPx(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(0xffffffff);

		TextView titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(0xff333333);
		titleView.setText(title);
		root.addView(titleView);

		// Inflated with no parent, so the layout's own size attributes are dropped and inputParams
		// below supplies them. The layout's root must be an EditText or the cast fails.
		input = (EditText) LayoutInflater.from(context).inflate(R.layout.white_round_edit, null);
		input.setTextColor(0xff333333);
		input.setText(text);
		input.setHint(hint);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputParams.topMargin = pad;
		inputParams.bottomMargin = pad;
		root.addView(input, inputParams);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				// Cancel dismisses whether or not a listener is set.
				dismissDialog();
			}
		});
		Button ok = new Button(context);
		ok.setText(okText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ok never dismisses by itself; with no listener set the tap does nothing and the
				// dialog stays open.
				if (listener != null) {
					listener.onInput(input.getText().toString());
				}
			}
		});
		// Zero width with equal weight gives each of the two buttons half the row.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		return root;
	}
}
