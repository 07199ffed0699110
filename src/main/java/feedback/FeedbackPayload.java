/*
 * Adds an email and a message body to the device JSON and writes both as top-level keys when
 * serialized.
 */
package feedback;

import android.content.Context;

import network.util.DebugLog;

import org.json.JSONException;

public class FeedbackPayload extends BaseFeedbackPayload{
	private String email;
	private String content;
	
	public FeedbackPayload(Context context){
		super(context);
	}
	
	
	@Override
	public String toJsonString() {
		try {
			// Rewritten on each call, so the output reflects the latest setters; with org.json a
			// null value removes the key instead of storing it.
			putNested(email, "email");
			putNested(content, "content");
		} catch (JSONException e) {
            DebugLog.logMessage("Exception getting Feedback Payload as JSON.");
		}
		return json.toString();
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
}
