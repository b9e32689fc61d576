/*
 * Edits the router administrator name and password, pre-filling both inputs from credentials saved
 * in the app's private shared preferences. Each input is limited to 32 printable characters.
 * initViews requires at least 5 characters in each field and then starts a thread running
 * loginRequest, which sends the pair with RouterHttp.setSys. On the UI thread loginRequest
 * dismisses the loading dialog and toasts the result; on success it finishes the activity and
 * calls logout. logout's own thread sends RouterHttp.loginExit and toasts the outcome.
 */
package com.mv007.pages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.pages.other.utils.LoginDialog;
import com.pages.other.utils.WdgLinearLayout;
import com.aldenex.dialog.LoadingDialog;
import com.aldenex.util.KeyboardUtil;
import com.aldenex.util.Logger;
import com.aldenex.util.RequestParams;
import com.aldenex.util.ResponseListener;
import com.aldenex.util.ResponseParser;
import com.aldenex.util.RouterHttp;
import com.sydalia.ui.UiUtils;

/**
 * Modify the name and password of the administrator.
 */
public class BoltPageAdminSetting extends WdgLinearLayout {

    EditText adminName;
    EditText adminPassword;

    public BoltPageAdminSetting(Context context) {
        super(context);

        setupView();
    }

    private void setupView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.bolt_page_admin_setting, this, false);
        scrollContent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        adminName = (EditText) layout.findViewById(R.id.edtAdminName);
        adminPassword = (EditText) layout.findViewById(R.id.edtAdminPassword);
        // Next on the name field moves focus on; only the password field's Done or Enter clears
        // focus and hides the keyboard.
        adminName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        adminPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

        UiUtils.setPrintableInput(adminName);
        UiUtils.setPrintableInput(adminPassword);
        adminName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        adminPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        adminPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug("actionId = "+actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    adminPassword.clearFocus();
                    KeyboardUtil.hideKeyboard(adminPassword, getContext());
                }
                return false;
            }
        });

        // With nothing saved both values are null, and the fields stay empty.
        LoginDialog.Credentials lc = getData();
        adminName.setText(lc.username);
        adminPassword.setText(lc.password);
    }

    public EditText[] getEdts() {
        return new EditText[]{adminName, adminPassword};
    }

    public View[] getIgnore() {
        return new View[]{adminName, adminPassword};
    }

    /**
     * Get the login credential data from the shared preferences.
     */
    private LoginDialog.Credentials getData() {
        // Reads the "username", "password" and "record" keys from the preferences file named after
        // the package; missing keys give null, null and false.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String un = sp.getString("username", null);
        String pw = sp.getString("password", null);
        boolean record = sp.getBoolean("record", false);
        LoginDialog.Credentials data = new LoginDialog.Credentials(un, pw, record);

        return data;
    }

    public void initViews() {
        final String name = adminName.getText().toString();
        final String password = adminPassword.getText().toString();
        boolean nGood;
        boolean pGood;
        StringBuilder sb = new StringBuilder();
        // Only length is checked, e.g. "admin" passes while "root" fails with the name message.
        if (name.length() < 5) {
            nGood = false;
            sb.append(context.getString(R.string.error_invalid_loginadmin));
        } else {
            nGood = true;
        }

        if (password.length() < 5) {
            pGood = false;
            // The newline is added only when the name message is already present, so two failures
            // show on two lines.
            if (!nGood && !TextUtils.isEmpty(sb.toString())) {
                sb.append("\n");
            }
            sb.append(context.getString(R.string.error_invalid_loginpassword));
        } else {
            pGood = true;
        }

        if (!nGood || !pGood) {
            Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends the request off the UI thread; loginRequest posts its UI work back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loginRequest(name, password);
            }
        }).start();
    }

    /**
     * Mutable holder the response listener can set, since captured locals must be final.
     */
    class LoginResult {
        boolean success;
    }

    public void loginRequest(String name, String password) {
        final LoginResult result = new LoginResult();
        RouterHttp.setSys(RequestParams.buildCredentialParams(name, password), new ResponseListener() {
            @Override
            public void onResponse(int code, String body) {
                // success needs a 200 response that is not the login page.
                if(200 == code){
                    // Success needs a 200 code and a body that ResponseParser.isAuthorizedPage
                    // accepts; any other response leaves success false.
                    boolean isAuthorizedPage = ResponseParser.isAuthorizedPage(body);
                    if(isAuthorizedPage){
                        result.success = true;
                    }

                }
            }
        });

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after setSys returns, so result.success holds only what the listener set
                // before this point.
                Logger.info("刷新完成");

                LoadingDialog.dismiss();
                if (result.success) {
                    showShortToast(context.getString(R.string.operation_succeeds));
                    ((Activity)context).finish();
                    ((Activity)context).overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
                    // logout starts its own thread, so the exit request goes out after this page
                    // has begun finishing.
                    logout();
                } else {
                    showShortToast(context.getString(R.string.operationfailed));
                }

            }
        });
    }

    /**
     * Logout
     */
    public void logout() {
        new Thread(new Runnable() {
            // Field of the anonymous Runnable, so the response listener can set it and the
            // UI-thread runnable can read it.
            boolean loggedOut = false;

            @Override
            public void run() {
                loggedOut = false;
                RouterHttp.loginExit(new ResponseListener() {
                    @Override
                    public void onResponse(int code, String body) {
                        if (code == 200) {
                            loggedOut = true;
                        }
                    }
                });

                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loggedOut) {
                            showShortToast(getContext().getString(R.string.login_logoutsuccess));
                        } else {
                            showShortToast(getContext().getString(R.string.login_errorhappen));
                        }
                    }
                });
            }



        }).start();
    }
}
