/*
 * Keeps one process-wide feedback session. It creates the payload and restores the last used email
 * from shared preferences, falling back to the ConfigValues default. On submit it merges extra
 * fields into the payload, saves a changed email and hands the payload to SessionManager.
 */
package feedback;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import network.util.ConfigValues;
import network.util.DebugLog;

public class FeedbackManager {

	private static FeedbackManager instance;
	private SharedPreferences prefs;
	
	private FeedbackPayload payload;
	
	private String email;
	
	private Map<String,String> extraFields;
	
	private WeakReference<Context> contextRef;
	
    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static FeedbackManager getInstance(Context context) {
        synchronized (FeedbackManager.class) {
            if (instance == null) {
                instance = new FeedbackManager(context);
            }
        }

        return instance;
    }
    
    private FeedbackManager(Context context) {
    	// Held weakly so the manager does not keep an activity alive; if the context has been
    	// collected, submit stops before sending.
    	contextRef = new WeakReference<Context>(context);
    	extraFields = new HashMap<String, String>();
        payload = new FeedbackPayload(context);
        
        if (prefs == null) {
            initPrefs(context);
        }
        
        email = prefs.getString("email", null);
        if (email == null) {
        	email = ConfigValues.defaultEmail;
        }
        payload.setEmail(email);
    }
    
    private void initPrefs(Context context) {
        prefs = context.getSharedPreferences("pribelia", Context.MODE_PRIVATE);
    }
    
    public FeedbackPayload getPayload(){
    	return payload;
    }
    
    public void submit(){
        if (extraFields != null) {
            for (String key : extraFields.keySet()) {
                try {
                    // Each extra field is placed under record.data.<key>; a failure on one key is
                    // logged and the remaining keys are still added.
                    payload.putNested(extraFields.get(key), "record", "data", key);
                } catch (Exception e) {
                	DebugLog.logEvent("Error setting developer defined custom feedback field" + e.toString());
                }
            }
        }
        
        // Persists the payload's email when it differs from the one loaded at construction, so the
        // next session starts with it.
        if(email == null || !email.equals(payload.getEmail())){
            prefs.edit().putString("email", payload.getEmail()).commit();
        }
        
        Context context = contextRef.get();
        if (context != null) {
            SessionManager.getInstance(context).submit(payload);
        }
    }
	
}
