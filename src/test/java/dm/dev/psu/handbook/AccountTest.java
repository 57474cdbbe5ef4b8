/*
 * Drives the account screens through WorkActivity against the HandbookServer started once for the
 * class. The tests cover a good login, storing several pairs at once, a wrong password, no
 * network, and logging out. Each test checks both what is on screen and what AccountManager has
 * stored.
 */
package dm.dev.psu.handbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import dm.dev.psu.helpers.AccountManager;
import dm.dev.psu.helpers.Constants;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends ScreenTestBase {

	@BeforeClass
	public static void server() throws IOException {
		startServer();
	}

	@Test
	public void goodLoginStoresTheSessionAndShowsTheFio() throws Exception {
		logIn();
		assertEquals("Иванов Иван Иванович", text(R.id.tv_fio));
		assertEquals("ivanov", AccountManager.getItem(Constants.LOGIN));
		assertEquals("101", AccountManager.getItem(Constants.USER_ID));
		// 32 is the length of a UUID with its four hyphens removed, which is how the server makes
		// session ids.
		assertEquals(32, AccountManager.getItem(Constants.SESSION_ID).length());

		// Leaving for another screen and coming back shows the account info directly, so a stored
		// session skips the form.
		open(R.id.mi_rings);
		open(R.id.mi_account);
		assertTrue(screen() instanceof Fragment_Account_Info);
	}

	@Test
	public void severalPairsAreStoredInOneCall() {
		// This only stores the pairs; it makes no network call.
		AccountManager.setMultipleItems(new String[][] {{Constants.LOGIN, "petrova"}, {Constants.PASSWORD, "12345"}});
		assertTrue(AccountManager.isLogPassAvailable());
		assertEquals("petrova", AccountManager.getItem(Constants.LOGIN));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndClearsTheForm() throws Exception {
		open(R.id.mi_account);
		typeLogin("ivanov", "wrong");
		// The answer comes from a background request, so the test polls until the error dialog
		// appears.
		waitFor(() -> dialogSays(R.string.string_no_login_message));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("", text(R.id.tfLoginInput));
		assertEquals("", text(R.id.tfPasswordInput));
		assertFalse(AccountManager.isLogPassAvailable());
	}

	@Test
	public void noNetworkShowsTheAlertAndPostsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, NetworkManager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(R.id.mi_account);
		typeLogin("ivanov", "qwerty");
		assertTrue(dialogSays(R.string.string_no_network_connection));
		// The pause and idle give any request that was wrongly started time to land, so the checks
		// below prove nothing was posted, not just that nothing had arrived yet.
		Thread.sleep(500);
		idle();
		assertTrue(screen() instanceof Fragment_LogIn);
		assertEquals("", AccountManager.getItem(Constants.SESSION_ID));
	}

	@Test
	public void exitAsksThenClearsTheDataAndShowsTheForm() throws Exception {
		logIn();
		activity.findViewById(R.id.b_account_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen() instanceof Fragment_LogIn);
		assertFalse(AccountManager.isLogPassAvailable());
		assertEquals("", AccountManager.getItem(Constants.FIO));
	}

	/**
	 * Returns false while no dialog is showing, so it can be polled by waitFor.
	 */
	private boolean dialogSays(int message) {
		return dialogShowing()
				&& activity.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
