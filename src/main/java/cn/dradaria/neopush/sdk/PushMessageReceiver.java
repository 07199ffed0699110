package cn.dradaria.neopush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.commons.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's push receiver, declared in its manifest for Constant.RECEIVE_MESSAGE_ACTION.
 * The push client broadcasts to the app's package either a command result (extras
 * Constant.COMMAND and Constant.RESULT_CODE) or pass-through messages (an ArrayList of
 * NeoPushMessage under Constant.MESSAGE_OBJ); subclasses override the callbacks they need.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(Constant.COMMAND);
        if (command != null) {
            NeoPushCommandMessage message = new NeoPushCommandMessage(command,
                    intent.getIntExtra(Constant.RESULT_CODE, -1));
            if (Constant.ClientMessageType.REGISTER_APP.equals(command)) {
                onReceiveRegisterResult(message);
            } else {
                onCommandResult(message);
            }
            return;
        }
        @SuppressWarnings("unchecked")
        ArrayList<NeoPushMessage> messages = (ArrayList<NeoPushMessage>) intent.getSerializableExtra(Constant.MESSAGE_OBJ);
        if (messages != null) {
            onReceivePassThroughMessage(messages);
        }
    }

    /** Messages of type pass-through, handed over as the server sent them. */
    public void onReceivePassThroughMessage(List<NeoPushMessage> messages) {
    }

    /** The result of a command other than registering (alias, topics, active, unregister). */
    public void onCommandResult(NeoPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(NeoPushCommandMessage message) {
    }
}
