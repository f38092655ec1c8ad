package com.melberia.router.config;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	EditText ipTextField;
	ScaleAnimation scaleAnimation;
	Animation slideInAnimation, slideOutAnimation;
	String defaultText;
	ImageView wifiImage, arrowImage;
	TextView ssidText, topText;
	View linearTopView, linearBotView, rTopManView, rBottomView, rBottomFabView, rB4View;
	FloatingActionButton connectFab;
	Button button1, button2, button3, button4, autoButton, manualButton;
	String phoneIp, ssid, macAddress, bssid;
	Integer linkSpeed;
	WifiManager wifiManager;
	boolean connected = false;
	Intent webIntent;
	Context appContext;
	boolean infoShown = false;
	String gateway = "";
	private RxPermissions permissionHelper;
	private InterstitialAd interstitialAd;
	boolean isTestDevice= false;
	private BroadcastReceiver networkReceiver;

	/**
	 * Returns the lowercase hex MD5 of the platform-default-charset bytes, always 32 characters,
	 * or "" if MD5 is unavailable.
	 */
	public static final String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single-digit bytes, e.g. 0x0a gives "a" and becomes "0a", so every byte
				// takes two characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}

	private void initAnimations() {
		scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(400);
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		slideInAnimation.setDuration(300);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		slideOutAnimation.setDuration(300);
	}

	/**
	 * Each connectivity change re-reads the Wi-Fi details, so the header and stored gateway follow
	 * network switches.
	 */
	private void registerNetworkReceiver() {
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("OSKAR", "ÄNDRADE NÄTVERK");
				updateWifiInfo();
			}
		};

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	private void bindViews() {
		appContext = this;
		button1 = findViewById(R.id.b1);
		button2 = findViewById(R.id.b2);
		button3 = findViewById(R.id.b3);
		button4 = findViewById(R.id.b4);
		autoButton = findViewById(R.id.bAuto);
		manualButton = findViewById(R.id.bMan);
		rBottomFabView = findViewById(R.id.rBottomFabView);
		rBottomView = findViewById(R.id.rBottom);
		rTopManView = findViewById(R.id.rTopMan);
		linearTopView = findViewById(R.id.linearTop);
		linearBotView = findViewById(R.id.linearBot);
		ipTextField = findViewById(R.id.ipTextField);
		wifiImage = findViewById(R.id.ivWifi);
		arrowImage = findViewById(R.id.ivArrow);
		ssidText = findViewById(R.id.tvSsid);
		topText = findViewById(R.id.tvToptext);
		rB4View = findViewById(R.id.rB4);
		connectFab = findViewById(R.id.fabConnect);

		button4.setOnClickListener(this);
		button3.setOnClickListener(this);
		button2.setOnClickListener(this);
		button1.setOnClickListener(this);
		arrowImage.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		manualButton.setOnClickListener(this);

		defaultText = "This is a tool to edit your router settings wirelessly.\n" +
				"This is not supported by all routers, if it does not work you will have to connect with a cable from a computer.\n" +
				"Press the green button to begin.";
	}


	/**
	 * Here "connected" means Wi-Fi is enabled. It is also the only place that sets wifiManager and
	 * ssid, so a non-null ssid implies wifiManager is set.
	 */
	private void updateWifiInfo() {
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

		if (wifiManager.isWifiEnabled()) {
			connected = true;
			macAddress = wifiManager.getConnectionInfo().getMacAddress();
			ssid = wifiManager.getConnectionInfo().getSSID();
			phoneIp = formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
			linkSpeed = wifiManager.getConnectionInfo().getLinkSpeed();
			// The gateway from DHCP is what the auto button later opens in the web view.
			gateway = formatIpAddress(wifiManager.getDhcpInfo().gateway);
			wifiManager.getWifiState();
			bssid = wifiManager.getConnectionInfo().getBSSID();
			wifiManager.getConnectionInfo().getNetworkId();
			wifiManager.startScan();

			ssidText.setText("Connected to " + ssid);
			wifiImage.setBackgroundResource(R.drawable.wifion);
		} else {
			wifiImage.setBackgroundResource(R.drawable.wifioff);
			ssidText.setText("Not connected");
			connected = false;
		}
	}

	/**
	 * Visibility is set before each animation starts so the views stay hidden after the animation
	 * ends. The fade-out instance is shared by both buttons.
	 */
	private void hideFabButtons() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fabanimout);
		rBottomFabView.setVisibility(View.GONE);
		rBottomFabView.startAnimation(animation);
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fadeout);
		manualButton.setVisibility(View.GONE);
		manualButton.startAnimation(fadeOutAnimation);
		autoButton.setVisibility(View.GONE);
		autoButton.startAnimation(fadeOutAnimation);
	}

	private void showFabButtons() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fabanim);
		rBottomFabView.setVisibility(View.VISIBLE);
		rBottomFabView.startAnimation(animation);
		// The auto and manual buttons fade in only after the container's slide-in ends, so they
		// never appear over an empty area.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fadein);
				autoButton.setVisibility(View.VISIBLE);
				autoButton.startAnimation(fadeInAnimation);
				manualButton.setVisibility(View.VISIBLE);
				manualButton.startAnimation(fadeInAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Closes the manual-IP panel first, then hides the bottom buttons once that animation ends, so
	 * both leave in sequence.
	 */
	private void collapseTopMenu() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.topmanout);
		rTopManView.setVisibility(View.GONE);
		rTopManView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation fabOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fabanimout);
				rBottomFabView.setVisibility(View.GONE);
				rBottomFabView.startAnimation(fabOutAnimation);
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fadeout);
				manualButton.setVisibility(View.GONE);
				manualButton.startAnimation(fadeOutAnimation);
				autoButton.setVisibility(View.GONE);
				autoButton.startAnimation(fadeOutAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Returns from the details view to the four main buttons and the default text.
	 */
	private void resetToMainButtons() {
		infoShown = false;
		connectFab.setImageResource(R.drawable.antenna);
		final Animation fadeInAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fadein);
		topText.startAnimation(slideOutAnimation);
		topText.setVisibility(View.GONE);
		// slideOutAnimation is shared with showConnectionDetails. Each call replaces the other's
		// listener, so the end action depends on which method ran last.
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				topText.setText(defaultText);
				topText.setGravity(Gravity.CENTER);
				topText.startAnimation(slideInAnimation);
				topText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		// Both halves target weight 1.5 over 500 ms. The buttons fade in after the same 500 ms
		// delay, so they appear once the layout has settled.
		LinearViewWeight lin1 = new LinearViewWeight(linearTopView);
		ObjectAnimator weightChange = ObjectAnimator.ofFloat(lin1, "weight", lin1.getWeight(), 1.5f);
		weightChange.setDuration(500);
		weightChange.start();

		LinearViewWeight lin2 = new LinearViewWeight(linearBotView);
		ObjectAnimator weightChange2 = ObjectAnimator.ofFloat(lin2, "weight", lin2.getWeight(), 1.5f);
		weightChange2.setDuration(500);
		weightChange2.start();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				button1.startAnimation(fadeInAnimation);
				button1.setVisibility(View.VISIBLE);
				button3.startAnimation(fadeInAnimation);
				button3.setVisibility(View.VISIBLE);
				button2.startAnimation(fadeInAnimation);
				button2.setVisibility(View.VISIBLE);
				button4.startAnimation(fadeInAnimation);
				button4.setVisibility(View.VISIBLE);
			}
		}, 500);
	}

	//Interstitial ad
	private void initAds() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
			// Reloads right after closing so the next show has an ad, then opens the web view.
			// webIntent must be assigned before show() is called.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					loadAdRequest();
					startActivity(webIntent);
				}
			});
		loadAdRequest();
	}

	private void loadAdRequest() {
		AdRequest ar;
		if(isTestDevice) {
			String android_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The test-device id is the uppercase MD5 of ANDROID_ID.
			android_id = md5(android_id).toUpperCase();
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addTestDevice(android_id);
			ar = builder.build();
			Log.d("MAINACTIVITY", "is Admob Test Device? " + android_id + " " + ar.isTestDevice(this));
		}
		else{
			ar = new AdRequest.Builder().build();
		}
		interstitialAd.loadAd(ar);
	}

	/**
	 * Wi-Fi info and the network receiver start only after a grant. A denial closes every activity
	 * in this task.
	 */
	@SuppressLint("CheckResult")
	private void requestPermissions(){
		// @formatter:off
		permissionHelper.request(
				"android.permission.ACCESS_WIFI_STATE",
				"android.permission.CHANGE_WIFI_STATE",
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.INTERNET",
				"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION")
				.subscribe(granted -> {
					if (granted){
						updateWifiInfo();
						registerNetworkReceiver();
					}
					else{
						Toast.makeText(getApplicationContext(), "Application needs the permission to function", Toast.LENGTH_SHORT).show();
						finishAffinity();
					}
				});
		// @formatter:on
	}

	/**
	 * Reached only when ssid is non-null, so wifiManager has already been set by updateWifiInfo.
	 */
	private void showConnectionDetails() {

		connectFab.setImageResource(R.drawable.arrowup);
		infoShown = true;
		linkSpeed = wifiManager.getConnectionInfo().getLinkSpeed();
		wifiManager.getScanResults().toString();
		final Animation fadeOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fadeout);
		topText.startAnimation(slideOutAnimation);
		topText.setVisibility(View.GONE);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				topText.startAnimation(slideInAnimation);
				topText.setGravity(Gravity.START);
				topText.setVisibility(View.VISIBLE);
				topText.setText("SSID: " + ssid + "\n\nBBSSID: " + bssid + "\n\nMac address: " + macAddress + "\n\nPhone IP: " + phoneIp +
						"\n\nLinkspeed: " + linkSpeed + "\n\nGateway IP: " + gateway + " ");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		button1.startAnimation(fadeOutAnimation);
		button1.setVisibility(View.GONE);
		button3.startAnimation(fadeOutAnimation);
		button3.setVisibility(View.GONE);
		button2.startAnimation(fadeOutAnimation);
		button2.setVisibility(View.GONE);
		button4.startAnimation(fadeOutAnimation);
		button4.setVisibility(View.GONE);

		// This fade instance is shared by all four buttons. Once it ends, the top area grows to
		// 2.5 and the bottom shrinks to 0.51 to fit the details text.
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				LinearViewWeight lin1 = new LinearViewWeight(linearTopView);
				ObjectAnimator weightChange = ObjectAnimator.ofFloat(lin1, "weight", lin1.getWeight(), 2.5f);
				weightChange.setDuration(500);
				weightChange.start();

				LinearViewWeight lin2 = new LinearViewWeight(linearBotView);
				ObjectAnimator weightChange2 = ObjectAnimator.ofFloat(lin2, "weight", lin2.getWeight(), 0.51f);
				weightChange2.setDuration(500);
				weightChange2.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	public String formatIpAddress(int ipAddress) {

		return String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) public void fabClicked(View view) {
		// Check order matters. The details view wins, then a hidden button row is opened, then an
		// open manual panel is closed (which also hides the row).
		if (infoShown) {
			resetToMainButtons();
		} else if (rBottomFabView.getVisibility() == View.GONE) {
			showFabButtons();
		} else if (rTopManView.getVisibility() == View.VISIBLE) {                 // minimize top-view
			collapseTopMenu();
		} else if (rBottomFabView.getVisibility() == View.VISIBLE) {
			hideFabButtons();
		}
	}

	/**
	 * Unwinds one open layer per press and finishes only when nothing is open.
	 */
	@Override public void onBackPressed() {
		if (infoShown) {
			resetToMainButtons();
		} else {
			if (rTopManView.getVisibility() == View.VISIBLE) {
				collapseTopMenu();
			} else if (rBottomFabView.getVisibility() == View.VISIBLE) {
				hideFabButtons();
			} else  {
				finish();
			}
		}
	}

	@Override public void onClick(View v) {
		String s;
		switch (v.getId()) {
			case R.id.b1:
				Intent help = new Intent(this, Help.class);
				startActivity(help);
				break;
			case R.id.b2:
				Toast.makeText(this, "Will be added soon to the app!", Toast.LENGTH_LONG).show();
				break;
			case R.id.b3:
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
				intent.setComponent(cn);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.b4:
				// A null ssid means Wi-Fi has not been seen enabled, so there is nothing to show.
				if (!infoShown && ssid != null) {
					showConnectionDetails();
				} else if (ssid != null) {
					resetToMainButtons();
				} else {
					Toast.makeText(this, "No info available.", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.bAuto:
				if (connected) {
					autoButton.startAnimation(scaleAnimation);
					webIntent = new Intent(this, Webview.class);
					webIntent.putExtra("sGateway", gateway);
					// If the ad shows, the web view opens from onAdClosed. Otherwise it opens at
					// once, so it opens exactly once either way.
					if (interstitialAd.isLoaded()) {
						Log.d("AD", "LOADED");
						interstitialAd.show();
					} else {
						Log.d("AD", "NOT LOADED");
						startActivity(webIntent);
					}
				} else {
					s = "Please connect to your WIFI network.";
					Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.bMan:
				manualButton.startAnimation(scaleAnimation);

				Animation animation;
				// The first press only opens the manual panel. Later presses either launch with
				// the typed address or close the panel.
				if (rTopManView.getVisibility() == View.GONE) {
					animation = AnimationUtils.loadAnimation(this, R.anim.topmanin);
					rTopManView.setVisibility(View.VISIBLE);
				} else {
					// Only a length of at least 4 is checked; the text is passed on unparsed.
					if (ipTextField.getText().length() > 3 && connected) {
						webIntent = new Intent(this, Webview.class);
						webIntent.putExtra("sGateway", ipTextField.getText().toString());
						if (interstitialAd.isLoaded()) {
							Log.d("AD", "LOADED");
							interstitialAd.show();
						} else {
							Log.d("AD", "NOT LOADED");
							startActivity(webIntent);
						}
						// Returns early so the panel is not animated while the next screen opens.
						return;
					} else {
						animation = AnimationUtils.loadAnimation(this, R.anim.topmanout);
						rTopManView.setVisibility(View.GONE);
					}
				}
				rTopManView.startAnimation(animation);
				break;
			case R.id.ivArrow:
				arrowImage.startAnimation(scaleAnimation);
				if (ipTextField.getText().length() > 3 && connected) {
					webIntent = new Intent(this, Webview.class);
					webIntent.putExtra("sGateway", ipTextField.getText().toString());
					if (interstitialAd.isLoaded()) {
						Log.d("AD", "LOADED");
						interstitialAd.show();
					} else {
						Log.d("AD", "NOT LOADED");
						startActivity(webIntent);
					}
				} else {
					s = "Please input your IP and try again.";
					Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// bindViews must run before the permission request, because a grant updates views.
		// permissionHelper is created just before it is used.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bindViews();
		initAds();
		permissionHelper = new RxPermissions(this);
		requestPermissions();
		initAnimations();
	}	

	@Override
	protected void onDestroy() {
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
