/*
 * Works the address list and its editor together against the server from StandInServer.start(0).
 * The list starts the editor for a result, and the editor starts the locator for a result. Each
 * answer is handed back with receiveResult, so the screen that asked can fill in its fields or
 * reload. A new server wrapper and a login come before every test, and screens close after it.
 * listShows scans the list's adapter for a consignee, and lastCall gives the form sent in the
 * named request, or null when no such request was made.
 */
package cn.dradaria.nubiashop.ui.account;

import static cn.dradaria.nubiashop.Screens.lastCall;
import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.Screens;
import cn.dradaria.nubiashop.model.Address;

import com.redmagic.shop.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShopStandIn;
import standin.StandInServer;

/**
 * The address list and its editor: a new address is typed in, its region is picked in the
 * locator, and after saving it shows in the reloaded list; an existing one is edited in place.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAddressActivityTest {

    private ShopStandIn shop;

    @Before
    public void startServer() throws Exception {
        shop = new ShopStandIn(StandInServer.start(0));
        Screens.logIn();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Linear scan that compares each item's consignee; the cast expects every adapter item to be
     * an Address.
     */
    private static boolean listShows(AddressListActivity list, String consignee) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.address_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (consignee.equals(((Address) adapter.getItem(i)).getConsignee())) {
                return true;
            }
        }
        return false;
    }

    private static void type(EditAddressActivity editor, String name, String phone, String detail) {
        ((EditText) editor.findViewById(R.id.consignee)).setText(name);
        ((EditText) editor.findViewById(R.id.phone)).setText(phone);
        ((EditText) editor.findViewById(R.id.address)).setText(detail);
    }

    @Test
    public void newAddressWithRegionFromTheLocatorShowsInTheList() throws Exception {
        AddressListActivity list = open(AddressListActivity.class, null);
        // Waiting for a known address confirms the list has loaded before the new-address button
        // is used.
        settle(() -> listShows(list, "张小红"));
        list.findViewById(R.id.new_address).performClick();
        Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(EditAddressActivity.class.getName(), toEditor.getComponent().getClassName());

        EditAddressActivity editor = open(EditAddressActivity.class, toEditor);
        type(editor, "王小明", "13700137000", "深南大道 100 号");
        editor.findViewById(R.id.region).performClick();
        Intent toLocator = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(LocateAddressActivity.class.getName(), toLocator.getComponent().getClassName());
        // The locator answers with code 8 and a JSON string under auto_locate_result_date, and the
        // editor must show that string's address text as the region.
        shadowOf(editor).receiveResult(toLocator, 8, new Intent().putExtra("auto_locate_result_date",
                "{\"data\":[{\"address\":\"广东省 深圳市 福田区 华富街道\",\"region_id\":440304001}]}"));
        assertEquals("广东省 深圳市 福田区 华富街道", ((TextView) editor.findViewById(R.id.region)).getText().toString());

        editor.findViewById(R.id.save).performClick();
        settle(editor::isFinishing);
        assertTrue(editor.isFinishing());
        // The editor is expected to finish with result code 16 after a save, and the list is then
        // fed the same code.
        assertEquals(16, shadowOf(editor).getResultCode());

        // The list receives the editor's result against the original request, which must lead it
        // to reload and show the new name.
        shadowOf(list).receiveResult(toEditor, 16, null);
        settle(() -> listShows(list, "王小明"));
        assertTrue(listShows(list, "王小明"));
    }

    @Test
    public void editedAddressIsSavedUnderItsId() throws Exception {
        AddressListActivity list = open(AddressListActivity.class, null);
        settle(() -> listShows(list, "李小魔"));
        ListView rows = list.findViewById(R.id.address_list);
        // The first row is kept so its id can be compared with what the modify request sends.
        Address original = (Address) rows.getAdapter().getItem(0);
        // The row view is built straight from the adapter, and clicking its edit control must
        // start the editor for that address.
        TextView edit = rows.getAdapter().getView(0, null, rows).findViewById(R.id.edit);
        edit.performClick();
        Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;

        EditAddressActivity editor = open(EditAddressActivity.class, toEditor);
        EditText name = editor.findViewById(R.id.consignee);
        assertEquals(original.getConsignee(), name.getText().toString());
        name.setText("李大魔");
        editor.findViewById(R.id.save).performClick();
        settle(editor::isFinishing);
        assertEquals(16, shadowOf(editor).getResultCode());

        // An edit must send modifyAddress with the original address id as a string under id.
        Map<String, String> sent = lastCall(shop, "modifyAddress");
        assertNotNull(sent);
        assertEquals(String.valueOf(original.getID()), sent.get("id"));
        shadowOf(list).receiveResult(toEditor, 16, null);
        settle(() -> listShows(list, "李大魔"));
        assertTrue(listShows(list, "李大魔"));
    }

    @Test
    public void wrongPhoneIsRefusedWithoutACall() throws Exception {
        EditAddressActivity editor = open(EditAddressActivity.class, null);
        // A seven-digit phone must fail the editor's check: the toast shows phone_number_error,
        // the screen stays open, and no addAddress request is made.
        type(editor, "王小明", "1370013", "深南大道 100 号");
        editor.findViewById(R.id.save).performClick();
        settle(() -> ShadowToast.getLatestToast() != null, 2000);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.phone_number_error), toastText());
        assertNull(lastCall(shop, "addAddress"));
    }
}
