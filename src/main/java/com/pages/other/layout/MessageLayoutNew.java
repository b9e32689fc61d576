/*
 * Builds a screen for writing and sending an SMS through a server. It has a recipient field, a
 * message field with a live length counter, and a send button. The recipient field accepts only
 * digits, '#', '*' and '+', up to 20 characters. A TextWatcher caps the message at 532 characters,
 * or at half that once a Chinese character appears. Send hides the keyboard and posts the number,
 * text and a timestamp to the server's wxml/sms_send.xml on a background thread; the UI thread
 * then shows a result toast and finishes the hosting Activity. setNumber and setMessage prefill
 * the fields, and the context must be an Activity because it is cast to one.
 */
package com.pages.other.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.aldenex.util.Logger;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.ViewUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the recipient and message rows into scrollContent and the send button into bottomContainer,
 * both inherited from WdgLinearLayout.
 */
public class MessageLayoutNew extends WdgLinearLayout implements Refreshable {

    TextView toLabel;
    EditText numberField;
    /**
     * Shows "length/limit" and is rewritten by LengthLimitWatcher on every edit.
     */
    TextView countView;
    EditText messageField;

    public MessageLayoutNew(Context context) {
        super(context);
        // Creates every field, so the fields are non-null once the constructor returns.
        buildViews();
    }

    @Override
    public void refresh() {

    }

    private void buildViews() {
        ScreenDimens sd = ScreenDimens.getInstance(context);

        {
            LinearLayout llNumber = new LinearLayout(context);
            llNumber.setFocusable(true);
            llNumber.setOrientation(LinearLayout.HORIZONTAL);
            llNumber.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
            llNumber.setPadding(0, 0, 0, 0);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = sd.size10dp;
            scrollContent.addView(llNumber, lp);
            {
                toLabel = new TextView(context);
                toLabel.setTextSize(16);
                toLabel.setTextColor(Color.WHITE);
                toLabel.setText(context.getString(R.string.smsnew_to));
                toLabel.setPadding(0, sd.size10dp, 0, sd.size10dp);
                toLabel.setGravity(Gravity.CENTER_VERTICAL);
                LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.CENTER_VERTICAL;
                llp.leftMargin = sd.size20dp;
                llNumber.addView(toLabel, llp);

                numberField = new EditText(context);
                // If reflection fails, the field keeps the platform's default cursor.
                setCursorDrawable(numberField, R.drawable.edittext_cursor_whitecolor);
                numberField.setBackgroundColor(Color.TRANSPARENT);
                numberField.setTextSize(16);
                numberField.setTextColor(Color.BLACK);
                numberField.setSingleLine();
                // Width 0 with weight 1 gives the field all the row width left after the label.
                llp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.CENTER_VERTICAL;
                llp.leftMargin = sd.size10dp;
                llp.rightMargin = sd.size20dp;
                llp.weight = 1;
                llNumber.addView(numberField, llp);
            }
        }
        LinearLayout llMessage = new LinearLayout(context);
        llMessage.setOrientation(LinearLayout.VERTICAL);
        llMessage.setBackgroundResource(R.drawable.bg_shadow_layout_top);
        llMessage.setPadding(sd.size20dp, 0, sd.size20dp, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = sd.size8dp;
        scrollContent.addView(llMessage, lp);
        {
            messageField = new EditText(context);
            setCursorDrawable(messageField, R.drawable.edittext_cursor_blackcolor);
            messageField.setBackgroundResource(R.drawable.bg_edt_gray_normal);
            messageField.setTextSize(16);
            messageField.setTextColor(Color.BLACK);
            messageField.setMinimumHeight(ScreenDimens.dpToPx(120 * sd.density));
            messageField.setGravity(Gravity.LEFT | Gravity.TOP);//输入框内容从左上角开始显示
            LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_VERTICAL;
            llp.topMargin = sd.size15dp;
            llMessage.addView(messageField, llp);
        }
        // Overrides the black text color set above, so the number is drawn in white.
        numberField.setTextColor(Color.WHITE);
        numberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Reports a visible-password text input type instead of a number type, while
        // getAcceptedChars still filters each typed character.
        numberField.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }

            private char[] acceptedChars;

            @Override
            protected char[] getAcceptedChars() {
                // Builds the array lazily, once for each listener instance.
                if (acceptedChars == null)
                    acceptedChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*', '+'};
                return acceptedChars;
            }
        });
        //设置输入框的长度
        messageField.addTextChangedListener(new LengthLimitWatcher(messageField));
        {
            countView = new TextView(context);
            countView.setTextSize(12);
            countView.setTextColor(Color.WHITE);
            countView.setFocusableInTouchMode(true);
            // The initial text matches the watcher's limit for empty text.
            countView.setText("0/532");
            LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.RIGHT;
            llMessage.addView(countView, llp);
        }
        FormBuilder.addFullWidthButton(bottomContainer, 0, context.getString(R.string.smsnew_send)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the fields are read and the request starts.
                clearInputs();
                String number = numberField.getText().toString();
                String content = messageField.getText().toString();
                sendSms(number, content);
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void clearInputs() {
        ViewUtils.hideKeyboard(scrollContent, new EditText[]{numberField, messageField});
    }

    private void setCursorDrawable(EditText editText, int resId) {
        try {
            // mCursorDrawableRes is a private TextView field. Any exception, such as the field
            // being absent, is swallowed.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(editText, resId);
        } catch (Exception e) {
            // 反射失败时保留默认光标
        }
    }

    private class LengthLimitWatcher implements TextWatcher {
        /**
         * Limit in chars; onTextChanged halves it to 266 while any Chinese character is present.
         */
        private int mMaxLength = 532;

        private EditText mEditText = null;

        public LengthLimitWatcher(EditText editText) {
            this.mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the live Editable from mEditText rather than s, so it sees the same text after
            // its own setText call.
            Editable editable = mEditText.getText();
            int len = editable.length();
            int maxLength = mMaxLength;
            // Example: 300 Latin chars are allowed, but typing one Chinese char makes 301 against
            // a limit of 266, so the counter briefly shows 301/266 and the text is truncated
            // below.
            if (len != 0 && containsChinese(editable.toString())) {
                maxLength /= 2;
            }
            countView.setText(len + "/" + maxLength);
            if (len > maxLength) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                // 新字符串
                String newStr = str.substring(0, maxLength);
                // setText re-enters this watcher, but the new length fits the recomputed limit, so
                // the recursion stops after one pass and the counter is refreshed.
                mEditText.setText(newStr);
                editable = mEditText.getText();

                // 新字符串的长度
                int newLen = editable.length();
                // Clamps the old cursor position so it does not point past the shortened text.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * Tests each char alone against the range U+4E00 to U+9FA5 and stops at the first match.
         * Empty input returns false, and the pattern is compiled on every call.
         */
        private boolean containsChinese(String s) {
            char[] values = s.toCharArray();
            boolean result = false;
            int len = values.length;
            Pattern patt = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m;
            for (int i = 0; i < len; i++) {
                m = patt.matcher("" + values[i]);
                if (m.matches()) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Moves focus to the message so the user can type right after the number is prefilled.
     */
    public void setNumber(String number) {
        numberField.setText(number);
        messageField.requestFocus();
    }

    public void setMessage(String message) {
        // Focuses the number field first, then fills the message.
        numberField.requestFocus();
        messageField.setText(message);
    }

    /**
     * Shows a loader, then does the network call off the UI thread.
     */
    private void sendSms(final String number, final String content) {
        DialogUtil.showLoader(context, context.getString(R.string.please_wait));
        new Thread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                boolean isOK = false;
                String createTime;
                // Adds the path with exactly one slash whether or not the server URL ends with
                // '/'.
                String url = MainActivity.getServerUrl();
                if (url.endsWith("/"))
                    url += "wxml/sms_send.xml";
                else
                    url += "/wxml/sms_send.xml";
                // Twelve-digit stamp: two-digit year, then month, day, hour, minute and second.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
                createTime = sdf.format(new Date());
                // Number and text are percent-encoded with Uri.encode, and the all-digit stamp
                // needs no encoding; 60000 is passed as the timeout.
                HttpHelper.HttpResult rs = HttpHelper.httpPost(url, "number=" + Uri.encode(number) + "&content=" + Uri.encode(content) + "&time=" + createTime + "&flash=0", 60000);

                // Code 0 is the only case whose body is parsed; any other code sends the fail
                // broadcast and leaves isOK false.
                if (rs.code == 0) {
                    String result = rs.body;
                    Log.v("ADDC", "result的值为：" + result);
                    // This path returns before the UI-thread block, so the loader is not dismissed
                    // and the Activity is not finished here.
                    if (UiUtils.containsLoginPage(result)) {
                        sendAuthLostBroadcast();
                        return;
                    } else {
                        // Success needs a submit tag with exactly two comma-separated fields whose
                        // first is "1". For example "1,abc" succeeds, while "0,abc" or "1" fails.
                        if (result.indexOf("<submit>") != -1) {
                            String tmpStr = UiUtils.extractTag(result, "submit");
                            String[] fields = tmpStr.split(",");
                            if (fields.length == 2) {
                                if ("1".equals(fields[0])) {
                                    isOK = true;
                                }
                            }
                        }
                    }
                } else {
                    // 返回值不正常
                    sendFailBroadcast();
                }

                // A final copy lets the anonymous Runnable read the result.
                final boolean sendOk = isOK;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the loader shown at the start of sendSms.
                        DialogUtil.dismissAll();
                        Logger.log("isOK=" + sendOk);
                        if (sendOk) {
                            showShortToast(context.getString(R.string.operation_succeeds));
                        } else {
                            showShortToast(context.getString(R.string.operation_failed));
                        }
                        // The Activity finishes with RESULT_OK whether or not the send succeeded;
                        // only the toast differs.
                        Intent intent = new Intent();
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.translate_keep, R.anim.translate_bottom_out);
                    }
                });
            }
        }).start();
    }

    /**
     * Tells receivers of this action that the server answered with a login page.
     */
    private void sendAuthLostBroadcast() {
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.sydalia.webserver.auth.lost");
        getContext().sendBroadcast(sendIntent);

    }

    /**
     * Called for a non-zero result code. The screen still shows the failure toast and finishes
     * afterwards.
     */
    private void sendFailBroadcast() {
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(sendIntent);

    }
}
