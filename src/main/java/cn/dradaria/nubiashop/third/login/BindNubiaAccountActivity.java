/*
 * Lets a third-party-login user choose between binding a new account and binding an existing one.
 * Each button starts BindNewAccountActivity or BindOldAccountActivity and then finishes this
 * screen, so going back from the chosen screen skips it.
 */
package cn.dradaria.nubiashop.third.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;

public class BindNubiaAccountActivity extends BaseFragmentActivity implements View.OnClickListener {


    private Button bindNewAccountButton;
    private Button bindOldAccountButton;


    private void initViews() {
        bindNewAccountButton = (Button) findViewById(R.id.bind_new_account);
        bindNewAccountButton.setOnClickListener(this);
        bindOldAccountButton = (Button) findViewById(R.id.bind_old_account);
        bindOldAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One empty Intent is built per click and gets a target only for the two known buttons;
        // other ids leave it unused.
        Intent intent = new Intent();
        switch (id) {
            case R.id.bind_new_account:{
                intent.setClass(this, BindNewAccountActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.bind_old_account:{
                intent.setClass(this, BindOldAccountActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_nubia_account);
        setTitle(R.string.bind_nubia_account);
        initViews();

    }
}
