/*
 * Starts and stops the per-minute alarm behind the rings widget. onUpdate sends one broadcast at
 * once and schedules a repeating alarm; onDisabled cancels it. Both build their PendingIntent with
 * getAlarmIntent, so the cancel matches the alarm that was set.
 */
package dm.dev.psu.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen rings widget. While one is placed, an alarm sends AlarmManagerBroadcastReceiver
 * its broadcast every minute, and that receiver fills the widget's texts.
 */
public class RingsWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// One broadcast at once, so the texts need not wait for the first alarm.
		context.sendBroadcast(new Intent(context, AlarmManagerBroadcastReceiver.class));
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so a minute that falls while it sleeps is delivered on
		// waking. Setting an alarm with an equal PendingIntent replaces the old one, so repeated
		// onUpdate calls do not stack alarms.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000, 60000, getAlarmIntent(context));
	}

	@Override
	public void onDisabled(Context context) {
		// The last widget is removed.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent(context));
	}

	private static PendingIntent getAlarmIntent(Context context) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// getBroadcast returns the same token for an equal intent and request code 0, which is
		// what lets cancel find the scheduled alarm.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
