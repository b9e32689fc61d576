/*
 * Builds a configurable input dialog. A blue panel holds a title, an optional hint, one free-text
 * field, four label-and-field rows and an error line, with a Cancel and OK row below. Everything
 * except the title and buttons starts hidden, and each setter reveals the part it fills, so
 * callers choose a shape by which setters they call. setPortFields uses the first two rows and
 * setPortForwardFields uses all four; the matching getters read the same rows back by child index.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;

public class PortForwardDialog extends BaseDialog {
  private TextView titleView;
  private TextView hintView;
  private EditText inputEdit;
  private TextView errorView;

  /**
   * createFieldRow builds each row with its label at child 0 and its field at child 1; the setters
   * and getters depend on that order.
   */
  private ViewGroup usernameRow;
  private ViewGroup portStartRow;
  private ViewGroup portEndRow;
  private ViewGroup portRow4;

  private Button cancelButton;
  private Button okButton;
  /**
   * Set in initView to the dialog size minus 20dp.
   */
  private int contentHeight = 0;
  /**
   * Base text size for the hint; the error line uses two less, so the sizes are 12 and 10.
   */
  private float textSize = 0;

  public PortForwardDialog(Context context) {
    super(context);
  }

  @Override protected void initView() {
    ScreenDimens s = ScreenDimens.getInstance(context);

    // Four fifths of screenWidth passed through dpToPx; a screenWidth of 360 gives an argument of
    // 288.
    int targetHeight = ScreenDimens.dpToPx(s.screenWidth / 5.0f * 4.0f);

    LinearLayout container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setBackgroundColor(Color.WHITE);
    dialog = new Dialog(context, R.style.Dialog);
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.addContentView(container,
      ViewUtils.createLayoutParams(ViewUtils.LAYOUT_PARAMS, targetHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
    contentHeight = targetHeight - s.size20dp;

    LinearLayout l2 = new LinearLayout(context);
    l2.setOrientation(LinearLayout.VERTICAL);
    l2.setBackgroundColor(0xff014da1);
    // The bottom padding separates the last visible child from the button row.
    l2.setPadding(0, 0, 0, s.size20dp);
    container.addView(l2,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    titleView = new TextView(context);
    titleView.setTextSize(18);
    titleView.setTextColor(Color.WHITE);
    titleView.setText("");
    titleView.setPadding(s.size10dp, 0, s.size10dp, 0);
    LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.LEFT;
    lp.topMargin = s.size10dp;
    l2.addView(titleView, lp);

    textSize = 12;
    hintView = new TextView(context);
    hintView.setTextSize(textSize);
    hintView.setTextColor(0xff999999);
    hintView.setText("");
    hintView.setPadding(s.size10dp, 0, s.size10dp, 0);
    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = s.size2dp;
    lp.rightMargin = s.size10dp;
    lp.leftMargin = s.size10dp;
    l2.addView(hintView, lp);
    hintView.setVisibility(View.GONE);

    inputEdit = new EditText(context);
    FormBuilder.clearAccentLetters(inputEdit);

    inputEdit.setTextSize(16);
    inputEdit.setTextColor(Color.WHITE);
    // A default cap of 32 characters; prepareInput swaps it for 12.
    InputFilter[] filters = { new InputFilter.LengthFilter(32) };
    inputEdit.setFilters(filters);
    inputEdit.setBackgroundResource(R.drawable.bg_edt_gray_normal);
    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = s.size10dp;
    lp.rightMargin = s.size5dp;
    lp.leftMargin = s.size10dp;
    l2.addView(inputEdit, lp);
    // Hidden until setInputText shows it.
    inputEdit.setVisibility(View.GONE);

    // Added after the input field, so the rows sit between it and the error line; all four start
    // hidden.
    usernameRow = createFieldRow(l2, s.size10dp, 16, 0xff999999, Color.WHITE, s);
    portStartRow = createFieldRow(l2, s.size5dp, 16, 0xff999999, Color.WHITE, s);
    portEndRow = createFieldRow(l2, s.size5dp, 16, 0xff999999, Color.WHITE, s);
    portRow4 = createFieldRow(l2, s.size5dp, 16, 0xff999999, Color.WHITE, s);

    errorView = new TextView(context);
    errorView.setTextSize(textSize - 2);
    errorView.setTextColor(Color.RED);
    errorView.setText("");
    errorView.setPadding(s.size10dp, 0, s.size10dp, 0);
    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = s.size2dp;
    lp.rightMargin = s.size10dp;
    lp.leftMargin = s.size10dp;
    l2.addView(errorView, lp);
    errorView.setVisibility(View.GONE);

    // (OK)(Cancel)
    LinearLayout l3 = new LinearLayout(context);
    l3.setOrientation(LinearLayout.HORIZONTAL);
    container.addView(l3,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    LinearLayout.LayoutParams params;

    cancelButton = new Button(context);
    cancelButton.setTextSize(14);
    cancelButton.setTextColor(Color.BLACK);
    cancelButton.setText(context.getString(android.R.string.cancel));
    cancelButton.setBackgroundResource(R.drawable.btn_custom_transport);
    // A fixed 56dp height; equal weights split the row width evenly between the two buttons.
    params = new LinearLayout.LayoutParams(0, s.size56dp);
    params.weight = 1;
    l3.addView(cancelButton, params);

    okButton = new Button(context);
    okButton.setTextSize(14);
    okButton.setTextColor(Color.BLACK);
    okButton.setText(context.getString(android.R.string.ok));
    okButton.setBackgroundResource(R.drawable.btn_custom_transport);
    params = new LinearLayout.LayoutParams(0, s.size56dp);
    params.weight = 1;
    l3.addView(okButton, params);
  }

  /**
   * Adds a hidden horizontal row to the container: a label with weight 1 and a field with weight
   * 2, so the field gets two thirds of the width. topMarginDp goes straight into the margin
   * without conversion, and callers pass ScreenDimens sizes.
   */
  private ViewGroup createFieldRow(LinearLayout container, int topMarginDp, float textSizeSp,
    int hintColor, int textColor, ScreenDimens s) {
    LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setPadding(s.size10dp, 0, s.size10dp, 0);
    LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = topMarginDp;
    container.addView(row, lp);
    row.setVisibility(View.GONE);

    TextView label = new TextView(context);
    label.setTextSize(textSizeSp);
    label.setTextColor(hintColor);
    label.setFocusableInTouchMode(true);
    LinearLayout.LayoutParams lp2 =
      new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp2.weight = 1;
    lp2.gravity = Gravity.CENTER_VERTICAL;
    row.addView(label, lp2);

    EditText edit = new EditText(context);
    FormBuilder.clearAccentLetters(edit);
    edit.setTextSize(textSizeSp);
    edit.setTextColor(textColor);
    // The same 32-character cap as the main input; setPortForwardFields narrows the second row to
    // 12.
    InputFilter[] filters = { new InputFilter.LengthFilter(32) };
    edit.setFilters(filters);
    edit.setBackgroundResource(R.drawable.bg_edt_gray_normal);
    lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp2.weight = 2;
    lp2.gravity = Gravity.CENTER_VERTICAL;
    row.addView(edit, lp2);
    return row;
  }

  public void setTitle(String text) {
    titleView.setText(text);
  }

  /**
   * Shows the hint on first use. Nothing in this class hides it again, and the same is true for
   * setError.
   */
  public void setHint(String text) {
    hintView.setVisibility(View.VISIBLE);
    hintView.setText(text);
  }

  public void setError(String text) {
    errorView.setVisibility(View.VISIBLE);
    errorView.setText(text);
  }

  public void setInputText(String text) {
    inputEdit.setText(text);
    inputEdit.setVisibility(View.VISIBLE);
  }

  /**
   * setFilters replaces the whole filter array, so the 32-character cap is dropped for a
   * 12-character one before UiUtils.setHexInput is applied.
   */
  public void prepareInput() {
    InputFilter[] filters = { new InputFilter.LengthFilter(12) };
    inputEdit.setFilters(filters);
    UiUtils.setHexInput(inputEdit);
  }

  public String getInputText() {
    return inputEdit.getText().toString();
  }

  /**
   * Shows only the first two rows and labels them with the start-port and end-port strings. values
   * needs at least two entries or indexing throws ArrayIndexOutOfBoundsException; extra entries
   * are ignored.
   */
  public void setPortFields(String... values) {
    usernameRow.setVisibility(View.VISIBLE);
    portStartRow.setVisibility(View.VISIBLE);
    EditText f1 = (EditText) ((ViewGroup) usernameRow).getChildAt(1);
    EditText f2 = (EditText) ((ViewGroup) portStartRow).getChildAt(1);
    TextView l1 = (TextView) ((ViewGroup) usernameRow).getChildAt(0);
    TextView l2 = (TextView) ((ViewGroup) portStartRow).getChildAt(0);
    l1.setText(context.getString(R.string.portfiltersetting_startport));
    l2.setText(context.getString(R.string.portfiltersetting_endport));
    f1.setText(values[0]);
    f2.setText(values[1]);
    UiUtils.setNumericInput(f1);
    UiUtils.setNumericInput(f2);
  }

  /**
   * Returns the two fields' current text in row order. If setPortFields was never called, the rows
   * are hidden and the fields are empty.
   */
  public String[] getPortValues() {
    EditText f1 = (EditText) ((ViewGroup) usernameRow).getChildAt(1);
    EditText f2 = (EditText) ((ViewGroup) portStartRow).getChildAt(1);
    String[] values = new String[2];
    values[0] = f1.getText().toString();
    values[1] = f2.getText().toString();
    return values;
  }

  /**
   * Shows and labels all four rows and fills them from values, which needs at least four entries.
   * The second field gets a 12-character cap and UiUtils.setHexInput, and the last two get
   * UiUtils.setNumericInput; the first keeps its 32-character cap.
   */
  public void setPortForwardFields(String... values) {
    usernameRow.setVisibility(View.VISIBLE);
    portStartRow.setVisibility(View.VISIBLE);
    portEndRow.setVisibility(View.VISIBLE);
    portRow4.setVisibility(View.VISIBLE);
    EditText f1 = (EditText) ((ViewGroup) usernameRow).getChildAt(1);
    EditText f2 = (EditText) ((ViewGroup) portStartRow).getChildAt(1);
    EditText f3 = (EditText) ((ViewGroup) portEndRow).getChildAt(1);
    EditText f4 = (EditText) ((ViewGroup) portRow4).getChildAt(1);
    TextView l1 = (TextView) ((ViewGroup) usernameRow).getChildAt(0);
    TextView l2 = (TextView) ((ViewGroup) portStartRow).getChildAt(0);
    TextView l3 = (TextView) ((ViewGroup) portEndRow).getChildAt(0);
    TextView l4 = (TextView) ((ViewGroup) portRow4).getChildAt(0);

    l1.setText(context.getString(R.string.portforwardsetting_createnew_configname));
    l2.setText(context.getString(R.string.portforwardsetting_createnew_mac));
    l3.setText(context.getString(R.string.portforwardsetting_createnew_localport));
    l4.setText(context.getString(R.string.portforwardsetting_createnew_wanport));
    f1.setText(values[0]);
    f2.setText(values[1]);
    f3.setText(values[2]);
    f4.setText(values[3]);
    InputFilter[] filters = { new InputFilter.LengthFilter(12) };
    f2.setFilters(filters);
    UiUtils.setHexInput(f2);
    UiUtils.setNumericInput(f3);
    UiUtils.setNumericInput(f4);
  }

  /**
   * Returns the four fields' text in row order, the same order setPortForwardFields fills.
   */
  public String[] getPortForwardValues() {
    EditText f1 = (EditText) ((ViewGroup) usernameRow).getChildAt(1);
    EditText f2 = (EditText) ((ViewGroup) portStartRow).getChildAt(1);
    EditText f3 = (EditText) ((ViewGroup) portEndRow).getChildAt(1);
    EditText f4 = (EditText) ((ViewGroup) portRow4).getChildAt(1);
    String[] values = new String[4];
    values[0] = f1.getText().toString();
    values[1] = f2.getText().toString();
    values[2] = f3.getText().toString();
    values[3] = f4.getText().toString();
    return values;
  }

  public void show() {
    dialog.show();
  }

  /**
   * Neither button dismisses the dialog; with a null listener both taps do nothing.
   */
  @Override public void setButtonClickListener(final DialogButtonListener listener) {
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onConfirm(self);
        }
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onCancel(self);
        }
      }
    });
  }
}
