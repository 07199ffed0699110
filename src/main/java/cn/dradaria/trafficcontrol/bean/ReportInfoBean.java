/*
 * A Parcelable record for one report entry: an app id, a start time, an id string, a string value,
 * and counters for slice, slice position, sequence number, send status and value size. Callers
 * fill it through setters. Android moves it between processes by writing its fields to a Parcel
 * and rebuilding it through CREATOR. recordId, sendStatus and valueSize have no setters here, so
 * they change only when read back from a Parcel.
 */
package cn.dradaria.trafficcontrol.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportInfoBean implements Parcelable {
    private long recordId = 0;;
    private String appId = null;
    private long startTime = 0;

    private String bigDataId;
    private String value = null;
    private int slice = 0;
    private int slicePos = 0;
    private int seqNumber = 0;
    private int sendStatus = 0;
    private int valueSize = 0;

    public ReportInfoBean() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so reordering only one side would silently swap values, for example slice and
     * slicePos.
     */
    public ReportInfoBean(Parcel in) {
        recordId = in.readLong();
        appId = in.readString();
        startTime = in.readLong();
        bigDataId = in.readString();
        value = in.readString();
        slice = in.readInt();
        slicePos = in.readInt();
        seqNumber = in.readInt();
        sendStatus = in.readInt();
        valueSize = in.readInt();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setBigDataId(String bigDataId) {
        this.bigDataId = bigDataId;
    }

    public void setSeqNumber(int seqNumber) {
        this.seqNumber = seqNumber;
    }

    public void setSlice(int slice) {
        this.slice = slice;
    }

    public void setSlicePos(int slicePos) {
        this.slicePos = slicePos;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Leaves out recordId. A null appId, bigDataId or value prints as "null".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ReportInfo(");
        buffer.append("AppId=").append(appId);
        buffer.append(",mStartTime=").append(startTime);
        buffer.append(",mBigDataId=").append(bigDataId);
        buffer.append(",mValue=").append(value);
        buffer.append(",mSlice=").append(slice);
        buffer.append(",mSlicePos=").append(slicePos);
        buffer.append(",mSeqNumber=").append(seqNumber);
        buffer.append(",mSendStatus=").append(sendStatus);
        buffer.append(",mValueSize=").append(valueSize);
        buffer.append("   )");
        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeString(appId);
        dest.writeLong(startTime);
        dest.writeString(bigDataId);
        dest.writeString(value);
        dest.writeInt(slice);
        dest.writeInt(slicePos);
        dest.writeInt(seqNumber);
        dest.writeInt(sendStatus);
        dest.writeInt(valueSize);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<ReportInfoBean> CREATOR = new Parcelable.Creator<ReportInfoBean>() {
        @Override
        public ReportInfoBean createFromParcel(Parcel inParcel) {
            return new ReportInfoBean(inParcel);
        }

        @Override
        public ReportInfoBean[] newArray(int size) {
            // Returns an array whose elements are all null.
            return new ReportInfoBean[size];
        }
    };
}
