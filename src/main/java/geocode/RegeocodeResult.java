/*
 * Wraps a reverse-geocode address; the query passed to the constructor is not kept.
 */
package geocode;

import com.amap.api.services.geocoder.RegeocodeAddress;

public class RegeocodeResult {
    private RegeocodeAddress address;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        super();
        this.address = address;
    }

    public RegeocodeAddress getAddress() {
        return this.address;
    }
}
