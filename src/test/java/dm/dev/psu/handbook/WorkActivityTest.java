/*
 * Checks WorkActivity's start state, the confirmation before the back key closes it, and that the
 * timetable and rating items do not open without a login. No test here logs in.
 */
package dm.dev.psu.handbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WorkActivityTest extends ScreenTestBase {

	@Test
	public void startsOnTheTitleWithTheToolbarAndTheDrawer() {
		assertTrue(screen() instanceof Fragment_Title);
		assertNotNull(activity.getSupportActionBar());
		Menu drawer = ((NavigationView) activity.findViewById(R.id.nvView)).getMenu();
		// The drawer must hold exactly these items, in this order.
		int[] items = {R.id.mi_rings, R.id.mi_timetable, R.id.mi_rating, R.id.mi_structure,
				R.id.mi_information, R.id.mi_account, R.id.mi_contacts};
		assertEquals(items.length, drawer.size());
		for (int i = 0; i < items.length; i++) assertEquals(items[i], drawer.getItem(i).getItemId());
	}

	@Test
	public void backAsksBeforeExit() {
		// The negative button keeps the activity; the positive one finishes it.
		pressBack().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void timetableAndRatingStayClosedWithoutALogin() {
		open(R.id.mi_timetable);
		// Timetable shows the not-logged-in toast, and rating leaves the title screen in place.
		assertEquals(activity.getString(R.string.error_you_are_not_logged_in), ShadowToast.getTextOfLatestToast());
		open(R.id.mi_rating);
		assertTrue(screen() instanceof Fragment_Title);
	}

	private AlertDialog pressBack() {
		// Only a key-down event is sent; the dialog must already be showing after it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
