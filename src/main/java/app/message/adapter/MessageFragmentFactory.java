/*
 * Maps a tab position to a new message fragment: 1 gives the activity fragment, 2 the logistics
 * fragment and 3 the notice fragment. Any other position, including 0, falls through the switch
 * and returns null. Callers must pass 1 to 3 or check the result.
 */
package app.message.adapter;

import cn.dradaria.nubiashop.ui.account.message.BaseMessageFragment;
import cn.dradaria.nubiashop.ui.account.message.MessageActiveFragment;
import cn.dradaria.nubiashop.ui.account.message.MessageLogisticsFragment;
import cn.dradaria.nubiashop.ui.account.message.MessageNoticeFragment;

public class MessageFragmentFactory {

    public static BaseMessageFragment<?> createFragment(int position) {
        BaseMessageFragment<?> fragment = null;
        switch (position) {
            case 1:
                //活动
                fragment = new MessageActiveFragment();
                break;
            case 2:

                //物流
                fragment = new MessageLogisticsFragment();
                break;

            case 3:

                //优惠与超兽豆
                fragment = new MessageNoticeFragment();
                break;
        }

        return fragment;

    }
}
