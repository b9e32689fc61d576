/*
 * Spinner adapter that builds one black TextView per string up front and hands out those same
 * instances as drop-down rows. A separate single TextView shows the closed spinner's value.
 * getView copies the text at the requested position into that shared view, so getSelectedText
 * returns the position rendered last. setItems resizes and relabels the row list in place.
 * Observer registration is ignored, so nothing here tells the spinner about the change.
 */
package com.zennora.set;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public class TextSpinnerAdapter implements SpinnerAdapter {
	
	/**
	 * The one view getView returns for every position; it is single-line and unpadded, unlike the
	 * rows.
	 */
	TextView selectedView;
	ArrayList<TextView> views = new ArrayList<TextView>();
	/**
	 * Kept so that rows added later by setItems get the same text size as those built by the
	 * constructor.
	 */
	int textSize;
	
	/**
	 * Each row gets 10 dp padding on all sides and AbsListView layout params that fill the width
	 * and wrap the text height. The String[] constructor below builds the same views.
	 */
	public TextSpinnerAdapter(ArrayList<String> texts, int textSize, Context context) {
		this.textSize = textSize;
		for (int i = 0; i < texts.size(); i++) {
			TextView c = new TextView(context);
			c.setTextSize(textSize);
			c.setText(texts.get(i));
			c.setTextColor(Color.BLACK);
			int paddingPx = UiUtils.dpToPx(c.getContext(), 10);
			c.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			c.setLayoutParams(alp);
			views.add(c);
		}
		selectedView = new TextView(context);
		selectedView.setSingleLine();
		selectedView.setPadding(0, 0, 0, 0);
		selectedView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		selectedView.setTextSize(textSize);
		selectedView.setTextColor(Color.BLACK);
	}
	
	public TextSpinnerAdapter(String[] texts, int textSize, Context context) {
		this.textSize = textSize;
		for (int i = 0; i < texts.length; i++) {
			TextView c = new TextView(context);
			c.setTextSize(textSize);
			c.setText(texts[i]);
			c.setTextColor(Color.BLACK);
			int paddingPx = UiUtils.dpToPx(c.getContext(), 10);
			c.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			c.setLayoutParams(alp);
			views.add(c);
		}
		selectedView = new TextView(context);
		selectedView.setSingleLine();
		selectedView.setPadding(0, 0, 0, 0);
		selectedView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		selectedView.setTextSize(textSize);
		selectedView.setTextColor(Color.BLACK);
	}
	
	public String textAt(int index)
	{
		return views.get(index).getText().toString();
	}
	
	public int size()
	{
		return views.size();
	}
	
	public String getSelectedText()
	{
		return selectedView.getText().toString();
	}
	
	/**
	 * Reuses existing rows, adds or removes only the difference, then relabels rows 0 to
	 * items.size()-1. For example, 5 rows and 3 items removes indices 4 and 3 from the end and
	 * relabels the first three; 2 rows and 4 items appends 2 new rows. context is used only when
	 * rows are added.
	 */
	public void setItems(ArrayList<String> items, Context context)
	{
		if (views.size() == items.size()) 
		{
			for (int i = 0; i < items.size(); i++)
			{
				views.get(i).setText(items.get(i));	
			}
		}
		else
		{
			if (views.size() > items.size()) // to remove
			{
				for (int i = views.size() - 1; i >= items.size(); i--)
				{
					views.remove(i);								
				}
				
				for (int i = 0; i < items.size(); i++)
				{
					views.get(i).setText(items.get(i));	
				}
			}
			else // views.size() < items.size() -> to add
			{
				int count = items.size() - views.size();
				for (int i = 0; i < count; i++)
				{
					TextView c = new TextView(context);
					c.setTextSize(textSize);
					c.setTextColor(Color.BLACK);
					int paddingPx = UiUtils.dpToPx(c.getContext(), 10);
					c.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
					AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
					c.setLayoutParams(alp);
					views.add(c);
				}
				for (int i = 0; i < items.size(); i++)
				{
					views.get(i).setText(items.get(i));	
				}
			}
		}
	}

	public void setSelectedTextColor(int color) {
		selectedView.setTextColor(color);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Returns the row's text, not the view; an index outside 0 to size-1 throws from the
	 * ArrayList.
	 */
	@Override
	public Object getItem(int position) {
		return views.get(position).getText().toString();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	// od tejto pozicie nastavi selected
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// The convert view and parent are ignored. The same selectedView comes back each time,
		// holding the text of the last position asked for.
		TextView v = views.get(position);
		CharSequence cs = v.getText();
		selectedView.setText(cs);
		return selectedView;
	}

	@Override
	public int getItemViewType(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getDropDownView(int position, View arg1, ViewGroup arg2) {
		// Returns the prebuilt row for the position, so a position gets the same view instance
		// every time, regardless of recycling.
		return views.get(position);
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when there are no rows.
		return false;
	}
}
