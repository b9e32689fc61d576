/*
 * ListView subclass whose only constructor is protected and passes a null Context to ListView.
 */
package com.sydalia.ui.SMS;

import android.widget.ListView;

public class SMSList extends ListView {
	
	protected SMSList() {
		super(null);
	}
}
