/*
 * A password EditText that starts masked and shows an eye icon as its right compound drawable. An
 * ACTION_UP over that icon flips passwordVisible and calls applyPasswordVisibility, which swaps
 * the transformation method and the icon together. A MaxLengthWatcher added in initView cuts text
 * longer than maxLength and keeps the cursor in range. setFree(false) disables the view and makes
 * touches skip the icon check.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.id.parastar.mv007.R;

public class SecurEditText extends EditText{
	private Context context;
	private boolean free=true;// 是否可以操作
	private boolean passwordVisible = false;
	/**
	 * The watcher reads this on every change, so setMaxLength only acts on the next edit and
	 * leaves text already present uncut. It must not be negative, since the watcher passes it to
	 * substring.
	 */
	private int maxLength=32;
	
	public SecurEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SecurEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SecurEditText(Context context) {
		super(context);
		initView();
	}
	
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
		
	public void setFree(boolean free) {
		this.free=free;
		setEnabled(free);
	}
	
	private void initView() {
		this.context = getContext();
		this.setOnFocusChangeListener(new NoOpFocusListener());
		addTextChangedListener(new MaxLengthWatcher(this));
		setRightDrawable(1);
		passwordVisible=false;
		applyPasswordVisibility(this, passwordVisible);
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {

		if(free == false)
		{
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				boolean onClick = false;
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect bounds = getCompoundDrawables()[2].getBounds();
				int dwy = (getHeight() - bounds.height()) / 2;

				// A tap counts when x lies between the right edge minus getTotalPaddingRight
				// (drawable plus padding) and the right edge minus plain padding, that is, over
				// the icon. The y position is not checked. Example: width 500, total right padding
				// 90 and padding 10 accept 410 < x < 490.
				onClick = (x > (getWidth() - getTotalPaddingRight())) && (x < (getWidth() - getPaddingRight()));
				if (onClick) {

					passwordVisible = !passwordVisible;

					applyPasswordVisibility(SecurEditText.this,passwordVisible);
				}
			}
		}

		return super.onTouchEvent(event);
	}
	
	/** 设置密码明暗文本框的状态图片 */
	private void setRightDrawable(int i) {
		Drawable rightDrawable = null;
		ScreenDimens screenDimens = ScreenDimens.getInstance(context);
		switch (i) {
		case 0:// 密码暗文
			rightDrawable = getResources().getDrawable(R.drawable.eyes_close);
			break;
		case 1:// 密码明文
			rightDrawable = getResources().getDrawable(R.drawable.eyes_open);
			break;
		case 2:// 密码暗文获得焦点
			rightDrawable = getResources().getDrawable(
					R.drawable.eyes_close_focus);
			break;
		case 3:// 密码明文获得焦点
			rightDrawable = getResources().getDrawable(
					R.drawable.eyes_open_focus);
			break;
		}
		// The icon is a square of 24 × screenDimens.density pixels, rounded by the +0.5 before the
		// cast, so density 3 gives 72 by 72. Bounds must be set here because setCompoundDrawables
		// draws with the bounds already on the drawable.
		rightDrawable.setBounds(0, 0, (int) (24 * screenDimens.density + 0.5f), (int) (24*screenDimens.density+0.5f));
		/** 使用setCompoundDrawables()方法将图片设置为右边的图片。 */
		setCompoundDrawables(null, null, rightDrawable, null);
	}

	/** 密码显示or隐藏 */
	public void applyPasswordVisibility(EditText editText,
			boolean passwordVisible) {
		// The transformation goes on the passed editText, but the icon is always set on this view:
		// case 1 when shown and case 0 when masked.
		if (passwordVisible) {
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			setRightDrawable(1);
			
		} else {
			editText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			setRightDrawable(0);
		}

		// 将光标移动到最后
		editText.setSelection(TextUtils.isEmpty(editText.getText()) ? 0
				: editText.length());
	}
	
	private class NoOpFocusListener implements View.OnFocusChangeListener {
	    @Override
	    public void onFocusChange(View view, boolean hasFocus) {
	    }
    }
	
	 private class MaxLengthWatcher implements TextWatcher {

	        private EditText editText = null;

	        public MaxLengthWatcher(EditText editText){
	            this.editText = editText;
	        }

	        @Override
	        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

	        @Override
	        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	            Editable editable = editText.getText();
	            int len = editable.length();

	            // Truncating calls setText, which runs this method again. That second pass sees
	            // len equal to maxLength and stops, so there is no loop. Example: with maxLength
	            // 32, a paste that leaves 40 characters and the cursor at 40 keeps the first 32
	            // characters and clamps the cursor to 32. A cursor at 10 stays at 10.
	            if(len > maxLength)
	            {
	            	int selEndIndex = Selection.getSelectionEnd(editable);
	                String str = editable.toString();
	                //截取新字符串
	                String newStr = str.substring(0, maxLength);
	                editText.setText(newStr);
	                editable = editText.getText();

	                //新字符串的长度
	                int newLen = editable.length();
	                //旧光标位置超过字符串长度
	                if(selEndIndex > newLen)
	                {
	                    selEndIndex = editable.length();
	                }
	                //设置新光标所在的位置
	                Selection.setSelection(editable, selEndIndex);
	            }

	        }

	        @Override
	        public void afterTextChanged(Editable editable) {}
	    }

	
}
