/*
 * Shows the student's timetable as HTML in a WebView, taken from a cache in AccountManager when
 * present, or else fetched by POSTing the session id, user id and period to a server. The options
 * menu chooses the period, stores it and starts a new fetch. GetTimetableTask runs the request off
 * the main thread and stores the HTML from the response's CDATA section. On success it replaces
 * this fragment with a fresh instance whose onCreateView renders the new cache, while a rejected
 * session redirects to the login fragment instead.
 */
package dm.dev.psu.handbook;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import dm.dev.psu.helpers.AccountManager;
import dm.dev.psu.helpers.NetworkManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fragment_Timetable extends Fragment {

	/**
	 * Set by getNewTimetableData and cleared again in onPostExecute.
	 */
	private GetTimetableTask timetableTask = null;
	private ProgressDialog waitDialog;
	private WebView wv = null;
	/**
	 * Read from AccountManager, and written back to storage by GetTimetableTask after a fetch.
	 */
	private String period = "";
	private View ttView;

	public Fragment_Timetable() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.fragment_timetable, container, false);
		ttView = v;
		wv = (WebView) v.findViewById(R.id.wvTimetable);

		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDisplayZoomControls(false);

		period = AccountManager.getItem("timetable_period");
		String timetable = AccountManager.getItem("timetable_html");
		// A cached body is wrapped in a page carrying the timetable CSS from resources and shown
		// without a network request; otherwise a fetch starts.
		if (timetable != "") {
			wv.loadDataWithBaseURL(null,
					"<html><style>" + getResources().getString(R.string.css_timetable) + "</style><body>" +
					timetable + "</body></html>",
					"text/html; charset=UTF-8",
					"UTF-8",
					null);
		} else {
			getNewTimetableData();
		}

		return v;
	}

	private void getNewTimetableData() {
		String session_id = AccountManager.getItem("session_id");
		String user_id = AccountManager.getItem("user_id");
		// The period comes from storage, not the field, so onOptionsItemSelected must store the
		// chosen value before calling here; with nothing stored it falls back to "1".
		period = AccountManager.getItem("timetable_period");
		if (period == "") period = "1";
		waitDialog = ProgressDialog.show(getActivity(),
				getResources().getString(R.string.title_update_alert_caption),
				getResources().getString(R.string.title_update_alert_subcaption),
				true);
		timetableTask = new GetTimetableTask();
		// doInBackground reads these by position: the URL, session id, user id and period.
		timetableTask.execute(
				getResources().getString(R.string.url_for_authentication),
				session_id,
				user_id,
				period
		);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.timetable_menu,menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a network connection an alert is shown, and neither the stored period nor the
		// timetable changes.
		if (!NetworkManager.isNetworkConnectionAvailable()) {
			new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.notification)
					.setTitle(R.string.string_error)
					.setMessage(R.string.string_no_network_connection)
					.setNeutralButton("OK", null)
					.show();
			return super.onOptionsItemSelected(item);
		}

		String period = AccountManager.getItem("timetable_period");

		// Menu items map to server period ids: semester items to 1 and 2, session items to 3 and
		// 4, the total item to 10. Any other item keeps the stored period, so the refetch repeats
		// it.
		switch (item.getItemId()) {
			case R.id.mi_timetable_semester_1:
				period = "1";
				break;
			case R.id.mi_timetable_session_1:
				period = "3";
				break;
			case R.id.mi_timetable_semester_2:
				period = "2";
				break;
			case R.id.mi_timetable_session_2:
				period = "4";
				break;
			case R.id.mi_timetable_total:
				period = "10";
				break;
		}

		AccountManager.setItem("timetable_period", period);
		getNewTimetableData();

		return super.onOptionsItemSelected(item);
	}

	public class GetTimetableTask extends AsyncTask<String, Void, Boolean> {

		public String error = "";

		@Override
		protected Boolean doInBackground(String... params) {
			error = "";
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				String urlParameters = String.format("session=%s&id=%s&period_id=%s&mod=rasp", params[1], params[2], params[3]);
				writer.write(urlParameters);
				writer.flush();
				writer.close();

				String response = "";
				String line;
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				while ((line = reader.readLine()) != null) response += line;
				reader.close();
				conn.disconnect();

				// A rejected session swaps in the login fragment on the UI thread, passing
				// "timetable" as next_fragment, and cancels the task. onCancelled then runs
				// instead of onPostExecute, and nothing is cached.
				if (response.contains("Wrong session") || response.contains("No login")) {
					final Fragment_LogIn newFragment = new Fragment_LogIn();
					Bundle data = new Bundle();
					data.putString("next_fragment", "timetable");
					newFragment.setArguments(data);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getFragmentManager().beginTransaction()
									.replace(R.id.frag_container, newFragment)
									.commit();
						}
					});
					if (waitDialog != null) waitDialog.dismiss();
					cancel(true);
					return false;
				}

				// Any "code 0" to "code 8" in the response marks the fetch as failed, yet the HTML
				// below is still extracted and cached.
				for (int i = 0; i < 9; i++) {
					if (response.contains("code " + String.valueOf(i))) {
						error = "codeerror";
					}
				}

				Log.d("RESPONSE", response);
				// 9 is the length of the "<![CDATA[" marker, so the substring starts just after it
				// and ends before the first "]]>". If either marker is absent the indices become
				// invalid and substring throws, which the catch turns into a failed result.
				int _start = response.indexOf("<![CDATA[") + 9;
				int _end = response.indexOf("]]>");
				String html = response.substring(_start, _end);
				AccountManager.setItem("timetable_html", html);
				AccountManager.setItem("timetable_period", period);

			} catch (Exception e) {
				// getMessage may return null, which leaves error null, and onPostExecute then
				// treats the fetch as failed too.
				error = e.getMessage();
				e.printStackTrace();
				if (error != null) Log.d("Error", error);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			timetableTask = null;
			if (!isCancelled()) {
				if (waitDialog != null) waitDialog.dismiss();
				// Only an untouched error leads to the reload; the new fragment's onCreateView
				// reads the freshly cached HTML.
				if (error == "") {
					Fragment_Timetable newFragment = new Fragment_Timetable();
					getFragmentManager().beginTransaction()
							.replace(R.id.frag_container, newFragment)
							.commit();
				} else {
					Toast.makeText(getActivity().getApplicationContext(), "Не удалось обновить расписание\nПопробуйте позже", Toast.LENGTH_LONG).show();
					timetableTask = null;
				}
			}
		}

		@Override
		protected void onCancelled() {

		}

	}
}
