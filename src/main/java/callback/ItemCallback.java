package callback;

import com.amap.api.services.cloud.CloudItemDetail;

/**
 * Each callback passes an index identifying the item its result belongs to.
 */
public interface ItemCallback {
    void onCipherReady(CloudSearchResult result, int index);

    void onItemDetail(CloudItemDetail detail, int index);
}
