package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;

import com.redmagic.shop.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopStandIn;
import standin.StandInServer;

/** The profile screen: the member's gender as a word; a gender chosen is kept by the account server; the avatar row offers its sources. */
@RunWith(RobolectricTestRunner.class)
public class AccountUserCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new ShopStandIn(StandInServer.start(0));
    }

    @After
    public void signOut() {
        Screens.closeAll();
    }

    /** The item list of the dialog shown last. */
    private static ListView items() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView());
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void aGenderChosenIsSavedAndShownOnTheNextVisit() throws Exception {
        Screens.logIn();
        AccountUserCenterActivity profile = Screens.open(AccountUserCenterActivity.class, null);
        TextView sex = profile.findViewById(R.id.tv_sex);
        Screens.settle(() -> "男".equals(sex.getText().toString()));
        assertEquals("男", sex.getText().toString());

        profile.findViewById(R.id.sex_item).performClick();
        items().performItemClick(null, 1, 1);
        Screens.settle(() -> "女".equals(sex.getText().toString()));
        assertEquals("女", sex.getText().toString());

        AccountUserCenterActivity again = Screens.open(AccountUserCenterActivity.class, null);
        TextView sexAgain = again.findViewById(R.id.tv_sex);
        Screens.settle(() -> "女".equals(sexAgain.getText().toString()));
        assertEquals("女", sexAgain.getText().toString());
    }

    @Test
    public void theAvatarRowOffersCameraAndGallery() throws Exception {
        Screens.logIn();
        AccountUserCenterActivity profile = Screens.open(AccountUserCenterActivity.class, null);
        profile.findViewById(R.id.head_img_item).performClick();
        assertEquals(2, items().getAdapter().getCount());
        assertEquals("拍照", items().getAdapter().getItem(0).toString());
    }
}
