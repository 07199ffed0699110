/*
 * Maps a JSON object onto a new AccountInfo that getData returns. Every call replaces the account,
 * even when the object is null, so getData never returns null after a parse. Profile strings are
 * read with optString, so an absent key becomes an empty string rather than an error.
 */
package app.parser;

import android.text.TextUtils;

import cn.dradaria.nubiashop.model.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser extends BaseParser {

	
	private AccountInfo account;

	@Override
	public Object getData() {
		return account;
	}

	@Override
	protected void parseData(JSONObject meta) throws JSONException {
		// The account is created before the null check, so a null object still yields an empty
		// AccountInfo.
		account = new AccountInfo();
		if (meta != null) {
			account.setUid(meta.optInt("uid"));
			account.setUserName(meta.optString("username"));
			account.setNickName(meta.optString("nickname"));
			account.setMobile(meta.optString("mobile"));
			account.setEmail(meta.optString("email"));
			JSONObject avatar = meta.optJSONObject("avatar");
			if (avatar != null) {
				// first non-empty avatar size wins
				if (!TextUtils.isEmpty(avatar.optString("real"))) {
					account.setAvatar(avatar.optString("real"));
				} else if (!TextUtils.isEmpty(avatar.optString("small"))) {
					account.setAvatar(avatar.optString("small"));
				} else if (!TextUtils.isEmpty(avatar.optString("middle"))) {
					account.setAvatar(avatar.optString("middle"));
				} else if (!TextUtils.isEmpty(avatar.optString("big"))) {
					account.setAvatar(avatar.optString("big"));
				}
			}
			account.setTokenId(meta.optString("tokenId"));
			// Gender and birthday are set only when their keys exist, so otherwise they keep
			// AccountInfo's defaults.
			if(meta.has("gender")){
				account.setGender(meta.optString("gender"));
			}
			if(meta.has("birthday")){
				account.setBirthday(meta.getString("birthday"));
			}
		}

	}

}
