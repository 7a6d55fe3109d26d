/*
 * Keeps one process-wide wrapper around the private "ceo_integration" preferences file, which
 * stores boolean flags. initialize(Context) must run before getInstance(), which otherwise throws
 * IllegalStateException. Later initialize calls keep the first instance.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

public class IntegrationPrefs {
	public static IntegrationPrefs instance = null;
	public final SharedPreferences prefs;

	public IntegrationPrefs(Context context) {
		this.prefs = context.getSharedPreferences("ceo_integration",
				Context.MODE_PRIVATE);
	}

	public static synchronized IntegrationPrefs getInstance() {
		if (instance != null) {
			return instance;
		}
		throw new IllegalStateException(IntegrationPrefs.class.getSimpleName()
				+ " is not initialized, call initializeInstance(..) method first.");
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new IntegrationPrefs(context);
		}
	}

	/**
	 * Returns false for a key that was never stored.
	 */
	public boolean getBoolean(String key) {
		return this.prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		// commit() writes synchronously on the calling thread.
		this.prefs.edit().putBoolean(key, value).commit();
	}
}
