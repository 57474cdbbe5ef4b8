/*
 * Shows the user's rating as HTML in a WebView, cached in AccountManager between visits. On
 * creation it renders the cached markup with the rating stylesheet, or fetches new data when there
 * is none. Menu items choose the semester and detail level, save the choice and refetch.
 * GetRatingTask posts the session, user, semester and view, cuts the HTML out of the reply's CDATA
 * section and caches it; on success the fragment replaces itself with a new instance that shows
 * the fresh cache. An expired session sends the user to Fragment_LogIn, which returns here after
 * logging in again.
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

public class Fragment_Rating extends Fragment {

    private View ttView;
    private ProgressDialog waitDialog;

    /**
     * Semester ("1" or "2") and view ("1" detail, "2" short), sent as sem and vid; both are
     * overwritten from AccountManager in onCreateView.
     */
    private String period ="1";
    private String view = "1";

    private GetRatingTask ratingTask = null;
    private WebView wv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // Присвоение форме макета
        View v = inflater.inflate(R.layout.fragment_rating, container, false);
        ttView = v;

        wv = (WebView) v.findViewById(R.id.wvRating);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);

        String rating = AccountManager.getItem("rating_html");
        period = AccountManager.getItem("rating_period");
        view = AccountManager.getItem("rating_view");


        if (rating != "") {

            // The cached body is wrapped in a full page, styled by the css_rating string resource.
            wv.loadDataWithBaseURL(null, "<html><style>" + getResources().getString(R.string.css_rating) + "</style><body>"+ rating + "</body></html>", "text/html; charset=UTF-8", "UTF-8", null);


        } else {
            getNewRatingData();
        }

        return v;
    }

    /**
     * Reads the session and user id saved by Fragment_LogIn and starts the fetch behind a progress
     * dialog.
     */
    private void getNewRatingData() {
        String user_id = AccountManager.getItem("user_id");
        String session_id = AccountManager.getItem("session_id");

        waitDialog = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.title_update_alert_caption),
                getResources().getString(R.string.title_update_alert_subcaption), true);

        ratingTask = new GetRatingTask();
        // Parameter order must match doInBackground: URL, session, user id, period, view.
        ratingTask.execute(new String[] {getResources().getString(R.string.url_for_authentication),session_id,user_id,period,view});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.rating_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selResult = false;
        // Offline, the choice is not applied and no fetch starts.
        if (!NetworkManager.isNetworkConnectionAvailable()) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.notification)
                    .setTitle(R.string.string_error)
                    .setMessage(R.string.string_no_network_connection)
                    .setNeutralButton("OK", null)
                    .show();
            selResult = super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()){
                case R.id.mi_rating_semester_1:
                    period = "1";
                    AccountManager.setItem("rating_period",period);
                    break;
                case R.id.mi_rating_semester_2:
                    period = "2";
                    AccountManager.setItem("rating_period",period);
                    break;
                case R.id.mi_rating_detail:
                    view = "1";
                    AccountManager.setItem("rating_view",view);
                    break;
                case R.id.mi_rating_short:
                    view = "2";
                    AccountManager.setItem("rating_view",view);
                    break;
            }
            // Runs after any item, including ones outside this switch, so every selection
            // refetches.
            getNewRatingData();

            selResult = super.onOptionsItemSelected(item);
        }
        return selResult;
    }


    public class GetRatingTask  extends AsyncTask<String, Void, Boolean> {

        public String error = "";

        @Override
        protected Boolean doInBackground(String... params) {
            error = "";

            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Values are inserted as they are and mod=rating selects the rating request;
                // session "s1", user "42", period "2" and view "1" give
                // session=s1&id=42&sem=2&vid=1&mod=rating.
                String urlParameters = String.format("session=%s&id=%s&sem=%s&vid=%s&mod=rating",params[1],params[2],params[3],params[4]);
                writer.write(urlParameters);

                writer.flush();
                writer.close();

                String response = "";
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response += line;
                }
                in.close();
                conn.disconnect();

                // анализ ошибок
                if (response.contains("Wrong session") || response.contains("No login")) {
                    // Переход к авторизации с возвратом к рейтингу
                    final Fragment_LogIn newFragment = new Fragment_LogIn();
                    // An expired session opens Fragment_LogIn with next_fragment "rating", so
                    // after a successful re-login it returns to this screen.
                    Bundle data = new Bundle();
                    data.putString("next_fragment","rating");
                    newFragment.setArguments(data);

                    // Fragment transactions must run on the UI thread, hence runOnUiThread from
                    // the background task.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFragmentManager().beginTransaction().replace(R.id.frag_container,
                                    newFragment).commit();
                        }
                    });
                    // The dialog is closed here because cancel(true) stops onPostExecute from
                    // running and onCancelled does nothing.
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    cancel(true);
                    return false;
                } else {
                    // Checks "code 0" through "code 8" as substrings; a match marks the result as
                    // failed, but the HTML is still extracted and cached below.
                    for (int i=0;i<9;i++) {
                        if (response.contains("code " + String.valueOf(i))) {
                            error = "codeerror";
                        }
                    }

                    Log.d("RESPONSE", response);

                    // Nine is the length of "<![CDATA[". For <r><![CDATA[<table/>]]></r>, start is
                    // 3+9=12, end is 20 and html is <table/>. Without "]]>", end is -1 and
                    // substring throws into the catch.
                    int _start = response.indexOf("<![CDATA[") + 9;
                    int _end = response.indexOf("]]>");

                    String html = response.substring(_start,_end);

                    // Cached before the error is looked at, so even a coded failure leaves this
                    // HTML for the next time the screen opens.
                    AccountManager.setItem("rating_html",html);
                    AccountManager.setItem("rating_period",period);

                }
            } catch (Exception e) {
                // getMessage() can be null, hence the check before logging.
                error = e.getMessage();
                e.printStackTrace();
                if(error != null) {
                    Log.d("Error", error);
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            ratingTask = null;

            if (!isCancelled()) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }

                if (error == "") {
                    // Success replaces this fragment with a fresh instance, whose onCreateView
                    // shows the just-cached HTML; it is not added to the back stack.
                    Fragment_Rating newFragment = new Fragment_Rating();
                    getFragmentManager().beginTransaction().replace(R.id.frag_container,
                            newFragment).commit();
                } else {
                    // Shown for coded errors and exceptions alike.
                    Toast.makeText(getActivity().getApplicationContext(), "Не удалось обновить данные\nПопробуйте позже", Toast.LENGTH_LONG).show();
                    ratingTask = null;
                }
            }
        }

        /**
         * Left empty: the expired-session path has already closed the dialog and opened the login
         * screen.
         */
        @Override
        protected void onCancelled() {
        }
    }

}
