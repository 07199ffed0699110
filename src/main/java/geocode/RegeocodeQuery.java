/*
 * Holds the point, radius and coordinate type of a reverse-geocode request, with equality and
 * hashing over those three fields.
 */
package geocode;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private LatLonPoint point;
    private float radius;
    private String coordType;
    private String extensions;

    public RegeocodeQuery(LatLonPoint point, float radius, String coordType) {
        super();
        // radius is replaced at once by the argument, and coordType keeps "autonavi" when
        // setCoordType rejects the argument, so passing "wgs" gives "autonavi".
        this.radius = 1000f;
        this.coordType = "autonavi";
        // No method in this class assigns extensions after this.
        this.extensions = "";
        this.point = point;
        this.radius = radius;
        this.setCoordType(coordType);
    }

    public String getCoordType() {
        return this.coordType;
    }

    public String getExtensions() {
        return this.extensions;
    }

    public LatLonPoint getPoint() {
        return this.point;
    }

    public float getRadius() {
        return this.radius;
    }

    // Only "autonavi" and "gps" are accepted; other values keep the current type
    public void setCoordType(String coordType) {
        if(coordType != null && (coordType.equals("autonavi") || coordType.equals("gps"))) {
            this.coordType = coordType;
        }
    }

    /**
     * The class must match exactly, so subclasses are never equal; extensions is not compared.
     */
    public boolean equals(Object other) {
        boolean result = false;
        if(this == other) {
            result = true;
        }
        else if(other == null) {
        }
        else {
            Class otherClass = other.getClass();
            if(RegeocodeQuery.class != otherClass) {
            }
            else {
                RegeocodeQuery query = (RegeocodeQuery)other;
                if(this.coordType == null) {
                    if(query.coordType != null) {
                        return result;
                    }
                }
                else if(!this.coordType.equals(query.coordType)) {
                    return result;
                }

                if(this.point == null) {
                    if(query.point != null) {
                        return result;
                    }
                }
                else if(!this.point.equals(query.point)) {
                    return result;
                }

                // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f apart.
                if(Float.floatToIntBits(this.radius) == Float.floatToIntBits(query.radius)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Uses the same three fields as equals, so equal queries hash alike; with null coordType and
     * point and radius 0f the result is 31*31*31 = 29791.
     */
    public int hashCode() {
        int pointHash = 0;
        int coordTypeHash = this.coordType == null ? 0 : this.coordType.hashCode();
        int hash = (coordTypeHash + 31) * 31;
        if(this.point != null) {
            pointHash = this.point.hashCode();
        }

        return (hash + pointHash) * 31 + Float.floatToIntBits(this.radius);
    }
}
