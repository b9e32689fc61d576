/*
 * Builds and runs a login dialog. initView stacks notice text, username and password fields, a
 * remember checkbox, a login button, a progress bar and an error line in one vertical container.
 * show() fills or clears the fields from the app's private SharedPreferences. A login click saves
 * the typed credentials, validates them, then sends a token request and a login request on a
 * worker thread; one LoginResult is shared between that thread and the UI thread. The UI thread
 * then restores the controls and either calls the LoginListener or shows the error line.
 */
package com.pages.other.utils;

import com.aldenex.util.Logger;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.aldenex.util.KeyboardHelper;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.NetworkConfig;

/**
 * The view fields stay null until initView has run, and every other method uses them without a
 * null check.
 */
public class LoginDialog extends BaseDialog {
  LinearLayout container;
  EditText usernameEdit;
  SecurEditText passwordEdit;
  CheckBox rememberCheck;
  TextView errorText;
  ProgressBar progressBar;
  Button loginButton;
  LoginListener loginListener;

  /**
   * Set in initView: the padding pair to size10dp and the spacing pair to size5dp.
   */
  int paddingHorizontal;
  int paddingVertical;
  int itemSpacing;
  int itemSpacingAlt;

  private LinearLayout headerLayout;
  String lastUsername = null;
  String lastPassword = null;
  String lastToken = null;
  /**
   * A new instance is made on each login attempt. The response listeners write it and the
   * UI-thread callback reads it.
   */
  private LoginResult loginResult = null;

  public LoginDialog(Context context) {
    super(context);
  }

  @Override protected void initView() {
    ScreenDimens s = ScreenDimens.getInstance(context);
    paddingHorizontal = paddingVertical = s.size10dp;
    itemSpacing = itemSpacingAlt = s.size5dp;

    // The dialog width is four fifths of screenWidth passed through dpToPx, so a screenWidth of
    // 360 gives an argument of 288. w2 removes the 5dp spacing on both sides, and the checkbox
    // gets that same width.
    int w1 = ScreenDimens.dpToPx(s.screenWidth / 5.0f * 4.0f);
    int w2 = w1 - itemSpacing - itemSpacingAlt;
    int w3 = ScreenDimens.dpToPx(w2 / 3.6f);

    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    // The arguments are left, top, right, bottom, so the sides get the 5dp spacing and the top and
    // bottom get the 10dp padding.
    container.setPadding(itemSpacing, paddingHorizontal, itemSpacingAlt, paddingVertical);
    container.setBackgroundResource(R.drawable.bg_dialog_normal);
    // Lets the container itself hold focus, including in touch mode.
    container.setFocusable(true);
    container.setFocusableInTouchMode(true);

    // OutsideTouchDialog hides the keyboard on a touch outside the window. Whether that touch also
    // closes the dialog depends on the inherited cancelable flag.
    dialog = new OutsideTouchDialog(context, R.style.Dialog);
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.addContentView(container,
      new ViewGroup.LayoutParams(w1, ViewGroup.LayoutParams.WRAP_CONTENT));

    // Children appear top to bottom in the order they are added, so this sequence is the on-screen
    // order.
    headerLayout = (LinearLayout) createNoticeSection(container);
    usernameEdit =
      FormBuilder.addInputFieldWithColor(container, context.getString(R.string.login_username),
        32, Color.WHITE, false, s.size15dp);
    // The cast requires FormBuilder to return a SecurEditText for a field built with the true
    // flag; setLoading later calls its setFree.
    passwordEdit =
      (SecurEditText) FormBuilder.addInputFieldWithColor(container,
        context.getString(R.string.login_password), 32, Color.WHITE, true, 0);
    rememberCheck = FormBuilder.addCheckBox(container,
      context.getString(R.string.login_recordpassword), w1 - itemSpacing - itemSpacingAlt);
    loginButton = createLoginButton(container, w3);
    loginButton.setText(R.string.login_login);
    loginButton.setTextColor(Color.parseColor("#ffffffff"));
    progressBar = createProgressBar(container);
    errorText = createErrorText(container);

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        hideKeyboard();
        // Credentials are stored before attemptLogin validates them, so an empty username is still
        // written to preferences.
        Credentials newCredentials =
          new Credentials(usernameEdit.getText().toString(), passwordEdit.getText().toString(),
            rememberCheck.isChecked());
        saveCredentials(newCredentials);
        attemptLogin();
      }
    });
    // A touch on the container's own area hides the keyboard. Returning false leaves the event
    // unconsumed, so normal handling continues.
    container.setOnTouchListener(new View.OnTouchListener() {
      @Override @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View view, MotionEvent event) {
        hideKeyboard();
        return false;
      }
    });
  }

  /**
   * Restores the remembered state each time the dialog opens, then shows it. With remember off,
   * both fields are emptied. The keyboard for the username field comes up only after
   * KeyboardHelper reports a height change, and the watcher removes itself after that first
   * report.
   */
  public void show() {
    hideView(errorText);

    Credentials loadedCredentials = loadCredentials();
    rememberCheck.setChecked(loadedCredentials.rememberPassword);
    if (loadedCredentials.rememberPassword) {
      usernameEdit.setText(loadedCredentials.username);
      passwordEdit.setText(loadedCredentials.password);
    } else {
      usernameEdit.setText("");
      passwordEdit.setText("");

      usernameEdit.requestFocus();
      // Requires the context to be an Activity; otherwise the cast throws ClassCastException.
      KeyboardHelper.watch((Activity) context, new KeyboardHelper.HeightListener() {
        @Override public void onHeightChanged(int i) {
          Logger.log("KeyboardHelper 弹出-----------软键盘");
          KeyboardHelper.showSoftInput(usernameEdit);
          KeyboardHelper.unwatch((Activity) context);
        }
      });
    }

    dialog.show();
  }

  /**
   * Closes the dialog and clears its loading state and error, so the next show() starts afresh.
   */
  public void reset() {
    // In setLoading, true is the idle state: the progress bar is hidden and the controls and
    // cancelling are enabled again.
    setLoading(true);
    hideView(errorText);
    dialog.dismiss();
  }

  public void setOnLoginListener(LoginListener listener) {
    this.loginListener = listener;
  }

  private void hideKeyboard() {
    ViewUtils.hideKeyboard(container, new EditText[] { usernameEdit, passwordEdit });
  }

  private void showView(View view) {
    view.setVisibility(View.VISIBLE);
  }

  /**
   * GONE takes the view out of layout, so the dialog shrinks while the view is hidden.
   */
  private void hideView(View view) {
    view.setVisibility(View.GONE);
  }

  /**
   * INVISIBLE keeps the view's space, so clearing a field error does not shift the form.
   */
  private void makeInvisible(View view) {
    view.setVisibility(View.INVISIBLE);
  }

  /**
   * Adds a full-width button at the end of the container, with 20dp side margins and a 10dp top
   * margin.
   */
  private Button createLoginButton(LinearLayout container, int width) {
    ScreenDimens s = ScreenDimens.getInstance(context);
    Button button = new Button(context);
    LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.rightMargin = s.size20dp;
    lp.leftMargin = s.size20dp;
    lp.topMargin = s.size10dp;
    button.setBackgroundResource(R.drawable.dialogbtn_login);
    container.addView(button, lp);
    return button;
  }

  /**
   * Builds a centred block of three white notice lines, 14sp then 12sp twice, with text from
   * NetworkConfig.getStringRes. The block is returned so initView can keep it as headerLayout.
   */
  private View createNoticeSection(LinearLayout container) {
    ScreenDimens s = ScreenDimens.getInstance(context);
    LinearLayout layout = new LinearLayout(context);
    LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = s.size5dp;
    layout.setOrientation(LinearLayout.VERTICAL);
    lp.gravity = Gravity.CENTER;
    container.addView(layout, lp);

    addNoticeText(layout, NetworkConfig.getStringRes(context, R.string.login_notice), 14, 0xffffffff,
      Gravity.CENTER_HORIZONTAL, 0);
    addNoticeText(layout, NetworkConfig.getStringRes(context, R.string.login_noticepassword),
        12, 0xffffffff,
      Gravity.CENTER_HORIZONTAL, 0);
    addNoticeText(layout, NetworkConfig.getStringRes(context, R.string.login_noticewarning), 12,
        0xffffffff,
      Gravity.CENTER_HORIZONTAL, 0);
    return layout;
  }

  /**
   * Wraps the whole text in a NORMAL StyleSpan and converts the margin with ScreenDimens.density.
   * With density 2.0 a margin of 5 becomes 10; every caller here passes 0, which gives no margin.
   */
  private static void addNoticeText(ViewGroup parent, String text, float textSizeSp, int color,
    int gravity, int topMarginDp) {
    Context context = parent.getContext();
    ScreenDimens s = ScreenDimens.getInstance(context);
    SpannableString span = new SpannableString(text);
    span.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(),
      Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    TextView tv = new TextView(context);
    tv.setTextSize(textSizeSp);
    tv.setTextColor(color);
    tv.setText(span);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = (int) (topMarginDp * s.density);
    lp.gravity = gravity;
    tv.setLayoutParams(lp);

    parent.addView(tv);
  }

  /**
   * A horizontal indeterminate bar, hidden until setLoading(false) shows it during a request.
   */
  private ProgressBar createProgressBar(LinearLayout container) {
    ProgressBar progressBar =
      new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setIndeterminate(true);

    hideView(progressBar);
    container.addView(progressBar,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return progressBar;
  }

  /**
   * The message is fixed to login_error when the view is created; later code only shows or hides
   * it.
   */
  private TextView createErrorText(LinearLayout container) {
    Context context = container.getContext();
    ScreenDimens s = ScreenDimens.getInstance(context);
    TextView errorText = new TextView(context);
    errorText.setTextSize(13);
    errorText.setTextColor(Color.RED);
    errorText.setText(context.getString(R.string.login_error));
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_HORIZONTAL;
    lp.leftMargin = s.size15dp;
    container.addView(errorText, lp);
    hideView(errorText);
    return errorText;
  }

  /**
   * true puts the dialog in its idle state and false in its busy state. While busy, the progress
   * bar shows, the dialog cannot be cancelled, and the password field, checkbox and button are
   * switched off through the same flag.
   */
  private void setLoading(boolean isLoading) {
    if (isLoading) {
      hideView(progressBar);
      dialog.setCancelable(true);
    } else {
      showView(progressBar);
      dialog.setCancelable(false);
    }

    passwordEdit.setFree(isLoading);
    rememberCheck.setEnabled(isLoading);
    loginButton.setClickable(isLoading);
  }

  /**
   * With remember off, the password is replaced by null before writing, so only the username and
   * the unchecked flag are kept. commit writes synchronously on the calling thread, which here is
   * the UI thread.
   */
  private void saveCredentials(Credentials credentials) {
    Credentials saved;
    if (credentials.rememberPassword) {
      saved = new Credentials(credentials.username, credentials.password, true);
    } else {
      saved = new Credentials(credentials.username, null, false);
    }

    String spName = context.getPackageName();
    SharedPreferences.Editor editor =
      context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
    editor.putString("username", saved.username);
    editor.putString("password", saved.password);
    editor.putBoolean("record", saved.rememberPassword);
    editor.commit();
  }

  /**
   * Reads the same three keys from the package-named preferences. With nothing stored it returns a
   * null username and password and remember false, so show() takes the clearing branch.
   */
  private Credentials loadCredentials() {
    String spName = context.getPackageName();
    SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    String username = sp.getString("username", null);
    String password = sp.getString("password", null);
    boolean remember = sp.getBoolean("record", false);
    return new Credentials(username, password, remember);
  }

  /**
   * Both fields must be non-empty. Otherwise the message appears under the password field and no
   * request starts. If both are filled, it switches to the busy state, runs both requests on a new
   * thread, and hands the outcome back to the UI thread.
   */
  private void attemptLogin() {
    hideView(errorText);
    clearFieldErrors(passwordEdit);
    boolean valid = true;
    String username = usernameEdit.getText().toString();
    String password = passwordEdit.getText().toString();

    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      showFieldError(passwordEdit, context.getString(R.string.w_errorinputempty));
      valid = false;
    }
    if (!valid) {
      return;
    }
    setLoading(false);

    // A new result object for each attempt, so values from an earlier attempt do not carry over.
    loginResult = new LoginResult();
    // Final copies let the worker use the text as it was when the button was pressed.
    final String finalUser = username;
    final String finalPass = password;
    new Thread(new Runnable() {
      @Override public void run() {
        //执行登录Token请求
        RouterHttp.fetchLangMark(new ResponseListener() {
          @Override public void onResponse(int i, String s) {

            if (i == 200) {
              // The token is set only on a 200 response; on any other status it stays null. The
              // login request below reads loginResult.token when its parameters are built, so it
              // carries whatever this listener has stored by then.
              loginResult.token = ResponseParser.getRandomValue(s);
              Log.v("ADDC", "object.rand的值为：" + loginResult.token);
              loginResult.done = true;
            }
          }
        });
        //执行登录请求
        RouterHttp.postLogin(RequestParams.buildLoginParams(finalUser, finalPass, loginResult.token),
          new ResponseListener() {
            @Override public void onResponse(int i, String s) {
              if (i == 200) {
                loginResult.resultCode = ResponseParser.parseLoginCheck(s);
                Log.v("ADDC", "object.loginResult的值为：" + loginResult.resultCode);
                loginResult.done = true;
              } else {
                // Any non-200 status clears done, which sends the UI callback to the error branch
                // even if the token step had set it.
                loginResult.done = false;
              }
            }
          });

        ((Activity) context).runOnUiThread(new Runnable() {
          @Override public void run() {
            // Back on the UI thread after both requests have been issued: the dialog returns to
            // the idle state before the outcome is reported.
            setLoading(true);
            // Success needs done set and resultCode exactly 3. Any other code, including 0 when no
            // login response was parsed, shows the error line.
            if (loginResult.done && loginResult.resultCode == 3) {
              if (loginListener != null) {
                loginListener.onLogin();
              }
            } else {
              showView(errorText);
            }
          }
        });
      }
    }).start();
  }

  /**
   * Relies on the field's parent holding a TextView at child index 2, which is shown with the
   * message. Any other layout fails the cast or the lookup.
   */
  private void showFieldError(EditText editText, String errorMessage) {
    TextView label = (TextView) ((ViewGroup) editText.getParent()).getChildAt(2);
    showView(label);
    label.setText(errorMessage);
  }

  /**
   * Hides the index-2 label under each given field; with no arguments the loop does nothing.
   */
  private void clearFieldErrors(EditText... editTexts) {
    for (EditText editText : editTexts) {
      ViewGroup parent = (ViewGroup) editText.getParent();
      TextView label = (TextView) parent.getChildAt(2);
      makeInvisible(label);
    }
  }

  @Override public void setButtonClickListener(final DialogButtonListener listener) {
  }

  /**
   * Shared between the worker thread's listeners and the UI-thread callback. done marks a 200
   * response, token holds the parsed value, and resultCode holds the parsed login check.
   */
  class LoginResult {
    boolean done;
    String token;
    int resultCode;
  }

  /**
   * A plain holder passed between the click handler, saveCredentials and loadCredentials. After
   * saving with remember off, password is null.
   */
  public static class Credentials {
    public String username;
    public String password;
    public boolean rememberPassword;

    public Credentials() {
    }

    public Credentials(String username, String password, boolean rememberPassword) {
      this.username = username;
      this.password = password;
      this.rememberPassword = rememberPassword;
    }
  }

  /**
   * Called on the UI thread, and only after a login that ends with done set and resultCode 3.
   */
  public interface LoginListener {
    void onLogin();
  }

  /**
   * Hides the keyboard when a touch lands outside the dialog's window, then lets Dialog handle the
   * touch as usual.
   */
  class OutsideTouchDialog extends Dialog {
    public OutsideTouchDialog(Context context, int theme) {
      super(context, theme);
    }

    /**
     * super is always called, so Dialog's own outside-touch handling still runs after the keyboard
     * is hidden.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
      if (isShowing()) {
        if (isOutsideTouch(getContext(), event)) {
          hideKeyboard();
        }
      }
      return super.onTouchEvent(event);
    }

    /**
     * True only for an ACTION_DOWN outside the window, and only once a decor view exists.
     * peekDecorView returns null rather than creating one.
     */
    public boolean isOutsideTouch(Context context, MotionEvent event) {
      boolean res = false;
      final int action = event.getAction();
      res = action == MotionEvent.ACTION_DOWN
          && isTouchOutsideWindow(context, event)
          && getWindow().peekDecorView() != null;
      return res;
    }

    /**
     * Coordinates are relative to the window, so values below zero or past the decor size mean
     * outside. The scaled window touch slop widens the border: with slop 16 and width 600, an x of
     * 610 counts as inside and 617 as outside.
     */
    private boolean isTouchOutsideWindow(Context context, MotionEvent event) {
      boolean res = false;
      int x = (int) event.getX();
      int y = (int) event.getY();
      int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
      View decorView = getWindow().getDecorView();
      if (x < -slop
          || y < -slop
          || x > (decorView.getWidth() + slop)
          || y > (decorView.getHeight() + slop)) res = true;
      return res;
    }
  }
}
