/*
 * Stand-in for RxPermissions, the runtime-permission library that the app was built with and that
 * is not served here. It keeps only the members MainActivity calls, hands the asking on to
 * androidx (ContextCompat.checkSelfPermission and the RequestMultiplePermissions contract) and
 * answers through RxJava.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

	private final ComponentActivity activity;
	private final ActivityResultLauncher<String[]> launcher;
	private PublishSubject<Boolean> answer;

	/** Registers the permission request, so it must run before the activity starts (onCreate). */
	public RxPermissions(ComponentActivity activity) {
		this.activity = activity;
		launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
				result -> {
					answer.onNext(!result.containsValue(false));
					answer.onComplete();
				});
	}

	/**
	 * Emits true at once when every permission is granted; else asks the user for the ones not yet
	 * granted and emits true only when all of them are.
	 */
	public Observable<Boolean> request(String... permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return Observable.just(true);
		}
		answer = PublishSubject.create();
		// The request is launched as soon as request() is called, not on subscription as in the
		// real RxPermissions, and the PublishSubject hands the answer only to observers already
		// subscribed.
		launcher.launch(missing.toArray(new String[0]));
		return answer;
	}
}
