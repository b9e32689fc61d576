/*
 * Builds a white dialog with an orange message area above a row of Cancel and Confirm buttons, and
 * passes button taps to a DialogButtonListener. Cancel starts hidden, so by default Confirm fills
 * the row; showCancelButton reveals it and tightens the message padding. Cancel dismisses the
 * dialog after notifying the listener, while Confirm only notifies and leaves dismissal to the
 * caller.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;

public class MessageDialog extends BaseDialog {
  private TextView messageView;
  private Button cancelButton;
  private Button confirmButton;

  public MessageDialog(Context context) {
    super(context);
  }

  @Override protected void initView() {
    ScreenDimens s = ScreenDimens.getInstance(context);
    // Three quarters of screenWidth passed through dpToPx; a screenWidth of 360 gives an argument
    // of 270.
    int targetHeight = ScreenDimens.dpToPx(s.screenWidth / 4.0f * 3.0f);

    LinearLayout l0 = new LinearLayout(context);
    l0.setOrientation(LinearLayout.VERTICAL);
    l0.setBackgroundColor(Color.WHITE);
    dialog = new Dialog(context, R.style.Dialog);
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.addContentView(l0,
      ViewUtils.createLayoutParams(ViewUtils.LAYOUT_PARAMS, targetHeight, ViewGroup.LayoutParams.WRAP_CONTENT));

    // (Message)
    LinearLayout l1 = new LinearLayout(context);
    l1.setOrientation(LinearLayout.VERTICAL);
    l1.setBackgroundColor(Color.parseColor("#f78f1e"));

    // 35dp above and below the message; showCancelButton lowers this to 15dp.
    l1.setPadding(s.size10dp, s.size35dp, s.size10dp, s.size35dp);
    l0.addView(l1,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    messageView = new TextView(context);
    messageView.setTextSize(14);
    messageView.setTextColor(Color.WHITE);
    LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_HORIZONTAL;
    l1.addView(messageView, lp);

    // (Cancel)(Confirm)
    LinearLayout l2 = new LinearLayout(context);
    // The alpha byte of this colour is zero, so the button strip is transparent.
    l2.setBackgroundColor(0x00000fff);
    l2.setOrientation(LinearLayout.HORIZONTAL);

    l0.addView(l2,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    LinearLayout.LayoutParams params;

    cancelButton = new Button(context);
    cancelButton.setTextSize(14);
    cancelButton.setTextColor(Color.BLACK);
    cancelButton.setText(R.string.cancel);

    cancelButton.setBackgroundResource(R.drawable.btn_custom_transport);
    params =
      new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    params.weight = 1;
    l2.addView(cancelButton, params);
    // Hidden at first. While it is GONE, Confirm carries the only weight and spans the full row.
    cancelButton.setVisibility(View.GONE);

    confirmButton = new Button(context);
    confirmButton.setTextSize(14);
    confirmButton.setTextColor(Color.BLACK);
    confirmButton.setText(R.string.confirm);
    confirmButton.setBackgroundResource(R.drawable.btn_custom_transport);
    params =
      new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    params.weight = 1;
    l2.addView(confirmButton, params);
  }

  public void setMessage2(String text) {
    messageView.setText(text);
  }

  public void setConfirmText(String text) {
    confirmButton.setText(text);
  }

  public void show() {
    dialog.show();
  }

  /**
   * Both buttons have weight 1, so once Cancel is visible each takes half the row.
   */
  public void showCancelButton() {
    ScreenDimens s = ScreenDimens.getInstance(context);
    ((ViewGroup) messageView.getParent()).setPadding(s.size10dp, s.size15dp, s.size10dp,
      s.size15dp);
    cancelButton.setVisibility(View.VISIBLE);
  }

  /**
   * Replaces any earlier click handlers on both buttons. With a null listener, Cancel still
   * dismisses the dialog but Confirm does nothing.
   */
  @Override public void setButtonClickListener(final DialogButtonListener listener) {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onCancel(self);
        }
        dismiss();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onConfirm(self);
        }
      }
    });
  }
}
