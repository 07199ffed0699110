/*
 * Maps a reservation type number to a new fragment: 0 gives NormalReservationFragment and 1 gives
 * DepositeReservationFragment, each call creating a fresh instance.
 */
package reservation.adapter;

import cn.dradaria.nubiashop.ui.account.reservation.BaseReservationFragment;
import cn.dradaria.nubiashop.ui.account.reservation.DepositeReservationFragment;
import cn.dradaria.nubiashop.ui.account.reservation.NormalReservationFragment;

public class ReservationFragmentFactory {
    public static BaseReservationFragment<?> createFragment(int type)
    {
        BaseReservationFragment<?> fragment = null;
        switch(type)
        {
        case 0:
            fragment = new NormalReservationFragment();
            break;
        case 1:
            fragment = new DepositeReservationFragment();
            break;
        // Any other type returns null, so callers must check the result.
        default:
            break;
        }
        return fragment;
    }
}
