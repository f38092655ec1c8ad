package com.melberia.router.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Loads the address passed in the "sGateway" extra over plain HTTP and keeps navigation inside
 * this view.
 */
public class Webview extends AppCompatActivity implements View.OnClickListener {
	ProgressBar progressBar;
	WebView webView;
	FloatingActionButton backButton, forwardButton;
	AlphaAnimation fadeOutAnimation;
	boolean loadFailed = false;

	private void loadGateway(final String gateway) {
		webView.loadUrl("http://" + gateway);
		Log.i("WEBVIEW", "gateway " + gateway);
		setTitle("Connecting to IP " + gateway);
	}

	/**
	 * With no extras, the null bundle throws and this returns "".
	 */
	private String readGatewayExtra() {
		Bundle b = getIntent().getExtras();
		String g;
		try {
			g = b.getString("sGateway");
		} catch (Exception e) {
			g = "";
		}
		return g;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fabBack:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case R.id.fabForth:
				if (webView.canGoForward()) {
					webView.goForward();
				}
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		setContentView(R.layout.activity_webview);

		progressBar = findViewById(R.id.progressBar1);
		forwardButton = findViewById(R.id.fabForth);
		backButton = findViewById(R.id.fabBack);

		forwardButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		webView = findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		//region Animations
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(300);
		// Keeps the progress bar invisible after the fade until the listener sets it to GONE.
		fadeOutAnimation.setFillAfter(true);
		//endregion
		
		final String gateway = readGatewayExtra();
		loadGateway(gateway);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override public void onProgressChanged(WebView view, int newProgress) {
			}
		});


		webView.setWebViewClient(new WebViewClient() {//prevent opening outside the app via intent
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.startAnimation(fadeOutAnimation);
				fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				// A failed page keeps the failure title; the next page that finishes may set
				// "Connected" again.
				if(!loadFailed)
					setTitle("Connected to IP " + gateway);
				loadFailed = false;
			}

			// Titles here always name the first gateway, even after navigating to other pages.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadFailed = true;
				setTitle("Could not connect to " + gateway);
			}

			@Override
			public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Webview.this);
				builder.setMessage("SSL Certificate is invalid. Do you want to continue?");
				builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});

				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps it in this WebView and shows the
				// progress bar again, once the finished fade no longer holds it at zero alpha.
				view.loadUrl(url);
				progressBar.clearAnimation();
				progressBar.setVisibility(View.VISIBLE);
				return true;
			}
		});

		forwardButton.setBackgroundTintList(getResources().getColorStateList(R.color.primary_dark));
		backButton.setBackgroundTintList(getResources().getColorStateList(R.color.primary_dark));
	}
}
