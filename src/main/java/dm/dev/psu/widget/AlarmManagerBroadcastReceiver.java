/*
 * Refreshes the rings widget when its broadcast arrives. Under a partial wake lock, it asks
 * WidgetHelper for the current lesson or break text and pushes the four strings into every
 * RingsWidget instance.
 */
package dm.dev.psu.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import dm.dev.psu.handbook.R;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU awake until release at the end, so the update can finish
		// while the screen is off.
		PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dm");
		wl.acquire();
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		String[] data = WidgetHelper.getRingData();
		// The array holds label, value, label, value, in the order WidgetHelper builds it.
		remoteViews.setTextViewText(R.id.widget_tv01,data[0]);
		remoteViews.setTextViewText(R.id.widget_tv02,data[1]);
		remoteViews.setTextViewText(R.id.widget_tv03,data[2]);
		remoteViews.setTextViewText(R.id.widget_tv04,data[3]);
		ComponentName thiswidget = new ComponentName(context, RingsWidget.class);

	    AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    manager.updateAppWidget(thiswidget, remoteViews);
		wl.release();
	}
}
