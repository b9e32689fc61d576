/*
 * Shows the device's version and identity values on an About page. The constructor adds one
 * labelled row per value, shows a loading dialog, and starts a worker thread. That thread fetches
 * mark_about.w.xml, extracts six tags, and fills the rows on the UI thread. The page's context
 * must be an Activity, because every UI update is posted through runOnUiThread on getContext().
 */
package com.pages.other;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.HttpHelper;
import com.id.parastar.mv007.R;
import com.pages.other.utils.FormBuilder;
import com.pages.other.utils.ScreenDimens;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class PageAbout extends WdgLinearLayout {
    public static String aboutTitle = "About";
    public static String webUiVersionLabel = "WebUI Version";
    public static String softwareVersionLabel = "Software Version";
    public static String hardwareVersionLabel = "Hardware Version";
    public static String macAddressLabel = "MAC Address";
    public static String imsiLabel = "IMSI";
    public static String imeiLabel = "IMEI";

    TextView webUiView = null;
    TextView softwareView = null;
    TextView hardwareView = null;
    TextView macView = null;
    TextView imsiView = null;
    TextView imeiView = null;

    public PageAbout(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        buildInfoRows();
    }

    // 初始化视图
    private void buildInfoRows() {
        ScreenDimens dimens = ScreenDimens.getInstance(context);

        // Rows go into scrollContent in this order: web UI, software, hardware, IMEI, MAC, IMSI.
        // That is the on-screen order, not the order in which the values are filled.
        webUiView = FormBuilder.addLabeledValueRow(scrollContent, context.getString(R.string.about_webuiversion));

        softwareView = FormBuilder.addLabeledRow(scrollContent, dimens.size20dp,
                context.getString(R.string.about_softwareversion));
        hardwareView = FormBuilder.addLabeledRow(scrollContent, dimens.size20dp,
                context.getString(R.string.about_hardwareversion));
        imeiView = FormBuilder.addLabeledRow(scrollContent, dimens.size20dp,
                context.getString(R.string.about_imei));
        macView = FormBuilder.addLabeledRow(scrollContent, dimens.size20dp,
                context.getString(R.string.about_macaddress));
        imsiView = FormBuilder.addLabeledRow(scrollContent, dimens.size20dp,
                context.getString(R.string.about_imsi));

        // The loader is dismissed once the request finishes, whether it succeeds or not.
        DialogUtil.showLoader(context, context.getString(R.string.please_wait));

        // Started only after all six views exist, because the UI runnable writes into them.
        initViews();
    }

    /**
     * 从设备读取版本信息并显示
     */
    public void initViews() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because the HTTP call blocks; the base URL gets exactly
                // one slash before the file name.
                String requestUrl = MainActivity.getServerUrl();
                if (requestUrl.endsWith("/")) {
                    requestUrl += "mark_about.w.xml";
                } else {
                    requestUrl += "/mark_about.w.xml";
                }
                try {
                    HttpGet httpGet = UiUtils.createHttpGet(requestUrl);
                    HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
                    HttpResponse response = httpClient.execute(httpGet);
                    // Only HTTP 200 is parsed; any other status takes the same failure path as an
                    // exception.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String resultString = EntityUtils.toString(response.getEntity());
                        // Values are extracted on the worker thread into finals so that the UI
                        // runnable below can capture them; posting that runnable casts
                        // getContext() to Activity.
                        final String strWebUiVersion = UiUtils.extractBetween(resultString, "<uiver>", "</uiver>");
                        final String strImsi = UiUtils.extractBetween(resultString, "<imsi>", "</imsi>");
                        final String strSoftwareVersion = UiUtils.extractBetween(resultString, "<swver>", "</swver>");
                        final String strHardwareVersion = UiUtils.extractBetween(resultString, "<hwver>", "</hwver>");
                        final String strImei = UiUtils.extractBetween(resultString, "<imei>", "</imei>");
                        final String strMac = UiUtils.extractBetween(resultString, "<macaddr>", "</macaddr>");

                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setInfoText(webUiView, strWebUiVersion);
                                setInfoText(softwareView, strSoftwareVersion);
                                setInfoText(hardwareView, strHardwareVersion);
                                setInfoText(macView, strMac);
                                setInfoText(imsiView, strImsi);

                                // A null IMEI hides imeiView instead of showing empty text; the
                                // other values are set even when null.
                                if (strImei != null) {
                                    setInfoText(imeiView, strImei);
                                } else {
                                    imeiView.setVisibility(GONE);
                                }

                                // Closes the loader only after the views are filled.
                                DialogUtil.dismissAll();
                            }
                        });
                    } else {
                        // dismissLoader hops to the UI thread, while showDataFailure is called
                        // from this worker thread.
                        dismissLoader();
                        HttpHelper.showDataFailure(getContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoader();
                    HttpHelper.showDataFailure(getContext());
                }
            }
        }).start();
    }

    /**
     * Sets the value and scales the size by 1.1. getTextSize returns pixels and setTextSize(float)
     * takes sp, so the result is divided by dimens.density. With a 20px size and a density of 2.0,
     * it sets 20 × 1.1 / 2 = 11sp. Each call scales the same view again.
     */
    private void setInfoText(TextView label, String value) {
        ScreenDimens dimens = ScreenDimens.getInstance(context);
        label.setText(value);
        label.setTextSize(label.getTextSize() * 1.1f / dimens.density);
    }

    /**
     * Lets the worker thread close the loader by posting DialogUtil.dismissAll to the UI thread.
     */
    private void dismissLoader() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissAll();
            }
        });
    }

}
