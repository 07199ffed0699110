/*
 * Maps a tab position to a new share fragment: 0 for reward sending, 1 for reward receiving and 2
 * for prize sharing.
 */
package reservation.adapter;

import cn.dradaria.nubiashop.ui.account.reservation.BaseShareFragment;
import cn.dradaria.nubiashop.ui.account.reservation.PrizeShareFragment;
import cn.dradaria.nubiashop.ui.account.reservation.RewardShareReceiverFragment;
import cn.dradaria.nubiashop.ui.account.reservation.RewardShareSendFragment;

/**
 * 分享页面Fragment的生成
 */
public class ShareFragmentFactory {

    /**
     * Each call creates a new fragment instance.
     */
    public static BaseShareFragment<?> createFragment(int position){
        BaseShareFragment<?> shareFragment = null;

        switch (position) {
            case 0:
                // 奖励分享赠送
               shareFragment = new RewardShareSendFragment();
                break;
            case 1:
                // 奖励分享接收
                shareFragment = new RewardShareReceiverFragment();
                break;

            case 2:
                // 奖品分享
                shareFragment = new PrizeShareFragment();
                break;
            // Any position outside 0..2 returns null, so callers must handle null.
            default:
                break;
        }
        return shareFragment;
    }
}
