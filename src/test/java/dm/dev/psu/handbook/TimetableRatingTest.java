/*
 * Logs in against HandbookServer and checks the timetable and rating screens. The tests cover each
 * options-menu period or view, a session the server rejects, and an answer the app treats as a
 * failure. Pages are read from the HTML last given to the screen's WebView, so the checks see what
 * the app built from the server's answer, including its CSS string resource.
 */
package dm.dev.psu.handbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;

import dm.dev.psu.helpers.AccountManager;
import dm.dev.psu.helpers.Constants;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class TimetableRatingTest extends ScreenTestBase {

	@BeforeClass
	public static void server() throws IOException {
		startServer();
	}

	@Test
	public void timetableShowsTheRowsOfEachMenuPeriod() throws Exception {
		logIn();
		open(R.id.mi_timetable);
		// The first open fetches without a menu choice, so this waits for the first rows to
		// arrive.
		waitFor(() -> shown(R.id.wvTimetable).contains("Общая физика"));
		assertTrue(shown(R.id.wvTimetable).contains(activity.getString(R.string.css_timetable)));

		// Each entry holds a menu item, the period id the app should store for it, and a text
		// found only in that period's table. The list ends on semester 1, so the check after the
		// loop can see that the session rows are gone.
		Object[][] periods = {{R.id.mi_timetable_semester_2, "2", "Программирование"},
				{R.id.mi_timetable_session_1, "3", "Экзамен: Математический анализ"},
				{R.id.mi_timetable_session_2, "4", "Экзамен: Линейная алгебра"},
				{R.id.mi_timetable_total, "10", "Общая физика"},
				{R.id.mi_timetable_semester_1, "1", "Математический анализ"}};
		for (Object[] period : periods) {
			// The period is stored before the fetch; a good answer puts a new screen in place.
			Fragment before = screen();
			clickMenu(optionsMenu().findItem((Integer) period[0]));
			// The identity check makes the wait end only on a new fragment, not on the old page
			// still being shown.
			waitFor(() -> screen() != before && period[1].equals(AccountManager.getItem(Constants.TIMETABLE_PERIOD))
					&& shown(R.id.wvTimetable).contains((String) period[2]));
		}
		assertFalse(shown(R.id.wvTimetable).contains("Экзамен"));
	}

	@Test
	public void aRejectedSessionReturnsToTheTimetableAfterALogin() throws Exception {
		logIn();
		// The server knows no such session and answers Wrong session.
		AccountManager.setItem(Constants.SESSION_ID, "expired");
		open(R.id.mi_timetable);
		// The login form logs in again at once with the stored login and password.
		waitFor(() -> !"expired".equals(AccountManager.getItem(Constants.SESSION_ID))
				&& screen() instanceof Fragment_Timetable && shown(R.id.wvTimetable).contains("Общая физика"));
		// No dialog means the repeated login went through without asking the user.
		assertFalse(dialogShowing());
	}

	@Test
	public void aCodeAnswerShowsTheFailureToastAndKeepsTheTable() throws Exception {
		logIn();
		open(R.id.mi_timetable);
		waitFor(() -> shown(R.id.wvTimetable).contains("Общая физика"));
		// The stored table, kept to prove a failed refresh leaves it alone.
		String table = AccountManager.getItem(Constants.TIMETABLE_HTML);

		// A period that no menu item names, which the server answers with "code 1".
		AccountManager.setItem(Constants.TIMETABLE_PERIOD, "7");
		// A blank RoboMenuItem has id 0, which no period item uses, so the request should go out
		// with the stored period 7.
		clickMenu(new RoboMenuItem());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Не удалось обновить расписание"));
		assertEquals(table, AccountManager.getItem(Constants.TIMETABLE_HTML));
		assertTrue(shown(R.id.wvTimetable).contains("Общая физика"));
	}

	@Test
	public void ratingShowsTheChosenSemesterAndView() throws Exception {
		logIn();
		open(R.id.mi_rating);
		// Before any choice the server treats the empty sem and vid as 1, giving the detailed view
		// of semester 1.
		waitFor(() -> shown(R.id.wvRating).contains("<td>Экзамен</td><td>35</td>"));
		assertTrue(shown(R.id.wvRating).contains(activity.getString(R.string.css_rating)));

		// Each step changes only the view or only the semester, so every wait needs a table that
		// the previous one did not have.
		Object[][] choices = {{R.id.mi_rating_short, "<td>Математический анализ</td><td>53</td>"},
				{R.id.mi_rating_semester_2, "<td>Программирование</td><td>40</td>"},
				{R.id.mi_rating_detail, "<td>Курсовая работа</td><td>40</td>"},
				{R.id.mi_rating_semester_1, "<td>Лабораторные работы</td><td>27</td>"}};
		for (Object[] choice : choices) {
			clickMenu(optionsMenu().findItem((Integer) choice[0]));
			waitFor(() -> shown(R.id.wvRating).contains((String) choice[1]));
		}
	}

	/** The page that the screen's WebView was given, or "" before it has one. */
	private String shown(int webViewId) {
		WebView wv = (WebView) activity.findViewById(webViewId);
		return wv == null || shadowOf(wv).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}
}
