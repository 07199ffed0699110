/*
 * Exercises the profile screen through its dialogs and through the activity results that the
 * camera, gallery and crop apps would return, fed back with Robolectric shadows. items and find
 * locate the list inside the latest dialog so that an entry can be clicked by position. takePhoto
 * and crop replay one avatar round and must be called in that order, because crop reads the
 * request that the camera result leads to. After uploads, the member record kept by the account
 * server is read so its bytes can be compared with what the screens show. The server wrapper
 * starts once per class, and screens close after each test.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import account2.Md5Util;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Account;

import com.redmagic.shop.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountStandIn;
import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The profile screen: the member's gender as a word; a gender chosen is kept by the account server;
 * an avatar from the gallery, cropped, is uploaded and shown on the account tab and again; a second
 * camera photo is the one cropped and uploaded; a changed password is kept by the account server.
 */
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

    /**
     * Depth-first search that returns the first ListView met, checking the view itself before its
     * children; if the tree holds none the result is null, and items() then returns null.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Because the instanceof test sits in the loop condition, leaf views end the loop without
        // ever being cast.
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
        // The first visit must already show the starting gender before another one is picked.
        Screens.settle(() -> "男".equals(sex.getText().toString()));
        assertEquals("男", sex.getText().toString());

        profile.findViewById(R.id.sex_item).performClick();
        // Position 1 of the gender dialog is the entry expected to show as 女.
        items().performItemClick(null, 1, 1);
        Screens.settle(() -> "女".equals(sex.getText().toString()));
        assertEquals("女", sex.getText().toString());

        // A fresh profile screen reads the gender again, so the check does not rest on the first
        // screen's views.
        AccountUserCenterActivity again = Screens.open(AccountUserCenterActivity.class, null);
        TextView sexAgain = again.findViewById(R.id.tv_sex);
        Screens.settle(() -> "女".equals(sexAgain.getText().toString()));
        assertEquals("女", sexAgain.getText().toString());
    }

    /** The colour at the middle of what the image view shows. */
    private static int middle(ImageView image) {
        // Drawing into a fixed 60 by 60 bitmap and sampling pixel 30,30 compares colours
        // regardless of the view's size or the drawable's own dimensions.
        Bitmap drawn = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        image.getDrawable().setBounds(0, 0, 60, 60);
        image.getDrawable().draw(new Canvas(drawn));
        return drawn.getPixel(30, 30);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarPickedFromTheGalleryIsUploadedAndShownOnTheAccountTabAndTheNextVisit() throws Exception {
        Screens.logIn();
        // The profile is reached from the account tab's head image so that its result can later be
        // handed back to the main screen.
        MainActivity main = MemberCenterActivityTest.accountTab();
        ImageView head = Screens.fragment(main, AccountFragment.class).getView().findViewById(R.id.iv_ivatar);
        head.performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        AccountUserCenterActivity profile = Screens.open(AccountUserCenterActivity.class, opened);
        profile.findViewById(R.id.head_img_item).performClick();
        // The photo dialog has two entries with 拍照 first, so position 1 clicked below is the
        // gallery choice.
        assertEquals(2, items().getAdapter().getCount());
        assertEquals("拍照", items().getAdapter().getItem(0).toString());
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        items().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The gallery answer carries a content URI, after which the screen is expected to start
        // the crop request read next.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop answer is a 150 by 150 bitmap in the data extra; its colour is not asserted
        // directly, because the later checks use what the server decoded.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The member record is fetched before the wait, and its avatar field is read after the
        // upload has happened.
        AccountStandIn.Account member = StandInServer.start(0).accounts().accounts.get(Screens.PHONE);
        // The test waits for the profile to set result code 2 before it reads the uploaded bytes.
        Screens.settle(() -> shadowOf(profile).getResultCode() == 2);

        // The profile's result goes to the main screen as the answer to the request started from
        // the head image, so that the account tab can show the new avatar.
        shadowOf(main).receiveResult(opened, shadowOf(profile).getResultCode(), null);
        // The expected colour is the centre pixel, 75,75 of 150 by 150, of the bytes the server
        // holds, so any re-encoding on the way is allowed for.
        int uploaded = BitmapFactory.decodeByteArray(member.avatar, 0, member.avatar.length).getPixel(75, 75);
        Screens.settle(() -> middle(head) == uploaded);
        assertEquals(uploaded, middle(head));

        Screens.open(AccountUserCenterActivity.class, null);
        // A new profile visit must leave Account.INSTANCE with an image URL whose downloaded bytes
        // equal the uploaded ones.
        try (InputStream shown = new URL(Account.INSTANCE.getHeadImgUrl()).openStream()) {
            assertArrayEquals(member.avatar, shown.readAllBytes());
        }
    }

    /** Takes a photo of one colour: the camera app writes it where the screen asked, as a result. */
    private static void takePhoto(AccountUserCenterActivity profile, int colour) throws Exception {
        profile.findViewById(R.id.head_img_item).performClick();
        items().performItemClick(null, 0, 0);
        // The camera request must carry EXTRA_OUTPUT. The photo is written to that URI's path as
        // the camera app would write it, and the result carries no data.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The crop app crops the image it is handed and returns it; the screen uploads it. */
    private static void crop(AccountUserCenterActivity profile) throws Exception {
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop request's data URI must be a decodable file path, namely the photo just
        // written; scaling it to 150 by 150 keeps its single colour.
        Bitmap handed = BitmapFactory.decodeFile(crop.getData().getPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(handed, 150, 150, true)));
        // Waiting for result code 2 after each crop lets one round finish before the next one
        // starts.
        Screens.settle(() -> shadowOf(profile).getResultCode() == 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSecondCameraPhotoIsTheOneCroppedAndUploaded() throws Exception {
        Screens.logIn();
        AccountUserCenterActivity profile = Screens.open(AccountUserCenterActivity.class, null);
        TextView sex = profile.findViewById(R.id.tv_sex);
        // Seeing the gender means the account has loaded before the photo flow begins.
        Screens.settle(() -> "男".equals(sex.getText().toString()));
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The member record is fetched once, and its avatar field is watched across both rounds.
        AccountStandIn.Account member = StandInServer.start(0).accounts().accounts.get(Screens.PHONE);

        takePhoto(profile, Color.RED);
        crop(profile);
        // The first upload's array is kept so that the wait below detects a new array by identity,
        // not by content.
        byte[] first = member.avatar;
        takePhoto(profile, Color.BLUE);
        crop(profile);
        Screens.settle(() -> member.avatar != first);

        int uploaded = BitmapFactory.decodeByteArray(member.avatar, 0, member.avatar.length).getPixel(75, 75);
        // Blue above 200 and red below 50 tolerate encoding drift while still ruling out the red
        // first photo.
        assertTrue("the second photo (blue) is uploaded, not #" + Integer.toHexString(uploaded),
                Color.blue(uploaded) > 200 && Color.red(uploaded) < 50);
    }

    @Test
    public void aChangedPasswordIsTheOneTheAccountServerKeeps() throws Exception {
        Screens.logIn();
        AccountUserCenterActivity profile = Screens.open(AccountUserCenterActivity.class, null);
        profile.findViewById(R.id.change_password_item).performClick();
        // The change-password item starts ModifyPasswordActivity for a result, and that same
        // intent opens the screen here.
        ModifyPasswordActivity modify = Screens.open(ModifyPasswordActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent);
        ((EditText) modify.findViewById(R.id.input_old_password)).setText(Screens.PASSWORD);
        ((EditText) modify.findViewById(R.id.input_new_password)).setText("second-pass-1");
        ((EditText) modify.findViewById(R.id.confirm_password)).setText("second-pass-1");
        modify.findViewById(R.id.btn_confirm).performClick();
        Screens.settle(modify::isFinishing);
        // The modify screen is expected to finish with result code 4.
        assertEquals(4, shadowOf(modify).getResultCode());
        // The account server must hold Md5Util's MD5 of the new password, so a stored plain-text
        // password would fail this check.
        assertEquals(Md5Util.md5("second-pass-1"), StandInServer.start(0).accounts().accounts.get(Screens.PHONE).password);
    }
}
