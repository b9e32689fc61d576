/*
 * Shows a WebView that, when constructed, posts the hosting activity's PARAMETER0 extra as a UTF-8
 * body to a fixed HTTPS profile endpoint, and keeps a cancelable wait dialog up until a page
 * finishes. Navigated links load inside the same view, and refresh blanks the page.
 */
package zallaVel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.Main.Refreshable;

public class MySmartfrenView extends WebView implements Refreshable {
   Context context;

   @SuppressLint({"SetJavaScriptEnabled"})
   public MySmartfrenView(Context context) {
      super(context);
      this.context = context;
      WebSettings mSetting = this.getSettings();
      mSetting.setAllowFileAccess(true);
      mSetting.setPluginState(WebSettings.PluginState.ON);
      mSetting.setDefaultTextEncodingName("UTF-8");
      mSetting.setBuiltInZoomControls(false);
      mSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
      mSetting.setSavePassword(true);
      mSetting.setSaveFormData(true);
      mSetting.setJavaScriptEnabled(true);
      mSetting.setJavaScriptCanOpenWindowsAutomatically(true);
      mSetting.setLoadWithOverviewMode(true);
      mSetting.setLoadsImagesAutomatically(true);
      mSetting.setGeolocationEnabled(true);
      mSetting.setGeolocationDatabasePath("/data/data/com.id.parastar.mv007/databases/");
      mSetting.setDomStorageEnabled(true);

      this.requestFocus();
      this.setScrollBarStyle(33554432);
      this.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.v("AC", "shouldOverrideUrlLoading\nurl:" + url);
            return true;
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            DialogUtil.dismissAll();
         }
      });
      this.setWebChromeClient(new WebChromeClient());
      // The context must be an Activity, because its launch intent supplies the POST body.
      String user = ((Activity)context).getIntent().getStringExtra("PARAMETER0");
      Log.i("AC", "my smartfren view para : " + user);
      byte[] postMsg = null;

      // If the extra is absent, getBytes throws a NullPointerException that is swallowed. postMsg
      // then stays null, and no request is sent and no dialog is shown.
      try {
         postMsg = user.getBytes("UTF-8");
      } catch (Exception e) {
      }

      if (postMsg != null) {
         DialogUtil.dismissAll();
         DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
         DialogUtil.obtainProgressDialog(context).setCancelable(true);
         this.postUrl("https://my.smartfren.com/api/device/profile.php", postMsg);
      }
   }

   @Override
   public void refresh() {
      // Loads about:blank rather than reloading, so the profile POST is not repeated.
      this.loadUrl("about:blank");
   }
}
