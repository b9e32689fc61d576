package com.zennora.set;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import com.sydalia.ui.Main.CommonActivity.ContentType;

import org.junit.Test;

import java.util.List;

/** SMS settings (settings menu row "SMS Setting"): delivery report and auto delete, saved and read back. */
public class SmsSettingTest extends ZennoraPageTestCase {
	/** The four radios in order: report off/on, auto delete off/on, once the page has loaded. */
	private List<RadioButton> openLoaded(int reportChecked, int deleteChecked) throws Exception {
		open(ContentType.MACRO_CONTENT_SettingSMSSetting);
		List<RadioButton> radios = all(RadioButton.class);
		await(() -> radios.get(reportChecked).isChecked() && radios.get(deleteChecked).isChecked());
		return radios;
	}

	@Test
	public void savesReportAndAutoDelete() throws Exception {
		router.set("sms_report", "0");
		router.set("sms_del", "1");
		List<RadioButton> radios = openLoaded(0, 3);
		radios.get(1).performClick();
		radios.get(2).performClick();
		click("Apply");
		awaitFinished();
		assertEquals("1", router.get("sms_report"));
		assertEquals("0", router.get("sms_del"));

		openLoaded(1, 2);
	}
}
