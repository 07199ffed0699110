/*
 * Collects app usage events (install, startup, login, register, session, profile and custom
 * events), adds device identifiers and context to each one as JSON, and hands the result to a
 * point tracker, which queues and uploads it. init records the app identity and creates a
 * single-thread worker and a single-thread HTTP executor. On the worker it loads the stored policy
 * and switch bitmasks and starts the white-sheet check. Most track methods need init first and
 * post their work to the worker, so events are built one at a time in call order. Session timing
 * lives in SharedPreferences: trackSessionEnd stores a pause time, and the next trackSessionStart
 * turns the stored start and pause into a session event. Whether anything is sent depends on the
 * privacy flag, the upload switch, the disable list and the static policy and switch bits shared
 * across the process.
 */
package com.dradaria.reyun.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.DeviceId;
import com.dradaria.reyun.utils.NetWorkUtil;
import com.dradaria.reyun.utils.ReYunConst;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import whitesheet.WhiteSheetManager;

import settings.ServerHost;

import app.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import service.callback.ResultCallback;

public class ReYunSDKManager {
	/**
	 * Static, so it can be set before the instance exists. Only switchEnvironment turns it into
	 * mCurrentDomain, and setEnvironment calls that only when sInstance already exists.
	 */
	private static ReYunSDK.Environment mCurrentEnvironment = ReYunSDK.Environment.Dev;
	/**
	 * Static session and startup switches, overwritten on every init. When both are Off,
	 * checkFetchPolice fetches policy on its own daily schedule.
	 */
	private static ReYunSDK.EventSwitch mSessionSwitch=ReYunSDK.EventSwitch.On;
	private static ReYunSDK.EventSwitch mStartUpSwitch=ReYunSDK.EventSwitch.On;
	/**
	 * Set by init and trackProfileSend. The queued track methods log an error and return while it
	 * is false.
	 */
	private boolean mIsInit=false;
	/**
	 * Single thread, so queued events are built and tracked one at a time in the order they were
	 * submitted.
	 */
	private ExecutorService mSingalTaskExeService;
	/**
	 * Separate single thread for time and policy fetches. It is created lazily by getHttpHandler
	 * or eagerly by init.
	 */
	private ExecutorService mHttpSingalTaskExeService;
	private String mCurrentDomain;
	private Context mContext;
	private String mAppKey;
	private String mAppId;
	private String mChannelId;
	private IPointTracker mPointTacker;
	private BaseDeviceInfo mDeviceInfo;
	private List<String> mDisableEvents;
	private boolean mIsMostEffort=false;
	/**
	 * Counts only while mPrivacy is true; see isUpload.
	 */
	private boolean mUploadSwitch = true;
	/**
	 * A null or "unknown" value marks a visitor. getAccountId and getBaseJson then use the device
	 * id instead.
	 */
	private String mAccountId;
	private boolean mPrivacy = true;
	/**
	 * 3600 * 24 * 4 = 345,600, which is four days when counted in seconds.
	 */
	private int mExpiredTime = 3600 * 24 * 4;
	/**
	 * Process-wide bitmask of switch flags, tested by hasSwitch and persisted by storePolicy under
	 * "switch".
	 */
	public static int sSwitch = 0;
	/**
	 * Process-wide bitmask of policy flags, tested by hasPolicy and persisted by storePolicy.
	 */
	public static int sPolicy = 0;
	/**
	 * Loaded by readPolicy with defaults of 10000 records and 3600 * 6 = 21,600 for the interval.
	 */
	static private int sPostBatchCount;
	static private int sPostBatchInterval;
	/**
	 * Paired with mServerTime for calculateRealTime. A value of -1 in either one means no server
	 * time sync is in effect.
	 */
	private long mElapsedRealtime=-1;
	private long mServerTime=-1;
	/**
	 * Reset by init, so the next trackSessionStart runs initFirstSend instead of the normal
	 * session-gap logic.
	 */
	private boolean mIsfirst = true;
	/**
	 * Recomputed as a side effect each time getBaseContextData builds a context.
	 */
	private boolean mIsVistor;
	private boolean mIsInternetApp = false;
	private boolean mIsEncrypt = true;
	private boolean mIsUseNet = true;
	private LocationManager mLocationManager;
	private  boolean mNetAnalyze;
	private  boolean mGpsAnalyze;
	private LocationCallback mNetCallback;
	private LocationCallback mGpsCallback;
	private Geocoder mGeocoder;
	/**
	 * True when DeviceInfo.getTransferCode was non-zero while the init task ran.
	 */
	private boolean mIsSendByNubia;
	private boolean mIsSystemUid=false;
	/**
	 * Static id type that storePolicy persists under "p_did_type". BaseDeviceInfo reads it back
	 * through getIdType.
	 */
	private static String mDeviceIdType = "imei";
	/**
	 * Start time of the most recent session event built by trackSession.
	 */
	long mSessionStartTime;
	String mAesKey = "";

	private static ReYunSDKManager sInstance = null;
	private static boolean sSendBySelf = false;

	private ReYunSDKManager() {
	}

	/**
	 * Lazy singleton guarded by the class lock. sInstance is only assigned inside the lock, so
	 * every caller gets the same object.
	 */
	public static ReYunSDKManager getInstance() {
		synchronized (ReYunSDKManager.class) {
			if (sInstance == null) {
				sInstance = new ReYunSDKManager();
			}
		}

		return sInstance;
	}

	/**
	 * Stores the environment for later and, when the singleton already exists, recomputes its
	 * upload domain right away.
	 */
	static void setEnvironment(ReYunSDK.Environment environment) {
		mCurrentEnvironment = environment;
		if (sInstance != null) {
			sInstance.switchEnvironment();
		}
	}

	/**
	 * Loads the policy state into the static fields. The defaults are policy 0, switch 0, batch
	 * count 10000 and batch interval 21600.
	 */
	public static void readPolicy(Context context) {
		SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
		sPolicy = sp.getInt(ReYunConst.KEY_POLICY, 0);
		sSwitch = sp.getInt("switch", 0);
		sPostBatchCount = sp.getInt("p_count", 10000);
		sPostBatchInterval = sp.getInt("p_time", 3600 * 6);
	}

	/**
	 * commit writes synchronously; callers run it on the worker thread. The static mDeviceIdType
	 * is saved too, which is the value getIdType later reads.
	 */
	static void storePolicy(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
		editor.putInt(ReYunConst.KEY_POLICY, sPolicy);
		editor.putInt("switch", sSwitch);
		editor.putInt("p_count", sPostBatchCount);
		editor.putInt("p_time", sPostBatchInterval);
		editor.putString("p_did_type", mDeviceIdType);
		CommonUtil.logd(ReYunConst.TAG,"storePolicy mDeviceIdType:"+mDeviceIdType);
		editor.commit();
	}

	/**
	 * Bitwise test, for example sSwitch 0b101 with mask 0b100 gives true and with mask 0b010 gives
	 * false. While sSendBySelf is set, the white-list query always answers true.
	 */
	static boolean hasSwitch(int accurateSwitch) {
		if (sSendBySelf && (ReYunConst.Switch.WHITE_LIST == accurateSwitch)) {
			return true;
		}

		return ((sSwitch & accurateSwitch) != 0);
	}

	static void addSwitch(int accurateSwitch) {
		sSwitch |= accurateSwitch;
	}

	static void clearSwitch() {
		sSwitch = 0;
	}

	/**
	 * Same bit test as hasSwitch on sPolicy. While sSendBySelf is set, the immediate-upload query
	 * always answers true.
	 */
	public static boolean hasPolicy(int accoutatePolicy) {
		if (sSendBySelf && (ReYunConst.Policy.UPLOAD_IMMEDIATELY == accoutatePolicy)) {
			return true;
		}

		return ((sPolicy & accoutatePolicy) != 0);
	}

	/**
	 * ORs a policy bit into sPolicy; the parameter carries a policy bit despite its name. Nothing
	 * is persisted until storePolicy runs.
	 */
	static void addPolicy(int accurateSwitch) {
		sPolicy |= accurateSwitch;
	}

	static void clearPolicy() {
		sPolicy = 0;
	}


	/**
	 * Static flag read by hasSwitch, hasPolicy and the transfer-code check near the end of the
	 * class.
	 */
	void setSendBySelf(boolean sendBySelf) {
		sSendBySelf = sendBySelf;
	}

	/**
	 * Creates the device info on first use. Returns the device id whenever the account id is null
	 * or "unknown".
	 */
	String getAccountId() {
		if(mDeviceInfo==null)
			mDeviceInfo=new ReYunSDKManager.BaseDeviceInfo();

		if(this.mAccountId == null || "unknown".equals(this.mAccountId))
			return this.mDeviceInfo.getDeviceID();
		else
			return this.mAccountId;
	}

	String getAppKey() {
		return mAppKey;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Any exception from the identifier lookup is printed and swallowed, so callers receive an
	 * empty string rather than an error.
	 */
	String getDeviceId() {
		String deviceId = "";
		try {
			if (this.mDeviceInfo == null) {
				this.mDeviceInfo = new ReYunSDKManager.BaseDeviceInfo();
			}
			deviceId = mDeviceInfo.getNewDid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	List<String> getDisableEvents() {
		return mDisableEvents;
	}

	void setDisableEvents(List<String> disableEvents) {
		mDisableEvents = disableEvents;
	}

	int getExpiredTime() {
		return mExpiredTime;
	}

	void setExpiredTime(int expiredTime) {
		this.mExpiredTime = expiredTime;
	}

	/**
	 * Dev and Debug share the debug domain, Release uses the release domain, and every other
	 * environment value falls back to TEST.
	 */
	void switchEnvironment() {
		if (mCurrentEnvironment == ReYunSDK.Environment.Dev || mCurrentEnvironment == ReYunSDK.Environment.Debug) {
			mCurrentDomain = ReYunConst.Domain.DEBUG;
		} else if (mCurrentEnvironment == ReYunSDK.Environment.Release) {
			mCurrentDomain = ReYunConst.Domain.RELEASE;
		} else {
			mCurrentDomain = ReYunConst.Domain.TEST;
		}
	}

	/**
	 * The fetch-time, fetch-policy and check-white actions get their own paths. Every other
	 * action, including all event names, goes to the upload path. The assembled URL is then passed
	 * through ServerHost.resolve. action must not be null because equals is called on it.
	 */
	String getUploadUrl(String action) {
		String actionUrl =this.mCurrentDomain;
		if (action.equals(ReYunSDKManager.EventName.FETCH_TIME)) {
			actionUrl += "/stat/fetch_sys_time.do";
		} else if (action.equals(ReYunSDKManager.EventName.FETCH_POLICY)) {
			actionUrl += "/stat/fetch_report_policy.do";
		} else if (action.equals(ReYunSDKManager.EventName.CHECK_WHITE)) {
			actionUrl += "/stat/check_white.do";
		} else {
			actionUrl += "/stat/upload_data.do";
		}
		return ServerHost.resolve(actionUrl);
	}

	/**
	 * Skipped while the screen is off. The request goes through the point tracker with no payload,
	 * keyed only by the action name.
	 */
	private void fetchTimeFromServer() {
		if(!CommonUtil.isScreenOn(this.mContext))
			return;
		this.mPointTacker.track(ReYunSDKManager.EventName.FETCH_TIME,null);
	}

	private void fetchPolicyFromServer() {
		if(!CommonUtil.isScreenOn(this.mContext))
			return;
		this.mPointTacker.track(ReYunSDKManager.EventName.FETCH_POLICY,null);
	}

	/**
	 * Lazily creates the HTTP executor, so the fetches in initFirstSend and trackSessionStart
	 * still have a thread when init did not create one.
	 */
	public ExecutorService getHttpHandler() {
		if (this.mHttpSingalTaskExeService == null) {
			this.mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
		}
		return this.mHttpSingalTaskExeService;
	}

	/**
	 * Returns null until init, trackProfileSend or checkInitNull has created the worker.
	 */
	public ExecutorService getWorkHandler() {
		return this.mSingalTaskExeService;
	}

	/**
	 * The threshold is inclusive: 9999 gives false and 10000 gives true.
	 */
	boolean isOutOfMaxCount(int size) {
		if (size >= 10000)
			return true;
		else
			return false;
	}

	/**
	 * Projects the synced server time forward by the elapsed-realtime delta. For example, a server
	 * time of 1,000,000 recorded at elapsed 5,000, read again at elapsed 65,000, gives 1,060,000.
	 * If either field is -1, both are cleared and wall-clock time is returned. That is the case
	 * straight after init, which sets only mServerTime.
	 */
	long calculateRealTime(){
		if(this.mElapsedRealtime==-1||this.mServerTime==-1){
			this.mElapsedRealtime=-1;
			this.mServerTime=-1;
			return System.currentTimeMillis();
		}else{
			CommonUtil.logd(ReYunConst.TAG,"calculateRealTime currentTimeMillis:"+System.currentTimeMillis());
			CommonUtil.logd(ReYunConst.TAG,"calculateRealTime mServerTime:"+this.mServerTime
					+",mElapsedRealtime:"+this.mElapsedRealtime+",SystemClock.elapsedRealtime():"+SystemClock.elapsedRealtime());
			return this.mServerTime+SystemClock.elapsedRealtime()-this.mElapsedRealtime;
		}

	}

	/**
	 * Restores the worker, tracker and device info when they are missing, so the queued track
	 * methods can dereference them. The HTTP executor is left to getHttpHandler.
	 */
	private void checkInitNull() {
		if(this.mSingalTaskExeService==null)
			this.mSingalTaskExeService=Executors.newSingleThreadExecutor();

		if(this.mPointTacker==null)
			this.mPointTacker=PointTrackerFactory.getDefaultPointTracker(this);

		if(this.mDeviceInfo==null)
			this.mDeviceInfo=new ReYunSDKManager.BaseDeviceInfo();
	}

	/**
	 * A false privacy flag overrides the upload switch, so no event is sent while privacy is off.
	 */
	boolean isUpload() {
		if(this.mPrivacy)
		{
			return this.mUploadSwitch;
		}
		else
		{
			return false;
		}
	}

	void release(){
		if(this.mPointTacker!=null){
			this.mPointTacker.release();
		}
	}

	boolean isSdkUpload() {
		return hasSwitch(ReYunConst.Switch.SDK_UPLOAD);
	}

	boolean isCcUpload() {
		return hasSwitch(ReYunConst.Switch.CC_UPLOAD);
	}

	public boolean isInWhiteList() {
		return hasSwitch(ReYunConst.Switch.WHITE_LIST);
	}

	boolean getUploadSwitch() {
		return this.mUploadSwitch;
	}

	void setUploadSwitch(boolean uploadSwitch) {
		this.mUploadSwitch = uploadSwitch;
	}

	boolean getPrivacy() {
		return this.mPrivacy;
	}

	void setPrivacy(boolean privacy) {
		this.mPrivacy = privacy;
	}

	/**
	 * Builds the signed form body for a request. Caller headers go in first, and the fixed keys
	 * added afterwards replace any header with the same name, because the parameters are kept in a
	 * map. The content is compressed when CommonUtil.isNeedGzip says so. A null content adds no
	 * data field but still sets is_gzip.
	 */
	String makeParams(HashMap<String, String> headers, String content) {
		boolean needGzip;
		NubiaAPIParams params = new NubiaAPIParams();

		if (headers != null) {
			for (String key : headers.keySet()) {
				params.AddParam(key, headers.get(key));
			}
		}

		needGzip = CommonUtil.isNeedGzip(content);
		params.AddParam("app_id", this.mAppKey);

		try {
			if (content != null) {
				if (needGzip) {
					CommonUtil.logi(ReYunConst.TAG, "Data before zip: \n" + content);
					params.AddParam("data", CommonUtil.compress(content));
				} else {

					params.AddParam("data", content);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// mDeviceInfo must already exist (through init or checkInitNull), otherwise this line
		// throws.
		params.AddParam("device_id", this.mDeviceInfo.getApiDeviceId());
		if (hasPolicy(ReYunConst.Policy.IS_DEBUG)) {
			params.AddParam("is_debug", "1");
		}
		params.AddParam("is_gzip", needGzip ? "1" : "0");
		params.AddParam("", CommonUtil.getRid());
		params.AddParam("up_time", String.valueOf(System.currentTimeMillis()));
		params.AddParam("version", "");
		// Must be the last parameter added: the checksum covers only the keys present when it is
		// computed, and it excludes itself.
		params.AddParam("checksum", params.sortParamsAndSha1());

		return params.toString();
	}

	/**
	 * Despite its name, pauseTime holds the current time. If a start time is stored (non-zero), a
	 * session from that start to the stored pause time is emitted, and both stored values restart
	 * from now. Otherwise a fresh session begins at now.
	 */
	void checkSessionTime() {
		if(!this.isUpload())
			return;
		if(ReYunSDKManager.mSessionSwitch==ReYunSDK.EventSwitch.Off)
			return;
		long pauseTime = calculateRealTime();
		long resumetime=this.getStoredPauseTime();
		if (getStoredSessionStartTime() != 0) {
			trackSession(this.mAccountId, getStoredSessionStartTime(), resumetime);
			storedPauseTime(pauseTime);
			storedSessionStartTime(pauseTime);
		} else {
			storedSessionStartTime(pauseTime);
			storedPauseTime(pauseTime);
		}
	}

	/**
	 * True as soon as the key exists, whatever value it holds.
	 */
	boolean isStoredSessionStartTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		if (sp.contains(ReYunConst.KEY_SESSION_START_TIME))
			return true;
		return false;
	}

	boolean alreadyInstalled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
		boolean isInstalled = sp.getBoolean(ReYunConst.KEY_ALREADY_INSTALLED, false);
		return isInstalled;
	}

	/**
	 * 300000 ms is five minutes.
	 */
	long getRryDelay() {
		return 300000L;
	}

	int getRetryCountLimit() {
		return 2;
	}

	void setRecordTrackCount(int count) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("", Context.MODE_PRIVATE).edit();
		editor.putInt(ReYunConst.KEY_TRACK_COUNT, count);
		editor.commit();
	}

	int getRecordTrackCount() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getInt(ReYunConst.KEY_TRACK_COUNT, 0);
	}

	/**
	 * Rejects null, names containing an illegal character, and any name equal to a public constant
	 * in EventName, which it finds by reflection. For example, "startup" or "event" is refused
	 * both as a custom event name and as a map key. Interface constants are static, so get(null)
	 * reads them.
	 */
	private boolean isIllegalEventName(String eventName) {
		if (eventName == null) {
			return true;
		} else if (IsIllegalCharInString(eventName)) {
			return true;
		} else {
			Field[] fields = EventName.class.getFields();
			for (Field field : fields) {
				try {
					if (eventName.equals(field.get(null))) {
						return true;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Characters whose presence makes a name or string value illegal. IsIllegalCharInString checks
	 * each one with indexOf.
	 */
	private char[] mIllegalChars = {};

	private boolean IsIllegalCharInString(String content) {
		for (char c : mIllegalChars) {
			if (content.indexOf(c) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs only when both the session and startup switches are Off. 86,400,000 ms is 24 hours. The
	 * stamp is saved before the fetch, so even a failed fetch is not retried for another day.
	 */
	private void checkFetchPolice()
	{
		if (mSessionSwitch == ReYunSDK.EventSwitch.Off && mStartUpSwitch == ReYunSDK.EventSwitch.Off)
		{
			long currentStamp = calculateRealTime();
			long lastFetchPoliceStamp  = getFetchPoliceTime(mContext);
			if (currentStamp - lastFetchPoliceStamp >= 86400000L)
			{
				saveFetchTime(mContext, currentStamp);
				fetchPolicyFromServer();
				fetchTimeFromServer();
			}
		}
	}

	/**
	 * Runs on the worker. The time and policy fetches go to the HTTP thread, while startup, the
	 * session check and the profile run here in order.
	 */
	private void initFirstSend(String activityName)
	{
		getHttpHandler().execute(new Runnable() {
			@Override
			public void run() {
				fetchTimeFromServer();
				fetchPolicyFromServer();
			}
		});

		trackStartup(activityName);
		checkSessionTime();
		setAccountId();
	}

	/**
	 * Sends the device profile at most once per 24 hours of wall-clock time. The timestamp is
	 * stored before the data is gathered, so a collection that fails part way still counts as
	 * sent.
	 */
	private void setAccountId()
	{
		//在这里发送设备信息
		long currentStamp = System.currentTimeMillis() ;
		long lastProfileTime = readProfileTime(this.mContext) ;
		if (currentStamp - lastProfileTime < 86400000L)
		{
			return ;
		}
		storeSendProfileTime(this.mContext, currentStamp);
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("device_info_mac_address", DeviceInfo.getMacAddress(this.mContext));
			map.put("device_info_imei", this.mDeviceInfo.getImei());
			map.put("device_info_telephone", CommonUtil.getTelNo(this.mContext));
			map.put("device_info_device_manutime", DeviceInfo.getBuildTime());
			map.put("device_info_os", DeviceInfo.getOsName());
			map.put("device_info_os_version", DeviceInfo.getOsVersion());
			map.put("zone_info_country", DeviceInfo.getCountry(mContext));
			map.put("zone_info_time_zone", DeviceInfo.getTimeZoneOffset());
			map.put("zone_info_ip", DeviceInfo.getIpAddress(this.mContext));
			map.put("zone_info_language", DeviceInfo.getLanguage());
			map.put("net_info_access_type", DeviceInfo.getAccessType(this.mContext));
			map.put("net_info_carrier", DeviceInfo.getCarrier(this.mContext));
			map.put("net_info_access_subtype", DeviceInfo.getNetworkGeneration(this.mContext));
			map.put("device_info_cpu", DeviceInfo.getCpuInfo());
			map.put("device_info_device_board", DeviceInfo.getDeviceBoard());
			// Index 0 is used as the width and index 1 as the height.
			int[] screenSize = DeviceInfo.getScreenSize(this.mContext);
			map.put("device_info_screenwidth", screenSize[0]);
			map.put("device_info_screenheight", screenSize[1]);
			map.put("device_info_ui_version", DeviceInfo.getUiVersion());
			map.put("device_info_rom_version", DeviceInfo.getRoomVersion());
			// Any exception is swallowed, and the profile is then sent with whatever entries were
			// added before the failure.
			map.put("device_info_device_internal", DeviceInfo.getDeviceInternal());
		}catch (Exception e)
		{
		}

		trackProfile(map);
	}

	/**
	 * Returns 0 when nothing is stored or context is null, so the first 24-hour check always
	 * passes.
	 */
	private long getFetchPoliceTime(Context context)
	{
		if (null == context) return 0;
		SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
		return preferences.getLong("fetch_time", 0);
	}

	private void saveFetchTime(Context mContext, long currentStamp) {
		if (null == mContext)
		{
			return;
		}
		SharedPreferences preferences = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("fetch_time", currentStamp );
		editor.commit();
	}

	/**
	 * Builds the shared context object for an event. The IMEI-family fields are added only for the
	 * "imei" id type. Missing udid, vaid and oaid are sent as "unknown", and provider_authority is
	 * added only when a provider exists. Each vaid, udid and oaid lookup refreshes the identifier
	 * helper again.
	 */
	private JSONObject getBaseContextData(long when, String deviceId, String deviceIdType) throws JSONException {
		JSONObject context = new JSONObject();
		context.put("deviceid", deviceId);
		context.put("deviceid_type", deviceIdType);
		context.put("timestamp", when);
		this.mIsVistor = (this.mAccountId == null || "unknown".equals(this.mAccountId));
		context.put("isvistor", String.valueOf(this.mIsVistor));
		CommonUtil.logd(ReYunConst.TAG,"getBaseContextData timestamp:"+when);
		CommonUtil.logd(ReYunConst.TAG,"accountId:"+this.mAccountId);

		context.put("channelid", CommonUtil.isNullOrEmpty(this.mChannelId) ? "unknown" : this.mChannelId);
		context.put("version", mDeviceInfo.getVersionName());
		//add sdk version
		context.put("sdkversion", "");
		if("imei".equals(deviceIdType)) {
			String newImei = this.mDeviceInfo.getNewImei();
			// The provider-backed IMEI is preferred; the telephony lookup in getImei is the
			// fallback.
			String imei = TextUtils.isEmpty(newImei)?this.mDeviceInfo.getImei():newImei;
			context.put("imei", imei);
			String remoteImeis = this.mDeviceInfo.getRemoteImeis();
			if (!TextUtils.isEmpty(remoteImeis))
				context.put("imeis", remoteImeis);
			String meids = this.mDeviceInfo.getMeids();
			if (!TextUtils.isEmpty(meids))
				context.put("meids", this.mDeviceInfo.getMeids());
			String udid = this.mDeviceInfo.getUdid();
			context.put("udid", TextUtils.isEmpty(udid)?"unknown":udid);
		}
		context.put("androidid", this.mDeviceInfo.getAndroidid());
		String vaid = this.mDeviceInfo.getVaid();
		context.put("vaid", TextUtils.isEmpty(vaid)?"unknown":vaid);
		String oaid = this.mDeviceInfo.getOaid();
		context.put("oaid", TextUtils.isEmpty(oaid)?"unknown":oaid);
		boolean hasProvider = this.mDeviceInfo.getHasProvider();
		if (hasProvider)
			context.put("provider_authority", this.mDeviceInfo.getProviderAuthority());
		context.put("has_provider", hasProvider);
		return context;
	}

	/**
	 * who falls back to the device id for a null or "unknown" account. Callers read "when" back
	 * with optLong, so the context timestamp matches it.
	 */
	private JSONObject getBaseJson(String who, String what,String deviceId) throws JSONException {
		String myWho=(who == null || who.equals("unknown"))?deviceId:who;
		JSONObject json = new JSONObject();
		json.put("appid", mAppId);
		json.put("appkey", mAppKey);
		json.put("who", myWho);
		json.put("what", what);
		json.put("when", calculateRealTime());
		return json;
	}

	/**
	 * Reserved event names, also used as action names by getUploadUrl. isIllegalEventName forbids
	 * these names as custom event names and as map keys.
	 */
	protected interface EventName {
		/**
		 * The EventName filed holds the name of application startup event.
		 */
		String STARTUP = "startup";
		/**
		 * The EventName filed holds the name of user installation event.
		 */
		String INSTALL = "install";
		/**
		 * The EventName filed holds the name of user register event,You SHOULD called the method 'trackRegister' when your user has successfully registered.
		 */
		String REGISTER = "register";
		/**
		 * The EventName filed holds the name of user login event, You SHOULD called the method 'trackLogin' after a successful login.
		 */
		String LOGIN = "loggedin";
		/**
		 * The EventName filed holds the name of session event.
		 */
		String SESSION = "session";
		/**
		 * The EventName filed holds the name of user profiling event.
		 */
		String PROFILE = "profile";
		/**
		 * The EventName filed holds the name of batch event.
		 */
		String BATCH = "batch";

		/**
		 * The name of the batch event with a limit.
		 */
		String BATCH_WITH_LIMIT = "batchwithlimit";

		/**
		 * Report the value when quit the app.
		 */
		String BATCH_WHEN_QUIT = "batchwhenquit";

		/**
		 * The name of the fetch policy report
		 */
		String FETCH_POLICY = "fetchpolicy";

		/**
		 * The name of the fetch time
		 */
		String FETCH_TIME = "fetchtime";

		/**
		 * The name of the event of reporting exceptions,logs and so on .
		 */
		String EXCEPTIONS = "exceptions";

		/**
		 * check white switch
		 */
		String CHECK_WHITE = "checkwhite";


		/**
		 * The name of customer event.
		 */
		String EVENT = "event";
	}

	/**
	 * Caches device identifiers lazily. mDid is queried first and mDevice is the fallback. It
	 * reads the outer mContext on each lookup, so it needs init to have set the context before any
	 * getter runs.
	 */
	private class BaseDeviceInfo {
		private String mImei=null;
		private String mEids;
		private String mDeviceID;
		private String newImei;
		private String mAndroidId;
		private String mApiDevice;
		private DeviceId mDevice = new DeviceId("content://cn.dradaria.provider.DeviceId",false);
		private String mImeis=null;
		private String mVersionName;
		private String mDidType=null;
		private com.dradaria.reyun.deviceid.DeviceId mDid = new com.dradaria.reyun.deviceid.DeviceId("content://cn.dradaria.provider.deviceid.dataid/grndid?mids&altoaid&udid",1);

		BaseDeviceInfo() {
		}

		/**
		 * Caches on first call. mApiDevice is set to the raw id before encryption is tried, so if
		 * toAes throws, the raw id is returned and kept.
		 */
		public String getApiDeviceId() {
			if (!TextUtils.isEmpty(mApiDevice)) {
				return mApiDevice;
			} else {
				String deviceId = mApiDevice = CommonUtil.getDeviceID(mContext, ReYunSDKManager.BaseDeviceInfo.AES_KEY_STR_RELEASE);
				try {
					mApiDevice = NetWorkUtil.toAes(ReYunSDKManager.BaseDeviceInfo.AES_KEY_STR_RELEASE, ReYunSDKManager.BaseDeviceInfo.AES_IV_STR_RELEASE, deviceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mApiDevice;
			}

		}

		/**
		 * getNewImei, getMeids and getRemoteImeis share one refresh block that fills newImei,
		 * mImeis and mEids together. Whichever runs first fills the other caches as well. Each one
		 * refreshes only when its own cache is empty, and it uses mDevice only when mDid gives
		 * nothing.
		 */
		public String getNewImei() {
			if(TextUtils.isEmpty(newImei)) {
				mDid.refresh(mContext,true);
				mImeis = mDid.getIMEIs();
				newImei = mDid.getImei(false);
				mEids = mDid.getMEIDs();
				if(TextUtils.isEmpty(newImei)){
					mDevice.refresh(mContext, true);
					mImeis = mDevice.getIMEIs();
					newImei = mDevice.getImei();
					mEids = mDevice.getMEIDs();
				}
			}
			return newImei;
		}

		/**
		 * Refreshes mDid on every call and honours the stored id type. For example, with type
		 * "udid" and an empty udid, mDidType becomes "imei" and the IMEI path answers. Callers
		 * call this before getDeviceIdType, so the reported type matches the id returned.
		 */
		public String getNewDid(){
			mDidType = ReYunSDKManager.getIdType(mContext);
			CommonUtil.logd(ReYunConst.TAG,"getNewDid mDidType:"+mDidType);
			mDid.refresh(mContext,true);
			if("vaid".equals(mDidType)){
				String remoteRNDID = mDid.getRemoteRNDID();
				CommonUtil.logd(ReYunConst.TAG,"getNewDid vaid:"+remoteRNDID);
				if(!TextUtils.isEmpty(remoteRNDID)){
					return remoteRNDID;
				}
			}
			else if("udid".equals(mDidType)){
				String udid = mDid.getUDID();
				CommonUtil.logd(ReYunConst.TAG,"getNewDid udid:"+udid);
				if(!TextUtils.isEmpty(udid)){
					return udid;
				}
			}

			mDidType = "imei";
			if(!TextUtils.isEmpty(mDid.getImei(false))){
				return mDid.getNewDeviceId();
			}else{
				mDevice.refresh(mContext, true);
				return mDevice.getDeviceId();
			}
		}

		public String getVaid() {
			mDid.refresh(mContext,true);
			return mDid.getRemoteRNDID();
		}

		public String getUdid() {
			mDid.refresh(mContext,true);
			return mDid.getUDID();
		}

		/**
		 * Reads the stored type only if getNewDid has not set one yet.
		 */
		public String getDeviceIdType(){
			if(TextUtils.isEmpty(mDidType)){
				mDidType = ReYunSDKManager.getIdType(mContext);
			}

			return mDidType;
		}

		/**
		 * An empty id is not cached as "unknown", so every call retries the lookup until one
		 * succeeds.
		 */
		public String getAndroidid() {
			if(TextUtils.isEmpty(this.mAndroidId))
				this.mAndroidId= CommonUtil.getAndroidId(mContext);
			if(TextUtils.isEmpty(this.mAndroidId))
				return "unknown";
			else
				return this.mAndroidId;
		}

		public String getDeviceBrand() {
			return Build.BRAND;
		}
		public String getDeviceModel(){
			return Build.MODEL;
		}
		/**
		 * "unknown" counts as missing, so each call retries. The first entry from getAllImei is
		 * tried, then CommonUtil.getImei. An exception leaves "unknown".
		 */
		public String getImei() {
			try {
				if(TextUtils.isEmpty(mImei) || "unknown".equals(mImei)){
					List<String> allImei = CommonUtil.getAllImei(mContext);
					if(allImei != null && allImei.size() > 0){
						mImei = allImei.get(0);
						CommonUtil.logd(ReYunConst.TAG,"getImei mImei1:"+mImei);
					}
					if(TextUtils.isEmpty(mImei)){
						mImei = CommonUtil.getImei(mContext);
						CommonUtil.logd(ReYunConst.TAG,"getImei mImei2:"+mImei);
					}
					if(TextUtils.isEmpty(mImei)){
						mImei = "unknown";
					}
				}
			}catch (Exception e){
				mImei = "unknown";
			}
			CommonUtil.logd(ReYunConst.TAG,"getImei mImei3:"+mImei);
			return mImei;
		}

		public String getMeids() {
			if (TextUtils.isEmpty(mEids)) {
				mDid.refresh(mContext,true);
				mImeis = mDid.getIMEIs();
				newImei = mDid.getImei(false);
				mEids = mDid.getMEIDs();
				if (TextUtils.isEmpty(mEids)) {
					mDevice.refresh(mContext, true);
					mImeis = mDevice.getIMEIs();
					newImei = mDevice.getImei();
					mEids = mDevice.getMEIDs();
				}
			}


			return mEids;
		}

		public String getRemoteImeis() {
			if (TextUtils.isEmpty(mImeis)) {
				mDid.refresh(mContext,true);
				mImeis = mDid.getIMEIs();
				newImei = mDid.getImei(false);
				mEids = mDid.getMEIDs();
				if (TextUtils.isEmpty(mImeis)) {
					mDevice.refresh(mContext, true);
					mImeis = mDevice.getIMEIs();
					newImei = mDevice.getImei();
					mEids = mDevice.getMEIDs();
				}
			}
			return mImeis;
		}

		/**
		 * Reloads from mDevice when the cached id is empty or "00000000", or when newImei is
		 * empty. A forced refresh happens only when the helper itself reports "00000000" or
		 * newImei is empty or "00000000". The reload also overwrites mImeis and newImei with
		 * mDevice's values.
		 */
		public String getDeviceID() {
			if (TextUtils.isEmpty(this.mDeviceID) || "00000000".equals(mDeviceID)||TextUtils.isEmpty(newImei)) {
				if(mDevice == null) {
					mDevice = new DeviceId("content://cn.dradaria.provider.DeviceId",false);
				}
				if ("00000000".equals(mDevice.getDeviceId())||TextUtils.isEmpty(newImei) || "00000000".equals(newImei)){
					mDevice.refresh(mContext,true);
				}
				mDeviceID = mDevice.getDeviceId();
				mImeis = mDevice.getIMEIs();
				newImei = mDevice.getImei();
			}

			return mDeviceID;

		}

		/**
		 * Cached after the first call, including the "unknown" default.
		 */
		public String getVersionName() {
			if (this.mVersionName == null)
				this.mVersionName = CommonUtil.getVersionName(mContext, "unknown");
			return this.mVersionName;
		}

		/**
		 * Refreshes the provider data on every call, so each event reads a current value.
		 */
		public String getOaid(){
			mDid.refresh(mContext,true);
			return mDid.getALTID();
		}

		public boolean getHasProvider(){
			return mDid.hasProvider(mContext);
		}

		public String getProviderAuthority(){
			return mDid.getProviderAuthority(mContext);
		}

		private static final String AES_KEY_STR_RELEASE = "";
		private static final String AES_IV_STR_RELEASE = "";
	}

	/**
	 * Calls the static Settings.System.getInt(ContentResolver, String) by reflection; the receiver
	 * passed to invoke is ignored. Zero gives false and any other value gives true. If the setting
	 * is missing, getInt throws, which arrives wrapped in InvocationTargetException, so a missing
	 * setting or any reflection failure leaves the default of true.
	 */
	boolean getNubiaUserExperiencePlan() {
		boolean flag = true;
		try {
			Class<?> settingsClass = Class.forName("android.provider.Settings$System");
			Method getIntMethod = settingsClass.getDeclaredMethod("getInt", ContentResolver.class, String.class);
			int plan = (Integer) getIntMethod.invoke(settingsClass, mContext.getContentResolver(), "user_experience_plan");
			if(plan == 0){
				flag = false;
			}else{
				flag = true;
			}
			return flag;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return flag;
	}

	void init(final Context context, final String appKey, final String appId, final String channelId, ReYunSDK.EventSwitch sessionSwitch, ReYunSDK.EventSwitch startUpSwitch, final String accountId) {
		if (context == null) {
			throw new RuntimeException("context cannot be null");
		}

		// The static switches are overwritten on every call and apply to the whole process.
		ReYunSDKManager.mSessionSwitch=sessionSwitch;
		ReYunSDKManager.mStartUpSwitch=startUpSwitch;
		this.mIsfirst = true;
		// Each main screen calls init again: the one worker and upload thread stay, so that no two
		// uploads read the same records before the first one's answer deletes them.
		if(this.mSingalTaskExeService==null)
			this.mSingalTaskExeService=Executors.newSingleThreadExecutor();
		if(this.mHttpSingalTaskExeService==null)
			this.mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
		this.mContext = context;
		this.mAppKey = appKey;
		this.mAppId = appId;
		this.mChannelId = CommonUtil.checkStringValue(channelId, "unknown", "method init:param [channelId] is Null or empty!");
		this.mAccountId = CommonUtil.checkStringValue(accountId, "unknown", "Set accountId is null!");
		// The init-time value is discarded on the first calculateRealTime call, because
		// mElapsedRealtime is still -1.
		this.mServerTime=System.currentTimeMillis();
		this.mPointTacker=PointTrackerFactory.getDefaultPointTracker(this);
		this.mDeviceInfo = new ReYunSDKManager.BaseDeviceInfo();
		// The location manager and geocoder are used by the location requests and by both
		// listeners.
		this.mLocationManager = (LocationManager)this.mContext.getSystemService(Context.LOCATION_SERVICE);
		this.mGeocoder = new Geocoder(this.mContext);
		// Set before the setup task is queued. Track calls made after init returns wait behind
		// that task on the same worker, so they see the loaded policy.
		mIsInit=true;
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					readPolicy(mContext);
					// If none of the bits in mask 0x3E is set (for instance on first run, when
					// readPolicy returns 0), the policy is reset to UPLOAD_IMMEDIATELY alone and
					// persisted.
					if (!hasPolicy(0x3E)) {
						clearPolicy();
						addPolicy(ReYunConst.Policy.UPLOAD_IMMEDIATELY);
						storePolicy(mContext);
					}
					// setIsInternetApp must be called before init for this to take effect.
					if (mIsInternetApp)
						ReYunSDKManager.addSwitch(ReYunConst.Switch.WHITE_LIST);
					mIsSendByNubia = (DeviceInfo.getTransferCode(mContext) != 0);
					checkFetchPolice();
					WhiteSheetManager.checkWhiteSheet(mContext, mAppKey, "appKey", mChannelId, new ResultCallback() {
						@Override
						public void onResult(boolean b, String s) {
							CommonUtil.logi(ReYunConst.TAG,"WhiteSheetCallback.onResult = " + b);
						}
					}, mIsSystemUid);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Convenience overload with both the session and startup switches On.
	 */
	public void init(Context context, String appKey, String appId, String channelId, String accountId) {
		init(context, appKey, appId, channelId, ReYunSDK.EventSwitch.On, ReYunSDK.EventSwitch.On, accountId);
	}

	/**
	 * Checks isUpload on the calling thread before anything else. A null or empty accountId keeps
	 * the current one. The account is persisted on the worker just before the login event is
	 * built.
	 */
	void trackLogin(final String accountId) {
		if(!this.isUpload())
			return;
		this.mAccountId = CommonUtil.checkStringValue(accountId, this.mAccountId, "method trackLogin:param [accountId] is Null or empty!");
		if(!mIsInit){
			CommonUtil.loge(ReYunConst.TAG,"trackLogin Error: mIsInit false! Did you call the method 'init'?");
			return ;
		}
		if(this.getContext()==null){
			CommonUtil.loge(ReYunConst.TAG,"trackLogin Error: Null context! Did you call the method 'init'?");
			return ;
		}
		checkInitNull();
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					storeAccount(mContext);
					if(mDeviceInfo==null)
						mDeviceInfo=new ReYunSDKManager.BaseDeviceInfo();
					String newDid = mDeviceInfo.getNewDid();
					String deviceIdType = mDeviceInfo.getDeviceIdType();
					JSONObject logData = getBaseJson(mAccountId,EventName.LOGIN, newDid);
					JSONObject context = getBaseContextData(logData.optLong("when"),newDid,deviceIdType);
					logData.put("context", context);
					mPointTacker.track(EventName.LOGIN, logData);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * The account id is updated even when init has not run. Unlike trackLogin, isUpload is checked
	 * only on the worker.
	 */
	void trackRegister(final String accountId) {
		this.mAccountId = CommonUtil.checkStringValue(accountId, this.mAccountId, "method trackRegister:param [accountId] is Null or empty!");
		if(!mIsInit){
			CommonUtil.loge(ReYunConst.TAG,"trackRegister Error: mIsInit false! Did you call the method 'init'?");
			return ;
		}
		if(this.getContext()==null){
			CommonUtil.loge(ReYunConst.TAG,"trackRegister Error: Null context! Did you call the method 'init'?");
			return ;
		}
		checkInitNull();
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				if(!isUpload())
					return;
				try {
					if(mDeviceInfo==null)
						mDeviceInfo=new ReYunSDKManager.BaseDeviceInfo();
					String newDid = mDeviceInfo.getNewDid();
					String deviceIdType = mDeviceInfo.getDeviceIdType();
					JSONObject logData = getBaseJson(mAccountId, EventName.REGISTER,newDid);
					JSONObject context = getBaseContextData(logData.optLong("when"),newDid,deviceIdType);
					logData.put("context", context);
					mPointTacker.track(EventName.REGISTER, logData);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Standalone setup that sends one profile. Unlike init, it always creates new executors,
	 * forces the Release environment and adds UPLOAD_IMMEDIATELY without reading the stored
	 * policy. The profile is sent from the white-sheet callback.
	 */
	void trackProfileSend(Context _Context, final String _AppKey, String _AppId, String _ChannelId, String _AccountId,final  Map<String,Object> map){

		if (_Context == null) {
			throw new RuntimeException("context cannot be null");
		}
		this.mIsInit=true;
		this.mSingalTaskExeService=Executors.newSingleThreadExecutor();
		this.mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
		this.mContext = _Context;
		this.mAppKey = _AppKey;
		this.mAppId = _AppId;
		this.mChannelId = CommonUtil.checkStringValue(_ChannelId, "unknown", "method init:param [channelId] is Null or empty!");
		this.mAccountId = CommonUtil.checkStringValue(_AccountId, "unknown", "Set accountId is null!");
		this.mPointTacker=PointTrackerFactory.getDefaultPointTracker(this);
		this.mDeviceInfo = new ReYunSDKManager.BaseDeviceInfo();
		// setEnvironment recomputes the domain on sInstance, which is this object when it came
		// from getInstance.
		setEnvironment(ReYunSDK.Environment.Release);
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				addPolicy(ReYunConst.Policy.UPLOAD_IMMEDIATELY);
				storePolicy(mContext);
				mIsSendByNubia = (DeviceInfo.getTransferCode(mContext) != 0);
				WhiteSheetManager.checkWhiteSheet(mContext, mAppKey, "appKey", mChannelId, new ResultCallback() {
					@Override
					public void onResult(boolean b, String s) {
						CommonUtil.logi(ReYunConst.TAG,"WhiteSheetCallback.onResult = " + b);
						// Re-queues the profile on the worker through the account-id overload.
						trackProfile(mAccountId,map);
					}
				},false);

			}
		});
	}


	/**
	 * Runs synchronously on the caller's thread. When a map is given, it is modified in place to
	 * add brand, model and manufacturer. forceUpload is true because PROFILE is a reserved name:
	 * this skips the name check, the type and value defaults and the disable list.
	 */
	void trackProfile(final Map<String,Object> map)
	{
		if(!this.isUpload())
			return;
		storeAccount(mContext);
		final String model = Build.MODEL;
		String deviceInfo = Build.MANUFACTURER;
		String brand = Build.BRAND;

		Map<String,Object> params = new HashMap<String, Object>();
		if (map==null){

		}else{
			params=map;
		}
		params.put("device_info_device_brand", brand);
		params.put("device_info_model", model);
		params.put("device_info_device_manufacturer", deviceInfo);

		trackCustomEvent(EventName.PROFILE, null,  null, params,true,this.mAccountId);
	}
	/**
	 * mAccountId is overwritten (with "unknown" for an empty argument) even when the method then
	 * returns early because accountId is empty.
	 */
	void trackProfile(String accountId,final Map<String,Object> params) {
		this.mAccountId=CommonUtil.checkStringValue(accountId, "unknown", "Set accountId is null!");
		if (TextUtils.isEmpty(accountId)) {
			return ;
		}

		if(!mIsInit){
			CommonUtil.loge(ReYunConst.TAG,"trackProfile Error: mIsInit false! Did you call the method 'init'?");
			return ;
		}
		if(this.getContext()==null){
			CommonUtil.loge(ReYunConst.TAG,"trackProfile Error: Null context! Did you call the method 'init'?");
			return ;
		}
		checkInitNull();
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try{
					trackProfile(params);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Runs on the caller's thread with no init check, and the static startup switch can suppress
	 * it.
	 */
	void trackInstall() {
		if (!this.isUpload())
			return;
		if (this.mStartUpSwitch == ReYunSDK.EventSwitch.Off)
			return;
		if (this.getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackInstall Error: Null context! Did you call the method 'init'?");
			return;
		}
		try {
			String accountId = CommonUtil.checkStringValue(this.mAccountId, "unknown", "method trackInstall:param [accountId] is Null or empty!");
			if (mDeviceInfo == null)
				mDeviceInfo = new ReYunSDKManager.BaseDeviceInfo();
			String newDid = mDeviceInfo.getNewDid();
			String deviceIdType = mDeviceInfo.getDeviceIdType();
			JSONObject logData = getBaseJson(accountId,EventName.INSTALL,newDid);
			JSONObject context = getBaseContextData(logData.optLong("when"),newDid,deviceIdType);
			logData.put("context", context);
			mPointTacker.track(EventName.INSTALL, logData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous. initFirstSend and trackSessionStart call it from the worker.
	 */
	public void trackStartup(final String activityName) {
		CommonUtil.loge(ReYunConst.TAG,"trackStartup isUpload:"+this.isUpload()+",mStartUpSwitch:"+this.mStartUpSwitch);
		if (!this.isUpload())
			return;
		if (this.mStartUpSwitch == ReYunSDK.EventSwitch.Off)
			return;
		if (this.getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackStartup Error: Null context! Did you call the method 'init'?");
			return;
		}
		try {
			String accountId = CommonUtil.checkStringValue(this.mAccountId, "unknown", "method trackStartup:param [accountId] is Null or empty!");
			if (mDeviceInfo == null)
				mDeviceInfo = new ReYunSDKManager.BaseDeviceInfo();
			String newDid = mDeviceInfo.getNewDid();
			String deviceIdType = mDeviceInfo.getDeviceIdType();
			JSONObject logData = getBaseJson(accountId,EventName.STARTUP,newDid);
			JSONObject context = getBaseContextData(logData.optLong("when"),newDid,deviceIdType);
			context.put("activityname", activityName);
			logData.put("context", context);
			mPointTacker.track(EventName.STARTUP, logData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also overwrites mAccountId with the given value, which may be null and so marks a visitor.
	 */
	public void trackSession(final String accountId, long begin, long resumetime){
		if (!this.isUpload())
			return;
		this.mAccountId=accountId;
		try {
			this.mSessionStartTime = begin;
			if (mDeviceInfo == null)
				mDeviceInfo = new ReYunSDKManager.BaseDeviceInfo();
			String newDid = mDeviceInfo.getNewDid();
			String deviceIdType = mDeviceInfo.getDeviceIdType();
			final JSONObject logData = getBaseJson(accountId, EventName.SESSION,newDid);
			JSONObject context = getBaseContextData(begin,newDid,deviceIdType);
			// Dates the event at the session start rather than at send time.
			logData.put("when", begin);
			context.put("devicebrand", this.mDeviceInfo.getDeviceBrand());
			context.put("deviceversion", this.mDeviceInfo.getDeviceModel());
			context.put("start_time", begin);
			context.put("end_time", resumetime);
			context.put("duration", CommonUtil.getMillisSecondsString(begin, resumetime));
			logData.put("context", context);
			this.mPointTacker.track(EventName.SESSION, logData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The first call after init runs initFirstSend. Later calls measure the gap since the stored
	 * pause time. For example, a pause stored at 100,000 with now at 120,000 gives 20,000, under
	 * 30,000, so the session simply continues. With now at 140,000 the gap is 40,000, so a session
	 * ending at 100,000 is sent and a new one starts now.
	 */
	void trackSessionStart(final String activityName){
		CommonUtil.loge(ReYunConst.TAG,"trackSessionStart sessionName:"+activityName+""+mIsInit+",getContext():"+getContext());
		if(!mIsInit){
			CommonUtil.loge(ReYunConst.TAG,"trackSessionStart Error: mIsInit false! Did you call the method 'init'?");
			return ;
		}
		if(this.getContext()==null){
			CommonUtil.loge(ReYunConst.TAG,"trackSessionStart Error: Null context! Did you call the method 'init'?");
			return ;
		}
		checkInitNull();
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try{
					CommonUtil.loge(ReYunConst.TAG,"trackSessionStart isUpload:"+isUpload()+",mIsfirst:"+mIsfirst);
					if(!isUpload()){
						CommonUtil.loge(ReYunConst.TAG,"trackSessionStart Error: isUpload false! Did you open switch?");
						return ;
					}
					if (mIsfirst){
						mIsfirst = false;
						initFirstSend(activityName);
						return;
					}
					if (ReYunSDKManager.mSessionSwitch==ReYunSDK.EventSwitch.Off)
					return;
					long pauseTime = calculateRealTime();
					long resumetime = getStoredPauseTime();
					if((pauseTime - resumetime)<30*1000)
					return;
					getHttpHandler().execute(new Runnable() {
						@Override
						public void run() {
							fetchPolicyFromServer();
						}
					});

					trackStartup(activityName);
					trackSession(mAccountId, getStoredSessionStartTime(), resumetime);
					// Both stored values restart from now, so the next gap is measured from this
					// resume.
					storedSessionStartTime(pauseTime);
					storedPauseTime(pauseTime);
				}catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Only records the pause time. The session event itself is built by a later trackSessionStart
	 * or checkSessionTime.
	 */
	void trackSessionEnd(final String sessionName){
		if(!mIsInit){
			CommonUtil.loge(ReYunConst.TAG,"trackSessionEnd Error: mIsInit false! Did you call the method 'init'?");
			return ;
		}
		if(this.getContext()==null){
			CommonUtil.loge(ReYunConst.TAG,"trackSessionEnd Error: Null context! Did you call the method 'init'?");
			return ;
		}
		checkInitNull();
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if(!isUpload())
					return;
					if(mSessionSwitch==ReYunSDK.EventSwitch.Off)
					return;
					long pauseTime = calculateRealTime();
					storedPauseTime(pauseTime);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

	}


	/**
	 * checkFetchPolice runs before isUpload, so the daily policy fetch still happens while uploads
	 * are off.
	 */
	void trackCustomEvent(final String eventName, final String type, final String val, final Map<String, Object> map) {
		if(!mIsInit){
			CommonUtil.loge(ReYunConst.TAG,"trackCustomEvent Error: mIsInit false! Did you call the method 'init'?");
			return ;
		}
		if(this.getContext()==null){
			CommonUtil.loge(ReYunConst.TAG,"trackCustomEvent Error: Null context! Did you call the method 'init'?");
			return ;
		}
		checkInitNull();
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					checkFetchPolice();
					if(!isUpload())
					return;
					if(checkDisableEvent(eventName))
					return;
					trackCustomEvent(eventName, type, val, map,false,mAccountId);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});

	}


	/**
	 * Adds the device model, internal name and ROM version to the caller's map, modifying it, or
	 * to a new map when none is given.
	 */
	void trackEventByDefault(final String eventName, final String type, final String val, final Map<String, Object> map) {
		if(!mIsInit){
			CommonUtil.loge(ReYunConst.TAG,"trackCustomEvent Error: mIsInit false! Did you call the method 'init'?");
			return ;
		}
		if(this.getContext()==null){
			CommonUtil.loge(ReYunConst.TAG,"trackCustomEvent Error: Null context! Did you call the method 'init'?");
			return ;
		}
		checkInitNull();
		this.mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if(!isUpload())
					return;
					if(checkDisableEvent(eventName))
					return;
					Map<String, Object> tMap = map;
					if(tMap == null)
					tMap = new HashMap<String, Object>();
					tMap.put("devicetype", DeviceInfo.getDeviceModel());
					tMap.put("device_info_device_internal",DeviceInfo.getDeviceInternal());
					tMap.put("device_info_rom_version",DeviceInfo.getRoomVersion());
					trackCustomEvent(eventName, type, val, tMap,false,mAccountId);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Synchronous counterpart of the queued method, run on the caller's thread with the given
	 * account id.
	 */
	void trackCustomEvent(String eventName, String type, String val, Map<String, Object> _tMap,String accountId) {
		if(!this.isUpload())
			return;
		if(checkDisableEvent(eventName))
			return;
		trackCustomEvent(eventName, type, val, _tMap,false,accountId);
	}

	/**
	 * When forceUpload is false, the name must pass isIllegalEventName, and type and value default
	 * to "count" and "0". The map can be null here only when forceUpload is true.
	 */
	private void trackCustomEvent(String eventName, String type, String val, Map<String, Object> _tMap,boolean forceUpload,String accountId) {
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent + [" + eventName + "] + Error: Null context! Did you call the method 'init'?");
		} else if (forceUpload || !this.isIllegalEventName(eventName)) {
			if (!forceUpload) {
				type = CommonUtil.isNullOrEmpty(type) ? "count" : type;
				val = CommonUtil.isNullOrEmpty(val) ? "0" : val;
				if (_tMap == null) {
					_tMap = new HashMap<String, Object>();
				}
				_tMap.put("type", type);
				_tMap.put("value", val);
			}
			JSONObject logData;
			try {
				if(this.mDeviceInfo==null)
					this.mDeviceInfo=new ReYunSDKManager.BaseDeviceInfo();
				String newDid = this.mDeviceInfo.getNewDid();
				String deviceIdType = this.mDeviceInfo.getDeviceIdType();
				logData = getBaseJson(accountId, eventName,newDid);
				JSONObject context = getBaseContextData(logData.optLong("when"), newDid,deviceIdType);
				if (_tMap != null) {
					for (String key : _tMap.keySet()) {
						Object value = _tMap.get(key);
						// Entries with a null key or value, a reserved-name key, or a string value
						// with an illegal character are skipped and logged.
						if (key == null || value == null) {
							CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent + [" + eventName + "] with null parameter:" + key + " " + value);
							continue;
						}
						if (isIllegalEventName(key)) {
							CommonUtil.loge(ReYunConst.TAG, "Illegal event map key [" + key + "], please try another key!");
							continue;
						} else if (value instanceof String && IsIllegalCharInString(value.toString())) {
							CommonUtil.loge(ReYunConst.TAG, "Illegal event map value [" + value + "], please try another value!");
							continue;
						}
                        // These three keys can never replace base context values. Other keys, such
                        // as channelid or timestamp, can.
                        if (!"imei".equals(key) && !"deviceid".equals(key) && !"sdkversion".equals(key)) {
                            context.put(key, value);
                        }
					}
				}
				logData.put("context", context);
				this.mPointTacker.track(eventName, logData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			CommonUtil.loge(ReYunConst.TAG, "Illegal event name [" + eventName + "], please try another name!");
		}

	}

	/**
	 * A null list means no event is disabled. Matching uses List.contains, so it is exact and
	 * case-sensitive.
	 */
	boolean checkDisableEvent(String eventName){
		if (this.mDisableEvents != null) {
			int count = 0;
			int size = this.mDisableEvents.size();
			while (count < size) {

				count++;
			}
			return this.mDisableEvents.contains(eventName);
		}
		return false;
	}

	public long getServerTime() {
		return this.mServerTime;
	}

	/**
	 * calculateRealTime uses this only when setElapsedRealtime has also recorded the matching
	 * elapsed time.
	 */
	void setServerTime(long serverTime) {
		this.mServerTime = serverTime;
	}

	void setElapsedRealtime(long elapsedRealtime) {
		this.mElapsedRealtime = elapsedRealtime;
	}

	/**
	 * Defaults to the current time when nothing is stored.
	 */
	long getStoredResumeTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong(ReYunConst.KEY_RESUME_TIME, System.currentTimeMillis());
	}


	/**
	 * 0 means no session has started; checkSessionTime branches on this.
	 */
	long getStoredSessionStartTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong(ReYunConst.KEY_SESSION_START_TIME, 0);
	}


	/**
	 * 0 when nothing is stored, which makes the 30-second gap check in trackSessionStart pass at
	 * once.
	 */
	long getStoredPauseTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong(ReYunConst.KEY_PAUSE_TIME, 0);
	}

	void storedSessionStartTime(long pauseTime) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("", Context.MODE_PRIVATE).edit();
		editor.putLong(ReYunConst.KEY_SESSION_START_TIME, pauseTime);
		editor.commit();
	}


	void storedPauseTime(long pauseTime) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("", Context.MODE_PRIVATE).edit();
		editor.putLong(ReYunConst.KEY_PAUSE_TIME, pauseTime);
		editor.commit();
	}

	void storeAccount(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
		editor.putString("accountId", this.mAccountId);
		editor.commit();
	}

	void storeSendProfileTime(Context context, long currentStamp) {
		SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
		editor.putLong("profile_time", currentStamp);
		editor.commit();
	}

	String readAccount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
		// Returns an empty string when no account has been stored.
		return sp.getString("accountId", "");
	}
	long readProfileTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong("profile_time", 0);
	}

	boolean getSdkIsEncrypt() {
		return this.mIsEncrypt;
	}

	void setSdkIsEncrypt(boolean isEncrypt) {
		this.mIsEncrypt = isEncrypt;
	}

	void setSdkIsUseNet(boolean useNet) {
		this.mIsUseNet = useNet;
	}

	boolean getSdkIsUseNet() {
		return this.mIsUseNet;
	}

	void setIsInternetApp(boolean isInternetApp) {
		this.mIsInternetApp = isInternetApp;
	}

	public void setIsMostEffort(boolean isMostEffort) {
		this.mIsMostEffort= isMostEffort;
	}
	public boolean getIsMostEffort() {
		return mIsMostEffort;
	}

	/**
	 * One-shot request: the listener unregisters itself on its first fix. The minimum interval is
	 * 60,000 ms and the minimum distance is 0. If the network provider is disabled, nothing is
	 * requested and the callback never runs. Without a Looper argument, requestLocationUpdates
	 * needs the calling thread to have a Looper; the resulting exception would be caught here.
	 */
	void getNLPLocation(Context context, LocationCallback callback, boolean analyze) {
		try{
			mNetCallback = callback;
			mNetAnalyze = analyze;
			if (this.mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				this.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000*60, 0, this.mNetLocationListener);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * GPS counterpart of getNLPLocation, with the same one-shot listener, interval and Looper
	 * requirement.
	 */
	void getGpsLocation(Context context, LocationCallback callback, boolean analyze) {
		try{
			mGpsCallback = callback;
			mGpsAnalyze = analyze;
			if (this.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				this.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000*60, 0, this.mGpsLocationListener);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reverse-geocodes to at most one address when asked, on the thread that delivers the fix. A
	 * geocoder failure or an empty result still reports the location with a null address.
	 */
	LocationListener mNetLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			mLocationManager.removeUpdates(mNetLocationListener);
			if (mNetCallback == null) {
				return;
			}

			if (location != null) {
				if (mNetAnalyze) {
					try {
						List<Address> addressList = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addressList != null && addressList.size() > 0) {
							mNetCallback.locationResult(location, addressList.get(0));
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mNetCallback.locationResult(location, null);
			} else {
				mNetCallback.locationResult(location, null);
			}
		}
	};

	/**
	 * Same as the network listener, but for GPS fixes, using mGpsCallback and mGpsAnalyze.
	 */
	LocationListener mGpsLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			mLocationManager.removeUpdates(mGpsLocationListener);
			if (mGpsCallback == null) {
				return;
			}

			if (location != null) {
				if (mGpsAnalyze) {
					try {
						List<Address> addressList = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addressList != null && addressList.size() > 0) {
							mGpsCallback.locationResult(location, addressList.get(0));
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mGpsCallback.locationResult(location, null);
			} else {
				mGpsCallback.locationResult(location, null);
			}
		}
	};

	void setIsSystemUid(boolean isSystem){
		this.mIsSystemUid = isSystem;
	}

	/**
	 * Always false while sSendBySelf is set. Otherwise true only when the transfer code was
	 * non-zero at init and the white-list switch is off.
	 */
	boolean getIsSendByNubia() {
		if (sSendBySelf)
			return false;

		return (mIsSendByNubia && !hasSwitch(ReYunConst.Switch.WHITE_LIST));
	}

	boolean getIsSystemUid() {
		return mIsSystemUid;
	}


	public int getPostBatchCount() {
		return sPostBatchCount;
	}

	void setPostBatchCount(int count) {
		sPostBatchCount = count;
	}

	public int getPostBatchInterval() {
		return sPostBatchInterval;
	}

	void setPostBatchInterval(int interval) {
		sPostBatchInterval = interval;
	}


	/**
	 * Reflects the account state when the last context was built, or the value passed to
	 * setIsVistor.
	 */
	public boolean isVistor() {
		return this.mIsVistor;
	}


	public void setIsVistor(boolean isVistor) {
		this.mIsVistor = isVistor;
	}


	public boolean isDataEncrypt() {
		return false;
	}

	/**
	 * Defaults to "imei" until storePolicy has saved a type.
	 */
	public static String getIdType(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("", Context.MODE_PRIVATE);
		String idType = sp.getString("p_did_type", "imei");
		CommonUtil.logd("","getIdType idType:"+idType);
		return idType;
	}

	/**
	 * Changes only the static field; the value is persisted on the next storePolicy.
	 */
	public void setmDeviceIdType(String mDeviceIdType) {
		ReYunSDKManager.mDeviceIdType = mDeviceIdType;
	}

	public String getmDeviceIdType() {
		return ReYunSDKManager.mDeviceIdType;
	}

	/**
	 * Key-value collector for request bodies, with a checksum over its sorted entries.
	 */
	public static class NubiaAPIParams {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		HashMap<String, String> map = new HashMap<String, String>();

		public NubiaAPIParams() {
		}

		/**
		 * Backed by a HashMap, so a repeated key replaces the earlier value and insertion order is
		 * not kept.
		 */
		public void AddParam(String key, String value) {
			this.map.put(key, value);
		}

		/**
		 * Concatenates key=value pairs in sorted key order with no separator. For example, {b:"2",
		 * a:"1"} gives "a=1b=2", which is then passed to CommonUtil.checkSum. A null value appears
		 * as the text "null".
		 */
		public String sortParamsAndSha1() {
			Set<String> key_set = this.map.keySet();
			String[] keys = key_set.toArray(new String[key_set.size()]);
			Arrays.sort(keys);
			StringBuilder sorted_values = new StringBuilder();
			int n = keys.length;

			for (int i = 0; i < n; ++i) {
				sorted_values.append(keys[i] + "=" + this.map.get(keys[i]));
			}

			return CommonUtil.checkSum(sorted_values.toString());
		}

		/**
		 * Pairs come out in HashMap iteration order, URL-encoded as UTF-8 and joined by "&". A
		 * pair whose value is null makes URLEncoder throw, and that pair is skipped. An empty map
		 * gives an empty string.
		 */
		@Override
		public String toString() {
			Set<String> keys = this.map.keySet();
			StringBuilder sb = new StringBuilder();

			for (String key : keys) {
				try {
					sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(this.map.get(key), "UTF-8") + "&");
				} catch (Exception e) {
					CommonUtil.printStackTrace(e);
				}
			}

			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			return sb.toString();
		}
	}
}
