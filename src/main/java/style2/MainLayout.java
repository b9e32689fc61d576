/*
 * Builds a tiled dashboard for a connected device: a wide connection tile on top showing status,
 * traffic, duration and signal, above a two-by-two grid of statistics, wifi disk, notification and
 * setting tiles. The constructor only measures margins and creates the text and image views that
 * later updates write into. The tiles are built by layoutViews once onSizeChanged first reports a
 * real size, and then the host Style2Act is asked for a status refresh. After that, updateStatus,
 * updateSignal, setUnreadNotifications, resetStatus and showTraffic only change text, levels and
 * visibility on those shared views, while taps on tiles come back to onClick.
 */
package style2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.MyIndicator;
import com.sydalia.ui.common.TextSizeUtil;
import com.sydalia.ui.navigation.StatusMessages;
import com.sydalia.ui.navigation.UiTheme;

import java.util.ArrayList;

import zallaVel.ClickableLinelayout;
import zallaVel.QuickAccessLayout;

/**
 * Acts as the click listener for every tile it builds, so onClick tells tiles apart by reference.
 */
public class MainLayout extends LinearLayout implements
		View.OnClickListener {

	int rowHeight;
	int iconSize;
	/**
	 * ARGB tile backgrounds shared by every ClickableLinelayout here: translucent white at rest, a
	 * more opaque white while pressed.
	 */
	public static int normalColor = 0x10FFFFFF;
	public static int pressedColor = 0x30FFFFFF;
	int mode = 0;
	/**
	 * Width-to-height ratio for the bottom tile rows; onSizeChanged multiplies it once by the
	 * measured aspect, and buildTrafficPanel divides columnWidth by it.
	 */
	float scale = 1.35f;

	/**
	 * Guards onSizeChanged so the view tree is built once; a second layoutViews call would append
	 * a second set of tiles.
	 */
	boolean sizeInitialized = false;

	int alpha = 255;

	/**
	 * Width of one bottom column in pixels, set in the constructor; the connection tile's icon
	 * area uses the same width.
	 */
	int columnWidth;

	ClickableLinelayout statisticsTile;
	ClickableLinelayout settingTile;
	ClickableLinelayout notificationTile;
	ClickableLinelayout wifiDiskTile;

	/**
	 * Outer margin in pixels; halves of it separate neighbouring tiles.
	 */
	int margin;
	TextView durationText;
	TextView statusText;
	TextView receivedSentText;
	LinearLayout trafficLayout;
	ImageView downloadIcon;
	ImageView uploadIcon;
	TextView downloadText;
	TextView uploadText;
	TextView networkTypeText;
	/**
	 * Receives six level bitmaps, the no-service image first; updateSignal picks among them by
	 * level.
	 */
	MyIndicator signalIndicator;
	TextView notificationText;
	TextView wifiUsersText;

	ClickableLinelayout connectionTile;

	public MainLayout(Context context) {
		super(context);

		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		int sw = d.widthPixels;
		int sh = d.heightPixels;

		setOrientation(LinearLayout.VERTICAL);

		LayoutParams p = UiUtils.applyMatchParent(this);

		// With 10dp = 30px and a width factor of 1, m is 30; the top margin is half of that,
		// scaled again by the height factor.
		int m = (int) (UiUtils.dpToPx(getContext(), 10.0F) * Style2Act.scaleWidth(getContext()));
		p.setMargins(m, (int) (0.5 * m * Style2Act.scaleHeight(getContext())), m, m);

		margin = m;
		// Screen width minus left, middle and right margins, split in two: a 1080px screen with m
		// = 30 gives (1080 - 90) / 2 = 495.
		columnWidth = (sw - m * 3) / 2;

		// These views exist before any layout, so the update methods and the tile builders work on
		// the same instances; the tiles add them to the tree later.
		wifiUsersText = createText();
		notificationText = createText();

		Bitmap noService = UiUtils.loadAssetBitmap(getContext(), "res/mts/signal/signal_noservice.png");
		Bitmap s1 = UiUtils.loadAssetBitmap(getContext(), "res/mts/signal/signal1.png");
		Bitmap s2 = UiUtils.loadAssetBitmap(getContext(), "res/mts/signal/signal2.png");
		Bitmap s3 = UiUtils.loadAssetBitmap(getContext(), "res/mts/signal/signal3.png");
		Bitmap s4 = UiUtils.loadAssetBitmap(getContext(), "res/mts/signal/signal4.png");
		Bitmap s5 = UiUtils.loadAssetBitmap(getContext(), "res/mts/signal/signal5.png");
		signalIndicator = new MyIndicator(getContext(), noService, s1, s2, s3, s4, s5);

		networkTypeText = createText();

		uploadText = createText();
		downloadText = createText();

		uploadIcon = new ImageView(getContext());
		downloadIcon = new ImageView(getContext());

		trafficLayout = new LinearLayout(getContext());

		receivedSentText = createText();
		durationText = createText();
		statusText = createText();
	}

	public void setPanelAlpha(int alpha) {
		if (this.alpha == alpha)
			return;
		this.alpha = alpha;
	}

	@Override
	public void onClick(View v) {
		// The cast requires the tile's context to be a Style2Act. Each known tile maps to one
		// QuickAccessLayout item ordinal, with -1 as the first argument; clicks from any other
		// view do nothing.
		Style2Act act = (Style2Act) v.getContext();
		if (v == notificationTile) {
			act.handleMenuAction(-1, QuickAccessLayout.ItemType.sms.ordinal());
		} else if (v == wifiDiskTile) {
			act.handleMenuAction(-1, QuickAccessLayout.ItemType.wifi_disk.ordinal());
		} else if (v == settingTile) {
			act.handleMenuAction(-1, QuickAccessLayout.ItemType.setting.ordinal());
		} else if (v == statisticsTile) {
			act.handleMenuAction(-1, QuickAccessLayout.ItemType.Status.ordinal());
		} else if (v == connectionTile) {
			act.handleMenuAction(-1, QuickAccessLayout.ItemType.Connection.ordinal());
		}

	}

	/**
	 * Works only after layoutViews: before then trafficLayout has no parent, getParent returns
	 * null and this throws. It undoes the INVISIBLE that resetStatus puts on the enclosing panel
	 * row.
	 */
	public void showTraffic() {
		ViewGroup p = (ViewGroup) trafficLayout.getParent();
		p.setVisibility(View.VISIBLE);
	}

	/**
	 * True only when both levels are visible, because resetStatus hides the enclosing row while
	 * updateStatus hides trafficLayout itself.
	 */
	public boolean isTrafficVisible() {
		ViewGroup p = (ViewGroup) trafficLayout.getParent();
		return p.getVisibility() == View.VISIBLE && trafficLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows placeholders and hides the panel row with INVISIBLE, so the row keeps its space and
	 * the tile does not change height; like showTraffic it needs layoutViews to have run.
	 */
	public void resetStatus() {
		receivedSentText.setText("-/-");
		durationText.setText("-:-:-");
		wifiUsersText.setText("");
		notificationText.setText("");

		ViewGroup p = (ViewGroup) trafficLayout.getParent();
		p.setVisibility(View.INVISIBLE);

		statusText.setText("No Device");
	}

	public void updateStatus(String rx_tx, String status, String receivedByte, String sentByte,
                             String duration, String onlineUsersStr, String uploadTraffic, String downloadTraffic) {
		// Any of these five being null abandons the whole update with nothing changed; duration
		// and the two traffic strings are not checked.
		if (status == null)
			return;
		if (rx_tx == null)
			return;
		if (receivedByte == null)
			return;
		if (sentByte == null)
			return;
		if (onlineUsersStr == null)
			return;

		// A non-numeric status throws NumberFormatException, which the catch logs, and then none
		// of the texts below change.
		try {
			int statusInt = Integer.valueOf(status);
			ArrayList<String> messages = StatusMessages.getStates();
			// An out-of-range status leaves the status and traffic views alone but the counters
			// below still update. For example status 1 shows message 1 and hides the traffic rows,
			// while 3 shows them.
			if (statusInt > -1 && statusInt < messages.size()) {

				statusText.setText(messages.get(statusInt));

				// states 1 and 2 hide the traffic counters
				if (statusInt == 0 || statusInt > 2) {
					trafficLayout.setVisibility(View.VISIBLE);
					// Traffic text changes only when both strings are given, so a missing one
					// keeps the previous pair.
					if (uploadTraffic != null && downloadTraffic != null) {
						uploadText.setText(uploadTraffic);
						downloadText.setText(downloadTraffic);
					}
				} else {
					trafficLayout.setVisibility(View.INVISIBLE);
				}
			}
			receivedSentText.setText(receivedByte + "/" + sentByte);
			durationText.setText(duration);
			// For example "2" becomes "2 WIFI USER(S)".
			wifiUsersText.setText(onlineUsersStr + " WIFI USER(S)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example "3" displays "3 unread notification(s)".
	 */
	public void setUnreadNotifications(String message) {

		// Throws on a null message. A count of "0" clears the text.
		if (!message.equals("0"))
			notificationText.setText(message + " unread notification(s)");
		else
			notificationText.setText("");

	}

	/**
	 * Network type 0 shows level 0 without touching the type label; 1 reads the 1x signal and
	 * labels it 1X; any other number reads the HSPA signal and labels it 3G+.
	 */
	public void updateSignal(String signal_on_1x, String signal_on_hspa, String network_type) {

		if (network_type == null)
			return;
		if (signal_on_1x == null)
			return;
		if (signal_on_hspa == null)
			return;
		// Parse errors are swallowed, leaving the indicator and label in their last state.
		try {
			int signal;
			int n = Integer.valueOf(network_type);
			if (n == 0) {
				signalIndicator.setLevel(0);
			} else {
				if (n == 1) {
					signal = Integer.valueOf(signal_on_1x);
					// Values above 5 drop by 6, so 7 becomes level 1 while 5 stays 5.
					if (signal > 5)
						signal -= 6;
					signalIndicator.setLevel(signal);
					networkTypeText.setText("1X");
				} else {
					signal = Integer.valueOf(signal_on_hspa);
					// Same reduction as the 1x branch.
					if (signal > 5)
						signal -= 6;
					signalIndicator.setLevel(signal);
					networkTypeText.setText("3G+");
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Runs once, because buildTrafficPanel reads getWidth and getHeight and so needs the first
		// real size.
		if (!sizeInitialized) {
			// Scales the ratio by the measured aspect relative to 450:585: a 1000 x 1300 view
			// gives 585000 / 585000 = 1 and keeps 1.35, while a wider view raises it, making the
			// connection tile taller and the bottom rows shorter.
			scale *= (w * 585.f / (h * 450));

			layoutViews();
			// The activity is asked for data only after the views are in the tree, so the first
			// values land in the built tiles.
			sizeInitialized = true;
			((Style2Act) (getContext())).updateStatus();
		}
	}

	/**
	 * Adds the connection tile first so it sits on top, then a horizontal row of two equal-weight
	 * columns below it.
	 */
	public void layoutViews() {
		int w = getWidth();

		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		int sw = d.widthPixels;
		int sh = d.heightPixels;
		// Icons take 326/2048 of the screen width: a 1080px screen gives 352080 / 2048 = 171px.
		iconSize = sw * 326 / 2048;

		rowHeight = UiUtils.dpToPx(getContext(), 50.0F);

		buildTrafficPanel();

		LinearLayout bottomLayout = new LinearLayout(getContext());
		addView(bottomLayout);

		LinearLayout.LayoutParams p = UiUtils.applyMatchParent(bottomLayout);
		bottomLayout.setWeightSum(2);

		// This column is added first and so sits on the left in a left-to-right layout; its half
		// margin on the right plus the other column's half margin on the left make one full margin
		// between them.
		buildRightColumn(bottomLayout);

		buildLeftColumn(bottomLayout);
	}

	/**
	 * Common label style: theme typeface, 12 scaled by the activity's height factor, white and
	 * centered; callers override size and gravity where needed.
	 */
	private TextView createText() {
		TextView text = new TextView(getContext());
		text.setTypeface(UiTheme.getTypeface(getContext()));
		text.setTextSize(12 * Style2Act.scaleHeight(getContext()));
		text.setTextColor(0xFFFFFFFF);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	private void buildLeftColumn(LinearLayout bottomLayout) {
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		column.setWeightSum(2);
		bottomLayout.addView(column);
		// Weight 1 of the row's sum of 2 gives each column half the width; inside, weight 1 of 2
		// gives each tile half the column height.
		LayoutParams p = UiUtils.applyWeightWidth(column, 1.0F);
		p.setMargins(margin / 2, margin, 0, 0);

		notificationTile = createNotificationTile();
		p = UiUtils.applyMatchWidthWeight(notificationTile, 1.0F);
		// The two tiles are separated by a full margin, half from each side.
		p.setMargins(0, 0, 0, margin / 2);
		column.addView(notificationTile);

		settingTile = createSettingTile();
		p = UiUtils.applyMatchWidthWeight(settingTile, 1.0F);
		p.setMargins(0, margin / 2, 0, 0);
		column.addView(settingTile);
	}

	private void buildRightColumn(LinearLayout bottomLayout) {
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		column.setWeightSum(2);
		bottomLayout.addView(column);
		LayoutParams p = UiUtils.applyWeightWidth(column, 1.0F);
		p.setMargins(0, margin, margin / 2, 0);

		statisticsTile = createStatisticsTile();
		p = UiUtils.applyMatchWidthWeight(statisticsTile, 1.0F);
		p.setMargins(0, 0, 0, margin / 2);
		column.addView(statisticsTile);

		wifiDiskTile = createWifiDiskTile();
		p = UiUtils.applyMatchWidthWeight(wifiDiskTile, 1.0F);
		p.setMargins(0, margin / 2, 0, 0);
		column.addView(wifiDiskTile);
	}

	private ClickableLinelayout createStatisticsTile() {

		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		int sw = d.widthPixels;
		int sh = d.heightPixels;

		ClickableLinelayout signalIndicatorLayout = new ClickableLinelayout(getContext(), normalColor,
				pressedColor);
		signalIndicatorLayout.setGravity(Gravity.CENTER);
		signalIndicatorLayout.setOrientation(LinearLayout.VERTICAL);
		signalIndicatorLayout.setOnClickListener(this);

		// Empty line above the icon; it takes one text line of height.
		TextView title = createText();
		signalIndicatorLayout.addView(title);

		ImageView image = new ImageView(getContext());
		Bitmap b = UiUtils.scaleAssetBitmap(getContext(), "res/mts/metro/status.png", iconSize, iconSize);
		image.setImageBitmap(b);
		image.setLayoutParams(new LayoutParams(iconSize, iconSize));
		signalIndicatorLayout.addView(image);

		TextView statistics = createText();
		statistics.setText("STATISTICS");
		signalIndicatorLayout.addView(statistics);

		// A new view replaces the field here, so updateStatus writes into the one placed on this
		// tile.
		wifiUsersText = createText();
		wifiUsersText.setTextSize(10 * Style2Act.scaleHeight(getContext()));
		signalIndicatorLayout.addView(wifiUsersText);

		return signalIndicatorLayout;
	}

	private ClickableLinelayout createSettingTile() {

		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		int sw = d.widthPixels;
		int sh = d.heightPixels;

		ClickableLinelayout signalIndicatorLayout = new ClickableLinelayout(getContext(), normalColor,
				pressedColor);
		signalIndicatorLayout.setGravity(Gravity.CENTER);
		signalIndicatorLayout.setOrientation(LinearLayout.VERTICAL);
		signalIndicatorLayout.setOnClickListener(this);

		ImageView image = new ImageView(getContext());
		Bitmap b = UiUtils.scaleAssetBitmap(getContext(), "res/mts/metro/Configure.png", iconSize, iconSize);
		image.setImageBitmap(b);
		image.setLayoutParams(new LayoutParams(iconSize, iconSize));
		signalIndicatorLayout.addView(image);

		TextView statistics = createText();
		statistics.setText("SETTING");
		signalIndicatorLayout.addView(statistics);

		return signalIndicatorLayout;
	}

	private ClickableLinelayout createNotificationTile() {
		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		int sw = d.widthPixels;
		int sh = d.heightPixels;

		ClickableLinelayout signalIndicatorLayout = new ClickableLinelayout(getContext(), normalColor,
				pressedColor);
		signalIndicatorLayout.setGravity(Gravity.CENTER);
		signalIndicatorLayout.setOrientation(LinearLayout.VERTICAL);
		signalIndicatorLayout.setOnClickListener(this);

		TextView title = createText();
		signalIndicatorLayout.addView(title);

		ImageView image = new ImageView(getContext());
		Bitmap b = UiUtils.scaleAssetBitmap(getContext(), "res/mts/metro/NotificationsChg.png", iconSize, iconSize);
		image.setImageBitmap(b);
		image.setLayoutParams(new LayoutParams(iconSize, iconSize));
		signalIndicatorLayout.addView(image);

		TextView statistics = createText();
		statistics.setText("NOTIFICATION");
		signalIndicatorLayout.addView(statistics);
		// Uses the instance made in the constructor and only shrinks its size before adding it.
		notificationText.setTextSize(10 * Style2Act.scaleHeight(getContext()));
		signalIndicatorLayout.addView(notificationText);

		return signalIndicatorLayout;
	}

	private ClickableLinelayout createWifiDiskTile() {

		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		int sw = d.widthPixels;
		int sh = d.heightPixels;

		ClickableLinelayout signalIndicatorLayout = new ClickableLinelayout(getContext(), normalColor,
				pressedColor);
		signalIndicatorLayout.setGravity(Gravity.CENTER);
		signalIndicatorLayout.setOrientation(LinearLayout.VERTICAL);
		signalIndicatorLayout.setOnClickListener(this);

		ImageView image = new ImageView(getContext());
		Bitmap b = UiUtils.scaleAssetBitmap(getContext(), "res/mts/metro/Micro SD CardChg.png", iconSize, iconSize);
		image.setImageBitmap(b);
		image.setLayoutParams(new LayoutParams(iconSize, iconSize));
		signalIndicatorLayout.addView(image);

		TextView statistics = createText();
		statistics.setText("WIFI DISK");
		signalIndicatorLayout.addView(statistics);

		return signalIndicatorLayout;
	}

	/**
	 * Builds the top connection tile, adds it to this layout and places the shared traffic, signal
	 * and status views inside it; it depends on getWidth and getHeight already holding the real
	 * size.
	 */
	private ClickableLinelayout buildTrafficPanel() {

		int pw = getWidth();
		int tw = getHeight();

		int ts = (int) (14 * Style2Act.scaleHeight(getContext()));
		// Width left for text to the right of the icon area, less the 5dp right margin of the
		// panel.
		int cw = pw - columnWidth - UiUtils.dpToPx(getContext(), 5.0F);

		// ts is fitted by TextSizeUtil to the widest expected counter string within cw, starting
		// from 14 scaled; the status size starts two above ts with its own sample.
		ts = TextSizeUtil.fitTextSize(getContext(), ts, cw, "444.44KB/444.44KB--", UiTheme.getTypeface(getContext()));
		int cs = TextSizeUtil.fitTextSize(getContext(), ts + 2, cw, "Connecting... ", UiTheme.getTypeface(getContext()));

		Rect tr = TextSizeUtil.measureTextBounds(getContext(), ts, "Lg", UiTheme.getTypeface(getContext()));
		Rect cr = TextSizeUtil.measureTextBounds(getContext(), cs, "Lg", UiTheme.getTypeface(getContext()));
		// four label lines plus the status line
		int textHeight = tr.height() * 4 + cr.height();

		connectionTile = new ClickableLinelayout(getContext(), MainLayout.normalColor,
						MainLayout.pressedColor);
		connectionTile.setOnClickListener(this);

		ViewGroup.LayoutParams p = UiUtils.ensureLayoutParams((View) connectionTile);
		p.width = LayoutParams.MATCH_PARENT;
		// Leaves room for two tile rows each columnWidth / scale tall, three margins and the half
		// top margin from the constructor. With tw = 1700, margin = 30, columnWidth = 495, scale =
		// 1.35 and a height factor of 1: 1700 - 90 - 366 * 2 - 15 = 863.
		p.height = tw - margin * 3 - (int) (columnWidth / scale) * 2
				- (int) (0.5 * margin * Style2Act.scaleHeight(getContext()));

		addView(connectionTile);

		LinearLayout connectionIconLayout = new LinearLayout(getContext());
		connectionIconLayout.setOrientation(LinearLayout.VERTICAL);
		connectionIconLayout.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams ip = UiUtils.ensureLayoutParams((View) connectionIconLayout);
		// Same width as one bottom column, so the icon lines up with the column below.
		ip.width = columnWidth;
		ip.height = p.height;
		connectionTile.addView(connectionIconLayout);

		ImageView image = new ImageView(getContext());
		Bitmap b = UiUtils.scaleAssetBitmap(getContext(), "res/mts/metro/connection.png", iconSize, iconSize);
		image.setImageBitmap(b);
		image.setLayoutParams(new LayoutParams(iconSize, iconSize));
		connectionIconLayout.addView(image);

		TextView statistics = createText();
		statistics.setText("CONNECTION");
		connectionIconLayout.addView(statistics);

		LinearLayout trafficPanel = new LinearLayout(getContext());
		trafficPanel.setOrientation(LinearLayout.VERTICAL);
		UiUtils.applyMatchParent(trafficPanel).setMargins(0, 0, UiUtils.dpToPx(getContext(), 5.0F), 0);
		connectionTile.addView(trafficPanel);

		LinearLayout panelLayout = new LinearLayout(getContext());
		panelLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The traffic and signal row gets half the height left after the five text lines; the
		// status lines follow under it.
		UiUtils.applyFixedHeight(panelLayout, (p.height - textHeight) / 2);
		trafficPanel.addView(panelLayout);

		trafficLayout.setOrientation(LinearLayout.VERTICAL);
		UiUtils.applyWeightHeight(trafficLayout, 1.0F);
		trafficLayout.setGravity(Gravity.LEFT);
		panelLayout.addView(trafficLayout);

		LinearLayout uploadRow = new LinearLayout(getContext());
		uploadRow.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyWrapContent(uploadRow);
		trafficLayout.addView(uploadRow);
		Bitmap upload = UiUtils.loadAssetBitmap(getContext(), "res/mts/upload.png");
		uploadIcon.setImageBitmap(upload);

		// Icons keep their bitmaps' own pixel size, with no scaling.
		UiUtils.applyFixedSize(uploadIcon, upload.getWidth(), upload.getHeight());

		uploadRow.addView(uploadIcon);
		int ss = 12;
		// Traffic texts use a fixed 12, not the fitted ts.
		uploadText.setTextSize(ss);
		uploadRow.addView(uploadText);

		LinearLayout downloadRow = new LinearLayout(getContext());
		downloadRow.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyWrapContent(downloadRow);
		trafficLayout.addView(downloadRow);
		Bitmap download = UiUtils.loadAssetBitmap(getContext(), "res/mts/download.png");
		downloadIcon.setImageBitmap(download);
		UiUtils.applyFixedSize(downloadIcon, download.getWidth(), download.getHeight());
		downloadRow.addView(downloadIcon);
		downloadText.setTextSize(ss);
		downloadRow.addView(downloadText);

		FrameLayout signal = new FrameLayout(getContext());

		panelLayout.addView(signal);

		signal.addView(signalIndicator);
		signal.addView(networkTypeText);

		Rect r = TextSizeUtil.measureTextBounds(getContext(), 12, "Lg", UiTheme.getTypeface(getContext()));

		// Indicator height is 1.8 times the height of size-12 text, and width keeps the level-0
		// bitmap's aspect: with r.height() = 20, h = 36, and a 40 x 30 bitmap gives w = 40 * 36 /
		// 30 = 48.
		int h = (int) (r.height() * 1.8f);

		Bitmap ts1 = signalIndicator.getLevelBitmap(0);

		int w = ts1.getWidth() * h / ts1.getHeight();

		UiUtils.applyFrameSize(signalIndicator, w, h);

		// shrink the network type label until its height is at most 80% of the reference text
		for (; TextSizeUtil.measureTextBounds(getContext(), ss, "Lg", UiTheme.getTypeface(getContext())).height() > r.height() * 0.8f; ss--) {
		}
		// One step below where the loop stopped: if 10 is the first size that fits, the label gets
		// 9.
		networkTypeText.setTextSize(ss - 1);

		LinearLayout statusTextRow = new LinearLayout(getContext());
		statusTextRow.setOrientation(LinearLayout.VERTICAL);
		statusTextRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		trafficPanel.addView(statusTextRow);

		TextView statusMsg;

		// statusMsg is reused as a variable, but each fixed label is a new view.
		statusMsg = createText();
		statusMsg.setGravity(Gravity.LEFT);

		statusMsg.setTextSize(ts);
		statusMsg.setText("Received/Sent");
		statusTextRow.addView(statusMsg);

		receivedSentText.setGravity(Gravity.LEFT);
		receivedSentText.setTextSize(ts);
		statusTextRow.addView(receivedSentText);

		statusMsg = createText();
		statusMsg.setGravity(Gravity.LEFT);
		statusMsg.setTextSize(ts);
		statusMsg.setText("Duration");
		statusTextRow.addView(statusMsg);

		durationText.setGravity(Gravity.LEFT);
		durationText.setTextSize(ts);
		statusTextRow.addView(durationText);

		// Only the status line uses cs, the size fitted to the status sample.
		statusText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		statusText.setTextSize(cs);
		statusTextRow.addView(statusText);

		return connectionTile;
	}

}
