/*
 * Builds a confirm/cancel warning dialog on top of BaseDialog. The setters store the message,
 * button text and listeners in fields. createView inflates the layout and copies those fields into
 * the views, and bindListeners then attaches the click and outside-touch handlers. Each setter
 * also updates the live view when it already exists, so the setters work before or after the view
 * is built, and each returns the same instance for chaining.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.aldenex.dialog.BaseDialog;
import com.aldenex.dialog.OutsideTouchDialog;

public class WarningDialog extends BaseDialog {
	/**
	 * Kept so that createView can show a message set before the view exists; it stays null until
	 * setMessage is called.
	 */
	private String message = null;
	
	private String positiveText = null;
	private String negativeText = null;
	
	Button positiveButton, negativeButton;
	TextView messageView;
	
	/**设置该对话框是否含有消极按钮*/
	private int negativeVisible = View.VISIBLE;
	
	View.OnClickListener positiveListener = null;
	View.OnClickListener negativeListener = null;
	
	OutsideTouchDialog.OnOutsideTouchListener outsideTouchListener = null;
	
	/**
	 * Always equal to this; every setter returns it so calls can be chained.
	 */
	private WarningDialog self;

	public WarningDialog(Context context) {
		// Defaults to the "0s" timeout string handed to BaseDialog and a visible cancel button.
		this(context, "0s", true);
	}

	public WarningDialog(Context context, String autoTimeout, boolean nativeButtonVisible) {
		super(context, autoTimeout);
		
		// Only read in createView, so the cancel button's visibility is fixed when the dialog is
		// constructed.
		this.negativeVisible = nativeButtonVisible?View.VISIBLE : View.GONE; 
		this.self = this;
		this.positiveText = context.getString(R.string.title_ok);
		this.negativeText = context.getString(R.string.title_cancel);
	}

	@Override
    @SuppressLint("InflateParams")
	public View createView() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dlg_warning, null);
		view.setOrientation(LinearLayout.VERTICAL);
		
		/*设置确定按钮的样式*/
		positiveButton = (Button) view.findViewById(R.id.btnPositive);
		positiveButton.setText(context.getString(R.string.confirm));
		positiveButton.setBackgroundResource(R.drawable.btn_custom_transport);
		
		negativeButton = (Button)view.findViewById(R.id.btnNegative);
		negativeButton.setBackgroundResource(R.drawable.btn_custom_transport);
		
		// The text set last wins: positiveText replaces the confirm string set above, and the
		// cancel string set just below replaces negativeText on the negative button.
		positiveButton.setText(this.positiveText);
		negativeButton.setText(this.negativeText);
		/*设置取消按钮的样式*/
		negativeButton.setText(context.getString(R.string.cancel));
		
		messageView = (TextView) view.findViewById(R.id.tvMessage);
		messageView.setText(this.message);
		
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		if (negativeVisible == View.GONE) {
			view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	protected void bindListeners(OutsideTouchDialog dialog) {
		// The dialog is dismissed before the caller's listener runs, so cancel closes it even when
		// no negative listener is set.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
		
		// Unlike the negative button, no dismiss is added here; closing after a positive click is
		// left to positiveListener.
		positiveButton.setOnClickListener(positiveListener);
		dialog.setOnOutsideTouchedListener(outsideTouchListener);
	}
	
	public WarningDialog setMessage(String message) {
		this.message = message;
		// messageView is null until createView runs; the stored field covers that case.
		if (messageView != null) {
			messageView.setText(message);
		}
		return self;
	}
	
	public WarningDialog setPositiveListener(View.OnClickListener listener) {
		this.positiveListener = listener;
		
		if (positiveButton != null) {
			positiveButton.setOnClickListener(listener);
		}
		
		return self;
	}
	
	public WarningDialog setNegativeListener(View.OnClickListener listener) {
		this.negativeListener = listener;
		
		if (negativeButton != null) {
			// Wraps the listener the same way bindListeners does, so a late change keeps the
			// dismiss-first behaviour.
			negativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
		
		return self;
	}
	
	public WarningDialog setOutsideTouchListener(OutsideTouchDialog.OnOutsideTouchListener listener){
		this.outsideTouchListener = listener;
        // negativeButton is only assigned in createView, so a non-null value means the view was
        // built; before that, bindListeners applies the stored listener instead.
        if (negativeButton != null) {
            dialog.setOnOutsideTouchedListener(listener);
        }
		return self;
	}
	
	public WarningDialog setPositiveText(int textResId) {
		// Stored as a resolved string so that createView can apply it, while a live button
		// receives the resource id directly.
		this.positiveText = context.getString(textResId);
		
		if (positiveButton != null) {
			positiveButton.setText(textResId);
		}
		
		return self;
	}
}
