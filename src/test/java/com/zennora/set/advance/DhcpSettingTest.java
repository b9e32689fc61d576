/*
 * Tests the DHCP page: one test moves the LAN address and checks that the pool follows, then saves
 * and reads back. The other feeds six bad inputs and expects a specific toast for each, with
 * nothing sent to the router. The page field is replaced on every openLoaded, so asserts always
 * read the newest layout.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity.ContentType;
import com.zennora.set.ZennoraPageTestCase;

import org.junit.Test;

/** DHCP (advanced menu): the router's LAN address, mask, DHCP server, pool and lease time. */
public class DhcpSettingTest extends ZennoraPageTestCase {
	/**
	 * Set by openLoaded on each open; it points at the layout of the latest activity.
	 */
	private SetDHCPLayout page;

	private void openLoaded() throws Exception {
		router.set("ip", router.get("ip").equals("10.0.0.1") ? "192.168.0.1" : router.get("ip"));
		open(ContentType.MACRO_CONTENT_Setting_Advance_DHCP);
		page = all(SetDHCPLayout.class).get(0);
		// Loaded once the address field holds the router's ip.
		await(() -> page.ipAddressEdit.getText().toString().equals(router.get("ip")));
	}

	@Test
	public void movesTheNetworkAndItsPool() throws Exception {
		router.set("dhcp_start", "192.168.0.100");
		router.set("dhcp_end", "192.168.0.200");
		openLoaded();
		assertEquals("255.255.255.0", page.subnetMaskEdit.getText().toString());
		// typing a new address moves the pool into its network
		page.ipAddressEdit.setText("192.168.8.1");
		assertEquals("192.168.8.100", page.startIpEdit.getText().toString());
		page.endIpEdit.setText("192.168.8.150");
		page.leaseTimeEdit.setText("3600");
		click(string(R.string.apply));
		awaitFinished();
		assertEquals("192.168.8.1", router.get("ip"));
		assertEquals("192.168.8.100", router.get("dhcp_start"));
		assertEquals("192.168.8.150", router.get("dhcp_end"));
		assertEquals("3600", router.get("dhcp_time"));
		// The save sends dhcp_enable as "1" even though the test never touches that switch.
		assertEquals("1", router.get("dhcp_enable"));

		openLoaded();
		assertEquals("192.168.8.150", page.endIpEdit.getText().toString());
		assertEquals("3600", page.leaseTimeEdit.getText().toString());
	}

	@Test
	public void refusesBadAddressesPoolsAndLeaseTimes() throws Exception {
		openLoaded();
		String[][] cases = { // ip, mask, start, end, lease -> warning
				{ "192.168.0.1", "255.255.255.0", "192.168.0.100", "192.168.0.200", "59", string(R.string.dhcpsetting_leasetime_warning) },
				{ "192.168.0.1", "255.255.255.0", "192.168.0.100", "192.168.0.200", "2147483648", string(R.string.dhcpsetting_leasetime_warning) },
				{ "192.168.0.256", "255.255.255.0", "192.168.0.100", "192.168.0.200", "60", string(R.string.dhcpsetting_ip_invalidwarning) },
				{ "192.168.0.1", "255.255.255.7", "192.168.0.100", "192.168.0.200", "60", string(R.string.dhcpsetting_subnetmask_warning) },
				{ "192.168.0.1", "255.255.255.0", "192.168.0.200", "192.168.0.100", "60", string(R.string.dhcpsetting_ip_startbiggerthanendwarning) },
				{ "192.168.0.150", "255.255.255.0", "192.168.0.100", "192.168.0.200", "60", string(R.string.dhcpsetting_serverip_warning) } };
		for (String[] c : cases) {
			page.ipAddressEdit.setText(c[0]);
			page.subnetMaskEdit.setText(c[1]);
			page.startIpEdit.setText(c[2]);
			page.endIpEdit.setText(c[3]);
			page.leaseTimeEdit.setText(c[4]);
			click(string(R.string.apply));
			// The message lists the inputs, so a failing row can be told apart from the others.
			assertEquals(c[0] + " " + c[1] + " " + c[2] + "-" + c[3] + " " + c[4], c[5], toast());
		}
		// None of the six refused cases produced a set_dhcp request.
		assertFalse(router.requests.toString().contains("POST set_dhcp"));
	}
}
