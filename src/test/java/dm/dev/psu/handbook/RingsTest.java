/*
 * Covers the bells table on the rings screen, WidgetHelper.getRingData, and the widget's alarm
 * cycle. Each test fixes the local minute through the default time zone, and the @After method
 * puts back the zone captured when the instance was made, so later tests see the real clock again.
 * The widget test replaces AppWidgetManager's service with a recording proxy, so it can see what
 * the receiver pushes.
 */
package dm.dev.psu.handbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dm.dev.psu.widget.AlarmManagerBroadcastReceiver;
import dm.dev.psu.widget.RingsWidget;
import dm.dev.psu.widget.WidgetHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** The code reads the real clock in the default zone, so a test picks the local time by the zone. */
public class RingsTest extends ScreenTestBase {

	/**
	 * JUnit makes a new instance for each test, so this is the zone in force before that test
	 * changed it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local time hh:mm:30 now, half a minute from the next minute. */
	private static void setLocalTime(int hour, int minute) {
		// Example: for 10:40 the target is (600 + 40) × 60000 + 30000 = 38,430,000 ms. If it is
		// 03:00 UTC (10,800,000 ms), the offset is 27,630,000 ms, so local time is 10:40:30.
		// SimpleTimeZone here has no daylight saving, so the offset stays fixed, and it may be
		// negative.
		long sinceUtcMidnight = new Date().getTime() % 86400000L;
		long target = (hour * 60 + minute) * 60000L + 30000;
		TimeZone.setDefault(new SimpleTimeZone((int) (target - sinceUtcMidnight), "test"));
	}

	@Test
	public void ringsScreenShowsTheTableAndTheCurrentState() throws Exception {
		setLocalTime(10, 40);
		open(R.id.mi_rings);
		// waitFor lets the check pass once the screen shows the state for the chosen minute.
		waitFor(() -> shows("Сейчас идёт 3 занятие", "До звонка 25 минут"));
		assertEquals(13, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.svScroll)).getChildAt(0)).getChildCount());
		// setLocalTime puts the seconds at 30, so a test that runs under ten seconds reads
		// 10:40:3x.
		assertEquals("10:40:3", text(R.id.tvClock).substring(0, 7));

		// The screen stays open while the zone changes, so these checks need it to follow the
		// clock without being reopened.
		setLocalTime(11, 10);
		waitFor(() -> shows("Сейчас идёт 3 перемена", "До звонка 15 минут"));
		setLocalTime(7, 0);
		waitFor(() -> shows("Сегодня занятия", "ещё не начались"));
		setLocalTime(21, 0);
		waitFor(() -> shows("На сегодня", "занятия окончены"));
	}

	@Test
	public void ringDataFollowsTheBellTable() {
		// Each row holds the hour, the minute and the four strings expected. The counts 25, 21,
		// 23, 11 and 1 take the different endings of the word for minutes, and the last two rows
		// fall before the first lesson and after the last.
		Object[][] cases = {{10, 40, "Сейчас идёт:", "3 занятие", "До звонка:", "25 минут"},
				{10, 44, "Сейчас идёт:", "3 занятие", "До звонка:", "21 минута"},
				{10, 42, "Сейчас идёт:", "3 занятие", "До звонка:", "23 минуты"},
				{10, 54, "Сейчас идёт:", "3 занятие", "До звонка:", "11 минут"},
				{9, 5, "Сейчас идёт:", "1 перемена", "До звонка:", "10 минут"},
				{19, 24, "Сейчас идёт:", "11 перемена", "До звонка:", "1 минута"},
				{8, 14, "Сегодня занятия:", "еще не начались", "", ""},
				{20, 15, "На сегодня", "занятия окончены", "", ""}};
		for (Object[] c : cases) {
			setLocalTime((Integer) c[0], (Integer) c[1]);
			// The message names the failing case as hour:minute.
			assertArrayEquals(c[0] + ":" + c[1], new Object[] {c[2], c[3], c[4], c[5]}, WidgetHelper.getRingData());
		}
	}

	@Test
	public void widgetKeepsAnAlarmWhilePlacedAndItsBroadcastFillsTheTexts() throws Exception {
		setLocalTime(10, 40);
		Context context = activity.getApplicationContext();
		List<RemoteViews> updates = new ArrayList<>();
		// Every call to AppWidgetManager's internal service goes to this proxy, which records the
		// RemoteViews of each updateAppWidgetProvider call and returns null for every call.
		Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
		ReflectionHelpers.setField(AppWidgetManager.getInstance(context), "mService", Proxy.newProxyInstance(
				service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
					if (method.getName().equals("updateAppWidgetProvider")) updates.add((RemoteViews) args[1]);
					return null;
				}));
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		RingsWidget widget = new RingsWidget();

		// AppWidgetProvider.onReceive sends this action, with its ids, to onUpdate, as the system
		// does.
		widget.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());
		// The first broadcast onUpdate sends goes to the same receiver as the alarm.
		assertEquals(broadcast.getComponent(), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getComponent());

		// The alarm's intent is delivered by hand; apply inflates the first recorded update into
		// real views so their texts can be read.
		new AlarmManagerBroadcastReceiver().onReceive(context, broadcast);
		View shown = updates.get(0).apply(context, new FrameLayout(context));
		int[] texts = {R.id.widget_tv01, R.id.widget_tv02, R.id.widget_tv03, R.id.widget_tv04};
		// Compared with getRingData for the same minute, which the 30-second margin keeps from
		// changing.
		String[] data = WidgetHelper.getRingData();
		for (int i = 0; i < texts.length; i++)
			assertEquals(data[i], ((TextView) shown.findViewById(texts[i])).getText().toString());

		// This action reaches onDisabled, whose cancel must leave no alarm scheduled.
		widget.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	private boolean shows(String current, String left) {
		return current.equals(text(R.id.tvCurrent)) && left.equals(text(R.id.tvLeft));
	}
}
