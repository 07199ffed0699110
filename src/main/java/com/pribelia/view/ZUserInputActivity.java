/*
 * Collects a feedback email address and message, copying each edit into the payload held by the
 * shared FeedbackManager. The send button is enabled only while both fields hold non-blank text.
 * Pressing send checks for a network connection and a valid email format, then calls submit, which
 * works from that payload rather than reading the fields. The result comes back through
 * onFeedbackResult, which posts to the UI thread, shows a toast and closes the activity. onCreate
 * registers the activity with SessionManager.
 */
package com.pribelia.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribelia.sdk.R;

import feedback.FeedbackListener;
import feedback.FeedbackManager;
import feedback.SessionManager;

import network.util.DebugLog;
import network.util.NetworkUtils;

import java.util.regex.Pattern;

public class ZUserInputActivity extends Activity implements FeedbackListener {
    private EditText contentEdit;
    private Button cancelButton;
    private EditText emailEdit;
    private Button sendButton;
    private FeedbackManager feedbackController;

    /**
     * One instance is attached to each of the two buttons, and onClick tells them apart by view
     * id.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        private ButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            String email;
            if (v.getId() == R.id.send) {
                email = ZUserInputActivity.this.emailEdit.getText().toString();
                if (!NetworkUtils.isNetworkAvailable(ZUserInputActivity.this)) {
                    Activity activity = ZUserInputActivity.this;
                    Toast.makeText(activity, activity.getResources().getString(R.string.pribelia_network_error), Toast.LENGTH_SHORT).show();
                } else if (email != null && ((email.length() < 1 || !ZUserInputActivity.this.isValidEmail(email)) && !email.equals(""))) {
                    Activity activity = ZUserInputActivity.this;
                    Toast.makeText(activity, activity.getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                    return;
                } else if (email != null) {
                    ZUserInputActivity.this.feedbackController.submit();
                }
            }
            // Checked separately from the send branch. The two ids differ, so at most one branch
            // runs for a given view.
            if (v.getId() == R.id.cancel) {
                ZUserInputActivity.this.finish();
            }
        }
    }

    /**
     * Shared by both text fields. watchedView decides which payload field receives the new text.
     */
    private final class InputWatcher implements TextWatcher {
        private View watchedView;

        private InputWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable ename) {
            String name = ename.toString();
            Button button;
            if (this.watchedView.getId() == R.id.email_edit) {
                ZUserInputActivity.this.feedbackController.getPayload().setEmail(name);
            } else if (this.watchedView.getId() == R.id.content_edit) {
                ZUserInputActivity.this.feedbackController.getPayload().setContent(name);
            }
            // Skips the enable check if a text change arrives before onCreate has assigned
            // sendButton.
            if (ZUserInputActivity.this.sendButton != null) {
                boolean enabled;
                // Compares trimmed text, so a field holding only spaces still counts as blank and
                // keeps send disabled.
                if (ZUserInputActivity.this.contentEdit.getText().toString().trim().equals("") || ZUserInputActivity.this.emailEdit.getText().toString().trim().equals("")) {
                    button = ZUserInputActivity.this.sendButton;
                    enabled = false;
                } else {
                    button = ZUserInputActivity.this.sendButton;
                    enabled = true;
                }
                button.setEnabled(enabled);
            }
        }
    }

    private boolean isValidEmail(String email) {
        return Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(email).matches();
    }

    @Override
    public void onFeedbackResult(final int code) {
        // The result may arrive on a non-UI thread, so the toasts and finish are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any 2xx code counts as success. Any other non-negative code, such as 404, shows
                // the failure toast and is logged. A negative code, such as -1, shows the time-out
                // message.
                if (code >= 200 && code < 300) {
                    Toast.makeText(ZUserInputActivity.this, R.string.pribelia_success, Toast.LENGTH_SHORT).show();
                } else if (code >= 0) {
                    Toast.makeText(ZUserInputActivity.this, R.string.pribelia_failure, Toast.LENGTH_SHORT).show();
                    DebugLog.logEvent("feedback error code:" + code);
                } else {
                    Toast.makeText(ZUserInputActivity.this, R.string.pribelia_time_out, Toast.LENGTH_SHORT).show();
                }
                ZUserInputActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_main);
        this.feedbackController = FeedbackManager.getInstance(getApplicationContext());
        SessionManager.getInstance(this).register(this);
        this.emailEdit = (EditText) findViewById(R.id.email_edit);
        if (this.feedbackController.getPayload() != null) {
            // The saved email is filled in before its watcher is added at the next step, so this
            // prefill does not write back to the payload.
            this.emailEdit.setText(this.feedbackController.getPayload().getEmail());
        }
        this.emailEdit.addTextChangedListener(new InputWatcher(this.emailEdit));
        this.contentEdit = (EditText) findViewById(R.id.content_edit);
        this.contentEdit.addTextChangedListener(new InputWatcher(this.contentEdit));
        this.sendButton = (Button) findViewById(R.id.send);
        this.sendButton.setOnClickListener(new ButtonClickListener());
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(new ButtonClickListener());
        // Send starts disabled because the content field is empty when the activity opens.
        this.sendButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home item is handled here, and it closes the screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
