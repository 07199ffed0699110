/*
 * Downloads an update APK over HTTP into the upgrade folder, resuming a partial file with a Range
 * request, checks its MD5 and opens the system package installer. onStartCommand reads the target
 * from the Intent, checks free space, and either installs a file already on disk whose hash
 * matches or starts a DownloadTask. The task writes bytes on a background thread and publishes
 * progress, and every twentieth update is passed to UpdateHandler, which redraws the notification
 * on the main thread. Download failures and low storage also go through the handler, which shows a
 * toast and stops the service. The static running flag makes later start commands return early
 * until onDestroy clears it.
 */
package cn.dradaria.nubiashop.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppManager;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.Md5Utils;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import app.storage.StorageCache;

import app.ui2.ToastUtil;

public class UpdateService extends Service{
	private static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Single id used to show, redraw and cancel the download notification.
     */
    private final static int NOTIFY_ID = 3;
    /**
     * Handler message codes; low storage uses the literal 5.
     */
    private static final int STATUS_UPDATE_DOWNLOAD_PROGRESS = 0x3;
    private static final int STATUS_DOWNLOAD_FAILED = 0x4;

	private String packageName;
	private Context context;

	private Notification notification;
	private NotificationManager notificationManager;
	private PackageManager packageManager;
	private StorageCache storageHelper;
	private String downloadUrl;
	private ApkInfo apkInfo;
	private String apkDir;
	/**
	 * Created by the first fileExists call and reused afterwards, so every later existence check,
	 * delete, resume length and install URI refers to that first file.
	 */
	private File apkFile;
	private Drawable appIcon;
	private DownloadTask downloadTask;
	/**
	 * Set at the end of onStartCommand and cleared only in onDestroy.
	 */
	public static boolean running = false;
	
    /**
     * Counts onProgressUpdate calls so that only every twentieth one reaches the handler.
     */
    private int progressCounter = 0;
    private Handler handler;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		packageManager = context.getPackageManager();
		handler = new UpdateHandler(this);
	}

	@Override
	public void onDestroy() {
	    if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // doInBackground checks isCancelled after each chunk and then returns null.
            downloadTask.cancel(true);
        }
	    if(notificationManager != null) {
	        notificationManager.cancel(NOTIFY_ID);
	    }
	    if(handler != null) {
	        // Drops queued progress or failure messages so they are not handled after the service
	        // is destroyed.
	        handler.removeCallbacksAndMessages(null);
	    }
	    running = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if(running) {
	    	LogUtils.warnWithTag(TAG, "update service running");
	        // Returns without reading the new Intent, so a second request made during a download
	        // is ignored.
	        return super.onStartCommand(intent, flags, startId);
	    }
	    if(intent == null) {
	        // A start with no Intent (as the system sends when restarting a sticky service)
	        // carries no download data, so the service stops at once.
	        stopSelf();
	        return START_NOT_STICKY;
	    }
		downloadUrl = intent.getStringExtra("download_url_string");
		packageName = intent.getStringExtra("package_name_string");
		apkInfo = (ApkInfo)intent.getSerializableExtra("apk_info");
        LogUtils.warnWithTag(TAG, "info:" + apkInfo.getAppSize() + ","  + apkInfo.getAppName() + "," + apkInfo.getMD5());
		try {
			appIcon = packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		storageHelper  = StorageCache.getInstance(context);
		// free space in MB must cover the apk size plus 10 MB
		if(storageHelper.getFreeSpaceMb() < parseSizeBytes(apkInfo.getAppSize()) / 1024/ 1024 + 10){
			LogUtils.warnWithTag(TAG, "space not enough");
			// Handled as case 5 in UpdateHandler: toast, then stopSelf.
			handler.sendEmptyMessage(5);
		}else {
		    apkDir = storageHelper.getUpgradePath(apkInfo.getAppName());
		    String existingMd5 = fileExists(apkDir + apkInfo.getApkName()) ? Md5Utils.fileMd5(apkDir + apkInfo.getApkName()) : null;
		    // A complete, verified file needs no new download.
		    if (existingMd5 != null && existingMd5.equalsIgnoreCase(apkInfo.getMD5())){
		    	LogUtils.warnWithTag(TAG, "install package is exist, not to download");
		        installApk(apkDir + apkInfo.getApkName());
		    } else {
	            LogUtils.warnWithTag(TAG, "start new DownloadTask");
	            downloadTask = new DownloadTask();
	            downloadTask.execute(downloadUrl, apkDir + apkInfo.getApkName());
		    }
		}
		// Also set on the low-storage path; the queued message's stopSelf leads to onDestroy,
		// which resets it.
		running = true;
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean fileExists(String apkPath) {
		if(apkFile == null){
			apkFile = new File(apkPath);
		}
		if (apkFile.exists()){
			return true;
		}
		return false;
	}

	private HttpClient createHttpClient() {
		final BasicHttpParams params = new BasicHttpParams();
		// Ten-second limits on both connecting and waiting for data.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		return new DefaultHttpClient(params);
	}
	
	/**
	 * Takes the URL and target path, and returns the path on success or null on any failure or
	 * cancellation.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String file = params[1];
			long apkSize = parseSizeBytes(apkInfo.getAppSize());
			//10k扩展包
			long finalLen = 10240L + apkSize;
			if ((url != null) && (file != null)) {
			    InputStream is = null;
	            RandomAccessFile bw = null;
	            long startLen = 0;
	            if(fileExists(file)){
	            	int lastVersionCode = PrefEditor.readPublicInt(context, "toVersionCode", 0);
	                // A partial file is resumed only when it was started for this same version
	                // code; for a newer version it is deleted, and otherwise startLen stays 0.
	                if(apkInfo.getVerCode() == lastVersionCode){
	                	startLen = apkFile.length();
	                } else {
	                	if(apkInfo.getVerCode() > lastVersionCode){
	                		apkFile.delete();
	                	}
	                }
	            }
			    // Saved before the request so a later run can tell which version a leftover
			    // partial file belongs to.
			    PrefEditor.writePublicInt(context, "toVersionCode", apkInfo.getVerCode());
			    HttpClient httpclient = createHttpClient();
			    HttpGet httpget = new HttpGet(url);
				try {
				    // Example for a fresh download: "bytes=0-13117440".
				    BasicHeader header = new BasicHeader("Range","bytes=" + startLen + "-" + finalLen);
				    httpget.addHeader(header);
					HttpResponse response = httpclient.execute(httpget);
					LogUtils.verboseWithTag(TAG, header.toString() + ", state=" + response.getStatusLine().getStatusCode());
					// Only 206 Partial Content is accepted, so a plain 200 from a server that
					// ignores Range also counts as failure; a resumed file is deleted so the next
					// attempt starts from zero.
					if(response.getStatusLine().getStatusCode() != 206){
						if(startLen > 0){
							apkFile.delete();
						}
						handler.sendEmptyMessage(STATUS_DOWNLOAD_FAILED);
						return null;
					}
					
			        is = response.getEntity().getContent();
			        bw = new RandomAccessFile(apkFile, "rw");
			        // Writing starts after the bytes already on disk.
			        bw.seek(startLen);
			        float progressSize = 0;
			        byte[] temp = new byte[4096]; 
			        int len;
			        while ((len = is.read(temp)) != -1) { 
                        bw.write(temp, 0, len);
                        progressSize += len;
                        // Example: 6553600 of 13117440 bytes on a fresh download gives 49.96, cast
                        // to 49; the extra 10240 in finalLen keeps a file of exactly the stated
                        // size just below 100.
                        publishProgress((int) (((float) (startLen + progressSize) / (float) finalLen) * 100f));
                        if( isCancelled() ) {
                            return null;
                        }
                    }
                    // Hashes the whole file, including bytes kept from an earlier run.
                    String fileMd5 = Md5Utils.fileMd5(file);
                    if (fileMd5 == null || !fileMd5.equalsIgnoreCase(apkInfo.getMD5())) {
                        LogUtils.warnWithTag(TAG, "md5 mismatch:" + fileMd5 + "," + apkInfo.getMD5());
                        // Deleted so the next start downloads from zero instead of resuming
                        // corrupt data.
                        apkFile.delete();
                        handler.sendEmptyMessage(STATUS_DOWNLOAD_FAILED);
                        return null;
                    }
                    return file;
				} catch (IOException e) {
					e.printStackTrace();
				    // The partial file is kept, so a later start for the same version resumes from
				    // its length.
				    handler.sendEmptyMessage(STATUS_DOWNLOAD_FAILED);
				} finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try{
                    	if(bw != null){
                    		bw.close();
                    	}
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Releases the client's connections on every path out of the try block.
                    httpclient.getConnectionManager().shutdown();
                }
			}
			// Reached when the URL or path is null; no failure message is sent then.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
		    // Runs on the main thread and removes the progress notification whatever the result.
		    if(notificationManager != null) {
		        notificationManager.cancel(NOTIFY_ID);
		    }
		    if(result != null) {
		    	LogUtils.warnWithTag(TAG, "onPostExecute install:" + result);
		        installApk(result);
		    }
		}
		
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressCounter++;
            // The first redraw comes at the twentieth update, then every twentieth one after it.
            if(progressCounter == 20) {
                Message msg = handler.obtainMessage();
                msg.what = STATUS_UPDATE_DOWNLOAD_PROGRESS;
                msg.arg1 = values[0];
                handler.sendMessage(msg);
                progressCounter = 0;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so notificationManager and
            // notification are set before any progress message arrives.
            showDownloadNotification();
        };
	}
	
	/**
	 * The path is only checked through fileExists; the installer URI comes from apkFile, and
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
	 */
	private void installApk(String apkDir) {
		if(fileExists(apkDir)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(intent);
			stopSelf();
			if(apkInfo.getForceUpdate()){
				AppManager.getInstance().finishAllActivities();
			} 
		}
	}
	
    /**
     * The last character is always removed as the unit: k multiplies by 1024, m by 1048576,
     * anything else by 1. Example "2048k" gives 2097152, empty or null gives 0, and a non-numeric
     * prefix makes Float.parseFloat throw NumberFormatException.
     */
    private long parseSizeBytes(String sizeText){
    	if(TextUtils.isEmpty(sizeText)){
    		return 0;
    	}
    	int len = sizeText.length();
    	float size = Float.parseFloat(sizeText.substring(0, len - 1));
    	String unit = sizeText.substring(len - 1);
    	if(unit.equalsIgnoreCase("k")){
    		size = size * 1024;
    	} else if(unit.equalsIgnoreCase("m")){
    		size = size * 1024 * 1024;
    	}
    	return (long)size;
    }
    
	/**
	 * notificationManager is created here, so it stays null until the first download starts;
	 * appIcon is null when the package lookup failed, leaving the layout's default image.
	 */
	private void showDownloadNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ns_icon, null, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(packageName, R.layout.download_notification_layout);
		notification.contentView.setTextViewText(R.id.download_apk_name, context.getString(R.string.update_version_doing));
		if(appIcon != null){
			notification.contentView.setImageViewBitmap(R.id.download_noti_image, ((BitmapDrawable) appIcon).getBitmap());
		}
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * Static, holding the service weakly so queued messages do not keep it alive; it runs on the
	 * main thread because onCreate builds it there.
	 */
	private static class UpdateHandler extends Handler {
        WeakReference<UpdateService> serviceRef ;
        public UpdateHandler(UpdateService service) {
            serviceRef = new WeakReference<UpdateService> (service);
        }

        @Override
        public void handleMessage(Message msg) {
        	LogUtils.warnWithTag(TAG, "handleMessage what:"+ msg.what);
            switch (msg.what) {
                case STATUS_UPDATE_DOWNLOAD_PROGRESS:
                    LogUtils.verboseWithTag(TAG,"mHandler  msg.arg1:" + msg.arg1);
                    serviceRef.get().notification.contentView.setTextViewText(R.id.download_noti_text, msg.arg1 + "%");
                    serviceRef.get().notification.contentView.setProgressBar(R.id.download_noti_progressbar, 100, msg.arg1, false);
                    // Notifying again with the same id pushes the changed RemoteViews to the shown
                    // notification.
                    serviceRef.get().notificationManager.notify(NOTIFY_ID, serviceRef.get().notification);
                    if(100 == msg.arg1){
                        serviceRef.get().notificationManager.cancel(NOTIFY_ID);
                    }
                    break;
                case STATUS_DOWNLOAD_FAILED:
                    // Checked because the manager exists only once showDownloadNotification has
                    // run.
                    if(serviceRef.get().notificationManager != null) {
                        serviceRef.get().notificationManager.cancel(NOTIFY_ID);
                    }
                    ToastUtil.showXToast(serviceRef.get().context.getString(R.string.download_apk_exception), Toast.LENGTH_SHORT);
                    serviceRef.get().stopSelf();
                    break;
                // Sent by onStartCommand when free space is below the needed amount.
                case 5:
                    ToastUtil.showXToast(serviceRef.get().context.getString(R.string.update_version_no_storage), Toast.LENGTH_SHORT);
                    serviceRef.get().stopSelf();
                    break;
            }
        }
    }
}
