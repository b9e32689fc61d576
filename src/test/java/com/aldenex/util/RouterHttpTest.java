/*
 * Runs the router HTTP calls end to end: each RouterHttp fetch or post hands the reply text to
 * keep, which stores it in body[0], and the test then parses that text with ResponseParser and
 * checks it against values set on or read from router. login() chains the three requests a login
 * needs, and the later tests call it to get a session before they fetch protected pages.
 */
package com.aldenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.aldenex.model.DeviceInfo;
import com.aldenex.model.DeviceStatus;
import com.http.HttpHelper;
import com.sydalia.ui.MainActivity;

import org.junit.Test;

import java.io.File;

import testsupport.AppTestCase;

/** The router HTTP layer (RouterHttp, RequestParams, ResponseParser, HttpHelper) against the stand-in. */
public class RouterHttpTest extends AppTestCase {
	/**
	 * A one-slot array lets the keep lambda write the reply; every request overwrites it, so each
	 * reply must be parsed before the next call.
	 */
	private final String[] body = new String[1];
	private final ResponseListener keep = (code, response) -> body[0] = response;

	/**
	 * The rand is read from the reply of the same fetchLangMark call, so that fetch must come
	 * before the login post; the result is the parseLoginCheck code, where 3 means accepted.
	 */
	private int login(String password) {
		RouterHttp.fetchLangMark(keep);
		String rand = ResponseParser.getRandomValue(body[0]);
		RouterHttp.postLogin(RequestParams.buildLoginParams("admin", password, rand), keep);
		return ResponseParser.parseLoginCheck(body[0]);
	}

	@Test
	public void statusIsParsedFromTheRouter() {
		router.set("ssid", "Home-AP");
		router.set("onex", "3");
		router.set("batt_p", "42");
		assertEquals(1, RouterHttp.fetchTitleMark(keep));
		DeviceStatus status = (DeviceStatus) ResponseParser.parseMainStatus(body[0]);
		assertEquals("Home-AP", status.ssid);
		assertEquals(3, status.signal);
		assertEquals(42, status.batteryPercent);
		assertEquals("1:02", status.totalTime);
		// A status read without logging in must not report 18, the value that marks a logged-in
		// session.
		assertNotEquals(18, status.login);
	}

	@Test
	public void loginChecksTheHashedPassword() {
		// A wrong password gives a code other than 3 and leaves the router logged out.
		assertNotEquals(3, login("wrong"));
		assertFalse(router.loggedIn);
		// The app lower-cases the password before hashing it with the page's rand.
		assertEquals(3, login("ADMIN"));
		assertTrue(router.loggedIn);
		RouterHttp.fetchTitleMark(keep);
		// Once logged in, the status page reports login 18; loginExit then ends the session.
		assertEquals(18, ((DeviceStatus) ResponseParser.parseMainStatus(body[0])).login);
		RouterHttp.loginExit(keep);
		assertFalse(router.loggedIn);
	}

	@Test
	public void savedSettingIsReadBack() {
		login("admin");
		RouterHttp.fetchAboutMark(keep);
		// The range reads 100 before any change; setWifiRange returns 1 and the next read gives
		// 75, with the IMEI unchanged.
		assertEquals(100, ((DeviceInfo) ResponseParser.parseDeviceInfo(body[0])).wifiRange);
		assertEquals(1, RouterHttp.setWifiRange(RequestParams.buildRangeParams(75), keep));
		RouterHttp.fetchAboutMark(keep);
		DeviceInfo info = (DeviceInfo) ResponseParser.parseDeviceInfo(body[0]);
		assertEquals(75, info.wifiRange);
		assertEquals(router.get("imei"), info.imei);
	}

	@Test
	public void expiredSessionAnswersTheLoginPage() {
		login("admin");
		RouterHttp.fetchWifiMark(keep);
		assertTrue(ResponseParser.isAuthorizedPage(body[0]));
		// Clearing loggedIn ends the session, so the same page no longer passes isAuthorizedPage.
		router.loggedIn = false;
		RouterHttp.fetchWifiMark(keep);
		assertFalse(ResponseParser.isAuthorizedPage(body[0]));
	}

	@Test
	public void rawPostReachesTheRouter() {
		// A plain post to sd_new.xml gives code 0, a reply with <new>1</new> and a Docs folder in
		// router.storage; an unknown page gives code -1.
		HttpHelper.HttpResult result = HttpHelper.httpPost(MainActivity.getServerUrl() + "wxml/sd_new.xml", "path=/&name=Docs");
		assertEquals(0, result.code);
		assertTrue(result.body.contains("<new>1</new>"));
		assertTrue(new File(router.storage, "Docs").isDirectory());
		assertEquals(-1, HttpHelper.httpGet(MainActivity.getServerUrl() + "no_such_page.xml").code);
	}
}
