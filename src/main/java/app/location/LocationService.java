/*
 * Declares Android Service lifecycle callbacks (create, bind, start, destroy) for a location
 * service.
 */
package app.location;

import android.content.Intent;
import android.os.IBinder;

public interface LocationService {
	
	public void onCreate();
	
	void onDestroy();

    IBinder onBind(Intent intent);

    int onStartCommand(Intent intent, int flags, int startId);

}
