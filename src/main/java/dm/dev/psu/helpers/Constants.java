/*
 * Key names for values kept in AccountManager's preference file. LOGIN and PASSWORD equal the
 * literal keys used by isLogPassAvailable and ids, so these must stay in step.
 */
package dm.dev.psu.helpers;

public class Constants 
{
	// preferences
	public static final String LOGIN = "login";
	public static final String PASSWORD = "password";
	public static final String SESSION_ID = "session_id";
	public static final String USER_ID = "user_id";
	public static final String FIO = "fio";
	public static final String TIMETABLE_HTML = "timetable_html";
	public static final String RATING_HTML = "rating_html";
	public static final String TIMETABLE_PERIOD = "timetable_period";
	public static final String RATING_PERIOD = "rating_period";
	public static final String NEXT_FRAGMENT = "next_fragment";
	public static final String RATING_VIEW = "rating_view";
}
