package app.location;

import android.os.Handler;

public class LocationStore {
	
	// The handler is constructed during class initialization and not kept.
	static {
		new Handler();
	}
	/**
	 * Package-private and non-final, so only app.location code can assign it. It is null until
	 * then.
	 */
	static String key = null;

	public static String getKey(){
		return key;
	}
	
}
