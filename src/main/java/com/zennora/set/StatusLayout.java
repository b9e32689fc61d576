package com.zennora.set;

import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.ui.Main.Refreshable;

/**
 * refresh interrupts workerThread, which must be set before the first refresh is called.
 */
public class StatusLayout extends WdgLinearLayout implements Refreshable {

	public static int defaultSize = 20;
	Thread workerThread;

	@Override
	public void refresh() {
		workerThread.interrupt();
	}

	protected StatusLayout() {
		super(null);
	}
}
