/*
 * Gives each screen test a freshly created WorkActivity, and helpers that act through the
 * activity's own handlers. Robolectric's main looper runs posted tasks only when idled, so every
 * helper that triggers UI work ends with idle. Work that waits on the network is polled with
 * waitFor, which lets background threads run between idles.
 */
package dm.dev.psu.handbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.HandbookServer;

/** Starts WorkActivity as the launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	protected WorkActivity activity;

	@Before
	public void startActivity() {
		// setupActivity takes the activity through create, start, resume and visible before each
		// test.
		activity = Robolectric.setupActivity(WorkActivity.class);
	}

	/** The stand-in in stubs/ on the port of url_for_authentication, unless one listens there. */
	static void startServer() throws IOException {
		// A BindException means another process already listens on the port, and that server is
		// used as it is; any other IOException fails the class.
		try {
			HandbookServer.start(HandbookServer.PORT);
		} catch (BindException alreadyListening) {
		}
	}

	/** Picks a drawer item through the activity's own handler. */
	protected void open(int itemId) {
		NavigationView nv = (NavigationView) activity.findViewById(R.id.nvView);
		// Calling the handler directly skips opening the drawer and clicking in it.
		activity.selectDrawerItem(nv.getMenu().findItem(itemId));
		idle();
	}

	/** Types into the login form on screen and presses its button. */
	protected void typeLogin(String login, String password) {
		((TextView) activity.findViewById(R.id.tfLoginInput)).setText(login);
		((TextView) activity.findViewById(R.id.tfPasswordInput)).setText(password);
		// The click only starts the login; the caller must wait for the result with idle or
		// waitFor.
		activity.findViewById(R.id.bEntrance).performClick();
	}

	/** Logs in through the drawer's account item as a user of the stand-in's data. */
	protected void logIn() throws InterruptedException {
		open(R.id.mi_account);
		typeLogin("ivanov", "qwerty");
		// This fails after about ten seconds if the login never reaches the account info screen.
		waitFor(() -> screen() instanceof Fragment_Account_Info);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A dismissed dialog stays the latest one, so isShowing is also checked.
	 */
	protected static boolean dialogShowing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing();
	}

	protected Fragment screen() {
		return activity.getFragmentManager().findFragmentById(R.id.frag_container);
	}

	/**
	 * Idling first lets a menu invalidated by a screen change be rebuilt before it is read.
	 */
	protected Menu optionsMenu() {
		idle();
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	protected void clickMenu(MenuItem item) {
		// A selection in the options panel reaches the activity's onOptionsItemSelected and then
		// its fragments'.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, while background tasks work, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms is about ten seconds; the sleep lets background threads work, and
		// idle runs what they post. The check after the loop lets a condition that turned true on
		// the last idle pass.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}
}
