/*
 * Stand-in for e.b.a.b, the obfuscated runtime-permission helper that the app was built with and
 * that is not served here. It keeps only the members MainActivity calls and hands the work on to
 * androidx: ContextCompat.checkSelfPermission and the RequestMultiplePermissions contract.
 */
package e.b.a;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public class b {

	private final ComponentActivity activity;
	private final ActivityResultLauncher<String[]> launcher;
	private String[] permissions = new String[0];
	private Consumer<Boolean> callback;

	/** Registers the permission request, so it must run before the activity starts (onCreate). */
	public b(ComponentActivity activity) {
		this.activity = activity;
		launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
				result -> callback.accept(!result.containsValue(false)));
	}

	/** Names the permissions that the next a(callback) asks for. */
	public b b(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * Calls back true at once when every permission is granted; else asks the user for the ones
	 * not yet granted and calls back true only when all of them are.
	 */
	public void a(Consumer<Boolean> callback) {
		this.callback = callback;
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.accept(true);
		} else {
			launcher.launch(missing.toArray(new String[0]));
		}
	}
}
