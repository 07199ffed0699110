/*
 * Keeps one process-wide push socket connection and routes client messages through it. Callers go
 * through sendMessage, sendPingMakePushActive or reconnect. When no link is up, messages are
 * queued and a connect job runs on a single-thread executor. That job reuses an unexpired cached
 * or stored ticket, or else requests a new ticket over HTTP, and then opens the socket to a URI
 * taken from the ticket. The ConnectionHandler callback flushes the queue on open, dispatches
 * server messages by type, and on close counts failures, drops bad tickets and may reconnect;
 * heartbeat and reconnect requests go to the push service as intents.
 */
package cn.dradaria.neopush.commons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.neopush.protocol.ConnectionHandler;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.NeoPushSocket;
import cn.dradaria.neopush.protocol.NeoPushSocketConnection;
import cn.dradaria.neopush.protocol.NeoPushSocketOptions;
import cn.dradaria.neopush.protocol.http.HttpRequestListener;
import cn.dradaria.neopush.protocol.http.HttpUtils;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.Ticket;
import cn.dradaria.neopush.protocol.model.message.Active;
import cn.dradaria.neopush.protocol.model.message.ActiveAck;
import cn.dradaria.neopush.protocol.model.message.Connect;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.Show;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.protocol.utils.CommonUtils;
import cn.dradaria.neopush.sdk.SDKPrefEditor;
import cn.dradaria.neopush.service.NeoPushService;
import cn.dradaria.neopush.timers.PingTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single enum constant makes the manager a process-wide singleton, so every field below is
 * shared by all callers and by the socket callback.
 */
public enum NeoPushSocketManager {
	INSTANCE;

	private static final String TAG = "NeoPushSocketManager";

	private NeoPushSocket mNeoPushSocket = new NeoPushSocketConnection();
	private String mAppId;
	private String mAppkey;
	private String mPackageName;
	/**
	 * Wall-clock milliseconds at which the current ticket was requested; a ticket counts as valid
	 * while expiresIn * 1000 + this value is at or after the current time.
	 */
	private long mTicketTime;
	private Ticket mTicket;
	/**
	 * A Vector, so individual add and clear calls are synchronized; onOpen and
	 * sendMessage(Context, ClientMessage) also lock the manager itself so that draining and
	 * queueing do not interleave.
	 */
	private List<ClientMessage> mUnsendMessageList = new Vector<ClientMessage>();
	/**
	 * Index into the ticket's URI list. It is reset to 0 on each connect and nothing in this class
	 * advances it, so the first URI is the one used.
	 */
	private int mUriIndex;
	private Context mContext;
	private NeoPushSocketOptions mOptions;
	public boolean bConnected = false;
	/**
	 * Registration id from the most recent Register message; sendActive pairs it with the package
	 * from the next REGACK.
	 */
	private String mCurrentRegId;
	/**
	 * Overwritten by every getCurrentBeatHeartStyle call from the screen state, so a value passed
	 * to setCurrentBeatHeartStyle lasts only until that getter next runs.
	 */
	private String CurrentBeatHeartStyle = "BEAT_HEART_BY_TIMER";
	private int closeNum = 0;
	private int openNum = 0;
	boolean firstonopen = false;
	private ClientMessage mUnsendMessage;
	/**
	 * Only incremented in this class (on close reasons 9 and 10); it bounds ticket-driven
	 * reconnects to values up to 2.
	 */
	int ticketInvaliadCount = 0;
	int CannotConnectCount = 0;
	/**
	 * Caps the re-register attempts made from failed ACTIVEACK replies at three.
	 */
	int activeFailCount = 0;
	/**
	 * Connection setup and ticket parsing both run here, one job at a time, so a new connect never
	 * overlaps a ticket being stored.
	 */
	ExecutorService singleExecutorService = Executors
			.newSingleThreadExecutor();
	private ConnectionHandler callback = new ConnectionHandler() {

		@Override
		public void onOpen() {
			AppUtil.clearCanNotConnect(mContext);
			firstonopen = true;

			openNum++;
			System.currentTimeMillis();
			NeoPushService.getreconnectTime();

			bConnected = true;
			long time = System.currentTimeMillis();
			// The SetDeviceTime preferences decide whether a SetDevice message is due: more than
			// 24 h (86,400,000 ms) since LastDeviceTime, HasSetDevice false, or a re-created
			// service. For example, lasttime 0 and any current time pass the 24 h test.
			SharedPreferences sp = mContext.getSharedPreferences("SetDeviceTime", Context.MODE_PRIVATE);
			long lasttime = sp.getLong("LastDeviceTime", 0);
			boolean hasset = sp.getBoolean("HasSetDevice", false);
			String lastimei = sp.getString("lastOaid", "");
			if (!TextUtils.isEmpty("") && !"".equals(lastimei)
					|| time - lasttime > 24 * 60 * 60 * 1000 || !hasset || NeoPushService.getIsReCreate()) {
				setDevice("");
				NeoLog.i("luzhi", "setDevice");
			}
			// Queued messages go out in the order they were added. The queue is taken and emptied
			// in one step, under the same lock that sendMessage holds while queueing.
			List<ClientMessage> pending;
			// Copying and clearing under the manager lock means a message queued by sendMessage
			// lands either in this batch or in the next open, and is sent only once.
			synchronized (NeoPushSocketManager.this) {
				pending = new ArrayList<ClientMessage>(mUnsendMessageList);
				mUnsendMessageList.clear();
			}
			for (ClientMessage msg : pending) {
				if ( msg instanceof Show ){
					NeoLog.i("luzhi", "mUnsendMessageList send show msgid:" + ((Show)msg).getMessageId()[0]);
				}
				// Calls the private overload, which writes straight to the socket and does not
				// queue again.
				sendMessage(msg);
			}
			// A timer heartbeat is only started on a non-2G network while the screen is on,
			// because getCurrentBeatHeartStyle returns the timer style only when the screen is on.
			if (NetworkUtils.isNetworkAvaiable(mContext)
					&& (NetworkUtils.getNetworkType(mContext) != Ping.NETWORK_2G)) {
				if ("BEAT_HEART_BY_TIMER"
						.equals(getCurrentBeatHeartStyle())) {
					notifyReceivePongMsg(true);

				}
			}
		}

		@Override
		public void onMessage(ServerMessage message) {
			long currentMsgTime = System.currentTimeMillis();
			long currentTime = NeoPushService.getreconnectTime();
			NeoLog.i("luzhi", "receve messagetime = " + (currentMsgTime - currentTime));
			NeoLog.i("zpy","onMessage"+"消息类型"+message.getMessageType()+"   消息长度"+message.getMessageLength());
			onReceiveNewMsg(message);
		}

		@Override
		public void onClose(int reason) {
			// These close reasons raise the persistent can-not-connect counter, which onOpen
			// clears again.
			if (reason == 2
					|| reason == 3
					|| reason == 5
					|| reason == 6
					|| reason == 8) {
				AppUtil.addCanNotConnect(mContext);
			}
			closeNum++;
			// From the fifth counted failure onward, with a network present, the ticket is dropped
			// so the next connect must fetch a fresh one.
			if (AppUtil.getCanNotConnect(mContext) > 4) {
				if (NetworkUtils.isNetworkAvaiable(mContext)) {
					NeoLog.i("luzhi", "clear ticket by connect error");
					clearTicket(mContext);
				}
			}
			// The close handler logs reasons 9 and 10 as an invalid ticket; the stored ticket is
			// removed here and again before the reconnect below.
			if (reason == 10
					|| reason == 9) {
				SDKPrefEditor.clearTicket(mContext);
			}

			bConnected = false;
			if (reason == 10
					|| reason == 9) {
				ticketInvaliadCount++;
				NeoLog.i("onClose CLOSE_TICKET_INVAILD");
				mTicket = null;
				// Only the first two invalid-ticket closes trigger an automatic reconnect; later
				// ones just leave the link down.
				if (ticketInvaliadCount <= 2) {
					NeoLog.i("luzhi", "ticket invalid reconnect");
					SDKPrefEditor.clearTicket(mContext);
					reconnect(mContext);
				}
			}
		}

		@Override
		public Context getContext() {
			return mContext;
		}


		@Override
		public void onScreenOffDisConnectByself() {
			if (!AppUtil.isScreenOn(mContext)) {
				NeoLog.i("luzhi", "disconnect in screenoff");
				disConnect();
			}
		}

		@Override
		public void onSendReconnect() {
			SendReconnect();
		}
	};
	HttpRequestListener requestListener = new HttpRequestListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onError(int errorCode) {
			NeoLog.i("zpy", "getTicket error=" + errorCode);
			try {
				AppUtil.releaseLock();
			}catch (Exception e){}
		}

		@Override
		public void onComplete(final String result) {
			// Parsing and storing the ticket run on the connect executor, so they follow any
			// connect job already queued.
			singleExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					try {
						// If the result does not parse, the exception is only printed and no
						// socket connection is attempted.
						mTicket = new Ticket(result);
						SDKPrefEditor.saveTicket(mContext, result);
						connectToPushSocketServer();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Connects with the build's control app credentials and a fixed package name, but only when
	 * AppUtil's push check returns true.
	 */
	public void connectControlToServer(Context context) {
		if (!AppUtil.shouldUseNubiaPush(context)
				&& !AppUtil.shouldUseNubiaPush(context)) {
			return;
		}
		mContext = context;
		String appid = BuildConfig.CONTROL_APP_ID;
		String appkey = BuildConfig.CONTROL_APP_KEY;
		String packname = "cn.dradaria.neopush";
		connect(context, appid, appkey, packname);
	}

	/**
	 * Posts the connect work to the single executor and returns at once. The job silently does
	 * nothing without a network, on 2G, or when any of appid, appkey or packName is empty.
	 */
	private void connect(final Context context, final String appid,
			final String appkey, final String packName) {
		mContext = context;
		try {
			singleExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					if (!NetworkUtils.isNetworkAvaiable(context)) {
						return;
					}
					if (NetworkUtils.getNetworkType(context) == Ping.NETWORK_2G) {
						return;
					}
					if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)
							|| TextUtils.isEmpty(packName)) {
						return;
					}
					NeoLog.i("luzhi", "begin connect " + appid + "  " + packName);
					connect(context, appid, appkey, packName, null);
				}
			});
		} catch (Exception e) {
			NeoLog.i("luzhi", "error occur");
		}
	}

	/**
	 * Runs on the executor thread. It tears down any current link, stores the credentials, then
	 * picks the ticket source in order: the in-memory ticket if unexpired, else the stored ticket
	 * string, else a new HTTP request.
	 */
	private void connect(Context context, final String appid,
						 final String appkey, final String packName,
						 NeoPushSocketOptions options) {
		NeoLog.i("luzhi", "NeoPushSocketManager connect appId="+appid);
		NeoLog.i("luzhi", "NeoPushSocketManager connect packName="+packName);
		if ( AppUtil.shouldUseNubiaPush(context) || AppUtil.shouldUseNubiaPush(context)) {
		} else {
			// App info is persisted only when AppUtil's push check returns false.
			saveAppInfo(context, appid, appkey, packName);
		}
		// The reping check alarm and the old link are stopped first, so a pending reping check
		// does not act on the connection being replaced.
		PingTimer.INSTACE.stopRepingCheckAlarm(context);
		NeoLog.i("luzhi","disconnect before connect");
		mContext = context;
		disConnect();
		mOptions = options;
		mAppId = appid;
		mPackageName = packName;
		mAppkey = appkey;
		mUriIndex = 0;
		mTicketTime = SDKPrefEditor.getTicketTime(context);
		// Example: expiresIn 3600 and a ticket time of T keep the ticket valid until T + 3,600,000
		// ms.
		if (mTicket != null && ((mTicket.getExpiresIn() * 1000) + mTicketTime) >= (System.currentTimeMillis())) {
			connectToPushSocketServer();
		} else {
			if (mTicket != null
					&& ((mTicket.getExpiresIn() * 1000) + mTicketTime) < (System
					.currentTimeMillis())) {
				SDKPrefEditor.clearTicket(context);
			}

			String strTicket = SDKPrefEditor.getTicket(context);
			if (strTicket != null && !strTicket.equals("")) {
				NeoLog.i("luzhi","ticket is not null");
				try {
					mTicket = new Ticket(strTicket);
				} catch (NeoPushException e) {
					// An unparsable stored ticket is discarded and the lock released, and this
					// attempt ends without requesting a new ticket.
					SDKPrefEditor.clearTicket(context);
					try {
						AppUtil.releaseLock();
					}catch (Exception ex){}
					e.printStackTrace();
					return;
				}
				if (((mTicket.getExpiresIn() * 1000) + mTicketTime) < (System
						.currentTimeMillis())) {                 //  ticket has Invalid
					// The request time is saved before the HTTP call because it is both signed
					// into the request and the base for the new ticket's expiry.
					mTicketTime = System.currentTimeMillis();
					SDKPrefEditor.saveTicketTime(context, mTicketTime);
					getTicket(mAppId, mAppkey, mTicketTime, mPackageName);
				} else {
					connectToPushSocketServer();
				}
			} else {
				NeoLog.i("luzhi", "ticket is null");
				mTicketTime = System.currentTimeMillis();
				SDKPrefEditor.saveTicketTime(context, mTicketTime);
				getTicket(mAppId, mAppkey, mTicketTime, mPackageName);
			}
		}
	}

	/**
	 * Replaces the in-memory ticket only; nothing is persisted and no connection is changed.
	 */
	public void changeTicket(Ticket ticket){
		mTicket = ticket;
	}

	public void clearTicket(Context context){
		mTicket = null;
		SDKPrefEditor.clearTicket(context);
	}

	/**
	 * Requires mTicket to be non-null. A non-zero ticket code, no URI list, or an index past its
	 * end clears the stored ticket and gives up without retrying.
	 */
	private void connectToPushSocketServer() {
		NeoLog.i("luzhi", " socketManager  connectToPushSocketServer");
		if (mTicket.getCode() != 0 || mTicket.getUris() == null
				|| (mUriIndex >= mTicket.getUris().size())) {                   // 没有TICKET   则INVALID
			NeoLog.i("luzhi", "ticket get fail  return " + mTicket.getCode() + " " + mUriIndex);
			SDKPrefEditor.clearTicket(mContext);
			return;
		}
		try {
			NeoLog.i("luzhi","begin socketconnection connect");
			// The socket reports open, message and close through the shared callback field, which
			// drives the rest of the session.
			mNeoPushSocket.connect(mAppId, mAppkey,
					mTicket.getUris().get(mUriIndex), createConnect(),
					callback, mOptions);

		} catch (NeoPushException e) {
			NeoLog.e("llxie","NeoPushException e " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the handshake with protocol version 24, the ticket string, the local IP, the network
	 * type, a device id and a fixed 0, 0 location.
	 */
	private Connect createConnect() {
		Connect.Builder bBuilder = new Connect.Builder();
		bBuilder.setProtocolVersion(24)
				.setPackageName(
						AppUtil.shouldUseNubiaPush(mContext) ? "cn.dradaria.neopush"
								: mContext.getPackageName())
				.setTicket(mTicket.getTicket()).setIp(AppUtil.getIpAddress(mContext))
				.setNetwork(NetworkUtils.getNetworkType(mContext));
		// When no device id has been saved, a freshly read id is sent and HasSetDevice is set to
		// false, which makes the next onOpen send a SetDevice message.
		if (!AppUtil.isHasDeviceID(mContext)) {
			NeoLog.i("luzhi", "not have deviceid ,should setdevices");
			bBuilder.setDeviceId(AppUtil.getDeviceId(mContext));
			SharedPreferences sp = mContext.getSharedPreferences("SetDeviceTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("HasSetDevice", false);
			editor.commit();
		} else {
			NeoLog.i("luzhi", "have deviceid ");
			bBuilder.setDeviceId(AppUtil.getHasSavedDeviceID(mContext));
		}
		bBuilder.setLatitude(0).setLongitude(0);
		NeoLog.i("NeoPushSocketManager",
				"connect set location 0, 0 ");

		NeoLog.e("createConnect ="+bBuilder.toString());

		return bBuilder.builder();
	}

	/**
	 * Stores the credentials in multi-process preferences; commit writes synchronously before
	 * returning.
	 */
	private static void saveAppInfo(Context context, String appId, String appKey,
			String packName) {
		SharedPreferences sp = context.getSharedPreferences("save_ticket_info",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("client_appid", appId);
		editor.putString("client_appkey", appKey);
		editor.putString("client_packname", packName);
		editor.commit();
	}

	/**
	 * Signs "appid=<appid>&package=<packname>&time=<time>" with HMAC-SHA1 keyed by appkey. For
	 * example, appid a1, package p and time 1000 give "appid=a1&package=p&time=1000". The
	 * signature stays null if signing throws.
	 */
	private void getTicket(String appid, String appkey, long time,
			String packname) {
		String cleartext = "appid=" + appid + "&package=" + packname + "&time="
				+ time;

		String sign = null;
		try {
			sign = CommonUtils.getHmacSHA1(cleartext, appkey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NeoLog.i("luzhi", "getTicket  " + cleartext + "        sign=" + sign);
		String deviceid = "";
		if (AppUtil.isHasDeviceID(mContext)) {
			deviceid = AppUtil.getHasSavedDeviceID(mContext);
		} else {
			deviceid = AppUtil.getDeviceId(mContext);
		}
		String tel_ver = AppUtil.getDeviceManufature();
		String tel_norm = AppUtil.getDeviceModel();
		String imei = AppUtil.getImei(mContext);
		String zx_ver = AppUtil.getUiVersion();
		// The SDK version field stays empty unless AppUtil's push check returns true, in which
		// case it is this app's own versionName.
		String sdk_ver = "";
		try {
			if (AppUtil.shouldUseNubiaPush(mContext)) {
					sdk_ver = mContext.getPackageManager().
							getPackageInfo(mContext.getPackageName(), 0).
							versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String osVersion = AppUtil.getDeviceInternal();
		NeoLog.i("luzhi", "软件版本号  " + osVersion);
		// The outcome arrives asynchronously through requestListener, which either releases the
		// lock or stores the ticket and connects.
		HttpUtils.reqeustTicketPost(time, sign, packname, deviceid,
				tel_ver, tel_norm, imei, zx_ver, osVersion, sdk_ver, requestListener);
	}

	/**
	 * Public entry point, synchronized on the manager. A null context or message is ignored.
	 * Register messages are always queued and always start a new connect, even while connected;
	 * other messages are sent at once when connected and otherwise queued before a connect.
	 */
	public synchronized void sendMessage(Context context, ClientMessage msg) {
		if (context == null) {
			return;
		}
		if (msg == null) {
			return;
		}
		if (msg instanceof Show){
			NeoLog.i("luzhi", "sendMessage send show msgid:" + ((Show)msg).getMessageId()[0]);
		}
		if (msg instanceof RegisterMsg.Register) {
			String appID = BuildConfig.CONTROL_APP_ID;
			String appKey = BuildConfig.CONTROL_APP_KEY;
			String packageName = "cn.dradaria.neopush";
			// The registration id is kept so that the matching REGACK can be followed by an Active
			// message.
			mCurrentRegId = ((RegisterMsg.Register) msg).getRegId();
			mContext = context;
			mUnsendMessageList.add(msg);
			if (!AppUtil.shouldUseNubiaPush(context)) {
				NeoLog.i("luzhi","registe");
				RegisterMsg.Register register = (RegisterMsg.Register) msg;
				appID = register.getAppId();
				appKey = register.getAppKey();
				packageName = register.getPackageName();
			}
			// Because connect first disconnects, this drops a live link and the queued Register
			// goes out on the next onOpen.
			connect(context, appID, appKey, packageName);
			return;
		}

		mContext = context;

		if (bConnected) {
			sendMessage(msg);
			// After a PINGREQ message is sent, the reping check alarm is started.
			if (msg.getMessageHeader().getMsgType() == MessageHeader.PINGREQ) {
				PingTimer.INSTACE
						.startRepingCheckAlarm(context.getApplicationContext());
			}
			return;
		} else {
			NeoLog.i("luzhi connect before sendMessage : ");
			// Queued before connecting, so onOpen picks it up even if the connection opens quickly
			// on the executor thread.
			mUnsendMessageList.add(msg);
			String appID = BuildConfig.CONTROL_APP_ID;
			String appKey = BuildConfig.CONTROL_APP_KEY;
			String packageName = "cn.dradaria.neopush";
			// Credentials come from the message itself for Active, or from cached values (loaded
			// from AppUtil when any is missing), unless the push check returns true or the
			// context's package is the fixed push package, which keep the control credentials.
			if (!AppUtil.shouldUseNubiaPush(context)) {
				if (msg instanceof RegisterMsg.Register) {
					RegisterMsg.Register register = (RegisterMsg.Register) msg;
					appID = register.getAppId();
					appKey = register.getAppKey();
					packageName = register.getPackageName();

				} else if (msg instanceof Active) {
					Active active = (Active) msg;
					NeoLog.i("luzhi", "active " + active.getAppID());
					appID = active.getAppID();
					appKey = active.getAppKey();
					packageName = active.getPackageName();

				} else {
					if (context.getPackageName() != null
							&& context.getPackageName().equals("cn.dradaria.neopush")) {
						NeoLog.i("luzhi", "connect to neopush");
					} else {
						if (mAppId == null || mAppkey == null
								|| mPackageName == null) {
							AppUtil.addWhiteList();
							mAppId = AppUtil.getAppID(context);
							mAppkey = AppUtil.getAppKey(context);
							mPackageName = AppUtil.getAppPackName(context);
							AppUtil.resumeWhiteList();
							NeoLog.i("luzhi", "get appinfo " + mAppId + " " + mPackageName);
						}
						appID = mAppId;
						appKey = mAppkey;
						packageName = mPackageName;
					}
				}
			}
			connect(context, appID, appKey, packageName);
		}
	}

	/**
	 * Unlike sendMessage, this does not queue the message when disconnected; it only starts a
	 * connection, and the message is sent only if the link is already up.
	 */
	public void sendPingMakePushActive(Context context, ClientMessage msg) {
		if (context == null) {
			return;
		}
		if (msg == null) {
			return;
		}
		mContext = context;

		String appID = BuildConfig.CONTROL_APP_ID;
		String appKey = BuildConfig.CONTROL_APP_KEY;
		String packageName = "cn.dradaria.neopush";
		if (!bConnected) {
			if (!AppUtil.shouldUseNubiaPush(context)) {
				if (context.getPackageName() != null
						&& context.getPackageName().equals("cn.dradaria.neopush")) {
					NeoLog.i("luzhi", "connect to neopush");
				} else {
					if (mAppId == null || mAppkey == null || mPackageName == null) {
						AppUtil.addWhiteList();
						mAppId = AppUtil.getAppID(context);
						mAppkey = AppUtil.getAppKey(context);
						mPackageName = AppUtil.getAppPackName(context);
						AppUtil.resumeWhiteList();
						NeoLog.i("luzhi", "get appinfo " + mAppId + " " + mPackageName);
					}
					appID = mAppId;
					appKey = mAppkey;
					packageName = mPackageName;
				}
			}
			connect(context, appID, appKey, packageName);
		} else {
			sendMessage(msg);
			// A sent PINGREQ starts the reping check alarm, as in sendMessage.
			if (msg.getMessageHeader().getMsgType() == MessageHeader.PINGREQ) {
				PingTimer.INSTACE
						.startRepingCheckAlarm(context.getApplicationContext());
			}
		}
	}

	/**
	 * Sends Active only when both the package name and the last registration id are non-empty.
	 */
	private void sendActive(String packageName) {
		NeoLog.i("NeoPushSocketManager sendActive");
		NeoLog.i("NeoPushSocketManager packageName="+packageName);
		NeoLog.i("NeoPushSocketManager mCurrentRegId="+mCurrentRegId);
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(mCurrentRegId)) {
			Active activeMsg = new Active(packageName, mCurrentRegId);
			sendMessage(activeMsg);
		}
	}

	/**
	 * Sends device details; when AppUtil returns no IMEIs, a single IMEI is added so the list is
	 * never empty. The oaid argument is passed through as given.
	 */
	private void setDevice(String oaid) {
		NeoLog.i("NeoPushSocketManager setDevice");
		List<String> imeilist = AppUtil.getAllImei(mContext);
		if (imeilist.size() == 0) {
			imeilist.add(AppUtil.getImei(mContext));
		}
		ClientMessage msg = new SettingMsg.SetDevice(AppUtil.getUiVersion(), AppUtil.getNubiaId(mContext),
				AppUtil.getDeviceManufature(), AppUtil.getDeviceModel(), imeilist,
				AppUtil.getMEID(mContext), AppUtil.getDeviceInternal(), oaid);
		sendMessage(msg);
	}

	/**
	 * Runs on the socket's callback thread and hands each acknowledged command to
	 * CommandMessageHandler with the shared context.
	 */
	private void onReceiveNewMsg(ServerMessage message) {
		if (message == null) {
			return;
		} else {
			NeoLog.i("NeoPushSocketManager onReceiveNewMsg=" + message.getMessageType());
		}
		int msgType = message.getMessageType();
		// Each message type is cast to a fixed subclass. Only PUBLISH and ACTIVEACK swallow exceptions.
		switch (msgType) {
		case MessageHeader.REGACK:
			RegisterMsg.RegAck regAck = (RegisterMsg.RegAck) message;
			NeoLog.i("luzhi", "receive REGACK return_code=" + regAck.getReturnCode());
			CommandMessageHandler.onRegisterAck(mContext, regAck);
			String packName = regAck.getPackageName();
			// A successful or failed REGACK alike is followed by an Active attempt for its
			// package.
			sendActive(packName);
			break;
		case MessageHeader.UNREGACK:
			RegisterMsg.UnRegAck unregAck = (RegisterMsg.UnRegAck) message;
			NeoLog.i("luzhi", "receive unREGACK");
			CommandMessageHandler.onUnRegisterAck(mContext, unregAck);
			break;
		case MessageHeader.SETDEVICEACK:
			SettingMsg.SetDeviceAck deviceAck = (SettingMsg.SetDeviceAck) message;
			NeoLog.i("luzhi", "receive SETDEVICEACK return_code=" + deviceAck.getReturnCode());
			CommandMessageHandler.onSetDeviceAck(mContext, deviceAck);
			break;
		case MessageHeader.SETALIASACK:
			SettingMsg.SetAliasAck aliasAck = (SettingMsg.SetAliasAck) message;
			NeoLog.i("luzhi", "receive SetAliasAck return_code=" + aliasAck.getReturnCode());
			CommandMessageHandler.onSetAliasAck(mContext, aliasAck);
			break;
		case MessageHeader.SUBACK:
			SubScribeMsg.SubAck subAck = (SubScribeMsg.SubAck) message;
			NeoLog.i("luzhi", "receive SubScribeMsg return_code=" + subAck.getReturnCode());
			CommandMessageHandler.onSetTopicAck(mContext, subAck);
			break;
		case MessageHeader.UNSUBACK:
			NeoLog.i("luzhi", "receive UNSUBACK");
			SubScribeMsg.UnSubAck unsetTopicsAck = (SubScribeMsg.UnSubAck) message;
			CommandMessageHandler.onUnsetTopicAck(mContext, unsetTopicsAck);
			break;
		case MessageHeader.GETSUBACK:
			NeoLog.i("luzhi", "receive GETSUBACK");
			CommandMessageHandler.onGetTopicsAck(mContext, (SubScribeMsg.GetSubAck) message);
			break;
		case MessageHeader.PUBLISH:
			try {
				NeoLog.i("luzhi", "receive publish");
				PublishMsg.Publish publish = (PublishMsg.Publish) message;
				PublishMessageHandler.handlePublishMessage(mContext, publish);
			} catch (Exception e) {
			}
			break;
		case MessageHeader.ACTIVEACK:
			try {
				ActiveAck activeAck = (ActiveAck) message;
				int retcode = activeAck.getReturnCode();
				String pkg = activeAck.getPackageName();
				HashMap<String, Object> configMap = NeoPushService
						.getSaveConfig();
				// If the saved config has no SDK version for this package, the Integer unboxing
				// throws and the catch below drops the ack entirely.
				int sdk_ver = (Integer) configMap.get(pkg + "_SDK_Version");
				NeoLog.i("luzhi", "get sdk version=" + sdk_ver);
				// For return codes 8, 9 and 10, packages with SDK version 157 or later get up to
				// three re-register attempts in total, instead of reaching onActiveAck.
				if (retcode == 8 || retcode == 9 || retcode == 10) {
					if (activeFailCount < 3) {
						if (sdk_ver >= 157) {
							NeoLog.i("luzhi", "receive active error");
							activeFailCount++;
							if (!configMap.isEmpty()) {
								String regid = (String) configMap.get(pkg);
								String alias = (String) configMap.get(pkg
										+ "_alias");
								String topics = (String) configMap.get(pkg
										+ "_topics");
								String appid = (String) configMap
										.get(pkg + "_appid");
								String appkey = (String) configMap.get(pkg
										+ "_appkey");
								// Without a registration id, app id and app key, there is nothing
								// to re-register with, so the ack is dropped.
								if (regid == null || regid.equals("")
										|| appid == null || appid.equals("")
										|| appkey == null || appkey.equals("")) {
									break;
								}
								NeoLog.i("luzhi", "active fail rereg regid= " + regid + "   " + appid);

								// Asks the push service to re-register the package using the saved
								// registration id, alias, topics and SDK version.
								Intent service = new Intent(
										"cn.dradaria.neopush.SEND_COMMAND");
								service.setComponent(AppUtil
										.getPushServiceComponentName(mContext
												.getApplicationContext()));
								Bundle bundle = new Bundle();
								bundle.putString(
										"command",
										"register_app");
								bundle.putString("appId", appid);
								bundle.putString("appKey",
										appkey);
								bundle.putString("package_name",
										pkg);
								bundle.putString("reg_id", regid);
								bundle.putString("alias", alias);
								bundle.putInt(pkg, sdk_ver);
								bundle.putString("topics",
										topics);
								service.putExtras(bundle);
								mContext.startService(service);
							}
							// Reached with a non-empty or empty config alike, so onActiveAck is
							// skipped whenever a retry slot was taken.
							break;
						}
					}
				}
				NeoLog.i("luzhi", "receive ACTIVEACK return_code=" + activeAck.getReturnCode());
				CommandMessageHandler.onActiveAck(mContext, activeAck);
			} catch (Exception e) {
			}
			break;
		case MessageHeader.PINGRESP:
			// A pong schedules the next timer heartbeat only on a non-2G network with the screen
			// on, mirroring the check in onOpen.
			boolean networkAvaiable = NetworkUtils.isNetworkAvaiable(mContext);
			int networkType = NetworkUtils.getNetworkType(mContext);
			if (networkAvaiable
					&& (networkType != Ping.NETWORK_2G)) {
				if ("BEAT_HEART_BY_TIMER"
						.equals(getCurrentBeatHeartStyle())) {
					notifyReceivePongMsg(false);
				}
			}
		default:
			break;
		}
	}

	/**
	 * Starts the push service with BEAT_HEART_NORMAL; is_on_open tells it whether the trigger was
	 * a new connection or a pong. Any failure, such as a null context, is swallowed.
	 */
	private void notifyReceivePongMsg(boolean isonopen) {
		try {
			if ("BEAT_HEART_BY_TIMER"
					.equals(CurrentBeatHeartStyle)) {
				Intent intent = new Intent("BEAT_HEART_NORMAL");
				intent.setComponent(AppUtil.getPushServiceComponentName(mContext
						.getApplicationContext()));
				intent.putExtra("is_on_open", isonopen);
				mContext.startService(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the push service to reconnect only while the stored style is the timer style; any
	 * exceptions are swallowed.
	 */
	public void SendReconnect() {
		try {
			if ("BEAT_HEART_BY_TIMER"
					.equals(CurrentBeatHeartStyle)) {
				Intent intent = new Intent("BEAT_HEART_RECONNECT");
				intent.setComponent(AppUtil.getPushServiceComponentName(mContext
						.getApplicationContext()));
				mContext.startService(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Derives the style from the screen state each time: on gives BEAT_HEART_BY_TIMER, off gives
	 * BEAT_HEART_BY_ALARM. It also updates the field read by notifyReceivePongMsg and
	 * SendReconnect.
	 */
	public String getCurrentBeatHeartStyle() {
		CurrentBeatHeartStyle = AppUtil.isScreenOn(mContext) ? "BEAT_HEART_BY_TIMER"
				: "BEAT_HEART_BY_ALARM";
		return CurrentBeatHeartStyle;
	}

	/**
	 * Unknown style strings are ignored, so the field only ever holds one of the two known values.
	 */
	public void setCurrentBeatHeartStyle(String style) {
		if ("BEAT_HEART_BY_ALARM".equals(style)
				|| "BEAT_HEART_BY_TIMER".equals(style)) {
			CurrentBeatHeartStyle = style;
		}
	}

	/**
	 * Writes directly to the socket without checking bConnected or queueing; a NeoPushException is
	 * logged and the message is lost.
	 */
	private void sendMessage(ClientMessage msg) {
		try {
			NeoLog.i("luzhi"," sendMessage type="
					+ msg.getMessageHeader().getMsgType());
			mNeoPushSocket.sendMessage(msg);
			NeoLog.i("luzhi", " sendMessage end:"+msg.toString());
		} catch (NeoPushException e) {
			NeoLog.i("luzhi", " sendMessage exeption");
			e.printStackTrace();
		}
	}

	/**
	 * Like the private sendMessage, but it catches every exception and does not start the reping
	 * alarm.
	 */
	public void sendPing(Ping ping) {
		try {
			NeoLog.i("NeoPushSocketManager sendMessage type="+ ping.getMessageHeader().getMsgType());
			mNeoPushSocket.sendMessage(ping);
			NeoLog.i("NeoPushSocketManager sendMessage end");
		} catch (Exception e) {
			NeoLog.i("NeoPushSocketManager sendMessage exeption");
			e.printStackTrace();
		}
	}

	/**
	 * The flag is cleared even when there is no socket, so isConnect reports false right after
	 * this call.
	 */
	public void disConnect() {
		if (mNeoPushSocket != null) {
			mNeoPushSocket.disconnect();
		}
		bConnected = false;
	}

	public boolean isConnect() {
		return bConnected;
	}
	/**
	 * Returns true unless AppUtil's ROM check passes and the screen is off; without a context it
	 * returns false.
	 */
	public boolean isScreenOn() {
		if (mContext != null) {
			return !AppUtil.isNubiaRom(mContext) || AppUtil.isScreenOn(mContext);
		}
		return false;
	}
	/**
	 * Chooses the control credentials when the push check returns true, otherwise cached app
	 * credentials (loaded from AppUtil when any is missing), then goes through the same
	 * executor-based connect as every other path.
	 */
	public void reconnect(Context context) {
		NeoLog.i("reconnect");
		mContext = context;
		String appid;
		String appkey;
		String packName;
		if (AppUtil.shouldUseNubiaPush(context)) {
			appid = BuildConfig.CONTROL_APP_ID;
			appkey = BuildConfig.CONTROL_APP_KEY;
			packName = "cn.dradaria.neopush";
		} else {
			if (mAppId == null || mAppkey == null || mPackageName == null) {
				mAppId = AppUtil.getAppID(mContext);
				mAppkey = AppUtil.getAppKey(mContext);
				mPackageName = AppUtil.getAppPackName(mContext);
				NeoLog.i("luzhi","get appinfo " + mAppId + " " + mPackageName);
			}
			appid = mAppId;
			appkey = mAppkey;
			packName = mPackageName;
		}
		connect(context, appid, appkey, packName);
	}
}
