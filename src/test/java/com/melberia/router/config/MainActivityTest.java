package com.melberia.router.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The exact list and order the activity is expected to request; start() grants the same list,
	 * so nothing is left missing and no request is recorded.
	 */
	private static final String[] PERMISSIONS = {"android.permission.ACCESS_WIFI_STATE",
			"android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
			"android.permission.INTERNET", "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION"};

	private Application app;
	/**
	 * Built anew for each test in setUp; tests change its state through shadowOf, before start()
	 * for what the first read must see, after it for broadcasts.
	 */
	private WifiManager wifiManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifiManager = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		// Left on unless a test turns it off before starting the activity.
		wifiManager.setWifiEnabled(true);
		connectTo("Home");
		DhcpInfo dhcpInfo = new DhcpInfo();
		dhcpInfo.gateway = 0x0100007f; // 127.0.0.1, low byte first as Android stores it
		shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
		shadowOf(wifiManager).setScanResults(new ArrayList<>());
	}

	@Test
	public void startShowsMainScreenAndGrantedPermissionsFillTheHeader() {
		// Built without granting, so all six permissions are missing and the request stays
		// recorded until answer() replies to it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		for (int id : new int[] {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.fabConnect, R.id.ivWifi}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(activity.getString(R.string.default_text), text(activity, R.id.tvToptext));
		assertNotNull(activity.getSupportActionBar());
		// Still empty while the request waits; the SSID line is expected to be filled only after
		// the grant.
		assertEquals("", text(activity, R.id.tvSsid));

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
		answer(activity, request, PackageManager.PERMISSION_GRANTED);
		assertEquals("Connected to \"Home\"", text(activity, R.id.tvSsid));
	}

	@Test
	public void deniedPermissionsToastAndFinish() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		answer(activity, shadowOf(activity).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);

		assertEquals("Application needs the permission to function", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void networkChangeRereadsWifi() {
		MainActivity activity = start();
		assertEquals("Connected to \"Home\"", text(activity, R.id.tvSsid));

		connectTo("Other");
		// The broadcast is delivered through the main looper, so idle(0) must run before the SSID
		// is read again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);

		assertEquals("Connected to \"Other\"", text(activity, R.id.tvSsid));
	}

	@Test
	public void wifiOffShowsNotConnectedAndRefusesAutoAndDetails() {
		// Turned off before start() so that the activity's first Wi-Fi read already sees it
		// disabled.
		wifiManager.setWifiEnabled(false);
		MainActivity activity = start();
		assertEquals("Not connected", text(activity, R.id.tvSsid));

		openRow(activity);
		activity.findViewById(R.id.bAuto).performClick();
		assertEquals("Please connect to your WIFI network.", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.b4).performClick();
		assertEquals("No info available.", ShadowToast.getTextOfLatestToast());
		// Neither refusal may start an activity, so the queue of started intents is empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fabAndBackUnwindPanelRowAndActivity() {
		MainActivity activity = start();
		View row = activity.findViewById(R.id.rBottomFabView);
		View panel = activity.findViewById(R.id.rTopMan);

		openRow(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bAuto).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bMan).getVisibility());
		activity.findViewById(R.id.bMan).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		// With the manual panel open, the fab hides the panel at once and the row only after the
		// 1000 ms step.
		activity.findViewById(R.id.fabConnect).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		idle(1000);
		assertEquals(View.GONE, row.getVisibility());

		openRow(activity);
		// With only the row open, one fab click hides it with no idle needed.
		activity.findViewById(R.id.fabConnect).performClick();
		assertEquals(View.GONE, row.getVisibility());

		openRow(activity);
		// Back unwinds in the same order: the first press closes the open row, and only the second
		// finishes the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, row.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void b1OpensHelpWithItsText() {
		MainActivity activity = start();
		activity.findViewById(R.id.b1).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Help.class.getName(), intent.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		// The text is reached by position: the content root's first child is expected to be a
		// ScrollView whose first child is the TextView.
		ScrollView scroll = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		String shown = ((TextView) scroll.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.contains("Press the green button") && shown.contains("Press Auto"));
	}

	@Test
	public void b2ToastsThatItComesSoon() {
		MainActivity activity = start();
		activity.findViewById(R.id.b2).performClick();
		assertEquals("Will be added soon to the app!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void b3OpensWifiSettings() {
		MainActivity activity = start();
		activity.findViewById(R.id.b3).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		// flattenToShortString shortens a class name that begins with its package: package
		// com.android.settings and class com.android.settings.wifi.WifiSettings give
		// "com.android.settings/.wifi.WifiSettings".
		assertEquals("com.android.settings/.wifi.WifiSettings", intent.getComponent().flattenToShortString());
	}

	@Test
	public void b4ShowsDetailsAndMovesTheWeightsThereAndBack() {
		MainActivity activity = start();
		// The params are read once and checked again after the clicks, so the new weights must
		// show on these same objects.
		LinearLayout.LayoutParams top = (LinearLayout.LayoutParams) activity.findViewById(R.id.linearTop).getLayoutParams();
		LinearLayout.LayoutParams bot = (LinearLayout.LayoutParams) activity.findViewById(R.id.linearBot).getLayoutParams();

		activity.findViewById(R.id.b4).performClick();
		// 2000 ms lets the delayed details steps finish before the text is read.
		idle(2000);
		String details = text(activity, R.id.tvToptext);
		assertTrue(details, details.startsWith("SSID: \"Home\"\n\n"));
		// The gateway 0x0100007f from setUp reads low byte first: 0x7f = 127, then 0, 0, 1.
		assertTrue(details, details.contains("Gateway IP: 127.0.0.1"));
		assertEquals(View.GONE, activity.findViewById(R.id.b1).getVisibility());
		// Details mode gives the top 2.5 and the bottom 0.51; the second click returns both to
		// 1.5.
		assertEquals(2.5f, top.weight, 0.001f);
		assertEquals(0.51f, bot.weight, 0.001f);

		activity.findViewById(R.id.b4).performClick();
		idle(2000);
		assertEquals(activity.getString(R.string.default_text), text(activity, R.id.tvToptext));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.b1).getVisibility());
		assertEquals(1.5f, top.weight, 0.001f);
		assertEquals(1.5f, bot.weight, 0.001f);
	}

	@Test
	public void autoOpensWebviewAtTheGateway() {
		MainActivity activity = start();
		openRow(activity);
		activity.findViewById(R.id.bAuto).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), intent.getComponent().getClassName());
		// The DhcpInfo gateway reaches Webview as the sGateway extra, already in dotted form.
		assertEquals("127.0.0.1", intent.getStringExtra("sGateway"));
	}

	@Test
	public void manualAndArrowOpenWebviewWithTheTypedAddress() {
		MainActivity activity = start();
		EditText ipTextField = activity.findViewById(R.id.ipTextField);
		openRow(activity);
		activity.findViewById(R.id.bMan).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rTopMan).getVisibility());

		// A lone "127" is refused with a toast and starts nothing, while a full dotted address is
		// passed on as typed.
		ipTextField.setText("127");
		activity.findViewById(R.id.ivArrow).performClick();
		assertEquals("Please input your IP and try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ipTextField.setText("127.0.0.1");
		activity.findViewById(R.id.ivArrow).performClick();
		assertEquals("127.0.0.1", shadowOf(activity).getNextStartedActivity().getStringExtra("sGateway"));
		// With the panel already open, a second Man click also opens Webview when the address is
		// valid; with an invalid one it closes the panel instead.
		activity.findViewById(R.id.bMan).performClick();
		assertEquals("127.0.0.1", shadowOf(activity).getNextStartedActivity().getStringExtra("sGateway"));

		ipTextField.setText("127");
		activity.findViewById(R.id.bMan).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.rTopMan).getVisibility());
	}

	@Test
	public void settingsItemIsConsumed() {
		MainActivity activity = start();
		RoboMenu menu = new RoboMenu(activity);
		// RoboMenu stands in for a real menu, so the inflated items can be looked up and the
		// selection's return value checked (true means consumed).
		activity.onCreateOptionsMenu(menu);

		assertNotNull(menu.findItem(R.id.action_settings));
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
	}

	@Test
	public void md5IsLowercaseHexWithEveryBytePadded() {
		// This digest holds the bytes 00, 04 and 09, which would lose a digit each without padding
		// to two hex digits, so the exact 32-character string checks the padding.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MainActivity.md5(""));
	}

	/**
	 * Granting first makes the permission request answer true at once, with no request recorded.
	 */
	private MainActivity start() {
		shadowOf(app).grantPermissions(PERMISSIONS);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void connectTo(String ssid) {
		// A fresh WifiInfo each call; installing it as the connection info is what a later read of
		// the SSID sees.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	/**
	 * Replies to a recorded request with the same result for every permission, then runs the main
	 * looper so the work posted by the answer takes effect.
	 */
	private static void answer(MainActivity activity, ShadowActivity.PermissionsRequest request, int result) {
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		idle(0);
	}

	/**
	 * The fab click starts the row's reveal; 1000 ms lets its delayed steps run.
	 */
	private static void openRow(MainActivity activity) {
		activity.findViewById(R.id.fabConnect).performClick();
		idle(1000);
	}

	/**
	 * Posted and delayed work runs only when time is advanced here; idle(0) runs only what is
	 * already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
