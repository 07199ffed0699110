/*
 * Runs registration as two steps in one container. It first shows the edit-info fragment and hands
 * it messageHandler; that handler swaps in the verification-code fragment when it receives message
 * 0 carrying a RegisterInfo. The second step is added to the back stack, so Back returns to the
 * edit form.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RegisterInfo;

public class RegisterActivity extends BaseFragmentActivity {
    private Fragment verifyCodeFragment;
    private Fragment editInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main);
        setTitle(R.string.register_title);
        editInfoFragment = EditRegisterInfoFragemnt.newInstance(messageHandler);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.register_main, editInfoFragment);
        // commitAllowingStateLoss lets the swap go ahead even after state has been saved, at the
        // cost of the swap not surviving a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0 : {
                    // msg.obj must be a RegisterInfo; the default case ignores every other message
                    // code.
                    RegisterInfo registerInfo = (RegisterInfo) msg.obj;

                    verifyCodeFragment = VerifyCodeFragment
                            .newInstance(registerInfo.getUsename(), registerInfo.getPsw(),
                                    registerInfo.getPhone(), 1, null);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.register_main, verifyCodeFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                    setTitle(R.string.input_verifycode);
                    break;
                }

                default : {
                    break;
                }
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and clears the handler, so a late message cannot replace
        // fragments on a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
    }
}
