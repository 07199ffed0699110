/*
 * Records analytics events in a local database and uploads them according to a policy fetched from
 * the server. track is the single entry point. Some action names trigger a policy fetch, a time
 * sync or a batch upload. Any other name is stored as an event, plain or encrypted, and may be
 * uploaded at once depending on the active policy bits. Batch uploads run on the SDK's HTTP
 * handler and delete records only after a successful post, while a "ds" preferences file tracks
 * per-id status. When the manager's send-by flag is set, events skip HTTP and go through
 * WhiteSheetManager, and an audit pass at most every three hours turns stored audit rows back into
 * tracked events.
 */
package com.dradaria.reyun.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;
import com.dradaria.reyun.utils.ReYunDatabaseUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import whitesheet.WhiteSheetManager;

import crypto2.SecureCrypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ReYunPointTracker implements IPointTracker {
	/**
	 * Shared manager supplying the context, work and HTTP handlers, settings and upload URLs used
	 * by every method here.
	 */
	private ReYunSDKManager mSdk;
	/**
	 * Count of stored events, seeded from the persisted count on the work handler and persisted
	 * again after each increment so it carries across restarts.
	 */
	private AtomicInteger mTrackCounter;
	private Timer mUploadTimer;
	/**
	 * Cached CommonUtil capability results, where -1 means not yet queried; canAes fills each on
	 * first use and reuses it afterwards.
	 */
	private int mCanAesToTraffic = -1;
	private int mCanAesToPush = -1;
	private static final String TAG = ReYunSDK.class.getSimpleName();
	private long mMostEffortTime = 0;

	ReYunPointTracker(ReYunSDKManager sdk) {
		mSdk = sdk;
		mTrackCounter = new AtomicInteger(0);
		// Counter seeding and the "ds" wipe run on the work handler, so the counter reads 0 until
		// this runnable has run.
		mSdk.getWorkHandler().execute(new Runnable() {
			@Override
			public void run() {
				mTrackCounter.set(mSdk.getRecordTrackCount());
				clearDataStatus();
			}
		});
	}

	/**
	 * Clears every per-id status in the "ds" preferences, so statuses from an earlier run do not
	 * carry over; commit writes synchronously and errors are only printed.
	 */
	void clearDataStatus() {
		try {
			SharedPreferences sp = mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.clear();
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void release() {
		// Cancelling stops further interval uploads; setting the field to null lets a later
		// scheduleTaskByPolicy start fresh.
		if (null != mUploadTimer) {
			mUploadTimer.cancel();
			mUploadTimer = null;
		}
	}

	/**
	 * The interval upload; scheduleTaskByPolicy runs it from a fresh TimerTask each time.
	 */
	TimerTask mPostBatchTask = new TimerTask() {
		@Override
		public void run() {
			try {
				track("batch", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void track(String action, JSONObject params) {
		// These branches compare with ==, so they match on the same String instance, such as the
		// literals passed by trackRun and mPostBatchTask.
		if (action == "fetchpolicy") {
			fetchPolicy();
		} else if (action == "fetchtime") {
			fetchTime();
		} else if (action == "batch") {
			// Batch actions do nothing in send-by mode, because there each event is sent on its
			// own by trackAuditData.
			if(!mSdk.getIsSendByNubia()){
				postBatch(false, false);
			}
		} else if (action == "batchwithlimit") {
			if(!mSdk.getIsSendByNubia()){
				postBatch(false, true);
			}
		} else if (action == "batchwhenquit") {
			if(!mSdk.getIsSendByNubia()){
				postBatch(true, false);
			}
		} else {
			// In send-by mode an event is sent right away and not counted; otherwise it is stored
			// and the persisted counter goes up by one.
			if(mSdk.getIsSendByNubia()){
				trackAuditData(action, params);
			}else{
				trackRun(action, params);
				mSdk.setRecordTrackCount(mTrackCounter.incrementAndGet());
			}

		}
	}

	private void trackRun(String action, JSONObject params) {
		if (!mSdk.getSdkIsEncrypt()) {
			try {
				// params must be non-null here, since its JSON text, as UTF-8 bytes, becomes the
				// stored record body.
				byte[] banner = params.toString().getBytes("utf-8");
				CommonUtil.addRecordToDbase(mSdk.getContext(), action, banner);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Every encrypted record uses the single AES key kept by getAesKey for the process.
			final String aesKey = getAesKey();
			byte[] banner = SecureCrypto.buildPublicPayload(params.toString(), aesKey);
			CommonUtil.addRecordToDbase(mSdk.getContext(), action, banner);
		}
		// Audit bookkeeping runs for every stored event before any upload decision, even when the
		// Wi-Fi check below stops the upload.
		addAuditRecord(action);
		// The first matching policy wins. Off Wi-Fi stops here, realtime posts, batch posts with
		// the count limit, quit and interval wait for their own triggers, and startup posts only
		// on the startup event.
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.ONLY_WIFI) && !CommonUtil.isNetworkTypeWifi(mSdk.getContext())) {
			return;
		}
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.UPLOAD_IMMEDIATELY)) {
			// Under the realtime policy the install event is stored but not posted at once.
			if (action == "install") {
				return;
			}
			track("batch", null);
			return;
		}
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.UPLOAD_BATCH)) {
			track("batchwithlimit", null);
			return;
		}
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.UPLOAD_WHEN_QUIT)) {
			return;
		}
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.UPLOAD_INTERVAL)) {
			return;
		}
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.UPLOAD_WHEN_STARTUP)) {
			if (action == "startup") {

				track("batch", null);
				return;
			}
		}

	}

	/**
	 * Schedules one upload runnable per 500 stored records, rounding up: 1234 records give
	 * 1234/500 = 2, plus one for the remainder 234, so 3 runnables. Each runnable queries again
	 * when it runs, and a count of 0 schedules none.
	 */
	private void postBatch(boolean needReleaseSDK, boolean needSplitData) {
		ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(mSdk.getContext());
		dbUtil.open();
		int total = dbUtil.queryDbCount();
		dbUtil.close();
		int count = total / 500;
		if (total % 500 > 0) {
			count++;
		}
		for (int i = 0; i < count; i++) {
			sendReyundata(needReleaseSDK, needSplitData);
		}
	}

	private void sendReyundata(final boolean needReleaseSDK, final boolean needSplitData) {
		mSdk.getHttpHandler().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// isUpload is read when the runnable runs, so a switch change after scheduling
					// still takes effect.
					if (!mSdk.isUpload()) {
						return;
					}
					ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(mSdk.getContext());
					dbUtil.open();

					int postBatchCount = mSdk.getPostBatchCount();
					int limit = postBatchCount;
					// A limit of -1 asks the query for every matching record, while limited
					// uploads take the policy's batch count.
					if (!needSplitData) {
						// need all data
						limit = -1;
					}


					QueryData data = dbUtil.queryDataFromGameWithLimit(limit, false);
					dbUtil.close();
					if (null == data || null == data.idList || data.idList.size() == 0) {
						// 已经没有符合条件的数据，直接退出不需要继续发送
						CommonUtil.logi(TAG, "there is no more data need to send in batch runnable");
						return;
					}
					// Limited uploads wait when fewer than the batch count are stored, or when
					// enough are stored but the last batch post was under 60000 ms ago. With a
					// count of 50, 30 records return here, and 60 records return if the last post
					// was 20 s ago.
					if (needSplitData && data.idList.size() < mSdk.getPostBatchCount() ||
							needSplitData && data.idList.size() >= mSdk.getPostBatchCount() && System.currentTimeMillis() - getPostBatchtTime(mSdk.getContext()) < 60000) {
						// 不符合记录数测率 而且 不足60秒， 直接退出
						CommonUtil.logi(TAG, "data.idList.size()=" + data.idList.size() + "   mSdk.getPostBatchCount()=" + mSdk.getPostBatchCount());
						return;
					}
					// In send-by mode the records go to WhiteSheetManager and are deleted at once,
					// without waiting for a response, and a quit batch releases the SDK here.
					if (mSdk.getIsSendByNubia()) {
						sendBatchToNubia(data);
                        deleteRecordsByIds(data);
						checkAuditSend();

						if (needReleaseSDK) {
							mSdk.release();
						}
						return;
					}
					// send only when the network policy allows it
					if ((ReYunSDKManager.hasPolicy(ReYunConst.Policy.ONLY_WIFI) && !CommonUtil.isNetworkTypeWifi(mSdk.getContext())) || !CommonUtil.isNetworkAvailable(mSdk.getContext())) {
						return;
					}

					// True only for an unlimited upload whose batch count exceeds 500; the
					// listener then runs another full postBatch after a success.
					boolean hasMorMoreData = false;
					if (!needSplitData && postBatchCount > 500) {
						hasMorMoreData = true;
					}

					// Under the batch policy the records are read again without a limit, so the
					// post carries every stored record, and the time checked by the 60 s gate is
					// stamped here.
					if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.UPLOAD_BATCH)) {
						dbUtil.open();
						data = dbUtil.queryDataFromGameWithLimit(-1, false);
						dbUtil.close();
						savePostBatchtTime(mSdk.getContext());
					}
					postBatchToReYun(data, needReleaseSDK, hasMorMoreData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Passes each element's JSON text as one list entry in a single sendData call; a malformed
	 * array throws JSONException to the caller's catch.
	 */
	private void sendBatchToNubia(QueryData data) throws JSONException {
		List<String> audit = new ArrayList<String>();
		JSONArray array = new JSONArray(data.jsonStr.toString());
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject obj = array.getJSONObject(i);
			audit.add(obj.toString());
		}
		WhiteSheetManager.sendData(mSdk.getContext(), audit);
	}

	// 本地保存数据的状态
	// status = 0 未上报
	public void setDataStatusToNormal(QueryData data) {
		// Called after a failed post to mark each id as NORMAL, keyed by the record id;
		// removeDataStatus drops the same keys after a success.
		SharedPreferences sp = mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		for (String s : data.idList) {
			ed.putInt(s, ReYunConst.DataStatus.NORMAL);
		}
		ed.commit();
	}

	/**
	 * Posts only when there are ids, the screen is on and the manager allows network use;
	 * otherwise the records stay in the database for a later batch.
	 */
	private void postBatchToReYun(final QueryData data, boolean needReleaseSDK, boolean needSplitData) {
		if (data.idList.size() == 0) {
			CommonUtil.logd(TAG, "data size equals zero, so stop post");
			return;
		}
		if (!CommonUtil.isScreenOn(mSdk.getContext())) {
			return;
		}

		if (!ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			return;
		}

		CommonUtil.logd(TAG, "postBatchToReYun, count = " + data.idList.size());
		CommonUtil.logd(TAG, "postBatchToReYun, count = " + data.jsonStr);
		// The listener keeps this batch so that a success deletes exactly these ids.
		ReYunPostBatchListener httpResponse = new ReYunPostBatchListener(data, needReleaseSDK, mSdk.getRetryCountLimit(), needSplitData);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("src", "sdk");
		ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("batch"),
				mSdk.makeParams(params, data.jsonStr.toString()),
				httpResponse, 2);
		// Audit summaries are checked as soon as the post is issued, not after its response.
		checkAuditSend();
	}

	/**
	 * Deletes the ids one at a time inside a single open/close; an exception stops at that id,
	 * leaves the rest in place and is only printed.
	 */
	private void deleteRecordsByIds(QueryData data) {
		try {
			ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(mSdk.getContext());
			dbUtil.open();

			int size = data.idList.size();
			for (int i = 0; i < size; i++) {
				dbUtil.deleteFromGameById(data.idList.get(i));
			}
			dbUtil.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fetchTime() {
		if (!ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			return;
		}
		ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("fetchtime"),
				mSdk.makeParams(null, null),
				mTimeResponseHandler, 0);
	}

	private ReYunHttp.IReYunHttpListener mTimeResponseHandler = new ReYunHttp.IReYunHttpListener() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			CommonUtil.logi(TAG, "@[^_^]@ mTimeResponseHandler.onSuccess\n" + "responseBody=[" + response.toString() + "]");
			JSONObject data = response.optJSONObject("data");
			final long now = System.currentTimeMillis();
			// Falls back to the device clock when data is missing or sysTime is 0; otherwise
			// seconds become milliseconds, so 1234 becomes 1234000.
			Long serverTime = now;
			if (null != data) {
				serverTime = data.optLong("sysTime");
				if (0 != serverTime) {
					// serverTime返回的是秒， 需要转换成毫秒
					serverTime *= 1000;
				} else {
					serverTime = now;
				}

			}
			mSdk.setServerTime(serverTime);
			// The server time and the elapsed realtime at the same moment are stored as a pair.
			mSdk.setElapsedRealtime(SystemClock.elapsedRealtime());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.loge(TAG, "mTimeResponseHandler.onFailure\n" + "exception=[" + error.getMessage() + "]\n" + "responseBody=" + content);
		}

	};

	private void fetchPolicy() {
		if (!ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			return;
		}
		// app_info is a JSON array holding one object with the app key; if building it throws
		// JSONException, app_info is left out.
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONArray result = new JSONArray();
			JSONObject element = new JSONObject();
			element.put("app_key", mSdk.getAppKey());
			CommonUtil.loge(TAG, "fetch policy app_key=" + element.optString("app_key"));
			result.put(element);

			params.put("app_info", result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("fetchpolicy"),
				mSdk.makeParams(params, null),
				mPolicyResponseHandler, 0);
		// Clears expired records using the expired time held at this moment, whatever the response
		// turns out to be.
		CommonUtil.clearExpiredRecordFromDbase(mSdk.getContext(), mSdk.getExpiredTime());
	}

	/**
	 * Cancels any earlier timer first, so there are never two, and creates a new one only under
	 * the interval policy. The first run comes after 5000 ms, then every
	 * getPostBatchInterval()*1000 ms, so a value of 90 gives 90000 ms.
	 */
	private void scheduleTaskByPolicy() {
		if (null != mUploadTimer) {
			mUploadTimer.cancel();
		}

		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.UPLOAD_INTERVAL)) {
			mUploadTimer = new Timer();
			try {
				// A TimerTask can be scheduled only once, so each policy gets a new one.
				mUploadTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mPostBatchTask.run();
					}
				}, 5 * 1000, mSdk.getPostBatchInterval() * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ReYunPostBatchListener implements ReYunHttp.IReYunHttpListener {
		QueryData mData;
		boolean mNeedReleaseSDK;
		private boolean mNeedSplitData;

		public ReYunPostBatchListener(QueryData data, boolean needReleaseSDK, int msgReloadCountLimit, boolean needSplitData) {
			mData = data;
			mNeedReleaseSDK = needReleaseSDK;
			mNeedSplitData = needSplitData;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.loge(TAG, "BatchJsonHttpResponseHandler.onFailure\n" + "exception=[" + error.getMessage() + "]\n" + " responseBody=" + content);
			// A failure leaves the records in the database and only marks their ids NORMAL, so the
			// next batch sends them again.
			setDataStatusToNormal(mData);

		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				CommonUtil.logi(TAG, "@[^_^]@ BatchJsonHttpResponseHandler.onSuccess\nresponseBody=" + response.toString());
				// Records are deleted only on success, which keeps a failed post from losing data.
				deleteRecordsByIds(mData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mNeedSplitData) {
				postBatch(mNeedReleaseSDK, false);
			} else if (mNeedReleaseSDK) {
				mSdk.release();
			}

			removeDataStatus(mData);
		}
	}

	private void removeDataStatus(QueryData data) {
		SharedPreferences sp = mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		for (String s : data.idList) {
			ed.remove(s);
		}
		ed.commit();
	}



	private ReYunHttp.IReYunHttpListener mPolicyResponseHandler = new ReYunHttp.IReYunHttpListener() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			CommonUtil.logi(TAG, "@[^_^]@ mPolicyResponseHandler.onSuccess\n" + "[" + response.toString() + "]");
			// If data is absent, array is null and length() throws; the broad catch below absorbs
			// this and the timer scheduling still runs.
			JSONArray array = response.optJSONArray("data");
			JSONObject info = null;
			try {
				int num = array.length();
				for (int i = 0; i < num; i++) {
					info = array.getJSONObject(i);
					String key = info.optString("app_key");
					// Only the entry whose app_key matches is applied: policies and switches are
					// cleared, rebuilt from it, and the loop stops.
					if (key.equals(mSdk.getAppKey())) {
						int expiredDays = info.optInt("cache", 3);
						// cache is given in days with a default of 3, stored as 3*24*3600 =
						// 259200.
						mSdk.setExpiredTime(expiredDays * 24 * 3600);
						ReYunSDKManager.clearPolicy();
						ReYunSDKManager.clearSwitch();
						boolean trackingWhite = info.optBoolean("whitelist", false);
						if (trackingWhite) {
							ReYunSDKManager.addSwitch(ReYunConst.Switch.WHITE_LIST);
						}
						// When a field is absent, whitelist defaults to off while sdk_upload,
						// cc_upload and audit default to on; updateSwitch then recomputes the
						// upload switch.
						boolean sdkUpload = info.optBoolean("sdk_upload", true);
						if (sdkUpload) {
							ReYunSDKManager.addSwitch(ReYunConst.Switch.SDK_UPLOAD);
						}
						boolean ccUpload = info.optBoolean("cc_upload", true);
						if (ccUpload) {
							ReYunSDKManager.addSwitch(ReYunConst.Switch.CC_UPLOAD);
						}
						boolean audit = info.optBoolean("audit", true);
						if (audit) {
							ReYunSDKManager.addSwitch(ReYunConst.Switch.AUDIT);
						}
						updateSwitch();
						//set sdk disable events
						JSONArray disableEvents = info.optJSONArray("disable_events");
						if(null != disableEvents){
							List<String> events = new ArrayList<String>();
							for(int j = 0; j < disableEvents.length(); j++){
								JSONObject event = disableEvents.getJSONObject(j);
								String name = event.optString("name");
								if(!TextUtils.isEmpty(name)){
									events.add(name);
								}
							}
							mSdk.setDisableEvents(events);
						}

						// Each policy key adds one policy bit; batch also sets the count (default
						// 50), and interval sets the interval (default 90000), which
						// scheduleTaskByPolicy multiplies by 1000.
						JSONArray policys = info.optJSONArray("policys");
						if (null != policys) {
							final int len = policys.length();
							for (int k = 0; k < len; k++) {
								JSONObject policy = policys.getJSONObject(k);
								key = policy.optString("key");
								if (key.equals("wifi")) {
									ReYunSDKManager.addPolicy(ReYunConst.Policy.ONLY_WIFI);
								} else if (key.equals("realtime")) {
									ReYunSDKManager.addPolicy(ReYunConst.Policy.UPLOAD_IMMEDIATELY);
								} else if (key.equals("batch")) {
									ReYunSDKManager.addPolicy(ReYunConst.Policy.UPLOAD_BATCH);
									mSdk.setPostBatchCount(policy.optInt("count", 50));
								} else if (key.equals("startup")) {
									ReYunSDKManager.addPolicy(ReYunConst.Policy.UPLOAD_WHEN_STARTUP);
								} else if (key.equals("develop")) {
									ReYunSDKManager.addPolicy(ReYunConst.Policy.IS_DEBUG);
								} else if (key.equals("interval")) {
									ReYunSDKManager.addPolicy(ReYunConst.Policy.UPLOAD_INTERVAL);
									mSdk.setPostBatchInterval(policy.optInt("time", 90000));
								} else if (key.equals("quit")) {
									ReYunSDKManager.addPolicy(ReYunConst.Policy.UPLOAD_WHEN_QUIT);
								}
							}
						}
						// When hasPolicy reports false for the mask 2|4|8|16|32, realtime upload
						// is added as the default.
						if (!ReYunSDKManager.hasPolicy(2 | 4 | 8 | 16 | 32)) {
							ReYunSDKManager.addPolicy(ReYunConst.Policy.UPLOAD_IMMEDIATELY);
						}
						String deviceid_type = info.optString("deviceid", "imei");
						mSdk.setmDeviceIdType(deviceid_type);
						// Persists the policy rebuilt above, including the device id type set just
						// before.
						ReYunSDKManager.storePolicy(mSdk.getContext());

						// An absent or zero version leaves the stored public key and version as
						// they are.
						int version = info.optInt("version");
						if (version != 0) {
							byte[] byt = SecureCrypto.intToBytes(version);
							// Version and pub_key are stored only when the first byte from
							// SecureCrypto.intToBytes is 0x00.
							if (null != byt && byt.length > 0 && byt[0] == 0x00) {
								SecureCrypto.setPubVer(version);
								String pubKey = info.optString("pub_key");
								SecureCrypto.setPubPsw(pubKey);
							}
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reschedules the timer from the new policy unless in send-by mode; on failure the
			// policy already held is used.
			if(!mSdk.getIsSendByNubia()){
				scheduleTaskByPolicy();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.loge(TAG, "mPolicyResponseHandler.onFailure\n" + "exception=[" + error.getMessage() + "]\n" + "responseBody=" + content);
			scheduleTaskByPolicy();
		}
	};

	/**
	 * Upload is off when sdk upload is off, or when audit and cc upload are both off in send-by
	 * mode, or when both the plan flag and audit are off. For example, sdk on, audit off, cc on
	 * and plan off gives false.
	 */
	private void updateSwitch() {
		boolean sdkUpload = mSdk.isSdkUpload();
		boolean ccUpload = mSdk.isCcUpload();
		boolean audit = mSdk.isInWhiteList();
		boolean nubiaUserExperiencePlan = mSdk.getNubiaUserExperiencePlan();
		boolean isSendByNubia = mSdk.getIsSendByNubia();
		if (sdkUpload == false) {
			mSdk.setUploadSwitch(false);
		} else {
			if (audit == false && ccUpload == false && isSendByNubia == true) {
				mSdk.setUploadSwitch(false);
			} else {
				if(nubiaUserExperiencePlan == false && audit == false){
					mSdk.setUploadSwitch(false);
				}else{
					mSdk.setUploadSwitch(true);
				}
			}
		}
	}

	private void sendMostEffortData() {
	}

	/**
	 * Writes one audit row per action and account, using the session start time for session and
	 * the calculated real time for other actions; does nothing when the AUDIT switch is off.
	 */
	private void addAuditRecord(String action) {
		if (!ReYunSDKManager.hasSwitch(ReYunConst.Switch.AUDIT)) {
			return;
		}
		if ("audit".equals(action)) {
			// 自身数据不保存
			return;
		}
		ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(mSdk.getContext());
		dbUtil.open();
		if ("session".equals(action)) {
			dbUtil.insertOrUpdateAudit(action, mSdk.getAccountId(), mSdk.mSessionStartTime);
		} else {
			dbUtil.insertOrUpdateAudit(action, mSdk.getAccountId(), mSdk.calculateRealTime());
		}

		dbUtil.close();
	}

	private void checkAuditSend() {
		try {
			if (!ReYunSDKManager.hasSwitch(ReYunConst.Switch.AUDIT)) {
				return;
			}
			// Runs at most once per 3*60*60*1000 = 10800000 ms, and the time is saved before the
			// work, so an exception inside still waits out the full period.
			if ((System.currentTimeMillis() - getAuditTime(mSdk.getContext())) >= 3 * 60 * 60 * 1000) {
				saveAuditTime(mSdk.getContext());
				ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(mSdk.getContext());
				dbUtil.open();
				long recordTime = mSdk.calculateRealTime();
				List<AuditData> auditData = dbUtil.queryAuditAll(recordTime);
				int size = auditData.size();
				for (int i = 0; i < size; i++) {
					AuditData audit = auditData.get(i);
					// Each stored audit row is emitted again as an audit custom event, and
					// washOldData then gets the same cut-off time.
					mSdk.trackCustomEvent("audit", "audit", "1", audit.map, audit.mAccountId);
				}
				dbUtil.washOldData(recordTime);
				dbUtil.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 0 when there is no context or no stored value, so the first audit check passes.
	 */
	private long getAuditTime(Context context) {
		if (null == context) {
			return 0;
		}
		SharedPreferences sp = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
		return sp.getLong("audit_time", 0);
	}

	private void saveAuditTime(Context context) {
		if (null != context) {
			SharedPreferences sp = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("audit_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * A 0 result makes the 60 s gate in sendReyundata pass on the first limited upload.
	 */
	private long getPostBatchtTime(Context context) {
		if (null == context) {
			return 0;
		}
		SharedPreferences sp = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
		return sp.getLong("post_batch_time", 0);
	}

	private void savePostBatchtTime(Context context) {
		if (null != context) {
			SharedPreferences sp = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("post_batch_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * Creates the key on first use and keeps it on the manager singleton, so later calls return
	 * the same key.
	 */
	private String getAesKey() {
		String aesKey = ReYunSDKManager.getInstance().mAesKey;
		if (TextUtils.isEmpty(aesKey)) {
			aesKey = SecureCrypto.generateKey();
			ReYunSDKManager.getInstance().mAesKey = aesKey;
		}
		return aesKey;
	}

	private void trackAuditData(String action, JSONObject params) {
		try {
			// Encryption needs both the SDK encrypt setting and at least one of the two capability
			// checks.
			boolean canAes = canAes();
			if (!mSdk.getSdkIsEncrypt()) {
				canAes = false;
			}
			List<String> list = new ArrayList<String>();
			if (canAes) {
				final String aesKey = getAesKey();
				byte[] banner = SecureCrypto.buildPublicPayload(params.toString(), aesKey);
				// ISO-8859-1 maps each byte to exactly one char, so the encrypted bytes pass
				// through the String unchanged.
				list.add(new String(banner, "iso-8859-1"));
			} else {
				list.add(params.toString());
			}

			QueryData data = null;
			try {
				ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(mSdk.getContext());
				dbUtil.open();
				// Up to 100 stored records are taken along with each event, and they are deleted
				// from the database before they are sent.
				data = dbUtil.queryDataFromGameWithLimit(100, true);
				if (null != data && null != data.idList && data.idList.size() > 0) {
					int size = data.idList.size();
					for (int i = 0; i < size; i++) {
						dbUtil.deleteFromGameById(data.idList.get(i));
					}
				}
				dbUtil.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != data && null != data.dataList && data.dataList.size() > 0) {
				list.addAll(data.dataList);
			}
			// Each entry gets its own sendData call, with a 2 ms pause after every send from the
			// second one on.
			int size = list.size();
			for (int i = 0; i < size; i++) {
				List<String> temp = new ArrayList<String>();
				temp.add(list.get(i));
				WhiteSheetManager.sendData(mSdk.getContext(), temp);
				if (i > 0) {
					try {
						Thread.sleep(2);
					} catch (Exception e) {
					}
				}

			}
			// audit events are the ones checkAuditSend emits, so they add no audit row and do not
			// start another audit check.
			if (!"audit".equals(action)) {
				addAuditRecord(action);
				checkAuditSend();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when either cached capability result is 1; each CommonUtil check runs only while its
	 * field is still -1.
	 */
	private boolean canAes() {
		if (-1 == mCanAesToPush) {
			mCanAesToPush = CommonUtil.canAesToPush(mSdk.getContext());
		}
		if (-1 == mCanAesToTraffic) {
			mCanAesToTraffic = CommonUtil.canAesToTrafficControl(mSdk.getContext());
		}
		return (mCanAesToPush == 1 || mCanAesToTraffic == 1);
	}
}
