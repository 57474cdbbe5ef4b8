/*
 * Shows the bell schedule as a striped two-column table and refreshes a date, a clock and a status
 * line once per second. The status line names which of twelve lessons or eleven breaks is under
 * way and how many minutes remain until the next bell. onCreateView builds the table inside the
 * scroll view, then creates a Handler on the calling thread and a Timer whose task only posts
 * messages to it, so every view update runs in handleMessage on that thread. The schedule times
 * appear twice, in the table captions and in the handler's branches, and the two must be changed
 * together. onDestroy stops the timer.
 */
package dm.dev.psu.handbook;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Rings extends Fragment {

	/**
	 * Status codes for the clock: a lesson is in progress, a break is in progress, the last lesson
	 * has ended, or the first has not started. handleMessage picks one each tick, and the text
	 * shown depends on it.
	 */
	private final int PARA = 0;
	private final int PEREMENA = 1;
	private final int NOMORE = 2;
	private final int NOTYET = 3;

	/**
	 * Kept across ticks, but every minute of the day matches exactly one branch in handleMessage,
	 * so each tick overwrites it before it is read.
	 */
	private int state = PARA;
	private String _current = "";
	private String _left = "";

	private TextView tv_current = null, tv_left = null, tvClock = null, tvDate = null;
	private ScrollView svScroll = null;
	private Timer timer = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rings, container, false);

		tvClock = (TextView) v.findViewById(R.id.tvClock);
		tvDate = (TextView) v.findViewById(R.id.tvDate);
		svScroll = (ScrollView) v.findViewById(R.id.svScroll);
		tv_current = (TextView) v.findViewById(R.id.tvCurrent);
		tv_left = (TextView) v.findViewById(R.id.tvLeft);

		// Row 0 is the header; rows 1 to 12 give each lesson's start and end, matching the
		// intervals tested in handleMessage.
		String[][] captions = {{"Занятие", "Время"}, {"01.", "08:15 - 09:05"}, {"02.", "09:15 - 10:05"},
				{"03.", "10:15 - 11:05"}, {"04.", "11:25 - 12:15"}, {"05.", "12:30 - 13:20"},
				{"06.", "13:30 - 14:20"}, {"07.", "14:30 - 15:20"}, {"08.", "15:35 - 16:25"},
				{"09.", "16:35 - 17:25"}, {"10.", "17:35 - 18:25"}, {"11.", "18:30 - 19:20"},
				{"12.", "19:25 - 20:15"}};
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.LEFT);

		// One params object is shared by both cells of every row, and weight 1 on each cell splits
		// a row into two equal columns.
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.LEFT;

		for (int i = 0; i < captions.length; i++) {
			TableRow tr = new TableRow(getActivity());
			// Row 0 gets a darker header color; after it, odd and even rows alternate, e.g. row 1
			// is white and row 2 is light grey.
			if (i == 0) {
				tr.setBackgroundColor(0xFFCCCCCC);
			} else if (i % 2 == 0) {
				tr.setBackgroundColor(0xFFEEEEEE);
			} else {
				tr.setBackgroundColor(0xFFFFFFFF);
			}
			TextView tv1 = new TextView(getActivity());
			TextView tv2 = new TextView(getActivity());
			tv1.setTextColor(0xFF000000);
			tv2.setTextColor(0xFF000000);
			tv1.setText(captions[i][0]);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv1.setLayoutParams(layoutParams);
			tv2.setText(captions[i][1]);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv2.setLayoutParams(layoutParams);
			tr.addView(tv1);
			tr.addView(tv2);
			ll.addView(tr);
		}

		svScroll.addView(ll);

		// The no-argument Handler binds to the looper of the thread running onCreateView, so the
		// timer's background thread never touches views directly.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Calendar cal = Calendar.getInstance();
				int num = 0, remain = 0;
				// Minutes since midnight, e.g. 10:40 gives 640, compared against getMin of the
				// schedule times.
				int value = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

				tvDate.setText(String.format("%02d.%02d.%04d",
						cal.get(Calendar.DAY_OF_MONTH),
						1 + cal.get(Calendar.MONTH),
						cal.get(Calendar.YEAR)));

				tvClock.setText(String.format("%02d:%02d:%02d",
						cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE),
						cal.get(Calendar.SECOND)));

				// Intervals are half-open, start inclusive and end exclusive, so a bell minute
				// belongs to whatever begins then. At 09:05 (545) the lesson 1 test fails because
				// 545 < 545 is false, and the break 1 branch matches with remain 555 - 545 = 10.
				// At 10:40 (640) lesson 3 matches with remain 665 - 640 = 25.
				if (value >= getMin("08:15") && value < getMin("09:05")) {
					state = PARA;
					num = 1;
					remain = getMin("09:05") - value;
				} else if (value >= getMin("09:15") && value < getMin("10:05")) {
					state = PARA;
					num = 2;
					remain = getMin("10:05") - value;
				} else if (value >= getMin("10:15") && value < getMin("11:05")) {
					state = PARA;
					num = 3;
					remain = getMin("11:05") - value;
				} else if (value >= getMin("11:25") && value < getMin("12:15")) {
					state = PARA;
					num = 4;
					remain = getMin("12:15") - value;
				} else if (value >= getMin("12:30") && value < getMin("13:20")) {
					state = PARA;
					num = 5;
					remain = getMin("13:20") - value;
				} else if (value >= getMin("13:30") && value < getMin("14:20")) {
					state = PARA;
					num = 6;
					remain = getMin("14:20") - value;
				} else if (value >= getMin("14:30") && value < getMin("15:20")) {
					state = PARA;
					num = 7;
					remain = getMin("15:20") - value;
				} else if (value >= getMin("15:35") && value < getMin("16:25")) {
					state = PARA;
					num = 8;
					remain = getMin("16:25") - value;
				} else if (value >= getMin("16:35") && value < getMin("17:25")) {
					state = PARA;
					num = 9;
					remain = getMin("17:25") - value;
				} else if (value >= getMin("17:35") && value < getMin("18:25")) {
					state = PARA;
					num = 10;
					remain = getMin("18:25") - value;
				} else if (value >= getMin("18:30") && value < getMin("19:20")) {
					state = PARA;
					num = 11;
					remain = getMin("19:20") - value;
				} else if (value >= getMin("19:25") && value < getMin("20:15")) {
					state = PARA;
					num = 12;
					remain = getMin("20:15") - value;
				} else if (value >= getMin("09:05") && value < getMin("09:15")) {
					state = PEREMENA;
					num = 1;
					remain = getMin("09:15") - value;
				} else if (value >= getMin("10:05") && value < getMin("10:15")) {
					state = PEREMENA;
					num = 2;
					remain = getMin("10:15") - value;
				} else if (value >= getMin("11:05") && value < getMin("11:25")) {
					state = PEREMENA;
					num = 3;
					remain = getMin("11:25") - value;
				} else if (value >= getMin("12:15") && value < getMin("12:30")) {
					state = PEREMENA;
					num = 4;
					remain = getMin("12:30") - value;
				} else if (value >= getMin("13:20") && value < getMin("13:30")) {
					state = PEREMENA;
					num = 5;
					remain = getMin("13:30") - value;
				} else if (value >= getMin("14:20") && value < getMin("14:30")) {
					state = PEREMENA;
					num = 6;
					remain = getMin("14:30") - value;
				} else if (value >= getMin("15:20") && value < getMin("15:35")) {
					state = PEREMENA;
					num = 7;
					remain = getMin("15:35") - value;
				} else if (value >= getMin("16:25") && value < getMin("16:35")) {
					state = PEREMENA;
					num = 8;
					remain = getMin("16:35") - value;
				} else if (value >= getMin("17:25") && value < getMin("17:35")) {
					state = PEREMENA;
					num = 9;
					remain = getMin("17:35") - value;
				} else if (value >= getMin("18:25") && value < getMin("18:30")) {
					state = PEREMENA;
					num = 10;
					remain = getMin("18:30") - value;
				} else if (value >= getMin("19:20") && value < getMin("19:25")) {
					state = PEREMENA;
					num = 11;
					remain = getMin("19:25") - value;
				} else if (value >= getMin("20:15") && value < getMin("23:60")) {
					state = NOMORE;
				} else if (value >= getMin("00:00") && value < getMin("08:15")) {
					state = NOTYET;
				}
				// num and remain are set only by the lesson and break branches, and only those two
				// states print them.
				if (state == PARA) {
					tv_current.setText("Сейчас идёт " + num + " занятие");
					// getEnding's suffix is appended right after the word, e.g. remain 21 adds "а"
					// and remain 3 adds "ы".
					tv_left.setText("До звонка " + remain + " минут" + getEnding(remain));
				} else if (state == PEREMENA) {
					tv_current.setText("Сейчас идёт " + num + " перемена");
					tv_left.setText("До звонка " + remain + " минут" + getEnding(remain));
				} else if (state == NOMORE) {
					tv_current.setText("На сегодня");
					tv_left.setText("занятия окончены");
				} else if (state == NOTYET) {
					tv_current.setText("Сегодня занятия");
					tv_left.setText("ещё не начались");
				}
				Log.d("", _current + " " + _left);
			}
		};

		timer = new Timer();
		// A delay of 0 gives a first update at once, then one every 1000 ms; the task only sends
		// message 1 to mHandler, whose handleMessage ignores the message contents.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 1000);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the background ticks so no more messages are posted to the handler once the
		// fragment is destroyed.
		timer.cancel();
		Log.d("", "Timer stopped");
	}

	// Converts "HH:MM" into minutes since midnight
	private int getMin(String time) {
		// Expects "HH:MM"; a string without a colon or with non-digit parts makes the array access
		// or parseInt throw.
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	// Russian plural ending for the word "minute"
	private String getEnding(int minutes) {
		String ending = "";
		// Numbers 10 to 20 take the bare form whatever their last digit, so 12 gives "" although 2
		// alone gives "ы". Otherwise the last digit decides: 1 gives "а", 2 to 4 give "ы", and the
		// rest give "".
		if (minutes >= 10 && minutes <= 20) ending = "";
		else switch (minutes % 10) {
			case 0:
				ending = "";
				break;
			case 1:
				ending = "а";
				break;
			case 2:
				ending = "ы";
				break;
			case 3:
				ending = "ы";
				break;
			case 4:
				ending = "ы";
				break;
			case 5:
				ending = "";
				break;
			case 6:
				ending = "";
				break;
			case 7:
				ending = "";
				break;
			case 8:
				ending = "";
				break;
			case 9:
				ending = "";
				break;
		}
		return ending;
	}

	/**
	 * Resolves the accent color attribute from the context's theme, following references because
	 * resolveRefs is true. It returns the raw data word, which is a color value when the attribute
	 * resolves to one.
	 */
	public static int getThemeAccentColor(final Context context) {
		final TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
		return value.data;
	}
}
