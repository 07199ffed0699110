package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Address;

import com.redmagic.shop.R;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    }

    private static void settle(BooleanSupplier done) throws Exception {
        settle(done, 10000);
    }

    private static void settle(BooleanSupplier done, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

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
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        settle(() -> listShows(list, "张小红"));
        list.findViewById(R.id.new_address).performClick();
        Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(EditAddressActivity.class.getName(), toEditor.getComponent().getClassName());

        EditAddressActivity editor = Robolectric.buildActivity(EditAddressActivity.class, toEditor).setup().get();
        type(editor, "王小明", "13700137000", "深南大道 100 号");
        editor.findViewById(R.id.region).performClick();
        Intent toLocator = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(LocateAddressActivity.class.getName(), toLocator.getComponent().getClassName());
        shadowOf(editor).receiveResult(toLocator, 8, new Intent().putExtra("auto_locate_result_date",
                "{\"data\":[{\"address\":\"广东省 深圳市 福田区 华富街道\",\"region_id\":440304001}]}"));
        assertEquals("广东省 深圳市 福田区 华富街道", ((TextView) editor.findViewById(R.id.region)).getText().toString());

        editor.findViewById(R.id.save).performClick();
        settle(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertEquals(16, shadowOf(editor).getResultCode());

        shadowOf(list).receiveResult(toEditor, 16, null);
        settle(() -> listShows(list, "王小明"));
        assertTrue(listShows(list, "王小明"));
    }

    @Test
    public void editedAddressIsSavedUnderItsId() throws Exception {
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        settle(() -> listShows(list, "李小魔"));
        ListView rows = list.findViewById(R.id.address_list);
        Address original = (Address) rows.getAdapter().getItem(0);
        TextView edit = rows.getAdapter().getView(0, null, rows).findViewById(R.id.edit);
        edit.performClick();
        Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;

        EditAddressActivity editor = Robolectric.buildActivity(EditAddressActivity.class, toEditor).setup().get();
        EditText name = editor.findViewById(R.id.consignee);
        assertEquals(original.getConsignee(), name.getText().toString());
        name.setText("李大魔");
        editor.findViewById(R.id.save).performClick();
        settle(editor::isFinishing);
        assertEquals(16, shadowOf(editor).getResultCode());

        Map<String, String> sent = null;
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            if (call.getKey().equals("modifyAddress")) {
                sent = call.getValue();
            }
        }
        assertNotNull(sent);
        assertEquals(String.valueOf(original.getID()), sent.get("id"));
        shadowOf(list).receiveResult(toEditor, 16, null);
        settle(() -> listShows(list, "李大魔"));
        assertTrue(listShows(list, "李大魔"));
    }

    @Test
    public void wrongPhoneIsRefusedWithoutACall() throws Exception {
        EditAddressActivity editor = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        type(editor, "王小明", "1370013", "深南大道 100 号");
        editor.findViewById(R.id.save).performClick();
        settle(() -> ShadowToast.getLatestToast() != null, 2000);
        assertFalse(editor.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(editor.getString(R.string.phone_number_error), toast.getText().toString());
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            assertFalse(call.getKey().equals("addAddress"));
        }
    }
}
