/*
 * Schedules and cancels two AlarmManager wake-ups that deliver broadcasts back to this app's own
 * package: a daily repeating alarm at a random minute between 06:00 and 06:14, and a one-shot
 * alarm whose delay comes from Configuration. Each start or stop method builds its own broadcast
 * PendingIntent with request code 0 and the same action and package. The intents therefore compare
 * equal, so cancel() in any method removes the alarm set by the matching start method, whatever
 * the PendingIntent flags.
 */
package cn.dradaria.neopush.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.configuration.Configuration;

import java.util.Calendar;

/**
 * Single-constant enum used as a singleton; it keeps no state, so every call rebuilds its
 * PendingIntent from the given context.
 */
public enum PingTimer {
	INSTACE;
	
	/**
	 * 24*60*60*1000 = 86,400,000 ms, computed in int range and then widened to long.
	 */
	private static long INTERVAL_A_DAY = 24*60*60*1000;
	
	public void startMorningCall(Context context) {
		NeoLog.i("zpy", "PongTimer startMorningCall="+context.getPackageName());
		Intent huaweiIntent = new Intent(
				"cn.dradaria.neopush.MORNING_WAKEUP");
		huaweiIntent.setPackage(context.getPackageName());
		// FLAG_CANCEL_CURRENT discards any existing matching PendingIntent and creates a fresh
		// one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				huaweiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Calendar starts at the current moment, so only the time of day is overwritten; the
        // date stays today unless that time has already passed.
        Calendar cal = Calendar.getInstance();  
        cal.set(Calendar.HOUR_OF_DAY, 6); 
        // Math.random() is in [0,1), so the minute is 0 to 14, e.g. 0.73*15 = 10.95, which
        // truncates to 10 and gives 06:10:01.
        cal.set(Calendar.MINUTE, (int)(Math.random()*15));  
        cal.set(Calendar.SECOND, 1);  
        cal.set(Calendar.MILLISECOND, 0);
        // Equal times count as passed, e.g. called at 07:00 when today's 06:10:01 is gone, so the
        // first trigger becomes tomorrow 06:10:01.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        // Clears an earlier alarm with an equal intent, so a second call replaces the schedule
        // rather than adding to it.
        alarmManager.cancel(pending);
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                INTERVAL_A_DAY, pending);
	}
	
	public void stopMorningCall(Context context) {
		NeoLog.i("zpy", "PongTimer stopMorningCall="+context.getPackageName());
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent huaweiIntent = new Intent(
				"cn.dradaria.neopush.MORNING_WAKEUP");
		huaweiIntent.setPackage(context.getPackageName());
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				huaweiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pending);
	}
	
	public void startPingAlarm(Context context,boolean getNext) {
		// The configuration values are in seconds; the 1000L multiplier gives milliseconds and
		// does the multiplication in long, avoiding int overflow.
		long inteval = Configuration.getInstance().getCurrentWakeupInterval(context)*1000L;
		if(getNext) {
			inteval = Configuration.getInstance().getNextWakeupInterval(context)*1000L;
		}
		NeoLog.i("zpy", "PingTimer startPingAlarm="+context.getPackageName()+";interval "+inteval);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent huaweiIntent = new Intent(
				"cn.dradaria.neopush.PING_TIMER");
		huaweiIntent.setPackage(context.getPackageName());
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				huaweiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The old alarm is cancelled first, so a zero or negative interval leaves no ping alarm at
		// all.
		alarmManager.cancel(pending);
		
		if(inteval > 0) {
			// From API 19 set() may be batched and delayed, so setExact keeps the ping on time;
			// before that, set() is already exact.
			if (Build.VERSION.SDK_INT < 19) {
	            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + inteval, pending);
	        } else {
	            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+inteval, pending);
	        }
		}
	}
	
	public void stopPingAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent huaweiIntent = new Intent(
				"cn.dradaria.neopush.PING_TIMER");
		huaweiIntent.setPackage(context.getPackageName());
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				huaweiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pending);
	}
	
	public void startRepingCheckAlarm(Context context) {
		NeoLog.i("zpy", "PongTimer startRepingCheckAlarm="+context.getPackageName());
	}
	
	public void stopRepingCheckAlarm(Context context) {
	}
}
