/*
 * Starts Webview with a gateway in the sGateway extra and plays the WebView client's callbacks by
 * hand, because Robolectric's shadow WebView loads nothing and only records the last URL, goBack
 * calls and the client that was set. The tests follow the title and progress bar through a load, a
 * followed link and an error, answer the SSL prompt both ways, and check the back fab and a
 * missing extra.
 */
package com.melberia.router.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

	@Test
	public void loadsTheGatewayAndTitlesFollowThePage() {
		Webview activity = start("127.0.0.1");
		WebView webView = activity.findViewById(R.id.webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertEquals("http://127.0.0.1", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Connecting to IP 127.0.0.1", activity.getTitle().toString());

		client.onPageFinished(webView, "http://127.0.0.1/");
		// One second lets the progress bar's fade finish, after which it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Connected to IP 127.0.0.1", activity.getTitle().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());

		// True means the link is loaded by the app in this same WebView, which also shows the bar
		// again.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/status"));
		assertEquals("http://127.0.0.1/status", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertNull("the finished fade still holds the bar at zero alpha",
				activity.findViewById(R.id.progressBar1).getAnimation());

		client.onReceivedError(webView, -2, "unreachable", "http://127.0.0.1/status");
		assertEquals("Could not connect to 127.0.0.1", activity.getTitle().toString());
		// After an error, a later onPageFinished for the same URL must keep the error title rather
		// than switch to Connected.
		client.onPageFinished(webView, "http://127.0.0.1/status");
		assertEquals("Could not connect to 127.0.0.1", activity.getTitle().toString());
	}

	@Test
	public void sslErrorAsksWhetherToContinue() {
		Webview activity = start("127.0.0.1");
		WebView webView = activity.findViewById(R.id.webView);
		StringBuilder answers = new StringBuilder();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.append("proceed ");
			}

			@Override
			public void cancel() {
				answers.append("cancel");
			}
		};

		// The same handler gets both answers in turn: positive must call proceed, negative cancel,
		// and the builder keeps their order.
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			// A null SslError is passed, so the prompt must be built without reading the error.
			shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("SSL Certificate is invalid. Do you want to continue?",
					shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			// Dialog button clicks are dispatched through the main looper, so it is run before the
			// next round.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("proceed cancel", answers.toString());
	}

	@Test
	public void fabBackGoesBackOnlyWhenHistoryAllows() {
		Webview activity = start("127.0.0.1");
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));

		activity.findViewById(R.id.fabBack).performClick();
		// The shadow reports no history until setCanGoBack(true), so the first click must not call
		// goBack.
		assertEquals(0, webView.getGoBackInvocations());
		webView.setCanGoBack(true);
		activity.findViewById(R.id.fabBack).performClick();
		assertEquals(1, webView.getGoBackInvocations());
	}

	@Test
	public void withoutExtrasTheGatewayIsEmpty() {
		Webview activity = Robolectric.buildActivity(Webview.class).setup().get();
		assertEquals("http://", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	private static Webview start(String gateway) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Webview.class).putExtra("sGateway", gateway);
		return Robolectric.buildActivity(Webview.class, intent).setup().get();
	}
}
