/*
 * Adapts a list of RowData to a ListView, drawing each row as a MyGridView with a 200 px title
 * cell and a summary cell filling the rest of the list's width.
 */
package com.wc.myacharengine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.id.parastar.mv007.R;
import com.wc.myacharengine.model.RowData;
import com.wc.myacharengine.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	private List<RowData> items = new ArrayList<RowData>();

	private Context context;

	public GridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		MyGridView grid;
		// Reuses a recycled row when given one; otherwise inflates gridview_item, whose root must
		// be a MyGridView for the cast below.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, null);
		}

		grid = (MyGridView) convertview;

		RowData rowData = items.get(position);

		// Clearing the cells first stops a recycled row from keeping its previous position's
		// cells; even positions get one colour, odd positions the other.
		grid.resetWithBackground((position % 2 == 0 ? Color.parseColor("#f7ebfa") : Color.parseColor("#a1c9dc")));
		grid.addCell(rowData.getTitle(), 200);
		// For example, a list 720 px wide gives the summary cell 720 - 200 = 520 px.
		grid.addCell(rowData.getSummary(), parent.getWidth() - 200 );
		grid.setMinimumHeight(50);
		grid.invalidate();

		return grid;
	}

	public void setItems(List<RowData> items) {
		// Keeps the caller's list itself, so later changes to that list reach getCount and
		// getView.
		this.items = items;
	}

}
