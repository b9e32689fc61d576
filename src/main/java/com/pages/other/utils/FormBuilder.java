/*
 * Builds form widgets in code and appends each one to a LinearLayout the caller passes in, so a
 * screen can be assembled row by row without XML. Each add method reads pixel sizes from the
 * ScreenDimens instance for the parent's context, wraps its widgets in a new row layout, attaches
 * that row to the parent at once, and returns the widget the caller still needs: a field to read,
 * a text view to fill, a button or a group to listen to. Several methods delegate to a more
 * general sibling and supply a default margin or colour. Text fields pass through
 * clearAccentLetters, whose key listener limits typing to printable ASCII. The two static char
 * arrays are filled lazily on first use and then shared by every listener.
 */
package com.pages.other.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.id.parastar.mv007.R;

public class FormBuilder {
	/**
	 * Printable ASCII characters 32 to 126, which is 95 characters, built on first use by the
	 * clearAccentLetters listener and reused by every field after that.
	 */
	private static char[] printableChars;
	/**
	 * Digits plus '#', '*' and '+', filled on first use by the setPhoneKeyListener listener and
	 * shared by all phone fields.
	 */
	private static char[] phoneChars; 

	/**
	 * Adds a vertical block holding the question text over a horizontal RadioGroup, and returns
	 * the group so the caller can read the checked id. Only choices[0] and choices[1] become
	 * buttons, and passing fewer than two choices throws ArrayIndexOutOfBoundsException.
	 */
	public static RadioGroup addRadioChoiceRow(LinearLayout outerLLayout, String question, String... choices) {
		Context context = outerLLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);
		int size20 = dim.size20dp;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size10dp;
		outerLLayout.addView(layout, params);

		TextView textView = new TextView(context);
		textView.setTextSize(15f);
		textView.setTextColor(Color.WHITE);
		textView.setText(question);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = size20;
		layout.addView(textView, params);

		LinearLayout chooseLayout = new LinearLayout(context);
		chooseLayout.setOrientation(LinearLayout.VERTICAL);
		chooseLayout.setPadding(0, dim.size5dp, 0, dim.size5dp);
		layout.addView(chooseLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = size20;
		params.rightMargin = size20;
		chooseLayout.addView(radioGroup, params);

		// Each button gets weight 1 and width 0 from createRadioButton, so the two choices split
		// the group's width evenly.
		radioGroup.addView(createRadioButton(context, choices[0], 18f, Color.BLACK));
		radioGroup.addView(createRadioButton(context, choices[1], 18f, Color.BLACK));

		return radioGroup;
	}
	

	/**
	 * Gives the button width 0 and weight 1 inside a RadioGroup, so N buttons made here share the
	 * row in equal parts. Padding of 10dp on the left only moves the text away from the custom
	 * drawable.
	 */
	private static RadioButton createRadioButton(Context context, String txt, float fontSize, int fontColor) {
		ScreenDimens dim = ScreenDimens.getInstance(context);

		RadioButton radio = new RadioButton(context);
		radio.setTextSize(fontSize);
		radio.setTextColor(fontColor);
		radio.setText(txt);
		radio.setPadding(dim.size10dp, 0, 0, 0);
		radio.setButtonDrawable(R.drawable.radiobtn_normal);
		android.widget.RadioGroup.LayoutParams params = new android.widget.RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		radio.setLayoutParams(params);

		return radio;
	}

	/**
	 * Builds a shadowed horizontal row: a text column with weight 2.5 holding the title and a
	 * two-button RadioGroup, plus an optional message line, and a right column with weight 0.5.
	 * Returns {radioGroup, arrowButton}; the second entry is null when listener is null. Only
	 * rdbtnName[0] and rdbtnName[1] are used.
	 */
	public static View[] addRadioChoiceRowWithArrow(LinearLayout contenBox, String radioTitle, String message,
	        OnClickListener listener, String... rdbtnName) {
		Context context = contenBox.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);
		int margin = dim.size10dp;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.bg_shadow_layout_top_bottom);
		layout.setPadding(margin, dim.size8dp, margin, dim.size8dp);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size10dp;
		contenBox.addView(layout, params);

		LinearLayout tvLayout = new LinearLayout(context);
		tvLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 2.5f;
		params.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(tvLayout, params);

		LinearLayout queLayout = new LinearLayout(context);
		queLayout.setOrientation(LinearLayout.HORIZONTAL);
		tvLayout.addView(queLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setTextSize(18f);
		textView.setTextColor(Color.BLACK);
		textView.setText(radioTitle);
		// Within queLayout the title has weight 0.5 and the radio group 2, so the title gets one
		// fifth of the text column. For example, a 500 px column gives the title 100 px and the
		// buttons 400 px.
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 0.5f;
		params.gravity = Gravity.CENTER_VERTICAL;
		queLayout.addView(textView, params);

		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 2f;
		params.gravity = Gravity.CENTER_VERTICAL;
		queLayout.addView(radioGroup, params);

		RadioButton radioReasonable = createRadioButton(context, rdbtnName[0], 15f, Color.WHITE);
		RadioButton radioLarge = createRadioButton(context, rdbtnName[1], 15f, Color.WHITE);
		// With fixed ids, getCheckedRadioButtonId on the returned group gives 545 for the first
		// choice and 546 for the second, and -1 when nothing is checked.
		radioReasonable.setId(545);
		radioLarge.setId(546);
		radioGroup.addView(radioReasonable);
		radioGroup.addView(radioLarge);

		// A null message adds no second line, so the row keeps the height of the title line alone.
		if (message != null) {
			textView = new TextView(context);
			textView.setTextSize(13f);
			textView.setTextColor(Color.WHITE);
			textView.setText(message);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = dim.size5dp;
			tvLayout.addView(textView, params);
		}

		Button btnArrow = null;
		if (listener != null) {
			LinearLayout arrowLayout = new LinearLayout(context);
			arrowLayout.setOrientation(LinearLayout.VERTICAL);
			params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 0.5f;
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.addView(arrowLayout, params);

			btnArrow = new Button(context);
			btnArrow.setBackgroundResource(R.drawable.btn_e_arrow);
			btnArrow.setOnClickListener(listener);
			params = new LayoutParams(dim.size35dp, dim.size35dp);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			arrowLayout.addView(btnArrow, params);
		} else {
			View jaFake = new View(context);
			params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 0.5f;
			layout.addView(jaFake, params);
		}

		View[] viewsArray = { radioGroup, btnArrow };
		return viewsArray;
	}

	/**
	 * Uses a 10dp top margin and black input text, passing through addInputFieldWithMargin to
	 * addInputFieldWithColor.
	 */
	public static EditText addInputField(LinearLayout outerLLayout, String hint, int maxInputLength, boolean isPassword) {

		return addInputFieldWithMargin(outerLLayout, hint, maxInputLength, isPassword, ScreenDimens.getInstance(outerLLayout.getContext()).size10dp);
	}

	public static EditText addInputFieldWithMargin(LinearLayout outerLayout, String hint, int maxInputLength, boolean isPassword, int topMargin) {
		return addInputFieldWithColor(outerLayout, hint, maxInputLength, Color.BLACK, isPassword, topMargin);
	}

	/**
	 * Adds a padded vertical block of white label, input field and hidden error line, then
	 * attaches it with the given top margin. Returns only the field; the error line is the third
	 * child of the field's parent.
	 */
	public static EditText addInputFieldWithColor(LinearLayout outerLayout, String hint, int maxInputLength, int inputColor, boolean isPassword,
	        int topMargin) {
		Context context = outerLayout.getContext();
		int size20 = ScreenDimens.getInstance(context).size20dp;

		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setPadding(size20, 0, size20, 0);
		lLayout.setOrientation(LinearLayout.VERTICAL);

		TextView txtView = new TextView(context);
		txtView.setTextSize(15f);
		txtView.setTextColor(Color.WHITE);
		txtView.setText(hint);
		txtView.setFocusableInTouchMode(true);
		lLayout.addView(txtView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		EditText edtMobileNumber;
		// Password fields are a SecurEditText and take their length limit through its
		// setMaxLength. Other fields get a LengthFilter that cuts typed or pasted text at
		// maxInputLength characters.
		if (isPassword) {
			edtMobileNumber = new SecurEditText(context);
			((SecurEditText) (edtMobileNumber)).setMaxLength(maxInputLength);
		} else {
			edtMobileNumber = new EditText(context);
			edtMobileNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxInputLength) });
		}

		// Replaces the key listener after the length limit is set. The LengthFilter is an input
		// filter, not a key listener, so the swap leaves it in place.
		clearAccentLetters(edtMobileNumber);
		edtMobileNumber.setBackgroundResource(R.drawable.bg_edt_xl_gray);
		edtMobileNumber.setTextSize(18f);
		edtMobileNumber.setTextColor(inputColor);
		lLayout.addView(edtMobileNumber, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// -- error text

		TextView txtError = new TextView(context);
		txtError.setTextSize(12f);
		txtError.setTextColor(Color.RED);
		txtError.setText("");
		txtError.setVisibility(View.INVISIBLE);
		lLayout.addView(txtError, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin;
		outerLayout.addView(lLayout, params);

		return edtMobileNumber;
	}
	
	/**
	 * Installs a DigitsKeyListener whose accepted set is printable ASCII. Any other character,
	 * including accented letters, is dropped from typed or pasted text. setKeyListener also
	 * applies the listener's input type to the field.
	 */
	public static void clearAccentLetters(EditText editText) {
		editText.setKeyListener(new DigitsKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				// The first call fills the shared static array. Later calls from any field return
				// the same array without rebuilding it.
				if (printableChars == null) {
					// printable ASCII range
					StringBuilder printables = new StringBuilder(256);
					// The range 32 (space) through 126 ('~') gives 95 characters. The 256 capacity
					// is only an initial buffer size.
					for (char currentChar = 32; currentChar <= 126; currentChar++) {
						printables.append(currentChar);
					}

					printableChars = printables.toString().toCharArray();
				}

				return printableChars;
			}

			@Override
			public int getInputType() {
				return (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		});
	}
	
	/**
	 * Same pattern as clearAccentLetters, but the accepted set is digits, '#', '*' and '+'. Any
	 * other character is rejected, and the shared phoneChars array is built on first use.
	 */
	public static void setPhoneKeyListener(EditText editText) {
		editText.setKeyListener(new DigitsKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				if (phoneChars == null) {
					phoneChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*', '+' };
				}
				return phoneChars;
			}

			@Override
			public int getInputType() {
				return (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		});
	}
	
	/**
	 * Same row style as addRadioChoiceRowWithArrow, with a black label over an input field in the
	 * 2.5-weight column and an optional arrow button. Returns {field, arrowButton}; the arrow
	 * entry is null when listener is null.
	 */
	public static View[] addInputFieldWithArrow(LinearLayout contenBox, String hint, int maxInputLength, boolean isPassword,
	        OnClickListener listener) {
		Context context = contenBox.getContext();

		ScreenDimens dim = ScreenDimens.getInstance(context);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.bg_shadow_layout_top_bottom);
		layout.setPadding(dim.size10dp, dim.size8dp, dim.size10dp, dim.size8dp);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size10dp;
		contenBox.addView(layout, params);

		LinearLayout tvLayout = new LinearLayout(context);
		tvLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 2.5f;
		layout.addView(tvLayout, params);

		TextView txtView = new TextView(context);
		txtView.setTextSize(18f);
		txtView.setTextColor(Color.BLACK);
		txtView.setText(hint);
		txtView.setFocusableInTouchMode(true);
		tvLayout.addView(txtView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		EditText edtMain;
		// Length limiting follows the same two paths as addInputFieldWithColor: setMaxLength for
		// SecurEditText, a LengthFilter otherwise.
		if (isPassword) {
			edtMain = new SecurEditText(context);
			((SecurEditText) (edtMain)).setMaxLength(maxInputLength);
		} else {
			edtMain = new EditText(context);
			edtMain.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxInputLength) });
		}

		clearAccentLetters(edtMain);
		edtMain.setTextSize(18f);
		edtMain.setTextColor(Color.BLACK);
		edtMain.setBackgroundResource(R.drawable.bg_edt_gray_normal);
		tvLayout.addView(edtMain, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Unlike the radio row, no spacer is added when listener is null. The text column is then
		// the row's only weighted child and takes its full width.
		Button btnArrow = null;
		if (listener != null) {
			LinearLayout arrowLayout = new LinearLayout(context);
			arrowLayout.setOrientation(LinearLayout.VERTICAL);
			params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 0.5f;
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.addView(arrowLayout, params);

			btnArrow = new Button(context);
			btnArrow.setBackgroundResource(R.drawable.btn_e_arrow);
			btnArrow.setOnClickListener(listener);

			params = new LayoutParams(dim.size35dp, dim.size35dp);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			arrowLayout.addView(btnArrow, params);
		}

		View[] viewsArray = { edtMain, btnArrow };
		return viewsArray;
	}

	/**
	 * Adds a white label and a full-width spinner, both indented 20dp. Adapter and items are left
	 * to the caller.
	 */
	public static Spinner addSpinnerRow(LinearLayout outerLLayout, String hint) {
		Context context = outerLLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);
		int size20 = dim.size20dp;

		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size10dp;
		outerLLayout.addView(lLayout, params);

		TextView textView = new TextView(context);
		textView.setTextSize(15f);
		textView.setTextColor(Color.WHITE);
		textView.setText(hint);

		// The layout params are set on the views themselves, so the plain addView calls below keep
		// them instead of falling back to the parent's defaults.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = size20;
		textView.setLayoutParams(params);

		Spinner spinner = new Spinner(context);
		spinner.setBackgroundResource(R.drawable.bg_spn_xl_gray);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = size20;
		params.rightMargin = size20;
		spinner.setLayoutParams(params);

		lLayout.addView(textView);
		lLayout.addView(spinner);

		return spinner;
	}

	/**
	 * A white caption with a 10dp top margin, built by addColoredTextView.
	 */
	public static TextView addCaptionText(LinearLayout outerLayout, String text) {

		return addColoredTextView(outerLayout, Color.WHITE, ScreenDimens.getInstance(outerLayout.getContext()).size10dp, text);
	}

	/**
	 * Adds a full-width 12sp text view with 20dp side padding and the given colour and top margin.
	 */
	public static TextView addColoredTextView(LinearLayout outerLayout, int txtColor, int topMargin, String text) {
		Context context = outerLayout.getContext();
		int size20 = ScreenDimens.getInstance(context).size20dp;

		TextView txtView = new TextView(context);
		txtView.setTextSize(12f);
		txtView.setTextColor(txtColor);
		txtView.setText(text);
		txtView.setPadding(size20, 0, size20, 0);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin;
		outerLayout.addView(txtView, params);

		return txtView;
	}

	public static TextView createStyledTextView(Context context, String title, int type) {
		ScreenDimens dim = ScreenDimens.getInstance(context);

		TextView textview = new TextView(context);
		textview.setText(title);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (type == 0) {
			textview.setSingleLine();
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(17f);
		} else if (type == 1) {
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(12f);

			params.topMargin = dim.size5dp;
		} else if (type == 2) {
			textview.setTextColor(Color.BLACK);
			textview.setTextSize(15f);
		}

		textview.setLayoutParams(params);

		return textview;
	}

	/**
	 * Returns an unattached white 15sp view without layout params, so whichever parent it is added
	 * to supplies its default params.
	 */
	public static TextView createTextView(Context context, String title) {
		TextView text = new TextView(context);
		text.setTextSize(15f);
		text.setTextColor(Color.WHITE);
		text.setText(title);
		return text;
	}

	/**
	 * Adds black 20sp text, wrap-width, with 10dp above and below and 20dp from the left.
	 */
	public static TextView addHeaderText(LinearLayout outerLayout, String text) {
		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);

		TextView textView = new TextView(context);
		textView.setTextSize(20f);
		textView.setTextColor(Color.BLACK);
		textView.setText(text);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size10dp;
		params.bottomMargin = dim.size10dp;
		params.leftMargin = dim.size20dp;
		outerLayout.addView(textView, params);

		return textView;
	}
	

	/**
	 * Adds a padded block with a white line one pixel high, not one dp, followed by the title 5dp
	 * below it. Returns the block so more views can be added under the title.
	 */
	public static ViewGroup addDividerWithTitle(LinearLayout outerLayout, String title) {
		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);
		int size20 = dim.size20dp;

		LinearLayout dividerLayout = new LinearLayout(context);
		dividerLayout.setOrientation(LinearLayout.VERTICAL);
		dividerLayout.setPadding(size20, 0, size20, 0);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size10dp;
		outerLayout.addView(dividerLayout, params);

		View div = new View(context);
		div.setBackgroundColor(Color.WHITE);
		dividerLayout.addView(div, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		TextView txtCalendar = new TextView(context);
		txtCalendar.setTextSize(15f);
		txtCalendar.setTextColor(Color.WHITE);
		txtCalendar.setText(title);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size5dp;
		dividerLayout.addView(txtCalendar, params);

		return dividerLayout;

	}

	/**
	 * Uses a 10dp left margin on the spacer before the check box, through addCheckBoxWithMargin.
	 */
	public static CheckBox addCheckBox(LinearLayout outerLayout, String checkboxTitle, int checkBoxWidth) {
		return addCheckBoxWithMargin(outerLayout, checkboxTitle, ScreenDimens.getInstance(outerLayout.getContext()).size10dp, checkBoxWidth);
	}

	/**
	 * Builds a row in which a transparent spacer with weight 8 pushes the check box, weight 15, to
	 * the right, so the box gets 15 of 23 parts of the width. sidePadding is the spacer's left
	 * margin, not padding on the row.
	 */
	public static CheckBox addCheckBoxWithMargin(LinearLayout outerLayout, String checkboxTitle, int sidePadding, int checkBoxWidth) {
		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);
		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params;

		View jaFake = new View(context);
		jaFake.setBackgroundColor(Color.TRANSPARENT);
		params = new LayoutParams(0, 1);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = sidePadding;
		params.weight = 8;
		jaFake.setLayoutParams(params);

		// Single-line text may not wrap, so the text size is shrunk from 18sp until the title
		// fits. For example, checkBoxWidth 460 gives 0.652 × 460 = 300 px, minus 28dp for the
		// check mark.
		CheckBox cbAuto = new CheckBox(context);
		cbAuto.setSingleLine();
		cbAuto.setTextColor(Color.WHITE);
		cbAuto.setText(checkboxTitle);
		// available text width: 15/23 of the row width, minus the check mark
		cbAuto.setTextSize(ViewUtils.fitTextSize(cbAuto, (int) (0.65217394f * checkBoxWidth - dim.size28dp), 18.0f, checkboxTitle));

		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 15;
		cbAuto.setLayoutParams(params);

		lLayout.addView(jaFake);
		lLayout.addView(cbAuto);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		outerLayout.addView(lLayout, params);

		return cbAuto;
	}

	/**
	 * Adds a shadowed row with a black 20sp title and an optional white subtitle on the left, and
	 * a check box with a custom drawable on the right. Returns the check box.
	 */
	public static final CheckBox addCheckBoxWithSubtitle(LinearLayout outerLayout, String title, String subtitle) {
		Context context = outerLayout.getContext();

		ScreenDimens dim = ScreenDimens.getInstance(context);

		final int SIDE_MARGIN = dim.size20dp;
		final int VERTICAL_MARGIN = dim.size10dp;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		layout.setPadding(SIDE_MARGIN, 0, SIDE_MARGIN, VERTICAL_MARGIN);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = VERTICAL_MARGIN;
		outerLayout.addView(layout, params);

		// Weight 1 with width 0 makes the text column fill whatever the check box and its 35dp
		// left margin leave.
		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		layout.addView(lLayout, params);

		TextView textView = new TextView(context);
		textView.setTextSize(20f);
		textView.setTextColor(Color.BLACK);
		textView.setText(title);
		lLayout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// A null subtitle adds nothing, so the column holds only the title.
		if (subtitle != null) {
			textView = new TextView(context);
			textView.setTextSize(13f);
			textView.setTextColor(Color.WHITE);
			textView.setText(subtitle);
			lLayout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		// --------- checkbox

		CheckBox checkBox = new CheckBox(context);
		checkBox.setButtonDrawable(R.drawable.cbx_i);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = dim.size35dp;
		layout.addView(checkBox, params);

		return checkBox;

	}

	/**
	 * Adds a label and value row with a 10dp top margin through addLabeledRow, and returns the
	 * value view.
	 */
	public static TextView addLabeledValueRow(LinearLayout outerLayout, String labelText) {
		int topMargin = ScreenDimens.getInstance(outerLayout.getContext()).size10dp;
		return addLabeledRow(outerLayout, topMargin, labelText);
	}

	/**
	 * Splits a padded row 3:5 between label and value, so the label takes three eighths of the
	 * inner width and the value five eighths. Returns the value view with empty text for the
	 * caller to fill.
	 */
	public static TextView addLabeledRow(LinearLayout outerLayout, int topMargin, String text) {
		Context context = outerLayout.getContext();
		int size20 = ScreenDimens.getInstance(context).size20dp;

		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		lLayout.setPadding(size20, 0, size20, 0);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin;
		outerLayout.addView(lLayout, params);

		TextView txtLabel = new TextView(context);
		txtLabel.setTextSize(15f);
		txtLabel.setTextColor(Color.WHITE);
		txtLabel.setText(text);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);// Width:0
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 3;
		lLayout.addView(txtLabel, params);

		TextView txtValue = new TextView(context);
		txtValue.setPadding(ScreenDimens.getInstance(context).size20dp, 0, 0, 0);
		txtValue.setTextSize(15f);
		txtValue.setTextColor(Color.WHITE);
		txtValue.setText("");
		txtValue.setGravity(Gravity.LEFT);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 5;
		lLayout.addView(txtValue, params);

		return txtValue;
	}

	/**
	 * Same idea as addLabeledRow with smaller 12sp text and a 1:2 split. The label gets one third
	 * and the value two thirds, less the value's 10dp left margin. The row also has 10dp vertical
	 * padding and a 5dp top margin.
	 */
	public static TextView addLabelValueRow(LinearLayout outerLayout, String labelText) {
		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(dim.size20dp, dim.size10dp, dim.size20dp, dim.size10dp);

		int topMargin = dim.size5dp;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin;
		outerLayout.addView(layout, params);

		TextView txtLabel = new TextView(context);
		txtLabel.setTextSize(12f);
		txtLabel.setTextColor(Color.WHITE);
		txtLabel.setText(labelText);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		layout.addView(txtLabel, params);

		TextView txtValue = new TextView(context);
		txtValue.setTextSize(12f);
		txtValue.setTextColor(Color.WHITE);
		txtValue.setText("");
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 2;
		params.leftMargin = dim.size10dp;
		layout.addView(txtValue, params);

		return txtValue;
	}

	/**
	 * Two equal halves with no side padding: a white label on the left and a right-aligned grey
	 * value, empty at first, on the right. Returns the value view.
	 */
	public static TextView addRightAlignedValueRow(LinearLayout outerLayout, String labelText) {
		Context context = outerLayout.getContext();
		int margin = ScreenDimens.getInstance(context).size5dp;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = margin;
		outerLayout.addView(layout, params);

		TextView tvBitMark = new TextView(context);
		tvBitMark.setTextSize(15f);
		tvBitMark.setTextColor(Color.WHITE);
		tvBitMark.setText(labelText);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		layout.addView(tvBitMark, params);

		TextView tvOrderBim = new TextView(context);
		tvOrderBim.setGravity(Gravity.RIGHT);
		tvOrderBim.setTextSize(15f);
		tvOrderBim.setTextColor(0xFF999999);
		tvOrderBim.setText("");
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		layout.addView(tvOrderBim, params);

		return tvOrderBim;
	}

	/**
	 * Builds the shadowed arrow row with btnName[0] as a black title and btnName[1] as a white
	 * subtitle, so fewer than two names throws. Returns the arrow button, or null when listener is
	 * null. In that case no spacer is added and the text column takes the full width.
	 */
	public static Button addTwoLineButtonRow(LinearLayout outerLayout, OnClickListener listener, String... btnName) {
		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.bg_shadow_layout_top_bottom);
		layout.setPadding(dim.size10dp, dim.size8dp, dim.size10dp, dim.size8dp);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = dim.size10dp;
		outerLayout.addView(layout, params);

		LinearLayout tvLayout = new LinearLayout(context);
		tvLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 2.5f;
		layout.addView(tvLayout, params);

		TextView textView = new TextView(context);
		textView.setTextSize(18f);
		textView.setTextColor(Color.BLACK);
		textView.setText(btnName[0]);
		tvLayout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		textView = new TextView(context);
		textView.setTextSize(15f);
		textView.setTextColor(Color.WHITE);
		textView.setText(btnName[1]);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = dim.size10dp;
		tvLayout.addView(textView, params);

		Button btnArrow = null;
		if (listener != null) {
			LinearLayout arrowLayout = new LinearLayout(context);
			arrowLayout.setOrientation(LinearLayout.VERTICAL);
			params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 0.5f;
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.addView(arrowLayout, params);

			btnArrow = new Button(context);
			btnArrow.setBackgroundResource(R.drawable.btn_e_arrow);
			btnArrow.setOnClickListener(listener);
			params = new LayoutParams(dim.size35dp, dim.size35dp);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			arrowLayout.addView(btnArrow, params);

		}

		return btnArrow;
	}

	/**
	 * A full-width button with no top margin, through addFullWidthButton.
	 */
	public static Button addButton(LinearLayout container, String hint) {
		return addFullWidthButton(container, 0, hint);
	}

	/**
	 * Adds a match-width custom-background button whose height is the ScreenDimens.dpToPx result
	 * for 48 times the screen density, with the given top margin.
	 */
	public static Button addFullWidthButton(final LinearLayout outerLayout, int topMargin, String hint) {

		final Context context = outerLayout.getContext();
		ScreenDimens sd = ScreenDimens.getInstance(context);

		int buttonHeight = ScreenDimens.dpToPx(48f * sd.density);

		Button button = new Button(context);
		button.setTextSize(18f);
		button.setTextColor(Color.WHITE);
		button.setText(hint);
		button.setBackgroundResource(R.drawable.bg_btn_custom);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
		params.topMargin = topMargin;
		outerLayout.addView(button, params);

		return button;
	}

	/**
	 * Builds a row with a label (weight 3) and a button (weight 7), each showing hint, so they
	 * split the width left after margins and padding 30:70. The row is inset by both a 20dp left
	 * margin and 20dp side padding. The 10dp value held in topMargin is reused as the left margin
	 * of both label and button.
	 */
	public static Button addLabeledButtonRow(LinearLayout outerLayout, String hint) {
		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);
		int sideMargin = dim.size20dp;
		int topMargin = dim.size10dp;

		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		lLayout.setPadding(sideMargin, 0, sideMargin, 0);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin;
		params.leftMargin = sideMargin;
		outerLayout.addView(lLayout, params);

		TextView txtLabel = new TextView(context);
		txtLabel.setTextSize(18f);
		txtLabel.setTextColor(Color.BLACK);
		txtLabel.setText(hint);

		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);// Width:0
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = topMargin;
		params.weight = 3;
		lLayout.addView(txtLabel, params);

		Button button = new Button(context);
		button.setPadding(0, dim.size5dp, 0, dim.size5dp);
		button.setTextSize(18f);
		button.setTextColor(Color.WHITE);
		button.setText(hint);
		button.setBackgroundResource(R.drawable.bg_btn_custom);

		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);// Width:0
		params.leftMargin = topMargin;
		params.weight = 7;
		lLayout.addView(button, params);

		return button;
	}

	/**
	 * Builds a tappable vertical group of a 35dp square icon over a small centred title. The
	 * listener is set on the group, so a tap on the icon or on the title triggers it. Returns the
	 * group.
	 */
	public static View addIconButton(LinearLayout outerLayout, int topMargin, int leftMargin, String title, int imgRid,
	        OnClickListener listener) {

		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin;
		params.leftMargin = leftMargin;
		// Setting a click listener also makes the layout clickable, so it receives the taps and
		// not only its children.
		layout.setOnClickListener(listener);
		outerLayout.addView(layout, params);

		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(imgRid);

		params = new LayoutParams(dim.size35dp, dim.size35dp);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(imgView, params);

		TextView txtTitle = new TextView(context);
		txtTitle.setTextSize(12f);
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setText(title);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = dim.size2dp;
		layout.addView(txtTitle, params);

		return layout;
	}

	/**
	 * Adds a label (one third of the width) beside a RelativeLayout (two thirds) in which a count
	 * text and a badge image are both pinned to the right edge and centred vertically. Returns the
	 * row; the count is found with findViewById(202) and the badge with findViewById(201).
	 */
	public static ViewGroup addLabelWithBadge(LinearLayout outerLayout, String labelTxt) {
		Context context = outerLayout.getContext();
		ScreenDimens dim = ScreenDimens.getInstance(context);

		LinearLayout lLayout = new LinearLayout(context);
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		outerLayout.addView(lLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView textlabel = new TextView(context);
		textlabel.setTextSize(15f);
		textlabel.setTextColor(Color.WHITE);
		textlabel.setText(labelTxt);
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		lLayout.addView(textlabel, params);

		// RelativeLayout lets the count and badge share the same spot. The badge is added later,
		// so it is drawn on top of the count wherever they overlap.
		RelativeLayout badgeLayout = new RelativeLayout(context);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 2;
		lLayout.addView(badgeLayout, params);

		// --- Count TextView

		TextView textCount = new TextView(context);
		textCount.setId(202);
		textCount.setTextSize(15f);
		textCount.setTextColor(Color.WHITE);
		textCount.setText("");
		RelativeLayout.LayoutParams paramsrel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsrel.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsrel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		badgeLayout.addView(textCount, paramsrel);

		// --- Badge ImageView

		ImageView badgeImage = new ImageView(context);
		badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);
		badgeImage.setId(201);
		// The badge is a third of the screen width and 10dp tall, whatever the column width. No
		// image is set here, so it stays blank until the caller supplies one.
		paramsrel = new RelativeLayout.LayoutParams(dim.screenWidth / 3, dim.size10dp);
		paramsrel.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsrel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		badgeLayout.addView(badgeImage, paramsrel);

		return lLayout;
	}
}
