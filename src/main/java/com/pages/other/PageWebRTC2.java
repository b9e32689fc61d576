/*
 * Activity that shows a full-screen WebView of homeUrl with a small back button drawn over its
 * top-left corner. configureWebView sets up the view and shows a loader, which PageWebViewClient
 * dismisses when a page finishes loading. All links open inside the same WebView.
 */
package com.pages.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;

public class PageWebRTC2 extends Activity {
	
    /** The registration page; the system property "webrtc.url" sets it, else this machine serves it. */
    String homeUrl = System.getProperty("webrtc.url", "https://127.0.0.1:8082/reg_srv?code=45?");

    private WebView webView;

    /**
     * JavaScript is enabled, caching is off and rendering uses a software layer. The loader is
     * reset here so only one is showing before the first page starts.
     */
    @SuppressLint("SetJavaScriptEnabled") 
    void configureWebView(WebView draw) {
        WebSettings settings = draw.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        draw.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        draw.setWebViewClient(new PageWebViewClient());
        draw.setWebChromeClient(new WebChromeClient());
        
        DialogUtil.dismissAll();
        DialogUtil.showCancelableLoader(this, "", getString(R.string.please_wait));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set on the window, hence ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        float dp = UiUtils.pxToDp(this, getResources().getDisplayMetrics().heightPixels);
        // dpx5 scales with screen height: it is dpToPx of 5 × height-in-dp / 569, so a screen
        // twice 569 dp tall gets dpToPx(10). The button is 5 by 7 of these units, with margins of
        // 4 units at the top and 2 on the left.
        int dpx5 = UiUtils.dpToPx(this, 5 * dp / 569.0f);

        RelativeLayout all = new RelativeLayout(this);
        LayoutParams lp1 = new LayoutParams(            		
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        all.setLayoutParams(lp1);

        webView = new WebView(this);
        configureWebView(webView);
        webView.setBackgroundColor(Color.parseColor("#C3232F"));

        // The WebView is added first so the back button, added later, is drawn on top of it.
        all.addView(webView, lp1);

        LayoutParams rlp = new LayoutParams(
                dpx5 * 5,
                dpx5 * 7);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.topMargin = dpx5 * 4;
        rlp.leftMargin = dpx5 * 2;
        final ImageView backButton = new ImageView(this);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility") 
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows a half-transparent white highlight while pressed and clears it on release
                // or cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	backButton.setBackgroundColor(0x80ffffff);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                	backButton.setBackgroundColor(Color.TRANSPARENT);
                }

                // Returning false leaves the event unconsumed so the click listener below still
                // fires.
                return false;
            }
        });
        backButton.setImageResource(R.drawable.back);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
                // Called right after finish so the slide-out animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.base_slide_remain, R.anim.base_slide_right_out);
            }
        });

        all.addView(backButton, rlp);

        setContentView(all);

        webView.loadUrl(homeUrl);
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DialogUtil.dismissAll();
        }

    }
}
