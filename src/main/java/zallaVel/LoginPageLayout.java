/*
 * Builds and drives the login panel, a vertical LinearLayout with username and password fields, a
 * login/logout button, a progress bar and a message line. The constructor loads the localized
 * strings first, then picks one of three widget trees by BaseTheme.brand. A button click saves the
 * credentials to default SharedPreferences and starts a LoginThread or LogoutThread. The result
 * comes back through onLoginResult, which resets the widgets and, for the compact-layout brands,
 * may also push file-group changes to the OpenGL view's thread. The widget fields are shared by
 * every method, so each builder must assign all of them before any callback runs.
 */
package zallaVel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.sydalia.ui.LoginThread;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiCallback;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.FontCheckBox;
import com.sydalia.ui.navigation.BaseTheme;
import com.sydalia.ui.navigation.MetroTheme;
import com.sydalia.ui.navigation.UiTheme;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.FileGroup;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.MediaListLoader;
import com.sydalia.ui.openGl.WifiFileLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every build method assigns usernameField, passwordField, loginButton, progressBar and
 * messageView; rememberCheckBox is only created by buildStandardLayout and buildMetroLayout and
 * stays null in the compact layout.
 */
public class LoginPageLayout extends LinearLayout implements View.OnClickListener, LoginPageCallback
{
    /**
     * Supplies the Context for every view and preference lookup, and is handed to the login and
     * logout threads so they can report back.
     */
    UiCallback pageContext;
    EditText usernameField, passwordField;
    Button loginButton;
    ProgressBar progressBar;
    TextView messageView;
    FontCheckBox rememberCheckBox;
    /**
     * Static, so these labels are shared by all instances and overwritten by each constructor's
     * loadStrings call; onClick compares the button text against loginLabel and logoutLabel to
     * decide what a click means.
     */
    private static String loggingInLabel, loginLabel, logoutLabel;
    /**
     * Picked by showLoginResult from the error code returned by a login attempt.
     */
    private static String errorMessage, randTimeoutMessage, errorHappenedMessage, hackMessage;
    private static String usernameHint, passwordHint;

    /**
     * Public and mutable; the metro layout reads both colors when it builds the button and again
     * on every touch event, so a change takes effect on the next press.
     */
    public static int buttonColor = 0xFFED4137;
    public static int buttonPressedColor = 0xFFAB2922;

    /**
     * loadStrings has to run first because every builder reads the hint and label strings while
     * creating its widgets. Exactly one builder runs, chosen by BaseTheme.brand, and any brand
     * other than the two checked gets the compact layout.
     */
    public LoginPageLayout(UiCallback pageContext)
    {
        super(pageContext.getContext());
        this.pageContext = pageContext;
        loadStrings();
        if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO)
        {
            buildMetroLayout();
            // Runs after buildMetroLayout so that this view is fully populated when it is passed
            // on to MetroMainAct.
            MetroMainAct.gloSetSmartBgForLoginPage(this);
        }
        else if (BaseTheme.brand == BaseTheme.Brand.ZTE_MTS)
        {
            buildStandardLayout();
            // The standard layout takes its background from a PNG bundled in the app assets,
            // loaded through UiUtils.
            UiUtils.setBackgroundCompat(this, UiUtils.loadAssetDrawable(getContext(), "res/mts/LoginBk.png"));
        }
        else
            buildCompactLayout();
    }

    /**
     * Reads all user-visible strings through NetworkConfig.getStringRes into the static fields.
     */
    void loadStrings()
    {
        errorHappenedMessage = NetworkConfig.getStringRes(getContext(), R.string.login_errorhappen);
        errorMessage = NetworkConfig.getStringRes(getContext(), R.string.login_error);
        logoutLabel = NetworkConfig.getStringRes(getContext(), R.string.login_logout);
        loginLabel = NetworkConfig.getStringRes(getContext(), R.string.login_log);
        // The button shows this text while a login is in progress, so it never matches loginLabel
        // or logoutLabel, and a click on it in that state does nothing.
        loggingInLabel = NetworkConfig.getStringRes(getContext(), R.string.login_logging) + "...";
        randTimeoutMessage = NetworkConfig.getStringRes(getContext(), R.string.login_randtimeout);
        hackMessage = NetworkConfig.getStringRes(getContext(), R.string.login_hack);
        passwordHint = NetworkConfig.getStringRes(getContext(), R.string.login_password_ihit);
        usernameHint = NetworkConfig.getStringRes(getContext(), R.string.login_username_ihit);
    }

    /**
     * The panel asks for a fixed height of 360 dp, converted to pixels for the current screen
     * density.
     */
    @Override
    public int getPanelHeight()
    {
        return UiUtils.dpToPx(getContext(), 360);
    }

    /**
     * The button's current text is the state of the panel: text equal to loginLabel starts a
     * login, text equal to logoutLabel starts a logout, and any other text, such as the logging-in
     * label, is ignored.
     */
    public void onClick(View v)
    {
        if (v == loginButton)
        {
            if (loginButton.getText().equals(loginLabel))
            {
                // The username is always saved; the password and the remember flag are saved only
                // while the check box is ticked. Otherwise the flag is stored as false and the
                // password as an empty string, which clears any earlier one.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pageContext.getContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("usrname", usernameField.getText().toString());
                // The null check covers the compact layout, which has no check box, so there the
                // password is never stored.
                if (rememberCheckBox != null && rememberCheckBox.isTicked())
                {
                    String pwd = passwordField.getText().toString();
                    editor.putBoolean("ischecked", true);
                    editor.putString("pasww", pwd);
                }
                else
                {
                    editor.putBoolean("ischecked", false);
                    editor.putString("pasww", "");
                }

                // commit writes synchronously, so the values are already on disk before the
                // network thread starts.
                editor.commit();
                // Disables the inputs and the button before the thread starts, so a second tap
                // cannot launch a second login.
                showLoggingIn();
                String user = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                // The lower-casing applies only to the value sent and happens after saving, so a
                // typed password "AbC" is sent as "abc" but stored as "AbC". Locale.ROOT keeps the
                // lower-casing the same in every device language.
                if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO && MetroTheme.themeMode == MetroTheme.ThemeMode.TIME_HAIER_SMARTFREN_9X07_START)
                    password = password.toLowerCase(Locale.ROOT);
                // LoginThread runs off the UI thread; its result is expected to arrive back
                // through onLoginResult on this panel.
                new LoginThread(pageContext, user, password).start();
            }
            else if (loginButton.getText().equals(logoutLabel))
            {
                // The button keeps the logout label but is disabled until a result arrives.
                showLoggingOut();
                new LogoutThread(pageContext).start();
            }
        }
    }

    /**
     * Hides any earlier error, shows the indeterminate bar and locks every input while a login
     * request is outstanding.
     */
    private void showLoggingIn()
    {
        messageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        loginButton.setText(loggingInLabel);
        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        loginButton.setEnabled(false);
    }

    /**
     * Same lock-down as showLoggingIn, except that the button keeps the logout label.
     */
    private void showLoggingOut()
    {
        messageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        loginButton.setText(logoutLabel);
        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        loginButton.setEnabled(false);
    }

    /**
     * Applies a finished login or logout. On success the fields stay locked and the button offers
     * logout. On failure everything is unlocked, the button offers login again, and errorCode is
     * turned into a message.
     */
    private void showLoginResult(boolean succeed, String errorCode)
    {
        progressBar.setVisibility(GONE);
        if (succeed)
        {
            usernameField.setEnabled(false);
            passwordField.setEnabled(false);
            loginButton.setText(logoutLabel);
            loginButton.setEnabled(true);
        }
        else
        {
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            loginButton.setText(loginLabel);
            loginButton.setEnabled(true);
            // A null code means no code came back at all, so the generic error message is shown.
            if (errorCode == null)
            {
                messageView.setText(errorHappenedMessage);
            }
            else if (errorCode.equals("0") || errorCode.equals("1") || errorCode.equals("2"))
            {
                messageView.setText(errorMessage);
            }
            else if (errorCode.equals("4"))
            {
                messageView.setText(randTimeoutMessage);
            }
            else if (errorCode.equals("5"))
            {
                messageView.setText(hackMessage);
            }
            else
            {
                messageView.setText(errorCode);
            }

            // Visibility is decided separately from the text. A code equal to
            // LeftPage.judgeOnOffKey hides the message even if it also matched one of the branches
            // above, which lets callers reset the form without showing an error.
            if (errorCode == null)
                messageView.setVisibility(VISIBLE);
            else if (errorCode.equals(LeftPage.judgeOnOffKey))
                messageView.setVisibility(GONE);
            else
                messageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only acts while MainActivity reports no connection; while connected the call leaves the
     * panel untouched. The argument goes straight to setEnabled, so setBusy(false) disables the
     * fields and button, and in either case the progress bar and message are hidden.
     */
    @Override
    public void setBusy(boolean enabled)
    {
        // The cast assumes this panel was created with a MainActivity context; any other Context
        // throws ClassCastException.
        MainActivity activity = (MainActivity)getContext();
        if (!activity.connected)
        {
            usernameField.setEnabled(enabled);
            passwordField.setEnabled(enabled);
            loginButton.setText(loginLabel);
            loginButton.setEnabled(enabled);
            messageView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Puts the panel back into the logged-out state without showing an error, by passing
     * judgeOnOffKey as the code, and then reloads the saved username and, if remembered, the saved
     * password.
     */
    @Override
    public void refresh()
    {
        // Goes through onLoginResult rather than showLoginResult, so for the compact-layout brands
        // this can also trigger the file-group update there.
        onLoginResult(false, LeftPage.judgeOnOffKey);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pageContext.getContext());
        String user_name = settings.getString("usrname", "");
        usernameField.setText(user_name);
        boolean ischecked = settings.getBoolean("ischecked", false);
        // The flag is read back here and written in onClick. This branch calls rememberCheckBox
        // directly, so it relies on a layout that created the check box.
        if (ischecked)
        {
            rememberCheckBox.setTicked(true);
            String pwd_name = settings.getString("pasww",
                    "");
            passwordField.setText(pwd_name);
        }

        else
            passwordField.setText("");
    }

    /**
     * The two brands with their own build methods only update the widgets. For every other brand,
     * the result also depends on whether the device is on a known Wi-Fi network, and it may
     * refresh the file groups shown by the OpenGL view.
     */
    @Override
    public void onLoginResult(boolean succeed, String errorDesc)
    {
        if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_METRO)
        {
            showLoginResult(succeed, errorDesc);
            return;
        }
        if (BaseTheme.brand == BaseTheme.Brand.ZTE_MTS)
        {
            showLoginResult(succeed, errorDesc);
            return;
        }

        // When the network is not known Wi-Fi, the login result is not shown; setBusy(false) is
        // called instead, and the file-group update below always runs.
        boolean wifi = UiUtils.isOnKnownWifi(pageContext.getContext());
        boolean updateList = true;
        if (wifi)
        {
            if (succeed)
            {
                MainActivity activity = (MainActivity)pageContext.getContext();
                // A successful login on known Wi-Fi starts a WifiFileLoader over the shared
                // MainGlView.sources list and the activity's GL view.
                new WifiFileLoader(MainGlView.sources, activity.glView).start();
            }
            showLoginResult(succeed, errorDesc);
            // After a successful Wi-Fi login the list update is skipped, since WifiFileLoader has
            // been started; after a failure it still runs.
            updateList = !succeed;
        }
        else
            setBusy(false);

        if (updateList)
        {
            // The lists are declared final so that the Runnable queued to the GL thread can
            // capture them.
            final ArrayList<FileGroup> groups = MainGlView.sources;
            final MainGlView glView = ((MainActivity)pageContext.getContext()).glView;
            final ArrayList<FileGroup> remoteItems = new ArrayList<FileGroup>();
            final ArrayList<FileGroup> localItems = new ArrayList<FileGroup>();
            // Holds the lock on the shared sources list while it is scanned, and copies what is
            // needed into two fresh lists, so the GL-thread task works on those copies rather than
            // on the shared list.
            synchronized (groups)
            {
                int i;
                // Stops at the first HTTP-share group; if none is found, i ends equal to
                // groups.size().
                for (i = 0; i < groups.size(); i++)
                    if (MediaListLoader.isHttpShare(groups.get(i)))
                        break;

                // Example: with three groups and no HTTP share among them, i stops at 3 and one
                // new HTTP-share item is queued as a local item. If a share is already present,
                // nothing is added, which avoids a duplicate.
                if (i == groups.size())
                    localItems.add(MediaListLoader.createHttpShareItem());

                // Collects every group reporting isRemote, in list order; for instance, with one
                // remote group out of three, remoteItems ends with one entry.
                for (i = 0; i < groups.size(); i++)
                {
                    FileGroup fileGroup = groups.get(i);
                    if (fileGroup.isRemote())
                        remoteItems.add(fileGroup);
                }
            }

            // When there are no local or remote items, no GL-thread task is queued at all.
            if (!localItems.isEmpty() || !remoteItems.isEmpty())
            {
                // Scene changes are made on the GL rendering thread through queueEvent, not on the
                // UI thread. The task applies the changes, marks the scene for refresh and then
                // requests a new frame so that the changes are drawn.
                glView.queueEvent(new Runnable()
                {
                    public void run ()
                    {
                        FileGridScene scene = glView.getMainLayer();
                        scene.applyGroupChanges(remoteItems, localItems);
                        scene.requestRefresh();
                        glView.requestRender();
                    }
                });
            }
        }
    }


    /**
     * Builds a centered column inside a horizontal row: a small fixed left spacer, the column at
     * weight 0.85 and a right spacer at 0.15, under a 5 dp top spacer. The column holds the
     * labelled fields, the login button, the remember-password row and a status slot. It ends by
     * filling the fields from the saved preferences.
     */
    private void buildStandardLayout()
    {
        OccupyView spacer = new OccupyView(getContext(), 1, UiUtils.dpToPx(getContext(), 5));
        addView(spacer);
        final Context activity = pageContext.getContext();
        int marginSize = UiUtils.dpToPx(pageContext.getContext(), 3);
        int marginSize_2x = UiUtils.dpToPx(pageContext.getContext(), 10);
        final LinearLayout linearLayout = new LinearLayout(pageContext.getContext());
        // A weight sum of 1 makes the 0.85 and 0.15 weights below fractions of the row's width.
        linearLayout.setWeightSum(1);
        addView(linearLayout);
        linearLayout.setGravity(Gravity.NO_GRAVITY);
        OccupyView occupyView = new OccupyView(activity, true);
        // This left spacer has a fixed width of 10 pixels and no weight, so it is not part of the
        // weight sum.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, LayoutParams.WRAP_CONTENT);
        occupyView.setLayoutParams(layoutParams);
        linearLayout.addView(occupyView);
        // central container
        LinearLayout centerColumn = new LinearLayout(activity);
        centerColumn.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.85f);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(marginSize_2x, marginSize_2x, marginSize_2x, marginSize_2x);
        centerColumn.setLayoutParams(layoutParams);
        // username label
        TextView usernameLabel = new TextView(activity);
        UiUtils.applyMatchWidthWrapHeight(usernameLabel);
        usernameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        usernameLabel.setTextColor(0xffffffff);
        usernameLabel.setText(NetworkConfig.getStringRes(activity, R.string.login_username));
        usernameLabel.setPadding(0, 0, 0, marginSize);
        centerColumn.addView(usernameLabel);
        usernameField = new EditText(activity);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        usernameField.setLayoutParams(layoutParams);
        usernameField.setBackgroundColor(0x80ffffff);
        usernameField.setSingleLine(true);
        usernameField.setHintTextColor(0xff666666);
        usernameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        UiUtils.setPrintableInput(usernameField);
        usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        SpannableString spannableString = new SpannableString(usernameHint);
        // The hint text is sized at 4 dip through an absolute size span; the password hint below
        // uses 6 dip.
        spannableString.setSpan(new AbsoluteSizeSpan(4, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usernameField.setHint(new SpannedString(spannableString));
        centerColumn.addView(usernameField);
        // password edit
        TextView passwordLabel = new TextView(activity);
        UiUtils.applyMatchWidthWrapHeight(passwordLabel);
        passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        passwordLabel.setTextColor(0xffffffff);
        passwordLabel.setText(NetworkConfig.getStringRes(activity, R.string.login_password));
        passwordLabel.setPadding(0, marginSize, 0, marginSize);
        centerColumn.addView(passwordLabel);
        passwordField = new EditText(activity);
        passwordField.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        passwordField.setSingleLine(true);
        passwordField.setBackgroundColor(0x80ffffff);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHintTextColor(0xff666666);
        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Giving the password field an id lets the username field name it as its next focus
        // target, so the keyboard's Next action moves to the password.
        passwordField.setId(R.id.login_next_edit);
        usernameField.setNextFocusDownId(R.id.login_next_edit);
        spannableString = new SpannableString(passwordHint);
        spannableString.setSpan(new AbsoluteSizeSpan(6, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordField.setHint(new SpannedString(spannableString));
        // Pressing Done on the keyboard acts like a tap on the login button. Returning false lets
        // the framework carry on with its default handling of the action.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    onClick(loginButton);
                return false;
            }
        });
        centerColumn.addView(passwordField);
        // spacer
        occupyView = new OccupyView(activity);
        occupyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 10)));
        centerColumn.addView(occupyView);

        // login button
        loginButton = new Button(activity);
        UiUtils.applyMatchWidthWrapHeight(loginButton);
        loginButton.setText(NetworkConfig.getStringRes(activity, R.string.login_login));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        loginButton.setOnClickListener(this);
        loginButton.setFocusable(true);
        loginButton.setBackgroundColor(UiTheme.getYellowColor());
        loginButton.setTextColor(0xFFFFFFFF);
        // Swaps the background to the pressed color on down and back on up or cancel. A disabled
        // button is left alone, and returning false means the click listener still receives the
        // tap.
        loginButton.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                if (!loginButton.isEnabled())
                    return false;
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                    loginButton.setBackgroundColor(UiTheme.getRedButtonColor());
                else if (ev.getAction() == MotionEvent.ACTION_UP ||
                        ev.getAction() == MotionEvent.ACTION_CANCEL)
                    loginButton.setBackgroundColor(UiTheme.getYellowColor());
                return false;
            }
        });
        centerColumn.addView(loginButton);
        // remember
        LinearLayout relativeLayout = new LinearLayout(getContext());
        relativeLayout.setGravity(Gravity.CENTER);
        UiUtils.applyMatchWidthWrapHeight(relativeLayout);
        TextView rememberLabel = new TextView(getContext());
        rememberLabel.setTextSize(13);
        rememberLabel.setTextColor(0xffffffff);
        rememberLabel.setText(NetworkConfig.getStringRes(activity, R.string.login_recordpassword));
        relativeLayout.addView(rememberLabel);
        // check box
        rememberCheckBox = new FontCheckBox(activity);
        rememberCheckBox.setTextColor(0xffffffff);
        rememberCheckBox.setTextSize(30);
        rememberCheckBox.setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0, 0);
        relativeLayout.addView(rememberCheckBox);
        centerColumn.addView(relativeLayout);
        // Restores the saved username, and the password too if remember was saved as true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String savedUser = prefs.getString("usrname", "");
        usernameField.setText(savedUser);
        boolean remember = prefs.getBoolean("ischecked", false);
        if (remember)
        {
            rememberCheckBox.setTicked(true);
            String savedPassword = prefs.getString("pasww", "");
            passwordField.setText(savedPassword);
        }

        LinearLayout statusRow = new LinearLayout(activity);
        LinearLayout.LayoutParams statusRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        statusRow.setLayoutParams(statusRowParams);
        statusRow.setGravity(5);
        LinearLayout statusColumn = new LinearLayout(activity);
        LinearLayout.LayoutParams statusColumnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
        statusColumn.setLayoutParams(statusColumnParams);
        statusColumn.setOrientation(1);
        statusColumn.setGravity(17);
        // The frame stacks an invisible 30 dp placeholder, the progress bar and the message in one
        // slot. The slot keeps its height when both of the others are GONE, so the layout does not
        // jump when they are toggled.
        FrameLayout statusFrame = new FrameLayout(activity);
        LinearLayout.LayoutParams statusFrameParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 30));
        statusFrame.setLayoutParams(statusFrameParams);
        OccupyView placeholder = new OccupyView(this.getContext());
        LinearLayout.LayoutParams placeholderParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 30));
        placeholder.setLayoutParams(placeholderParams);
        placeholder.setVisibility(View.INVISIBLE);
        statusFrame.addView(placeholder);
        this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.progressBar.setLayoutParams(progressParams);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setVisibility(View.GONE);
        statusFrame.addView(this.progressBar);
        this.messageView = new TextView(activity);
        // The text set here is a default; showLoginResult replaces it before the view is made
        // visible.
        this.messageView.setText(errorMessage);
        this.messageView.setTextColor(-898214);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        this.messageView.setVisibility(View.GONE);
        this.messageView.setPadding(UiUtils.dpToPx(activity, 5), 0, 0, 0);
        this.messageView.setGravity(17);
        statusFrame.addView(this.messageView);
        statusColumn.addView(statusFrame);
        statusRow.addView(statusColumn);
        centerColumn.addView(statusRow);
        centerColumn.setPadding(0, UiUtils.dpToPx(activity, 20), 0, 0);
        linearLayout.addView(centerColumn);
        // Fills the remaining 0.15 of the row's weight sum.
        OccupyView rightSpacer = new OccupyView(activity, true);
        LinearLayout.LayoutParams rightSpacerParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.15F);
        rightSpacer.setLayoutParams(rightSpacerParams);
        linearLayout.addView(rightSpacer);
    }

    /**
     * Same field, button, check box and status structure as the standard layout. It adds a logo
     * image above it, bordered fields, an equal 0.15/0.7/0.15 split for the row, the public static
     * button colors and four italic notice lines under the check box.
     */
    private void buildMetroLayout()
    {
        OccupyView spacer = new OccupyView(getContext(), 1, UiUtils.dpToPx(getContext(), 10));
        addView(spacer);
        final Context activity = pageContext.getContext();
        ImageView logoImage = new ImageView(this.getContext());
        // The logo is loaded from a PNG in the app assets and set as the image view's background,
        // so the view sizes itself to the image.
        Drawable drawable = UiUtils.loadAssetDrawable(this.getContext(), "res/smartfren_haier/smartfren4gLTE_1.png");
        UiUtils.setBackgroundCompat(logoImage, drawable);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        logoImage.setLayoutParams(layoutParams);
        addView(logoImage);
        int marginSize = UiUtils.dpToPx(pageContext.getContext(), 3);
        int marginSize_2x = UiUtils.dpToPx(pageContext.getContext(), 10);
        final LinearLayout linearLayout = new LinearLayout(pageContext.getContext());
        linearLayout.setWeightSum(1);
        addView(linearLayout);
        linearLayout.setGravity(Gravity.NO_GRAVITY);
        OccupyView occupyView = new OccupyView(activity, true);
        // Unlike the standard layout, the left spacer here is weighted, and 0.15 + 0.7 + 0.15
        // fills the weight sum of 1 exactly.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.15f);
        occupyView.setLayoutParams(layoutParams2);
        linearLayout.addView(occupyView);
        LinearLayout centerColumn = new LinearLayout(activity);
        centerColumn.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.7f);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(marginSize_2x, 0, marginSize_2x, marginSize_2x);
        centerColumn.setLayoutParams(layoutParams);
        // username label
        TextView usernameLabel = new TextView(activity);
        UiUtils.applyMatchWidthWrapHeight(usernameLabel);
        usernameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        usernameLabel.setTextColor(0xffffffff);
        usernameLabel.setText(NetworkConfig.getStringRes(activity, R.string.login_username));
        usernameLabel.setPadding(0, 0, 0, marginSize);
        centerColumn.addView(usernameLabel);
        usernameField = new EditText(activity);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        usernameField.setLayoutParams(layoutParams);
        usernameField.setBackgroundResource(R.drawable.square_border);
        usernameField.setSingleLine(true);
        usernameField.setHintTextColor(0xff666666);
        usernameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        UiUtils.setPrintableInput(usernameField);
        usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        SpannableString spannableString = new SpannableString(usernameHint);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usernameField.setHint(new SpannedString(spannableString));
        centerColumn.addView(usernameField);
        // password edit
        TextView passwordLabel = new TextView(activity);
        UiUtils.applyMatchWidthWrapHeight(passwordLabel);
        passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        passwordLabel.setTextColor(0xffffffff);
        passwordLabel.setText(NetworkConfig.getStringRes(activity, R.string.login_password));
        passwordLabel.setPadding(0, marginSize, 0, marginSize);
        centerColumn.addView(passwordLabel);
        passwordField = new EditText(activity);
        passwordField.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        passwordField.setSingleLine(true);
        passwordField.setBackgroundResource(R.drawable.square_border);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHintTextColor(0xff666666);
        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        UiUtils.setPrintableInput(passwordField);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setId(R.id.login_next_edit);
        usernameField.setNextFocusDownId(R.id.login_next_edit);
        // Setting the password input type above gives the field a monospace font. Restoring the
        // default typeface and then re-applying a PasswordTransformationMethod keeps the
        // characters masked while using the normal font.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        spannableString = new SpannableString(passwordHint);
        // Both hints here use 14 dip, matching the 14 sp text size of the fields.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordField.setHint(new SpannedString(spannableString));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    onClick(loginButton);
                return false;
            }
        });
        centerColumn.addView(passwordField);
        // spacer
        occupyView = new OccupyView(activity);
        occupyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 10)));
        centerColumn.addView(occupyView);

        // login button
        loginButton = new Button(activity);
        UiUtils.applyMatchWidthWrapHeight(loginButton);
        loginButton.setText(NetworkConfig.getStringRes(activity, R.string.login_login));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        loginButton.setOnClickListener(this);
        loginButton.setFocusable(true);
        loginButton.setBackgroundColor(buttonColor);
        loginButton.setTextColor(0xFFFFFFFF);
        loginButton.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                if (!loginButton.isEnabled())
                    return false;
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                    loginButton.setBackgroundColor(buttonPressedColor);
                else if (ev.getAction() == MotionEvent.ACTION_UP ||
                        ev.getAction() == MotionEvent.ACTION_CANCEL)
                    loginButton.setBackgroundColor(buttonColor);
                return false;
            }
        });
        centerColumn.addView(loginButton);
        // remember
        LinearLayout relativeLayout = new LinearLayout(getContext());
        relativeLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeight(relativeLayout);
        TextView rememberLabel = new TextView(getContext());
        rememberLabel.setTextSize(13);
        rememberLabel.setTextColor(0xffffffff);
        rememberLabel.setText(NetworkConfig.getStringRes(activity, R.string.login_recordpassword));
        relativeLayout.addView(rememberLabel);
        // check box
        rememberCheckBox = new FontCheckBox(activity);
        rememberCheckBox.setTextColor(0xffffffff);
        rememberCheckBox.setTextSize(30);
        rememberCheckBox.setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0, 0);
        relativeLayout.addView(rememberCheckBox);
        centerColumn.addView(relativeLayout);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String savedUser = prefs.getString("usrname", "");
        usernameField.setText(savedUser);
        boolean remember = prefs.getBoolean("ischecked", false);
        if (remember)
        {
            rememberCheckBox.setTicked(true);
            String savedPassword = prefs.getString("pasww", "");
            passwordField.setText(savedPassword);
        }

        // A vertical container for the notice lines, centered within the column.
        LinearLayout textView = new LinearLayout(activity);
        LinearLayout.LayoutParams txtParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setOrientation(LinearLayout.VERTICAL);
        txtParams.gravity = Gravity.CENTER;
        centerColumn.addView(textView, txtParams);
        // The heading line is white; the three lines after it use a shared second color. All four
        // use size 8 and zero margins.
        addNoticeLine(textView, NetworkConfig.getStringRes(activity, R.string.login_notice), 8, 0xffffffff, Gravity.CENTER, 0, 0, 0);
        addNoticeLine(textView, NetworkConfig.getStringRes(activity, R.string.login_noticeusername), 8, 0xfff5c8c8, Gravity.CENTER, 0, 0, 0);
        addNoticeLine(textView, NetworkConfig.getStringRes(activity, R.string.login_noticepassword), 8, 0xfff5c8c8, Gravity.CENTER, 0, 0, 0);
        addNoticeLine(textView, NetworkConfig.getStringRes(activity, R.string.login_noticewarning), 8, 0xfff5c8c8, Gravity.CENTER, 0, 0, 0);

        LinearLayout statusRow = new LinearLayout(activity);
        LinearLayout.LayoutParams statusRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        statusRow.setLayoutParams(statusRowParams);
        statusRow.setGravity(5);
        LinearLayout statusColumn = new LinearLayout(activity);
        LinearLayout.LayoutParams statusColumnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
        statusColumn.setLayoutParams(statusColumnParams);
        statusColumn.setOrientation(1);
        statusColumn.setGravity(17);
        FrameLayout statusFrame = new FrameLayout(activity);
        LinearLayout.LayoutParams statusFrameParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 30));
        statusFrame.setLayoutParams(statusFrameParams);
        OccupyView placeholder = new OccupyView(this.getContext());
        LinearLayout.LayoutParams placeholderParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 30));
        placeholder.setLayoutParams(placeholderParams);
        placeholder.setVisibility(View.INVISIBLE);
        statusFrame.addView(placeholder);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        statusFrame.addView(progressBar);
        messageView = new TextView(activity);
        messageView.setText(errorMessage);
        messageView.setTextColor(0xfff24b5a);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        messageView.setVisibility(GONE);
        messageView.setPadding(UiUtils.dpToPx(activity, 5), 0, 0, 0);
        messageView.setGravity(Gravity.CENTER);
        statusFrame.addView(messageView);
        statusColumn.addView(statusFrame);
        statusRow.addView(statusColumn);
        centerColumn.addView(statusRow);
        centerColumn.setPadding(0, UiUtils.dpToPx(activity, 10), 0, 0);
        linearLayout.addView(centerColumn);
        OccupyView rightSpacer = new OccupyView(activity, true);
        LinearLayout.LayoutParams rightSpacerParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.15F);
        rightSpacer.setLayoutParams(rightSpacerParams);
        linearLayout.addView(rightSpacer);
    }

    /**
     * Adds one italic TextView to noticeLayout. The margin arguments are in dp and are converted
     * to pixels using the display density.
     */
    private void addNoticeLine(ViewGroup noticeLayout, String text, float textSize, int textColor,
                               int gravity, int margin, int leftMargin, int rightmargin)
    {
        SpannableString spannableString = new SpannableString(text);
        // The italic span covers the whole text. The end-inclusive flag only matters if text is
        // later added at the end.
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView view = new TextView(pageContext.getContext());
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        view.setText(spannableString);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The cast truncates the result; for example, 3 dp at density 1.5 gives 4.5, stored as 4
        // pixels. Every current caller passes 0, which gives 0.
        params.leftMargin = (int)(leftMargin * pageContext.getContext().getResources().getDisplayMetrics().density);
        params.rightMargin = (int)(rightmargin * pageContext.getContext().getResources().getDisplayMetrics().density);
        params.topMargin = (int)(margin * pageContext.getContext().getResources().getDisplayMetrics().density);
        // The gravity is set on the layout params, so it positions the line within its vertical
        // parent rather than aligning text inside the view.
        params.gravity = gravity;
        view.setLayoutParams(params);
        noticeLayout.addView(view);
    }

    /**
     * Builds a single bordered vertical box with the two fields, then a row holding the status
     * slot, which takes the leftover width, and the login button on the right. There is no check
     * box and no preference restore, so the fields start empty here.
     */
    private void buildCompactLayout()
    {
        final Context activity = pageContext.getContext();
        int margin = UiUtils.dpToPx(activity, 10);
        // container
        LinearLayout relativeLayout = new LinearLayout(activity);
        relativeLayout.setOrientation(LinearLayout.VERTICAL);
        relativeLayout.setBackgroundResource(R.drawable.login_input);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        relativeLayout.setLayoutParams(layoutParams);
        TextView firstTextView = new TextView(activity);
        // A 10 by 1 pixel TextView placed before the fields. Because it is focusable in touch
        // mode, it can take focus ahead of the username field.
        LinearLayout.LayoutParams tvparm = new LinearLayout.LayoutParams(10, 1);
        firstTextView.setLayoutParams(tvparm);
        // Focusable in touch mode, so it can hold focus even when the user navigates by touch.
        firstTextView.setFocusableInTouchMode(true);
        relativeLayout.addView(firstTextView);
        // username edit
        usernameField = new EditText(activity);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        usernameField.setLayoutParams(layoutParams);
        usernameField.setSingleLine(true);
        // The hints here are plain strings without size spans, so they use the fields' 14 sp text
        // size.
        usernameField.setHint(usernameHint);
        usernameField.setHintTextColor(0xff666666);
        usernameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        relativeLayout.addView(usernameField);
        // password edit
        passwordField = new EditText(activity);
        passwordField.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        passwordField.setSingleLine(true);
        passwordField.setHint(passwordHint);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHintTextColor(0xff666666);
        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        relativeLayout.addView(passwordField);
        // status and login button row
        LinearLayout relativeLayout1 = new LinearLayout(activity);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout1.setLayoutParams(layoutParams);
        relativeLayout1.setGravity(Gravity.RIGHT);
        LinearLayout relativeLayout2 = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        relativeLayout2.setLayoutParams(params);
        relativeLayout2.setOrientation(LinearLayout.VERTICAL);
        relativeLayout2.setGravity(Gravity.CENTER);
        FrameLayout frameLayout = new FrameLayout(activity);
        LinearLayout.LayoutParams layoutParam1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParam1);
        // Unlike the other layouts, this status frame has no fixed-height placeholder, so the
        // row's height changes as the bar and message are shown or hidden.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParam2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(layoutParam2);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        frameLayout.addView(progressBar);
        messageView = new TextView(activity);
        messageView.setText(errorMessage);
        messageView.setTextColor(0xfff24b5a);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        messageView.setVisibility(View.GONE);
        messageView.setPadding(UiUtils.dpToPx(activity, 5), 0, 0, 0);
        frameLayout.addView(messageView);
        relativeLayout2.addView(frameLayout);
        relativeLayout1.addView(relativeLayout2);
        // login button
        loginButton = new Button(activity);
        // The button starts with loginLabel itself, so the first tap matches the login branch of
        // onClick.
        loginButton.setText(loginLabel);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        loginButton.setOnClickListener(this);
        loginButton.setFocusable(true);
        relativeLayout1.addView(loginButton);
        relativeLayout.addView(relativeLayout1);
        relativeLayout.setPadding(0, UiUtils.dpToPx(activity, 20), 0, 0);
        // The compact box is the only child added to this panel.
        this.addView(relativeLayout);
    }
}
