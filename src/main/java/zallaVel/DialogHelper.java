/*
 * Builds the app's hand-made dialogs and the help text for quick-access items. getIntroduction
 * maps an item-type ordinal to a localized string. Each show method builds a vertical LinearLayout
 * with a bold black title and themed buttons, places it in an AlertDialog through setView, and
 * shows it at once. Buttons that carry a callback either run it and then dismiss, or dismiss first
 * and then call it, depending on the method; cancel-style buttons only dismiss. All five dialogs
 * share the background colour, the 10 dp padding and the 13-size button text, so a style change
 * must be repeated in each method.
 */
package zallaVel;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

/**
 * Holds only static helpers and keeps no state between calls; each dialog lives in the locals of
 * its own method.
 */
public class DialogHelper {
	/**
	 * Takes an ordinal of QuickAccessLayout.ItemType rather than the enum itself and compares it
	 * with each listed constant's ordinal in turn; the first match returns that item's
	 * introduction via NetworkConfig.getStringRes. For example, passing ItemType.fota.ordinal()
	 * fails the fifteen earlier checks and returns the online-update text. Any value without a
	 * branch, including negatives or ordinals of constants not listed, yields an empty string
	 * rather than null, so callers can show the result without a null check.
	 */
	public static String getIntroduction(int itemType, Context context) {
		if (itemType == QuickAccessLayout.ItemType.http_share.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_httpshare_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.wifi_camera.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_lancamera_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.internet_camera.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_wancamera_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.wps_pbc.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_wpspbcbutton_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.quick_setting.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_quicksetting_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.advance_setting.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_advancesetting_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.mac_filter_setting.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_macfilter_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.pin_page.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_pinsetting_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.wps_setting_page.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_wps_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.Loginout.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_loginandlogout_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.Status.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_status_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.Connection.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_connection_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.wifi_disk.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_wifidisk_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.setting.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_setting_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.quick_my_smartfren.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_mysmartfren_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.fota.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_onlineupdate_introduce);
		}
		else if (itemType == QuickAccessLayout.ItemType.about.ordinal()) {
			return NetworkConfig.getStringRes(context, R.string.components_item_about_introduce);
		}
		else {
			// Reached for any ordinal without a branch above; a new ItemType constant needs its
			// own branch here or its introduction stays empty.
			return "";
		}
	}

	/**
	 * Shows a non-cancelable dialog with a fixed title, a QuickAccessChooseLayout built from
	 * srcPos, and a cancel button. The layout is handed the finish runnable, which dismisses the
	 * dialog and, only when onDelete is non-null, shows the success toast and then runs onDelete;
	 * with a null onDelete it just closes without a toast.
	 */
	public static void showChooseDialog(final Context context, int srcPos, Runnable onDelete) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 10 dp converted to pixels, reused for the title padding and the button margins.
		int paddingValue = UiUtils.dpToPx(context, 10F);

		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView title = new TextView(context);
		UiUtils.applyMatchWidthWrapHeight(title);
		// Left-aligned here, while every other dialog in this class centers its title.
		title.setGravity(Gravity.LEFT);
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(17F);
		// 0xFF000000 is opaque black in ARGB; every dialog title here uses the same literal.
		title.setTextColor(0xFF000000);
		title.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		// Unlike the other dialogs, the title is a fixed string rather than a caller-supplied
		// message.
		title.setText("Click to choose position");

		// A smaller 4 dp inset used only around the choose layout; its top is left at 0 so the
		// area sits directly under the title's own padding.
		int paddingValue_s = UiUtils.dpToPx(context, 4F);

		final Runnable finish = new Runnable() {
			@Override
			public void run() {
				// Dismissed before onDelete runs, so the callback runs after the dialog has
				// closed.
				dialog.dismiss();
				// The toast and the callback go together: nothing is announced when there is no
				// callback to run.
				if (onDelete != null) {
					Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
					onDelete.run();
				}
			}
		};
		// srcPos is passed through untouched; what it refers to is decided by
		// QuickAccessChooseLayout.
		QuickAccessChooseLayout longClickArea = new QuickAccessChooseLayout(context, srcPos, finish);
		longClickArea.setPadding(paddingValue_s, 0, paddingValue_s, paddingValue_s);

		MyButton calc = BaseTheme.createButton(context);
		// In this method the returned params are changed but never passed back through
		// setLayoutParams. The margins only apply if applyMatchWidthWrapHeight had already attached
		// this same object to the button.
		LinearLayout.LayoutParams p2 = UiUtils.applyMatchWidthWrapHeight(calc);
		p2.setMargins(paddingValue, 0, paddingValue, paddingValue);
		calc.setText(context.getResources().getString(R.string.cancel));
		calc.setTextSize(13);
		// Cancel only dismisses; neither the toast nor onDelete runs.
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Children stack top to bottom in add order: title, choose area, cancel.
		container.addView(title);
		container.addView(longClickArea);
		container.addView(calc);

		// With cancel disabled, the back key and outside touches do nothing, so this method offers
		// only the cancel button and finish to close the dialog.
		dialog.setCancelable(false);
		dialog.setView(container);
		dialog.show();
	}

	/**
	 * Shows a cancelable dialog with the caller's message, an add button and a cancel button. The
	 * add button dismisses first and then forwards the click to onAdd, so onAdd must be non-null
	 * and runs after the dialog is gone. Cancel, the back key or an outside touch close it without
	 * calling onAdd.
	 */
	public static void showAddComponentDialog(final Context context, String message, final View.OnClickListener onAdd) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		int paddingValue = UiUtils.dpToPx(context, 10F);

		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView title = new TextView(context);
		UiUtils.applyMatchWidthWrapHeight(title);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(17F);
		title.setTextColor(0xFF000000);
		title.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		title.setText(message);

		MyButton calc = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p2 = UiUtils.applyMatchWidthWrapHeight(calc);
		p2.setMargins(paddingValue, 0, paddingValue, paddingValue);
		calc.setLayoutParams(p2);
		calc.setText(NetworkConfig.getStringRes(context, R.string.components_addcomponents));
		calc.setTextSize(13);
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// v is the pressed add button, not a view owned by the caller.
				onAdd.onClick(v);
			}
		});
		// toWebUI here carries the cancel label and only dismisses.
		MyButton toWebUI = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p3 = UiUtils.applyMatchWidthWrapHeight(toWebUI);
		p3.setMargins(paddingValue, 0, paddingValue, paddingValue);
		toWebUI.setText(NetworkConfig.getStringRes(context, R.string.cancel));
		toWebUI.setTextSize(13);
		toWebUI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		container.addView(title);
		container.addView(calc);
		container.addView(toWebUI);

		dialog.setView(container);
		dialog.show();
	}

	/**
	 * Same layout as showAddComponentDialog, but with labels from the caller: okText on the first
	 * button, canclText on the second. The confirm button runs onConfirm before dismissing, so the
	 * dialog is still on screen while onConfirm runs and stays open if it throws. Closing by back
	 * key, outside touch or the second button never runs onConfirm.
	 */
	public static void showConfirmDialog(String okText, String canclText, final Context context, String message, final Runnable onConfirm) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		int paddingValue = UiUtils.dpToPx(context, 10F);

		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView title = new TextView(context);
		UiUtils.applyMatchWidthWrapHeight(title);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(17F);
		title.setTextColor(0xFF000000);
		title.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		title.setText(message);

		MyButton calc = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p2 = UiUtils.applyMatchWidthWrapHeight(calc);
		p2.setMargins(paddingValue, 0, paddingValue, paddingValue);
		calc.setLayoutParams(p2);
		calc.setText(okText);
		calc.setTextSize(13);
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm.run();
				dialog.dismiss();
			}
		});
		MyButton toWebUI = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p3 = UiUtils.applyMatchWidthWrapHeight(toWebUI);
		p3.setMargins(paddingValue, 0, paddingValue, paddingValue);
		toWebUI.setText(canclText);
		toWebUI.setTextSize(13);
		toWebUI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		container.addView(title);
		container.addView(calc);
		container.addView(toWebUI);

		dialog.setView(container);
		dialog.show();
	}

	/**
	 * Stacks the message, three action buttons and a decline button. Each action button runs its
	 * own runnable and then dismisses, so all three runnables must be non-null, since any of them
	 * may be clicked. Decline, the back key and outside touches dismiss without running any of
	 * them.
	 */
	public static void showThreeChoiceDialog(String choiceOne, String choiceTwo, String choiceThree, String decline, final Context context, String message,
	 final Runnable onChoiceOne, final Runnable onChoiceTwo, final Runnable onChoiceThree) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		int paddingValue = UiUtils.dpToPx(context, 10F);

		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView title = new TextView(context);
		UiUtils.applyMatchWidthWrapHeight(title);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(17F);
		title.setTextColor(0xFF000000);
		title.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		title.setText(message);

		MyButton calc = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p2 = UiUtils.applyMatchWidthWrapHeight(calc);
		p2.setMargins(paddingValue, 0, paddingValue, paddingValue);
		calc.setLayoutParams(p2);
		calc.setText(choiceOne);
		calc.setTextSize(13);
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoiceOne.run();
				dialog.dismiss();
			}
		});
		MyButton toWebUI = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p3 = UiUtils.applyMatchWidthWrapHeight(toWebUI);
		p3.setMargins(paddingValue, 0, paddingValue, paddingValue);
		toWebUI.setText(choiceTwo);
		toWebUI.setTextSize(13);
		toWebUI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoiceTwo.run();
				dialog.dismiss();
			}
		});

		MyButton choiceThreeBtn = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p4 = UiUtils.applyMatchWidthWrapHeight(choiceThreeBtn);
		p4.setMargins(paddingValue, 0, paddingValue, paddingValue);
		choiceThreeBtn.setLayoutParams(p4);
		choiceThreeBtn.setText(choiceThree);
		choiceThreeBtn.setTextSize(13);
		choiceThreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoiceThree.run();
				dialog.dismiss();
			}
		});
		// Carries the decline label and runs nothing.
		MyButton cancelBtn = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p5 = UiUtils.applyMatchWidthWrapHeight(cancelBtn);
		p5.setMargins(paddingValue, 0, paddingValue, paddingValue);
		cancelBtn.setText(decline);
		cancelBtn.setTextSize(13);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});



		// Add order fixes the on-screen order: first choice on top, decline at the bottom.
		container.addView(title);
		container.addView(calc);
		container.addView(toWebUI);
		container.addView(choiceThreeBtn);
		container.addView(cancelBtn);

		dialog.setView(container);
		dialog.show();
	}

	/**
	 * Two-action form of showThreeChoiceDialog: the choiceOne and choiceTwo buttons each run their
	 * runnable and then dismiss, and the decline button, back key and outside touch only dismiss.
	 */
	public static void showTwoChoiceDialog(String choiceOne, String choiceTwo, String decline, final Context context, String message,
	 final Runnable onChoiceOne, final Runnable onChoiceTwo) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		int paddingValue = UiUtils.dpToPx(context, 10F);

		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView title = new TextView(context);
		UiUtils.applyMatchWidthWrapHeight(title);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(17F);
		title.setTextColor(0xFF000000);
		title.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		title.setText(message);

		MyButton calc = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p2 = UiUtils.applyMatchWidthWrapHeight(calc);
		p2.setMargins(paddingValue, 0, paddingValue, paddingValue);
		calc.setLayoutParams(p2);
		calc.setText(choiceOne);
		calc.setTextSize(13);
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoiceOne.run();
				dialog.dismiss();
			}
		});
		MyButton choiceTwoBtn = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p3 = UiUtils.applyMatchWidthWrapHeight(choiceTwoBtn);
		p3.setMargins(paddingValue, 0, paddingValue, paddingValue);
		choiceTwoBtn.setLayoutParams(p3);
		choiceTwoBtn.setText(choiceTwo);
		choiceTwoBtn.setTextSize(13);
		choiceTwoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoiceTwo.run();
				dialog.dismiss();
			}
		});

		MyButton cancelBtn = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p4 = UiUtils.applyMatchWidthWrapHeight(cancelBtn);
		p4.setMargins(paddingValue, 0, paddingValue, paddingValue);
		cancelBtn.setText(decline);
		cancelBtn.setTextSize(13);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});



		container.addView(title);
		container.addView(calc);
		container.addView(choiceTwoBtn);
		container.addView(cancelBtn);

		dialog.setView(container);
		dialog.show();
	}

	/**
	 * Runnable counterpart of showAddComponentDialog with the same labels, but in the opposite
	 * order: onAdd runs first and the dialog is dismissed afterwards, so a dialog opened from
	 * onAdd appears while this one is still showing.
	 */
	public static void showAddRunnableDialog(final Context context, String message, final Runnable onAdd) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		int paddingValue = UiUtils.dpToPx(context, 10F);

		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		TextView title = new TextView(context);
		UiUtils.applyMatchWidthWrapHeight(title);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(17F);
		title.setTextColor(0xFF000000);
		title.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		title.setText(message);

		MyButton calc = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p2 = UiUtils.applyMatchWidthWrapHeight(calc);
		p2.setMargins(paddingValue, 0, paddingValue, paddingValue);
		calc.setLayoutParams(p2);
		calc.setText(NetworkConfig.getStringRes(context, R.string.components_addcomponents));
		calc.setTextSize(13);
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdd.run();
				dialog.dismiss();
			}
		});
		MyButton toWebUI = BaseTheme.createButton(context);
		LinearLayout.LayoutParams p3 = UiUtils.applyMatchWidthWrapHeight(toWebUI);
		p3.setMargins(paddingValue, 0, paddingValue, paddingValue);
		// The cancel text is read directly from resources here, while showAddComponentDialog reads
		// the same key through NetworkConfig.getStringRes.
		toWebUI.setText(context.getResources().getString(R.string.cancel));
		toWebUI.setTextSize(13);
		toWebUI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		container.addView(title);
		container.addView(calc);
		container.addView(toWebUI);

		dialog.setView(container);
		dialog.show();
	}
}
