/*
 * Collects a free-text repair description and checks every character as it is typed, and it passes
 * the repair record from the previous screen to the success screen when a submit message arrives.
 * onCreate reads the record from the "yy" intent extra before initViews attaches the text watcher.
 * The watcher keeps lastValidContent as the last text that passed the check and puts it back when
 * a check fails. SubmitHandler, on message code 2, copies the typed text and the id carried in
 * msg.obj into the record. It then logs an analytics event keyed by user name and opens the
 * success screen with the record.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RepairAdd;

import com.sina.weibo.sdk.utils.LogUtil;

import java.util.HashMap;

import app.ui2.ToastUtil;

public class RepairDescriptionActivity extends BaseFragmentActivity implements
        OnClickListener {

    private RepairAdd repairAdd;
    private Button commitButton;
    private EditText contentEdit;
    private int selIndex;
    /**
     * Last text with no forbidden character; it starts empty, so a rejected first keystroke clears
     * the field.
     */
    private String lastValidContent = "";
    private final static String TAG = RepairDescriptionActivity.class
            .getSimpleName();

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_description);
        setTitle(R.string.pre_repair);
        // getExtras() is null when the intent carries no extras, which makes this line throw, so
        // the caller has to supply the record under "yy".
        repairAdd = (RepairAdd) getIntent().getExtras().get("yy");
        selIndex = 0;
        initViews();
        Handler handler = new SubmitHandler();
    }

    /** Rejects control characters and everything above U+D7FF except the listed full-width punctuation. */
    private static boolean isForbiddenChar(char c) {
        // Example: a CJK character such as U+4E2D is below 0xD7FF and passes. An emoji arrives as
        // a surrogate pair whose first char is at least 0xD800, so it is rejected. The full-width
        // marks exempted here also sit above 0xD7FF, which is why they must be listed. NUL, tab,
        // newline and carriage return are kept out of the control-character rule and pass.
        return c != '？' && c != '！' && c != '，'
                && c != '；' && c != '：' && c != '（'
                && c != '）' && c != '｛' && c != '｝'
                && c != '＃' && c != '％' && c != '＆'
                && (c != '\0' && c != '\t' && c != '\n'
                && c != '\r' && (c < 0x20 || c > 0xd7ff)
                || (c >= 0xe000 && c <= 0xfffd)
                || (c >= 0x10000 && c <= 0x10ffff));
    }

    private void initViews() {

        commitButton = (Button) this.findViewById(R.id.commit);
        
        commitButton.setOnClickListener(this);
        contentEdit = (EditText) this.findViewById(R.id.content_edit);
        
        //不让输入emoji表情
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Scans the whole field rather than just the changed range, so pasted text is
                // checked as well.
                String content = contentEdit.getText().toString();
                int i;

                for (i = 0; i < content.length(); i++) {
                	char hs = content.charAt(i);
	                boolean isCritical = isForbiddenChar(hs);
	                if (isCritical) {
	                   // Putting back the previous text fires afterTextChanged again; that pass
	                   // finds nothing forbidden and just stores the same text.
	                   contentEdit.setText(lastValidContent);
	                   LogUtil.i(TAG, "emoji mSelIndex:" + selIndex);
	                   // Moves the cursor to the end, since setText would otherwise leave it at
	                   // the start.
	                   contentEdit
			         .setSelection(lastValidContent.length());
	                   ToastUtil.showXToast(R.string.emoji_error,
	                               Toast.LENGTH_SHORT);
	                   return;
	                }
                }

                // Reached only when no character failed, so this field only ever holds text that
                // passed the check.
                lastValidContent = content;

            }
        });
    }

    @SuppressLint("HandlerLeak")
    class SubmitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Only code 2 is handled; any other message code is ignored.
            if (msg.what == 2) {
                repairAdd.setDescription(contentEdit.getEditableText()
                        .toString());
                // msg.obj must be the new record id as a String; any other type makes this cast
                // throw.
                String id = (String) msg.obj;
                repairAdd.setId(id);
                HashMap<String, String> map = new HashMap<String, String>();
		        map.put("key_appointment", repairAdd.getUserName());
		        AnalyticsHelper.trackEvent(AppContext.getContext(),
		                "appointment",
		                map);
                Intent intent = new Intent(RepairDescriptionActivity.this,
                        RepairAppointSuccessActivity.class);
                // Passes the record, which now carries the description and the id, under the "zz"
                // key.
                intent.putExtra("zz", repairAdd);
                startActivity(intent);
            }

        }

    }

}
