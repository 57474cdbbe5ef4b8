/*
 * Computes the four strings for the rings widget from the local time of day. getRingData turns the
 * clock into minutes since midnight and matches it against a fixed table of twelve lessons and
 * eleven breaks. It then formats Russian captions for the match. The captions are kept in static
 * fields that each call overwrites. Every minute of the day falls into exactly one branch, so each
 * call sets state afresh.
 */
package dm.dev.psu.widget;

import java.util.Date;

public class WidgetHelper {
	
	/**
	 * Branch outcomes: in a lesson, in a break, after the last lesson, and before the first
	 * lesson.
	 */
	private static final int PARA = 0;
	private static final int PEREMENA = 1;
	private static final int NOMORE = 2;
	private static final int NOTYET = 3;
	private static int state = PARA;
	
	private static String _current = "";
	private static String _left = "";
	private static String _t1 = "";
	private static String _t2 = "";
	
	public static String[] getRingData() {
		Date date = new Date();
		// Minutes since local midnight; for example, 10:40 gives 10*60+40 = 640.
		int h = date.getHours()*60 + date.getMinutes();
		int num = 0;
		int remain = 0;
		// Lesson ranges are half-open, so 09:05 itself falls to the break branch below. num is the
		// lesson number and remain is the minutes until it ends. For example, 08:50 is 530, which
		// gives lesson 1 with 545-530 = 15.
		if(h >= getMin("08:15") && h < getMin("09:05")) {
			state = PARA;
			num = 1;
			remain = getMin("09:05") - h;
		}
		else if(h >= getMin("09:15") && h < getMin("10:05")) {
			state = PARA;
			num = 2;
			remain = getMin("10:05") - h;
		}
		else if(h >= getMin("10:15") && h < getMin("11:05")) {
			state = PARA;
			num = 3;
			remain = getMin("11:05") - h;
		}
		
		else if(h >= getMin("11:25") && h < getMin("12:15")) {
			state = PARA;
			num = 4;
			remain = getMin("12:15") - h;
		}
		else if(h >= getMin("12:30") && h < getMin("13:20")) {
			state = PARA;
			num = 5;
			remain = getMin("13:20") - h;
		}
		else if(h >= getMin("13:30") && h < getMin("14:20")) {
			state = PARA;
			num = 6;
			remain = getMin("14:20") - h;
		}
		
		else if(h >= getMin("14:30") && h < getMin("15:20")) {
			state = PARA;
			num = 7;
			remain = getMin("15:20") - h;
		}
		else if(h >= getMin("15:35") && h < getMin("16:25")) {
			state = PARA;
			num = 8;
			remain = getMin("16:25") - h;
		}
		else if(h >= getMin("16:35") && h < getMin("17:25")) {
			state = PARA;
			num = 9;
			remain = getMin("17:25") - h;
		}
		
		else if(h >= getMin("17:35") && h < getMin("18:25")) {
			state = PARA;
			num = 10;
			remain = getMin("18:25") - h;
		}
		else if(h >= getMin("18:30") && h < getMin("19:20")) {
			state = PARA;
			num = 11;
			remain = getMin("19:20") - h;
		}
		else if(h >= getMin("19:25") && h < getMin("20:15")) {
			state = PARA;
			num = 12;
			remain = getMin("20:15") - h;
		}
		
		else if(h >= getMin("09:05") && h < getMin("09:15")) {
			state = PEREMENA;
			num = 1;
			remain = getMin("09:15") - h;
		}
				
		else if(h >= getMin("10:05") && h < getMin("10:15")) {
			state = PEREMENA;
			num = 2;
			remain = getMin("10:15") - h;
		}
		else if(h >= getMin("11:05") && h < getMin("11:25")) {
			state = PEREMENA;
			num = 3;
			remain = getMin("11:25") - h;
		}
		
		else if(h >= getMin("12:15") && h < getMin("12:30")) {
			state = PEREMENA;
			num = 4;
			remain = getMin("12:30") - h;
		}
		else if(h >= getMin("13:20") && h < getMin("13:30")) {
			state = PEREMENA;
			num = 5;
			remain = getMin("13:30") - h;
		}
		else if(h >= getMin("14:20") && h < getMin("14:30")) {
			state = PEREMENA;
			num = 6;
			remain = getMin("14:30") - h;
		}
		
		else if(h >= getMin("15:20") && h < getMin("15:35")) {
			state = PEREMENA;
			num = 7;
			remain = getMin("15:35") - h;
		}
		else if(h >= getMin("16:25") && h < getMin("16:35")) {
			state = PEREMENA;
			num = 8;
			remain = getMin("16:35") - h;
		}
		else if(h >= getMin("17:25") && h < getMin("17:35")) {
			state = PEREMENA;
			num = 9;
			remain = getMin("17:35") - h;
		}
		
		else if(h >= getMin("18:25") && h < getMin("18:30")) {
			state = PEREMENA;
			num = 10;
			remain = getMin("18:30") - h;
		}
		else if(h >= getMin("19:20") && h < getMin("19:25")) {
			state = PEREMENA;
			num = 11;
			remain = getMin("19:25") - h;
		}
		
		
		else if(h >= getMin("20:15") && h < getMin("23:60")) {
			state = NOMORE;
		}
		else if(h >= getMin("00:00") && h < getMin("08:15")) {
			state = NOTYET;
		}
		
		// Lessons and breaks fill all four strings; the other two states leave the second label
		// and the minutes empty. remain runs from 1 to 50 here; for example, 21 gives "21 минута".
		if(state == PARA) {
			_t1 = "Сейчас идёт:";
			_t2 = "До звонка:";
			_current = String.format("%d занятие", num);
			_left = String.format("%d минут%s", remain, getEnding(remain));
		}
		else if(state == PEREMENA){
			_t1 = "Сейчас идёт:";
			_t2 = "До звонка:";
			_current = String.format("%d перемена", num);
			_left = String.format("%d минут%s", remain, getEnding(remain));
		}
		else if(state == NOMORE) {
			_t1 = "На сегодня";
			_t2 = "";
			_current = "занятия окончены";
			_left = "";
		}
		else if(state == NOTYET) {
			_t1 = "Сегодня занятия:";
			_t2 = "";
			_current = "еще не начались";
			_left = "";
		}
		// The order is first label, current item, second label, remaining time, which the receiver
		// writes into widget_tv01 through widget_tv04.
		return (new String[] {_t1, _current, _t2, _left});
	}
	
	// Russian plural suffix for "минут" depending on the number
	private static String getEnding(int n) {
		String s = "";
		// Values 10 to 20 take the bare form; otherwise the last digit decides, with 1 adding а
		// and 2 to 4 adding ы. For example, 12 and 15 stay bare, 21 gives а and 23 gives ы.
		if(n >= 10 && n <= 20) {
			s = "";
		}
		else
		{
			switch(n%10){
				case 0: s = ""; break;
				case 1: s = "а"; break;
				case 2: s = "ы"; break;
				case 3: s = "ы"; break;
				case 4: s = "ы"; break;
				case 5: s = ""; break;
				case 6: s = ""; break;
				case 7: s = ""; break;
				case 8: s = ""; break;
				case 9: s = ""; break;
			}
		}
		return s;
	}
	
	/**
	 * Parses "HH:MM" into minutes since midnight with no range check on either part; for example,
	 * "08:15" gives 8*60+15 = 495.
	 */
	private static int getMin(String s) {
		int h,m;
		String p[] = s.split(":");
		h = Integer.parseInt(p[0]);
		m = Integer.parseInt(p[1]);
		return h*60 + m;
	}
}
