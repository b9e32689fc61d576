/*
 * initView() builds every view in code. A white column holds an orange header with the bold number
 * and a scrollable message. Below it sits a row of two equal buttons. setNumber(), setMessage()
 * and setButtonClickListener() all use the views that initView() creates, so they depend on it
 * having run first. setNumber() keeps the number so that a reply handler can read it back with
 * getNumber().
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.id.parastar.mv007.R;

/**
 * Shows one SMS: the sender's number above the text, with Cancel and Reply. Reply reports
 * onConfirm, Cancel onCancel; both close the dialog.
 */
public class MessageDialog2 extends BaseDialog {
  private TextView numberView;
  private TextView messageView;
  private Button cancelButton;
  private Button replyButton;
  private String number;

  public MessageDialog2(Context context) {
    super(context);
  }

  @Override protected void initView() {
    ScreenDimens s = ScreenDimens.getInstance(context);
    // The dialog is five sixths of s.screenWidth wide, converted with dpToPx. For a screenWidth of
    // 360 that is 360 / 6 * 5 = 300 before conversion. Its height wraps the content.
    int targetWidth = ScreenDimens.dpToPx(s.screenWidth / 6.0f * 5.0f);

    LinearLayout l0 = new LinearLayout(context);
    l0.setOrientation(LinearLayout.VERTICAL);
    l0.setBackgroundColor(Color.WHITE);
    dialog = new Dialog(context, R.style.Dialog);
    // Whether a touch outside closes the dialog follows the base class's cancelable field.
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.addContentView(l0,
      new ViewGroup.LayoutParams(targetWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

    // (Number)(Message)
    LinearLayout l1 = new LinearLayout(context);
    l1.setOrientation(LinearLayout.VERTICAL);
    l1.setBackgroundColor(Color.parseColor("#f78f1e"));
    l1.setPadding(s.size20dp, s.size15dp, s.size20dp, s.size15dp);
    l0.addView(l1,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    numberView = new TextView(context);
    numberView.setTextSize(16);
    numberView.setTextColor(Color.WHITE);
    numberView.setTypeface(Typeface.DEFAULT_BOLD);
    l1.addView(numberView,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    ScrollView scroll = new ScrollView(context);
    LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = s.size10dp;
    l1.addView(scroll, lp);
    messageView = new TextView(context);
    messageView.setTextSize(14);
    messageView.setTextColor(Color.WHITE);
    // The message is capped at half the screen height. The ScrollView around it scrolls any longer
    // text.
    messageView.setMaxHeight(s.screenHeight / 2);
    scroll.addView(messageView,
      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    // (Cancel)(Reply)
    LinearLayout l2 = new LinearLayout(context);
    l2.setOrientation(LinearLayout.HORIZONTAL);
    l0.addView(l2,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    cancelButton = new Button(context);
    cancelButton.setTextSize(14);
    cancelButton.setTextColor(Color.BLACK);
    cancelButton.setText(R.string.cancel);
    cancelButton.setBackgroundResource(R.drawable.btn_custom_transport);
    LinearLayout.LayoutParams params =
      new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    // Both buttons get width 0 and weight 1, which splits the row into two equal halves.
    params.weight = 1;
    l2.addView(cancelButton, params);

    replyButton = new Button(context);
    replyButton.setTextSize(14);
    replyButton.setTextColor(Color.BLACK);
    replyButton.setText(R.string.sms_reply);
    replyButton.setBackgroundResource(R.drawable.btn_custom_transport);
    params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    params.weight = 1;
    l2.addView(replyButton, params);
  }

  public void setNumber(String number) {
    // The number is stored as well as shown, because getNumber() returns this field and not the
    // view's text.
    this.number = number;
    numberView.setText(number);
  }

  public String getNumber() {
    return number;
  }

  @Override public void setMessage(String msg) {
    messageView.setText(msg);
  }

  /**
   * This only shows the dialog built by initView(). The views are not rebuilt, so text set earlier
   * stays.
   */
  public void show() {
    dialog.show();
  }

  /**
   * Each call replaces both click listeners. With a null listener, both buttons still close the
   * dialog.
   */
  @Override public void setButtonClickListener(final DialogButtonListener listener) {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          // Cancel reports to the listener first and closes the dialog after.
          listener.onCancel(self);
        }
        dismiss();
      }
    });

    replyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Reply uses the opposite order to Cancel: dismiss() runs before onConfirm.
        dismiss();
        if (listener != null) {
          listener.onConfirm(self);
        }
      }
    });
  }
}
