/*
 * Message record with id, time and content whose identity is its id alone. equals and hashCode
 * ignore time and content, so two messages with the same id count as one in sets and maps.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

public class ReLoginMessage implements Serializable {

    private int mId;
    private long mTime;
    private String mContent;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // instanceof lets subclass instances compare equal when the ids match.
        if (!(o instanceof ReLoginMessage)) {
            return false;
        }
        ReLoginMessage message = (ReLoginMessage) o;
        if ((this.mId != message.getId())) {
            return false;
        }

        return true;

    }

    public String getContent() {
        return mContent;
    }

    public int getId() {
        return mId;
    }

    public long getTime() {
        return mTime;
    }

    /**
     * Computes 31 + mId, e.g. id 5 gives 36, using only the field that equals compares, so equal
     * messages share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;

        return result;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public String toString() {
        return "SystemMessage{" +
                "mId=" + mId +
                ", mTime=" + mTime +
                ", mContent='" + mContent + '\'' +
                '}';
    }
}
