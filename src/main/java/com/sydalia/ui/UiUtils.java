/*
 * Static helpers for an Android client of a network device. They cover view and layout setup, text
 * input rules, checks on MAC, IPv4 and netmask strings, HTTP requests aimed at a router,
 * extraction of values from tagged text, bitmap decoding and scaling, and reading files behind
 * content or file URIs. Shared state lives in static fields. The activeContexts stack supplies the
 * Context that decodeFileScaled needs, environment decides which login-mark file checkLoginMark
 * fetches, and acceptedChars caches the printable character set. In checkLoginMark, data passes
 * through createHttpClient and createHttpGet, then extractBetween and unescapeXml, then
 * parseIntOrDefault. An Activity must call registerContext before code that relies on
 * getTopContext runs.
 */
package com.sydalia.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrerio.media.MathUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.navigation.BaseTheme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import zallaVel.MetroMainAct;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UiUtils {

    public static String rootPath = "DEFAULT";
    public static String cameraPhotoPath = "";
    public static ArrayList<Object> objectList;
    public static float zoomFactor;
    public static float zoomOffset;

    /**
     * Server deployment variants; the selected one changes which login-mark file checkLoginMark
     * requests.
     */
    public static enum ServerEnv {
        prod_6600,
        prod_LTE
    };
    /**
     * Process-wide selection that starts as prod_LTE; isLteEnv, is6600Env and checkLoginMark all
     * read it at call time.
     */
    public static ServerEnv environment = ServerEnv.prod_LTE;
    public static boolean isLteEnv() {
        return environment == ServerEnv.prod_LTE;
    }
    public static boolean is6600Env() {
        return environment == ServerEnv.prod_6600;
    }

    /**
     * The context must really be an Activity, because the cast throws ClassCastException for any
     * other Context such as an application context.
     */
    public static void runOnUi(Context context, Runnable runnable) {
        Activity ctx = (Activity) context;
        ctx.runOnUiThread(runnable);
    }

    /**
     * Returns the view's existing params untouched when it has some; otherwise it attaches and
     * returns new WRAP_CONTENT x WRAP_CONTENT params, so the caller can always edit a non-null
     * object.
     */
    public static LayoutParams ensureLayoutParams(View item) {
        LayoutParams params = item.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(params);
        }
        return params;
    }

    /**
     * A null popup is ignored. Otherwise setTouchModal is looked up with getDeclaredMethod and
     * made accessible, so the call does not depend on the method being visible to the compile-time
     * SDK. Any lookup or invoke failure is printed and swallowed, and the popup keeps its current
     * touch-modal setting.
     */
    public static void setPopupTouchModal(PopupWindow popup, boolean modal) {
        if (popup == null) {
            return;
        }
        try {
            Method mSetTouchModal = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            mSetTouchModal.setAccessible(true);
            mSetTouchModal.invoke(popup, modal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String ipToString(long i) {
        return new StringBuffer().append(String.valueOf((int) (i & 0xff))).append('.')
                .append(String.valueOf((int) ((i >> 8) & 0xff))).append('.')
                .append(String.valueOf((int) ((i >> 16) & 0xff))).append('.')
                .append(String.valueOf((int) ((i >> 24) & 0xff))).toString();
    }

    /**
     * Any failure, including a null result from getActiveNetworkInfo when there is no active
     * network, is caught and reported as false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            available = cm.getActiveNetworkInfo().isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            available = false;
        }
        return available;
    }

    /**
     * Returns null when WifiManager has no connection info; otherwise returns whatever BSSID the
     * platform reports, which may itself be null.
     */
    public static String getWifiBssid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wm.getConnectionInfo();
        if (winfo == null) {
            return null;
        }
        return winfo.getBSSID();
    }

    /**
     * The DHCP gateway is an int in the low-byte-first order that ipToString expects; null is
     * returned when no DhcpInfo is available.
     */
    public static String getGatewayIp(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        if (di == null) {
            return null;
        }
        return ipToString(di.gateway);
    }

    /**
     * Only three characters are escaped. '%' goes first so the '%' signs added by the later
     * replacements are not escaped again. For example, "a=%" becomes "a=%25" and then "a%3D%25".
     */
    public static String escapeQueryValue(String v) {
        v = v.replace("%", "%25");
        v = v.replace("&", "%26");
        return v.replace("=", "%3D");
    }

    /**
     * Strings of exactly 12 characters are taken as already bare. Any other length has every '-'
     * and ':' removed. The comparison is case-sensitive, so "AA-BB-CC-DD-EE-FF" and "aabbccddeeff"
     * do not match.
     */
    public static boolean macEquals(String macA, String macB) {
        String pureA = macA.length() == 12 ? macA : macA.replace("-", "").replace(":", "");
        String pureB = macB.length() == 12 ? macB : macB.replace("-", "").replace(":", "");
        return pureA.equals(pureB);
    }

    public static String formatMac(String mac) {
        int len = mac.length();
        // A bare 12-character form gets a hyphen after each pair, so "aabbccddeeff" becomes
        // "AA-BB-CC-DD-EE-FF".
        if (len == 12) {
            mac = mac.substring(0, 2) + "-" + mac.substring(2, 4) + "-" + mac.substring(4, 6) + "-" + mac.substring(6, 8) + "-" + mac.substring(8, 10) + "-" + mac.substring(10, 12);
            return mac.toUpperCase(Locale.getDefault());
        }
        // A 17-character form is taken to be separated already; colons become hyphens, so
        // "aa:bb:cc:dd:ee:ff" comes out like the bare case.
        if (len == 17) {
            mac = mac.replace(":", "-");
            return mac.toUpperCase(Locale.getDefault());
        }
        return mac.toUpperCase(Locale.getDefault());
    }

    /**
     * Accepts only 12 or 17 UTF-8 bytes where every byte is a hex digit, '-' or ':'. Separator
     * positions are not checked. valid becomes true only when the loop reaches the last byte
     * without breaking. A non-ASCII character encodes to bytes that are negative as Java bytes, so
     * it fails the character test.
     */
    public static boolean isValidMac(String mac) {
        boolean valid = false;
        try {
            byte[] bys = mac.getBytes("UTF-8");
            int len = bys.length;
            if (len != 12 && len != 17) {
                return false;
            }
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    byte by = bys[i];
                    // Any byte outside the allowed set stops the scan, which leaves valid false.
                    if (!(by == '-' || by == ':' || by >= '0' && by <= '9' || by >= 'a' && by <= 'f' || (by >= 'A' && by <= 'F')))
                        break;
                    if (i == len - 1)
                        valid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    public static boolean isValidNetmask(String mask) {
        String[] vals = mask.split("\\.");
        if (vals.length != 4) return false;
        boolean isInt = true;
        for (int i = 0; i < vals.length; ++i) {
            try {
                int val = Integer.valueOf(vals[i]);
                if (i == 0) { // at first, must not be 0
                    if (val == 0) return false;
                }
                if (val == 0 || val == 128 || val == 192
                        || val == 224 || val == 240 || val == 248
                        || val == 252 || val == 254 || val == 255) {
                    continue;
                } else {
                    return false;
                }
            } catch (Exception e) {
                isInt = false;
                break;
            }
        }
        return isInt ? true : false;
    }

    /**
     * Accepts only canonical decimal text. The parsed int must print back exactly as the input, so
     * "7" passes, but "007", "+7", " 7" and "-0" fail. Null and values outside int range also give
     * false.
     */
    public static boolean isInteger(String val) {
        if (val == null) return false;
        try {
            int value = Integer.valueOf(val);
            String tval = String.valueOf(value);
            if (tval.equals(val)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidIpv4(String ip) {
        String[] vals = ip.split("\\.");
        if (vals.length != 4) return false;
        boolean isInt = true;
        for (int i = 0; i < vals.length; ++i) {
            // isInteger has already rejected non-numeric parts, so the parses below cannot fail
            // for these values; the catch only keeps the method from throwing.
            if (!isInteger(vals[i])) {
                return false;
            }
        }
        try {
            int val1 = Integer.valueOf(vals[0]);
            int val2 = Integer.valueOf(vals[1]);
            int val3 = Integer.valueOf(vals[2]);
            int val4 = Integer.valueOf(vals[3]);
            if (val1 < 0 || val1 > 255) {
                isInt = false;
            } else if (val2 < 0 || val2 > 255) {
                isInt = false;
            } else if (val3 < 0 || val3 > 255) {
                isInt = false;
            } else if (val4 < 0 || val4 > 255) {
                isInt = false;
            }
        } catch (Exception e) {
            isInt = false;
        }
        return isInt;
    }

    /**
     * Printable-character cache for getPrintableChars, filled on first use and then shared by
     * every caller.
     */
    static char[] acceptedChars;
    /**
     * Used as a stack of live contexts, with the newest at the end. Every access here synchronizes
     * on the list itself.
     */
    public static ArrayList<Context> activeContexts = new ArrayList<Context>();

    /**
     * The same context can be added more than once; each add needs a matching unregisterContext
     * call to drop it.
     */
    public static void registerContext(Context o) {
        synchronized (activeContexts) {
            activeContexts.add(o);
        }
    }

    /**
     * remove(Object) drops only the first equal entry, so a context added twice stays on the stack
     * once. Removing a context that is not present does nothing.
     */
    public static void unregisterContext(Context o) {
        synchronized (activeContexts) {
            if (activeContexts.size() > 0) activeContexts.remove(o);
        }
    }

    /**
     * Returns the most recently registered context still present, or null when the stack is empty;
     * callers such as decodeFileScaled use it without a null check.
     */
    public static Context getTopContext() {
        synchronized (activeContexts) {
            int max = activeContexts.size();
            if (max > 0) {
                return activeContexts.get(max - 1);
            } else {
                return null;
            }
        }
    }

    /**
     * True when the body contains the quoted file name followed by the exact text ",\"_self\"".
     * Quote characters and spacing must match exactly.
     */
    public static boolean containsSdLogin(String body) {
        String keyword = "sd_login.html\",\"_self\"";
        int n = body.indexOf(keyword);
        if (n == -1) {
            return false;
        }
        return true;
    }

    /**
     * Both ".htm" and ".html" are tried because the first pattern needs a quote right after "htm".
     * A body that satisfies containsSdLogin also matches the second pattern here, since
     * "sd_login.html" ends with "login.html".
     */
    public static boolean containsLoginPage(String body) {
        String keyword = "login.htm\",\"_self\"";
        int n = body.indexOf(keyword);
        if (n == -1) {
            // Second try for the ".html" form, made only when the ".htm" form is absent.
            keyword = "login.html\",\"_self\"";
            n = body.indexOf(keyword);
            if (n == -1) {
                return false;
            }
        }
        return true;
    }

    public static void setItalicText(TextView textView, String text) {
        setStyledText(textView, text, Typeface.ITALIC);
    }

    public static void setBoldText(TextView textView, String text) {
        setStyledText(textView, text, Typeface.BOLD);
    }

    /**
     * An empty string is set as plain text with no span. Otherwise one StyleSpan covers the whole
     * text. SPAN_EXCLUSIVE_INCLUSIVE means characters later typed at the end also take the style.
     */
    private static void setStyledText(TextView textView, String text, int style) {
        if (text.isEmpty()) {
            textView.setText("");
        } else {
            SpannableString span = new SpannableString(text);
            span.setSpan(new StyleSpan(style),
                    0, span.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(span);
        }
    }

    /**
     * Restricts typing to the 95 printable ASCII characters from getPrintableChars; the input type
     * shows the text rather than masking it.
     */
    public static void setPrintableInput(EditText edit) {
        edit.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return getPrintableChars();
            }

            @Override
            public int getInputType() {
                // Reporting the visible-password variation asks the keyboard for a plain character
                // layout while the text stays readable.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        });
    }

    /**
     * Builds the char codes 32 (space) through 126 ('~') once, 95 characters in all, and then
     * returns the same array on every call. A caller that changed it would change the accepted set
     * for all fields using it.
     */
    public static char[] getPrintableChars() {
        if (acceptedChars == null) {
            StringBuilder numberChars = new StringBuilder(256);
            for (char i = 32; i <= 126; ++i) {
                numberChars.append(i);
            }
            acceptedChars = numberChars.toString().toCharArray();
        }
        return acceptedChars;
    }

    /**
     * Switches between shown and masked text by replacing the whole input type; any other flags
     * set on the field earlier are lost.
     */
    public static void setPasswordMode(EditText edit, boolean showPassword) {
        if (showPassword) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @SuppressLint("NewApi")
    public static void enableHomeButton(ActionBar actionbar) {
        // setHomeButtonEnabled is only called on API 14 and above; the display option below is
        // applied on every version.
        if (Build.VERSION.SDK_INT > 13) {
            actionbar.setHomeButtonEnabled(true);
        }
        // The second argument is the mask, so only DISPLAY_HOME_AS_UP is turned on and the other
        // display options keep their values.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * The new field gets LinearLayout params with full width and wrapped height before it is
     * appended as the parent's last child; it works best when the parent is a LinearLayout.
     */
    public static EditText addEditText(ViewGroup parent) {
        Context context = parent.getContext();
        final EditText edit = new EditText(context);
        UiUtils.applyMatchWidthWrapHeight(edit);
        parent.addView(edit);
        return edit;
    }

    /**
     * Only the ten digits are accepted, so the decimal point is filtered out even though the
     * declared input type includes the decimal flag and may show it on the keyboard.
     */
    public static void setNumericInput(EditText edit) {
        edit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'0','1','2','3','4','5','6','7','8','9'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        });
    }

    /**
     * Accepts 0-9, a-f and A-F only, with a character keyboard so letters can be typed; separators
     * such as ':' are rejected.
     */
    public static void setHexInput(EditText edit) {
        edit.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[] {
                    '0','1','2','3','4','5','6','7','8','9',
                    'a','b','c','d','e','f',
                    'A','B','C','D','E','F'
                };
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        });
    }

    /**
     * Replaces every filter already on the field with a single length filter of max characters.
     */
    public static void setMaxLength(EditText edit, int max) {
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * Each layout helper below builds new params and replaces any the view already had. The
     * LinearLayout variants only take effect when the parent is a LinearLayout.
     */
    public static LinearLayout.LayoutParams applyFixedWidth(View view, int width) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return params;
    }

    /**
     * Zero width plus weight shares horizontal space in a horizontal LinearLayout, while the
     * height fills the parent.
     */
    public static LinearLayout.LayoutParams applyWeightWidth(View view, float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
        view.setLayoutParams(params);
        return params;
    }

    /**
     * Width is zero and weighted here as well, so the weight shares horizontal space; the height
     * wraps the content.
     */
    public static LinearLayout.LayoutParams applyWeightHeight(View view, float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        view.setLayoutParams(params);
        return params;
    }

    public static LinearLayout.LayoutParams applyFixedSize(View view, int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(params);
        return params;
    }

    public static ViewGroup.LayoutParams applyMatchWidth(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return params;
    }

    public static FrameLayout.LayoutParams applyFrameSize(View view, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        view.setLayoutParams(params);
        return params;
    }

    /**
     * Zero height plus weight shares vertical space in a vertical LinearLayout, with full width.
     */
    public static LinearLayout.LayoutParams applyMatchWidthWeight(View view, float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, weight);
        view.setLayoutParams(params);
        return params;
    }

    public static LinearLayout.LayoutParams applyMatchParent(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return params;
    }

    public static LinearLayout.LayoutParams applyFixedHeight(View view, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                height);
        view.setLayoutParams(params);
        return params;
    }

    public static LinearLayout.LayoutParams applyMatchWidthWrapHeight(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return params;
    }

    public static LinearLayout.LayoutParams applyWrapContent(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return params;
    }

    /**
     * On API 16 and later the newer setBackground is used; older versions fall back to
     * setBackgroundDrawable, which does the same job there.
     */
    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT > 15) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * The resource is decoded through decodeRawResource, and the nine-patch chunk is read from the
     * decoded bitmap. The resource must be a compiled nine-patch for the chunk to exist.
     */
    public static Drawable loadNinePatch(Context context, int resId) {
        Bitmap bmp = decodeRawResource(context, resId);
        byte[] chunk = bmp.getNinePatchChunk();
        NinePatch np = new NinePatch(bmp, chunk, null);
        return new NinePatchDrawable(context.getResources(), np);
    }

    public static HttpGet createHttpGet(String url) {
        HttpGet get;
        // URLs aimed at the router, whether by host name or by IP, get a Host header set to the
        // router host name. Any other URL is sent with the default Host header.
        if (url.indexOf(NetworkConfig.getRouterHost()) != -1) {
            get = new HttpGet(url);
            get.setHeader("Host", NetworkConfig.getRouterHost());
        } else if (url.indexOf(NetworkConfig.getRouterIp()) != -1) {
            get = new HttpGet(url);
            get.setHeader("Host", NetworkConfig.getRouterHost());
        } else {
            get = new HttpGet(url);
        }
        return get;
    }

    /**
     * Same Host-header rule as createHttpGet, applied to POST requests.
     */
    public static HttpPost createHttpPost(String url) {
        HttpPost post;
        if (url.indexOf(NetworkConfig.getRouterHost()) != -1) {
            post = new HttpPost(url);
            post.setHeader("Host", NetworkConfig.getRouterHost());
        } else if (url.indexOf(NetworkConfig.getRouterIp()) != -1) {
            post = new HttpPost(url);
            post.setHeader("Host", NetworkConfig.getRouterHost());
        } else {
            post = new HttpPost(url);
        }
        return post;
    }

    /**
     * Each call makes a new client with 20000 ms connect and read timeouts. The caller owns it and
     * should shut down its connection manager afterwards, as checkLoginMark does in its finally
     * block.
     */
    public static DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", 20000);
        client.getParams().setParameter("http.socket.timeout", 20000);
        return client;
    }

    /**
     * Same as createHttpClient, except one timeout in milliseconds is used for both connecting and
     * reading.
     */
    public static DefaultHttpClient createHttpClientWithTimeout(int timeout) {
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", timeout);
        client.getParams().setParameter("http.socket.timeout", timeout);
        return client;
    }

    /**
     * Returns the UTF-8 byte count, for example 2 for "é" and 1 for "e", or -1 if encoding fails.
     */
    public static int utf8ByteLength(String val) {
        int size = -1;
        try {
            byte[] bys = val.getBytes("UTF-8");
            size = bys.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Decodes the asset with default options, then scales it to the exact size given, ignoring
     * aspect ratio.
     */
    public static Bitmap scaleDecodedAssetBitmap(Context context,
            String name, int width, int height) {
        Bitmap b = decodeAssetBitmap(context, name);
        Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);
        // createScaledBitmap can return the same object when no scaling is needed, so the source
        // is recycled only when a new bitmap was made; recycling the returned one would break it.
        if (scaled != b) {
            b.recycle();
        }
        return scaled;
    }

    public static BitmapDrawable loadScaledAssetDrawable(Context context,
            String name, int width, int height) {
        Bitmap scaled = scaleDecodedAssetBitmap(context, name, width, height);
        if (scaled != null) {
            BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), scaled);
            return bmpDraw;
        } else {
            return null;
        }
    }

    public static Bitmap scaleAssetBitmap(Context context, String name,
            int width, int height) {
        Bitmap b = loadAssetBitmap(context, name);
        Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);
        if (scaled != b) {
            b.recycle();
        }
        return scaled;
    }

    public static BitmapDrawable loadScaledAssetBitmapDrawable(Context context,
            String name, int width, int height) {
        Bitmap scaled = scaleAssetBitmap(context, name, width, height);
        if (scaled != null) {
            BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), scaled);
            return bmpDraw;
        } else {
            return null;
        }
    }

    /**
     * Scales to the given width and keeps the aspect ratio. For example, a 400x300 asset with
     * width 200 gets height 300*200/400 = 150. Multiplying before dividing keeps integer
     * precision.
     */
    public static BitmapDrawable loadAssetDrawableWidth(Context context, String name,
            int width) {
        BitmapDrawable bmpDraw;
        Bitmap b = loadAssetBitmap(context, name);
        int w = b.getWidth();
        int h = b.getHeight();
        // A source width of 0 would make this division throw.
        Bitmap scaled = Bitmap.createScaledBitmap(b, width, h * width / w, true);
        if (scaled != b) {
            b.recycle();
        }
        if (scaled != null) {
            bmpDraw = new BitmapDrawable(context.getResources(), scaled);
        } else {
            bmpDraw = null;
        }

        return bmpDraw;
    }

    public static BitmapDrawable loadAssetDrawable(Context context, String name) {
        BitmapDrawable bmpDraw;
        Bitmap b = loadAssetBitmap(context, name);
        if (b != null) {
            bmpDraw = new BitmapDrawable(context.getResources(), b);
        } else {
            bmpDraw = null;
        }

        return bmpDraw;
    }

    /**
     * Returns null if the asset cannot be opened or decoded. The stream is closed inside the try
     * and again in finally; the extra close is allowed because its errors are caught.
     */
    public static Bitmap decodeAssetBitmap(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (Exception ignore) {
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike decodeAssetBitmap, this decodes through decodeRgbStream, so the result uses RGB_565
     * and has no alpha channel.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            Bitmap bitmap = decodeRgbStream(is);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the stream it is given, so the caller must not read it again. RGB_565 takes 2 bytes
     * per pixel and drops transparency. The purgeable and input-shareable flags let the platform
     * reclaim and later re-decode pixel memory on versions that honour them.
     */
    public static Bitmap decodeRgbStream(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (Exception ignore) {
        }
        return bitmap;
    }

    /**
     * Returns false when no server URL is set, on any non-200 status, and on any exception, so
     * only a clear positive answer gives true.
     */
    public static boolean checkLoginMark() {
        if (MainActivity.getServerUrl() == null) return false;
        String url;
        // The file name depends on environment, so the setting must be chosen before this runs.
        if (environment == ServerEnv.prod_LTE) {
            url = MainActivity.getServerUrl() + "mark_m_login.w.xml";
        } else {
            url = MainActivity.getServerUrl() + "mark_m_login.xml";
        }
        DefaultHttpClient client = createHttpClient();
        try {
            HttpGet m = createHttpGet(url);
            HttpResponse response = client.execute(m);
            // The body is read as UTF-8, and the first <login>...</login> value is unescaped by
            // extractBetween.
            if (response.getStatusLine().getStatusCode() == 200) {
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                String mark = extractBetween(body, "<login>", "</login>");
                if (mark != null) {
                    // (x & 0x12) & 0x0F keeps only the 0x02 bit. For example, "3" gives 2, so
                    // true, while "16" gives 0x10 & 0x0F = 0, so false. A non-numeric mark counts
                    // as 0.
                    int imark = (UiUtils.parseIntOrDefault(mark, 0) & 0x12) & 0x0F;
                    if (imark > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        } finally {
            // Runs on every path so the client's connections are released even after a failure.
            client.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Wi-Fi must be in CONNECTED state. When BaseTheme.showTitleBar is set, any connected access
     * point counts. Otherwise the BSSID must start with one of three fixed prefixes. Any
     * exception, including a null network info or BSSID, gives false.
     */
    public static boolean isOnKnownWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo winfo = wm.getConnectionInfo();
                if (winfo != null) {
                    // This flag skips the BSSID prefix test completely.
                    if (BaseTheme.showTitleBar) return true;

                    String bssid = winfo.getBSSID();
                    // The BSSID is lower-cased so the prefix checks below match either case.
                    bssid = bssid.toLowerCase();
                    if (bssid.startsWith("fc:dd:55")
                            || bssid.startsWith("d8:55:a3")
                            || bssid.startsWith("d0:5b:a8")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rounds half up for positive values. For example, with a scaledDensity of 1.5, 11 sp becomes
     * 11*1.5 + 0.5 = 17.0, which gives 17 px.
     */
    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
    /**
     * Same rounding on density. For example, 10 dp at 1.5 gives 15.5, which truncates to 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Inverse of dpToPx with the same half-up rounding. For example, 15 px at 1.5 gives 10.5,
     * which becomes 10 dp.
     */
    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);

    }

    /**
     * Returns the root view given to setContentView, which is the first child of the framework's
     * content frame, or null if nothing has been set.
     */
    public static View getContentView(Activity activity) {
        ViewGroup view = (ViewGroup) activity.findViewById(android.R.id.content);
        return view.getChildAt(0);
    }

    /**
     * Null or blank input returns def, because def is parsed from its own text. Text that does not
     * parse also returns def after printing the exception. Only blankness is trimmed, so " 12"
     * still fails to parse and gives def.
     */
    public static int parseIntOrDefault(String value, int def) {
        try {
            if (value == null || value.trim().equals("")) {
                value = "" + def;
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * The end tag is built from the opening tag, so "x" gives "<x>" and "</x>". The result is
     * unescaped by extractBetween.
     */
    public static String extractTag(String response, String tag) {
        tag = "<" + tag + ">";
        String endTag = "</" + tag.substring(1);
        return extractBetween(response, tag, endTag);
    }

    /**
     * Unlike extractTag, the result is not unescaped, and the buffer in rinfo is advanced.
     */
    public static String extractXmlTag(RequestInfo rinfo, String tag) {
        String beginStr = "<" + tag + ">";
        String endStr = "</" + tag + ">";
        return extractFromBuffer(rinfo, beginStr, endStr);
    }

    /**
     * Changes rinfo.text: on finding beginStr, everything up to and including it is removed, even
     * when endStr is then missing. The end tag and its value are left in place. Repeated calls
     * therefore move forward through the text.
     */
    public static String extractFromBuffer(RequestInfo rinfo, String beginStr,
            String endStr) {
        int n = rinfo.text.indexOf(beginStr);
        if (n == -1) {
            return null;
        } else {
            rinfo.text = rinfo.text.substring(n + beginStr.length());
        }
        n = rinfo.text.indexOf(endStr);
        if (n == -1) {
            return null;
        } else {
            return rinfo.text.substring(0, n);
        }
    }

    /**
     * Only the first occurrence of tag is used, and the value ends at the first endTag after it.
     * Null is returned if either tag is missing, and the value is XML-unescaped.
     */
    public static String extractBetween(String string, String tag, String endTag) {
        // 首先搜索2个tag 并且，不支持嵌套。
        int n = string.indexOf(tag);
        if (n == -1) {
            return null;
        } else {
            String rst = string.substring(n + tag.length());
            n = rst.indexOf(endTag);
            if (n == -1) {
                Log.i("AC", "找不到最后一个");
                return null;
            }
            rst = rst.substring(0, n);
            return unescapeXml(rst);
        }
    }

    /**
     * Consumes the builder. On finding lead, everything through lead is removed. On finding end,
     * the value and end are removed too, so the next call starts right after this record. If end
     * is missing, the text up to lead has already been deleted.
     */
    public static String extractAndConsume(StringBuilder builder, String lead, String end) {
        int n = builder.indexOf(lead);
        if (n == -1) {
            return null;
        } else {
            builder.delete(0, n + lead.length());
        }
        n = builder.indexOf(end);
        if (n == -1) {
            return null;
        }
        String ret = builder.substring(0, n);
        builder.delete(0, n + end.length());
        return ret;
    }

    /**
     * Only the five named entities are decoded; numeric references such as "&#39;" stay as they
     * are. Null input returns null.
     */
    public static final String unescapeXml(String s) {
        if (s == null) {
            return null;
        }
        String ret = s;
        // "&amp;" is decoded first, so "&amp;lt;" becomes "&lt;" and then "<"; double-escaped text
        // is decoded twice.
        ret = ret.replace("&amp;", "&");
        ret = ret.replace("&lt;", "<");
        ret = ret.replace("&gt;", ">");
        ret = ret.replace("&apos;", "'");
        ret = ret.replace("&quot;", "\"");
        return ret;
    }

    /**
     * Expects <init> whose value starts with "1", then <cnt>, then for each entry <succ>, <path>,
     * <name> and <size> in that order, read forward with extractAndConsume. Null is returned when
     * init is missing or does not start with "1", and when cnt is missing, empty or not a number.
     */
    public static FileInfo[] parseFileList(String resp) {
        StringBuilder rinfo = new StringBuilder(resp.length());
        rinfo.append(resp);
        int n = rinfo.indexOf("<init>");
        String init = extractAndConsume(rinfo, "<init>", "</init>");
        if (init == null) return null;

        if (init.startsWith("1")) {
            String cntStr = extractAndConsume(rinfo, "<cnt>", "</cnt>");
            if (cntStr == null) return null;
            if (cntStr.isEmpty()) return null;
            int cnt = -1;
            try {
                cnt = Integer.parseInt(cntStr);
            } catch (Exception ignore) {
                return null;
            }
            FileInfo[] finfos = null;
            // At most 100 entries are read; a larger count is clamped, so cnt 250 gives an array
            // of 100.
            if (cnt > 100) {
                finfos = new FileInfo[100];
                cnt = 100;
            } else {
                finfos = new FileInfo[cnt];
            }
            String v;
            int i = 0;
            for (; i < cnt; ++i) {
                boolean end = false;
                FileInfo finfo = new FileInfo();

                try {
                    // A missing <succ> or the value "0" ends the list early, and the entries
                    // filled so far are kept.
                    v = extractAndConsume(rinfo, "<succ>", "</succ>");
                    if (v == null || v.equals("0")) {
                        end = true;
                    } else {
                        // path and name are unescaped here; a missing tag leaves the field null,
                        // because unescapeXml passes null through.
                        finfo.path = extractAndConsume(rinfo, "<path>",
                                "</path>");
                        finfo.path = unescapeXml(finfo.path);
                        finfo.name = extractAndConsume(rinfo, "<name>",
                                "</name>");
                        finfo.name = unescapeXml(finfo.name);
                        // A missing or non-numeric size is stored as 0 rather than ending the
                        // list.
                        v = extractAndConsume(rinfo, "<size>", "</size>");
                        long size = 0;
                        try {
                            size = Long.parseLong(v);
                        } catch (Exception ignore) {

                        }
                        finfo.length = size;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    end = true;
                }
                if (end) break;
                finfos[i] = finfo;
            }
            // When the loop stopped early, the result is trimmed to the entries actually filled,
            // so it holds no null slots (an early stop on the first entry gives an empty array).
            if (i == cnt) {
                return finfos;
            } else { // copy
                FileInfo[] firealInfos = new FileInfo[i];
                System.arraycopy(finfos, 0, firealInfos, 0, i);
                return firealInfos;
            }
        } else {
            return null;
        }
    }

    /**
     * A square highlight of size x size px (at least 1), filled with a translucent dark tint; used
     * as the pressed background of a button that has no pressed drawable of its own.
     */
    public static Bitmap createSizedBitmap(Context context, int size) {
        int side = Math.max(1, size);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x40000000);
        return bitmap;
    }

    /**
     * Decodes a raw resource as RGB_565 with the same purgeable options as decodeRgbStream, and
     * closes the stream before returning.
     */
    public static Bitmap decodeRawResource(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * maxDp is converted to pixels first and compared with the longer side. A plain integer sample
     * size is then used. For example, a 1200x800 image against 500 px gives 1200/500 = 2, so the
     * image is decoded at about half size.
     */
    public static Bitmap decodeRawScaled(Context context, int resId, int maxDp) {
        int maxPx = dpToPx(context, (float) maxDp);
        InputStream is = context.getResources().openRawResource(resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        // The first decode only reads bounds and consumes the stream, so the resource is opened
        // again for the second decode below.
        try {
            is.close();
        } catch (Exception e) {
        }
        is = context.getResources().openRawResource(resId);
        // outWidth and outHeight come from the bounds-only decode above; this picks the longer of
        // the two.
        int real = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
        if (real > maxPx) {
            int sampleSize = real / maxPx;
            options.inSampleSize = sampleSize;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

        try {
            is.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Returns 32 lowercase hex characters, or null if MD5 is not available. The string is encoded
     * with the platform default charset, so non-ASCII input depends on that setting.
     */
    public static String md5Hex(String string) {
        String md5Hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");

            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed; adding 256 maps -1 to 255, which prints as "ff".
                if (i < 0) {
                    i += 256;
                }
                // Values under 16 get a leading zero, so byte 5 prints as "05" and every byte
                // takes two characters.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            md5Hex = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Hex;
    }

    /**
     * Reads to end of stream in 1024-byte chunks. It closes the caller's input stream as well as
     * its own buffer, so the stream cannot be used afterwards. A read error goes to the caller.
     */
    public static byte[] readAllBytes(InputStream ins)
            throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = ins.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        ins.close();
        byte[] ret = bout.toByteArray();
        return ret;
    }

    // 缩放到最大 max
    public static Bitmap decodeStreamScaled(InputStream ins, int max) {
        // Decodes at full size first; the chosen power-of-two targets are used only for the
        // scaling step after that.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Each target comes from MathUtils.nextPowerOf2 and is then halved until it is no more
            // than max.
            int twidth = MathUtils.nextPowerOf2(width);
            int theight = MathUtils.nextPowerOf2(height);
            while (twidth > max) {
                twidth /= 2;
            }
            while (theight > max) {
                theight /= 2;
            }
            // If either side already equals its target, the original bitmap is returned without
            // scaling; otherwise both sides are scaled to their targets and the original is
            // recycled.
            if (width == twidth || height == theight) {
                return bitmap;
            } else {
                Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, twidth, theight, true);
                bitmap.recycle();
                return newbitmap;
            }
        }
        return bitmap;
    }

    /**
     * Loads the whole stream into memory and decodes from the byte array with the given options.
     * The stream is closed through readAllBytes, and any failure gives null.
     */
    public static Bitmap decodeStreamWithOptions(InputStream ins, BitmapFactory.Options options) {
        try {
            byte[] bt = readAllBytes(ins);
            Bitmap bitmap = null;
            if (bt != null) {
                bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
            }
            return bitmap;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 缩放到图片的最大边不超过max
    public static Bitmap decodeStreamToMaxSize(InputStream ins, int max) {
        // The whole image is decoded first and then scaled down, so a very large image uses its
        // full memory before the resize.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;

        Bitmap bitmap = decodeStreamWithOptions(ins, options);

        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // A square image goes to the height branch.
            if (width > height) {
                if (width > max) {
                    // 宽度变成max
                    int twidth = max;
                    // Scales the longer side to max and keeps the ratio. For example, 4000x3000
                    // with max 1000 gives 1000x750.
                    int theight = height * twidth / width;
                    Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap,
                            twidth, theight, true);
                    // 释放原来的bitmap
                    if (newbitmap != bitmap) {
                        bitmap.recycle();
                        System.gc();
                    }
                    return newbitmap;
                } else {
                    return bitmap;
                }
            } else { // 高度不小于宽度
                if (height > max) {
                    // For example, 1500x3000 with max 1000 gives 1500*1000/3000 = 500, so the
                    // result is 500x1000.
                    int twidth = width * max / height;
                    int theight = max;
                    Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap,
                            twidth, theight, true);
                    // 释放原来的bitmap
                    if (newbitmap != bitmap) {
                        bitmap.recycle();
                        System.gc();
                    }
                    return newbitmap;
                } else {
                    return bitmap;
                }
            }
        }

        return bitmap;
    }

    /**
     * Needs a registered top context for the density; with maxDp 0 the maximum becomes 0 px and no
     * sampling is set.
     */
    public static Bitmap decodeFileScaled(File fpath, int maxDp) {
        Context ctx = getTopContext();
        int maxPx = dpToPx(ctx, (float) maxDp);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fpath.getAbsolutePath(), options);
        int real = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
        if (maxPx != 0) {
            // 如果没有给定最大尺寸，则不启用缩放
            if (real > maxPx) {
                int sampleSize = real / maxPx;
                // Odd sample sizes are raised to the next even number. For example, a 3000 px side
                // against 1000 px gives 3, which becomes 4.
                if ((sampleSize % 2) != 0) {
                    sampleSize += 1;
                }
                options.inSampleSize = sampleSize;
            }
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        return BitmapFactory.decodeFile(fpath.getAbsolutePath(), options);
    }

    /**
     * Set once when the class is first initialised, from the SSID that NetworkConfig reports then;
     * later SSID changes do not update it, so call getPicDir for a current value.
     */
    public static final String picDirectory = getPicDir();

    /**
     * External storage root, then "/", then the current SSID from NetworkConfig, so each SSID gets
     * its own folder.
     */
    public static String getAppStorageDir() {
        File root = Environment.getExternalStorageDirectory();
        String roots = root.getAbsolutePath();
        return roots + "/" + NetworkConfig.getSsid();
    }

    /**
     * The "PIC" folder inside the per-SSID storage folder; only the path is built here, and no
     * directory is created.
     */
    public static String getPicDir() {
        return getAppStorageDir() + "/PIC";
    }

    /**
     * Public shared field that callers assign directly; getCurrentPath returns null until one
     * does.
     */
    public static String currentPath;

    public static String getCurrentPath() {
        return currentPath;
    }

    /**
     * For a non-null URI, the path comes from MetroMainAct.getFilePathFromUri. The name and path
     * are logged and written to the FileUploader error log, and the size comes from File.length,
     * which is 0 when the file does not exist.
     */
    public static long getUriSize(Uri uri, Context context) {
        if (uri != null) {
            String tempName = MetroMainAct.getFilePathFromUri(
                    context, uri);
            File file = new File(tempName);
            Log.v("ADDC", "文件名称："+ file.getName());
            Log.v("ADDC", "文件路径："+ file.getPath());
            try {
                FileUploader.writeErrorLog("\r\n+gloGetSizeFromUri\r\nfileName="+
                        file.getName()+"\r\nfilePath="+file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The method always returns here when uri is not null, so the scheme checks below do
            // not run for such URIs.
            return file.length();
        }
        final String scheme = uri.getScheme().toString();
        if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {//uri以content开头
            ContentResolver cr = context.getContentResolver();
            String[] proj = {ImageColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj,
                    null, null, null);
            if (cursor == null)
                return 0;

            int column_index = cursor
                    .getColumnIndexOrThrow(ImageColumns.DATA);
            cursor.moveToFirst();
            String filePath = cursor.getString(column_index);
            cursor.close();
            File file = new File(filePath);
            return file.length();
        } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) { // uri以file开头
            String filePath = uri.getPath();
            if (filePath != null) {
                File file = new File(filePath);
                return file.length();
            }
        }
        return 0;
    }

    /**
     * For a non-null URI, the file path from MetroMainAct.getFilePathFromUri is opened as a
     * FileInputStream, after the same logging as getUriSize. Null is returned if the file is
     * missing. The caller owns the stream and must close it.
     */
    public static InputStream openUriStream(Uri uri, Context context) {
        if (uri != null) {
            String tempName = MetroMainAct.getFilePathFromUri(
                    context, uri);
            File file = new File(tempName);
            try {
                FileUploader.writeErrorLog("\r\n+gloGetStreamFromUri\r\nfileName="+
                        file.getName()+"\r\nfilePath="+file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        final String scheme = uri.getScheme().toString();
        if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
            InputStream input = null;
            try {
                input = context.getContentResolver().openInputStream(uri);
                return input;
            } catch (Exception tex) {
                tex.printStackTrace();
            }
            return null;
        } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) { // uri以file开头
            String filePath = uri.getPath();
            if (filePath != null) {
                File file = new File(filePath);
                try {
                    return new FileInputStream(file);
                } catch (Exception tex) {
                    tex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A content URI gives the DISPLAY_NAME column of its first row, or null if that column cannot
     * be read. A file URI gives the last path segment. Any other scheme gives an empty string.
     */
    public static String getUriDisplayName(Uri uri, Context context) {
        final String scheme = uri.getScheme().toString();
        if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            // The cursor moves to the first row before it is read; with no rows, getString throws,
            // the catch closes the cursor and null is returned.
            cursor.moveToNext();
            String displayName = null;
            try {
                displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null)
                    cursor.close();
            }
            return displayName;
        } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) { // uri以file开头
            String filePath = uri.getPath();
            if (filePath != null) {
                File file = new File(filePath);
                String name = file.getName();
                return name;
            }
        }
        return "";
    }

    /**
     * Does nothing below API 14. Otherwise true asks for a split action bar on narrow screens, and
     * false clears all UI options with 0.
     */
    @SuppressLint("NewApi")
    public static void setWindowUiOptions(Window win, boolean yes) {
        if (Build.VERSION.SDK_INT > 13) {
            if (yes) {
                win.setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
            } else {
                win.setUiOptions(0);
            }
        }
    }

    // 从0到max的值转变为-1.0到1.0
    public static float toNormalized(float value, float max) {
        // For example, max 200 gives half 100, so value 0 maps to -1.0, value 50 to -0.5, and
        // value 200 to 1.0.
        float half = max / 2;
        return (value - half) / half;
    }

    // 将0到max范围内的长度换算为归一化坐标下的长度
    public static float normalizeSize(float v, float max) {
        // Divides by half the range and adds no offset. For example, a length of 50 in a range of
        // 200 becomes 0.5, which is a quarter of the full -1 to 1 span.
        return v / (max / 2);
    }
}
