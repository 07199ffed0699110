/*
 * Checks that ShopApiImpl, answering getAddress from a get_address file under external storage's
 * shoptest folder, decodes a multi-byte consignee name whole even when its bytes straddle a read
 * boundary. The test writes the file first and then calls getAddress. It waits on a latch that
 * either callback releases, so the answer slot holds the decoded list on success or the
 * AppException on failure.
 */
package cn.dradaria.nubiashop.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.utils.AppException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local data mode: requests are answered from the files under the storage's shoptest folder. */
@RunWith(RobolectricTestRunner.class)
public class ShopApiImplTest {

    @Test
    public void addressesFromTheLocalFileKeepNamesThatCrossAReadOfTheFile() throws Exception {
        String head = "{\"code\":0,\"data\":{\"result\":[{\"consignee\":\"";
        StringBuilder json = new StringBuilder(head);
        // The padding is plain ASCII, so 1023 characters are 1023 bytes, and the first name
        // character's three UTF-8 bytes land at offsets 1023 to 1025: one before the boundary and
        // two after it.
        while (json.length() < 1023) {
            json.append('a');
        }
        // the first Chinese character's three bytes cross the first 1024-byte read
        json.append("张小红\"}]}}");
        File file = new File(Environment.getExternalStorageDirectory(), "shoptest/get_address");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        Object[] answer = new Object[1];
        // Both callbacks store into the one-slot array and count down, so the test thread sees
        // whichever outcome arrives.
        CountDownLatch done = new CountDownLatch(1);
        ShopApiImpl.getInstance().getAddress(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                answer[0] = data;
                done.countDown();
            }

            @Override
            public void onError(AppException e, String requestCode) {
                answer[0] = e;
                done.countDown();
            }
        }, "token");
        // A false result means neither callback ran within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The expected name is the text from the opening quote up to the first quote-brace, which
        // is the padding plus the three Chinese characters; an error answer makes the cast to List
        // throw instead.
        assertEquals(json.substring(head.length(), json.indexOf("\"}")),
                ((Address) ((List<?>) answer[0]).get(0)).getConsignee());
    }
}
