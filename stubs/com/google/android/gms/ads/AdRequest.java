/*
 * Stand-in for the ad service's AdRequest: no ad network is reached. It keeps the test-device ids
 * added to its builder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AdRequest {

	private final Set<String> testDevices;

	private AdRequest(Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	/** Whether this device's id, the uppercase hex MD5 of its ANDROID_ID, was added as a test device. */
	public boolean isTestDevice(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
			return testDevices.contains(String.format(Locale.US, "%032X", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	public static class Builder {

		private final Set<String> testDevices = new HashSet<>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashSet<>(testDevices));
		}
	}
}
