/*
 * Listener for results tied to a position: one method receives a CloudResult and the other a
 * CloudItemDetail, each with its index.
 */
package callback;

import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;

public interface ItemCallback {
    void onCipherReady(CloudResult result, int index);

    void onItemDetail(CloudItemDetail detail, int index);
}
