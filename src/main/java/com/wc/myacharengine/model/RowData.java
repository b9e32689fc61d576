/*
 * Holds the four strings of one list row; only title and summary have getters, and GridAdapter
 * reads those two to fill its cells.
 */
package com.wc.myacharengine.model;

public class RowData {

	private String title;
	
	private String summary;
	
	private String date;
	
	private String size;

	public RowData(String title, String summary, String date, String size) {
		this.title = title;
		this.summary = summary;
		this.date = date;
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}
	
	
}
