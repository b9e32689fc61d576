/*
 * Shows a list in which both the header and the rows are drawn by MyGridView: onCreate builds 20
 * sample rows, hands them to a GridAdapter and puts a five-cell header above them.
 */
package com.wc.myacharengine.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.id.parastar.mv007.R;
import com.wc.myacharengine.adapter.GridAdapter;
import com.wc.myacharengine.model.RowData;
import com.wc.myacharengine.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ACharEngineActivity extends Activity {

	private ListView listView;
	
	private GridAdapter adapter;
	
	private MyGridView headerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		listView = (ListView) findViewById(R.id.lv);
		
		headerView = new MyGridView(this);
		adapter = new GridAdapter(this);
		
		adapter.setItems(buildRows());
		
		headerView.setMinimumHeight(50);
		headerView.resetWithBackground(Color.parseColor("#e5e5e5"));
		// Widths are pixels as MyGridView draws them, so the header spans 60 + 200 + 200 + 200 +
		// 400 = 1060 px.
		headerView.addCell("\ufffd\ufffd\ufffd", 60);
		headerView.addCell("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 200);
		headerView.addCell("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 200);
		headerView.addCell("\ufffd\u00b7\ufffd\ufffd\u0635\ufffd", 200);
		headerView.addCell("\ufffd\ufffd\ufffd\ufffd", 400);
		
		// The header is added before setAdapter, the order older platform versions require for
		// addHeaderView.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}
	
	private List<RowData> buildRows() {
		List<RowData> result = new ArrayList<RowData>();
		// Each of the 20 rows gets its index i appended to its strings, so rows can be told apart.
		for (int i = 0; i < 20; i++) {
			result.add(new RowData("\ufffd\u01ba\ufffd\ufffd\u02bb--"+i, "\ufffd\ufffd\u02fe\ufffd\ufffd\ufffd\ufffd--"+i, "\ufffd\u2eea\u00b7"+i+"\ufffd\ufffd", "\ufffd\u00b7\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd"+i+"\ufffd\ufffd"));
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
