package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.NeoPushException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the ticket server, as JSON:
 * {"code":0,"ticket":"...","expires_in":3600,"uris":["host:port",...]}.
 * code 0 means granted; expires_in is in seconds; the gateways are tried in the given order.
 */
public class Ticket {

    private final int mCode;
    private final String mTicket;
    private final long mExpiresIn;
    private List<PushUri> mUris;

    public Ticket(String json) throws NeoPushException {
        try {
            JSONObject object = new JSONObject(json);
            mCode = object.getInt("code");
            mTicket = object.optString("ticket", null);
            mExpiresIn = object.optLong("expires_in");
            JSONArray uris = object.optJSONArray("uris");
            if (uris != null) {
                mUris = new ArrayList<>();
                for (int i = 0; i < uris.length(); i++) {
                    mUris.add(new PushUri(uris.getString(i)));
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new NeoPushException("invalid ticket: " + e.getMessage());
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getTicket() {
        return mTicket;
    }

    /**
     * @return seconds the ticket stays valid.
     */
    public long getExpiresIn() {
        return mExpiresIn;
    }

    /**
     * @return the gateways, or null when the answer names none.
     */
    public List<PushUri> getUris() {
        return mUris;
    }
}
