/*
 * Handles callbacks from the neopush SDK. Command and registration results are only logged.
 * Pass-through messages are logged as JSON, posted on the event bus and then handed to
 * handlePushMessages, which turns the first one into a notification, saved state, launcher and
 * widget updates, and an analytics event.
 */
package cn.dradaria.nubiashop;

import cn.dradaria.neopush.sdk.NeoPushCommandMessage;
import cn.dradaria.neopush.sdk.NeoPushMessage;
import cn.dradaria.neopush.sdk.PushMessageReceiver;
import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.utils.EventBusUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.NotificationHelper;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.PressKeyboardUtils;

import java.util.HashMap;
import java.util.List;

public class PushReceiver extends PushMessageReceiver {

    private final String TAG = PushMessageReceiver.class.getSimpleName();

    @Override
    public void onCommandResult(NeoPushCommandMessage message) {
        super.onCommandResult(message);
        LogUtils.infoWithTag(TAG, "onReceiveRegisterResult:" + message.isResult());
    }

    @Override
    public void onReceivePassThroughMessage(List<NeoPushMessage> list) {
        super.onReceivePassThroughMessage(list);
        // A null or empty list stops here, so handlePushMessages can always read index 0.
        if (list == null || list.size() == 0) return;
        String pushMessageJSON = AppContext.getGson().toJson(list);
        LogUtils.infoWithTag(TAG, "onReceivePassThroughMessage:" + pushMessageJSON);
        EventBusUtils.post(1, "");
        handlePushMessages(list);
    }

    public void handlePushMessages(List<NeoPushMessage> list) {
        // Only the first message's content is used. It is parsed once here, and the same raw JSON
        // is later saved under "push_message" and sent to analytics.
        PushMessage pushMessage = AppContext.getGson().fromJson(list.get(0).getContent(), PushMessage.class);

        NotificationHelper.INSTANCE.showNotification(pushMessage);
        PrefEditor.writePublicString(AppContext.getContext(), "push_message", list.get(0).getContent());
        AppContext.setPushMessage(pushMessage);

        // The parsed active type decides how makeIconNewActivity updates ShopStartActivity's
        // entry.
        PressKeyboardUtils.makeIconNewActivity(AppContext.getContext(), ShopStartActivity.class, false, pushMessage.getActiveType());

        PressKeyboardUtils.showWidget(AppContext.getContext());

        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("push_content", list.get(0).getContent());
        AnalyticsHelper.trackEvent(AppContext.getContext(), "push_message", hash);
    }

    @Override
    public void onReceiveRegisterResult(NeoPushCommandMessage message) {
        super.onReceiveRegisterResult(message);
        LogUtils.infoWithTag(TAG, "onReceiveRegisterResult:" + message.isResult());
    }
}
