/*
 * Runs the optional login, drawer and menu steps named by system properties, waiting two seconds
 * after each. It then draws the decor view into a bitmap and prints the title, any dialog, toast
 * and WebView page. The menu step looks up its item in whatever options menu the earlier steps
 * left on screen.
 */
package dm.dev.psu.handbook;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric and saves its window as target/start.png; not a test (surefire's
 * name patterns leave it out). mvn test -Dtest=Start, with optional -Dlogin=L -Dpass=P to log in
 * through the form first, -Dscreen=mi_rings (a drawer item), -Dmenu=mi_timetable_session_1 (an
 * options item). What a WebView was given, which Robolectric does not draw, goes to target/start.html.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ScreenTestBase {

	@Test
	public void start() throws Exception {
		if (System.getProperty("login") != null) {
			open(R.id.mi_account);
			// A missing pass property logs in with an empty password.
			typeLogin(System.getProperty("login"), System.getProperty("pass", ""));
			settle();
		}
		if (System.getProperty("screen") != null) {
			// The property is a field name of R.id found by reflection; an unknown name throws and
			// ends the run.
			open(R.id.class.getField(System.getProperty("screen")).getInt(null));
			settle();
		}
		if (System.getProperty("menu") != null) {
			clickMenu(optionsMenu().findItem(R.id.class.getField(System.getProperty("menu")).getInt(null)));
			settle();
		}

		View root = activity.getWindow().getDecorView();
		// The bitmap matches the decor view as Robolectric laid it out; NATIVE graphics mode makes
		// the drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream creates no folders, and target already exists because Maven compiles
		// into it first.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getTitle() + ", saved as target/start.png");
		if (dialogShowing())
			System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		WebView wv = findWebView(root);
		if (wv != null) {
			// HTML given through loadDataWithBaseURL is written out as it is; a page loaded by URL
			// is written as a link to that URL.
			String page = shadowOf(wv).getLastLoadDataWithBaseURL() != null ? shadowOf(wv).getLastLoadDataWithBaseURL().data
					: "<a href=\"" + wv.getUrl() + "\">" + wv.getUrl() + "</a>";
			Files.write(Paths.get("target/start.html"), page.getBytes(StandardCharsets.UTF_8));
			System.out.println("WebView: " + page);
		}
	}

	/** Two seconds of looper and background work: the stand-in answers within them. */
	private void settle() throws InterruptedException {
		// This waits a fixed 20 × 100 ms, since there is no single condition to poll for.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/**
	 * Searches depth first and returns the first WebView in child order, or null.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
