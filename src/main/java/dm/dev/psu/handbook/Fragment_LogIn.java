/*
 * Signs a user in against the authentication URL and stores the returned session in
 * AccountManager. Pressing the button, or opening this fragment with arguments, reads the two
 * fields, shows a progress dialog and runs UserLoginTask in the background. The task posts login
 * and password, parses the XML reply into this fragment's session fields, and onPostExecute saves
 * them and moves on to the account screen or back to the timetable or rating screen that asked for
 * a new login. Rejected credentials cancel the task, which shows an error dialog instead.
 */
package dm.dev.psu.handbook;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import dm.dev.psu.helpers.AccountManager;
import dm.dev.psu.helpers.NetworkManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Fragment_LogIn extends Fragment implements View.OnClickListener{

    // Форма авторизации
    private TextView tvLog = null;
    private TextView tvPass = null;
    /**
     * Set back to null when the task finishes or is cancelled.
     */
    private UserLoginTask loginTask;
    private ProgressDialog waitDialog;
    /**
     * Written by the background task while parsing and read in onPostExecute; they keep their last
     * values if a reply carries no session element.
     */
    private String session_id = "";
    private String user_id = "";
    private String fio = "";
    private String login = "";
    private String password = "";

    /**
     * Set when another screen opened this fragment for a re-login; callFrag names where to return,
     * "timetable" or "rating".
     */
    private Boolean retFlag = false;
    private String callFrag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Присвоение форме макета
        final View v = inflater.inflate(R.layout.fragment_login, container, false);
        // Получение номеров id, password TextView и Button
        tvLog   = (TextView) v.findViewById(R.id.tfLoginInput);
        tvPass = (TextView) v.findViewById(R.id.tfPasswordInput);
        Button bEntrance = (Button) v.findViewById(R.id.bEntrance);
        bEntrance.setOnClickListener(this);

        Bundle data = getArguments();
        // Arguments mean an automatic re-login: the stored login and password are put back in the
        // fields and the task starts at once, without a button press.
        if (data != null){
            callFrag = data.getString("next_fragment","");
            retFlag = true;
            tvLog.setText(AccountManager.getItem("login"));
            tvPass.setText(AccountManager.getItem("password"));
            StartLoginTask();
        }

        return v;
    }

    @Override
    public void onClick(View v){
        // Without a connection only an alert is shown and no task starts.
        if (!NetworkManager.isNetworkConnectionAvailable()) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.notification)
                    .setTitle(R.string.string_error)
                    .setMessage(R.string.string_no_network_connection)
                    .setNeutralButton("OK", null)
                    .show();
        } else {
            // Запись введенного логина в строку
            String s = String.format("%s", tvLog.getText());
            // Вывод ее в системный Лог
            Log.d("LogPass", s);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard for both fields before the progress dialog appears.
            imm.hideSoftInputFromWindow(tvLog.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tvPass.getWindowToken(), 0);

            StartLoginTask();

        }
    }

    /**
     * Reads the fields before starting, so login and password hold exactly what was sent;
     * onPostExecute saves these same values.
     */
    private void StartLoginTask(){
        loginTask = new UserLoginTask();
        login = tvLog.getText().toString();
        password = tvPass.getText().toString();

        waitDialog = ProgressDialog.show(getActivity(), "Авторизация",
                "Пожалуйста, подождите...", true);

        // Parameter order matters: URL, login, password, matching params[0..2] in doInBackground.
        loginTask.execute(new String[] {getResources().getString(R.string.url_for_authentication),login,password});
    }



    /**
     * Runs the HTTP login off the UI thread; success is judged by the error string, not by the
     * returned Boolean.
     */
    public class UserLoginTask extends AsyncTask<String, Void, Boolean> {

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
                // Form body, URL-encoded: login "a b" and pass "x&y" become login=a+b&pass=x%26y.
                String urlParameters = "login=" + URLEncoder.encode(params[1], "UTF-8")
                        + "&pass=" + URLEncoder.encode(params[2], "UTF-8");
                writer.write(urlParameters);


                writer.flush();
                writer.close();


                String response = "";
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                // Lines are joined without separators, so the reply is one string for the checks
                // and the XML parser.
                while ((line = in.readLine()) != null) {
                    response += line;
                }
                in.close();
                conn.disconnect();

                // анализ ошибок
                if (response.length() < 5
                        || response.contains("Wrong password")
                        || response.contains("No login") ) {
                    // A reply shorter than five characters or containing either rejection text
                    // counts as bad credentials; cancel(true) makes AsyncTask call onCancelled,
                    // which shows the error dialog, instead of onPostExecute.
                    error = "nologin";
                    cancel(true);
                    return false;
                } else {
                    Log.d("RESPONSE", response);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new InputSource(new StringReader(response)));
                    // Only direct children of the root element are scanned.
                    NodeList nl = doc.getDocumentElement().getChildNodes();
                    for (int i = 0; i < nl.getLength(); i++) {
                        final Node item = nl.item(i);
                        String NodeName = item.getNodeName();
                        if (NodeName.equalsIgnoreCase("error")) {
                            // An error element ends the scan with its msg text as the error; if
                            // msg is missing, the null attribute throws and the catch stores that
                            // exception text instead.
                            error = item.getAttributes().getNamedItem("msg").getNodeValue();
                            return false;
                        } else if (NodeName.equalsIgnoreCase("session")) {
                            NamedNodeMap attributes = item.getAttributes();
                            for (int g = 0; g < attributes.getLength(); g++) {
                                final Attr attribute = (Attr) attributes.item(g);
                                String attr_name = attribute.getName();
                                // Attribute names are matched ignoring case; unknown attributes
                                // are skipped.
                                if (attr_name.equalsIgnoreCase("id"))
                                    session_id = attribute.getValue();
                                else if (attr_name.equalsIgnoreCase("user_id"))
                                    user_id = attribute.getValue();
                                else if (attr_name.equalsIgnoreCase("fio"))
                                    fio = attribute.getValue();
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Network, HTTP and parse failures all end here; the error text is only logged
                // later, and no dialog is shown.
                error = e.toString();

                e.printStackTrace();
                Log.d("ClientProtocolException", error);

                 return false;
            }
            // Reached even when no session element was found, in which case the earlier session
            // values are saved.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            loginTask = null;

            if (waitDialog != null) {
                waitDialog.dismiss();
            }

            if (!isCancelled()) {
                // An empty error means success: all five account values are saved before
                // navigating.
                if (error.equals("")) {
                    AccountManager.setItem("login",login);
                    AccountManager.setItem("password",password);
                    AccountManager.setItem("session_id",session_id);
                    AccountManager.setItem("user_id",user_id);
                    AccountManager.setItem("fio",fio);

                    // For a re-login the flag is reset first and the user goes to the requesting
                    // screen; any other callFrag value leaves this login screen in place.
                    if (retFlag) {
                        retFlag = false;
                        if ("timetable".equals(callFrag)){
                            Fragment newFragment = new Fragment_Timetable();
                            getFragmentManager().beginTransaction() .replace(R.id.frag_container,
                                    newFragment).addToBackStack(null ).commit();
                        } else if ("rating".equals(callFrag)) {
                            Fragment newFragment = new Fragment_Rating();
                            getFragmentManager().beginTransaction() .replace(R.id.frag_container,
                                    newFragment).addToBackStack(null ).commit();
                        }
                        return;
                    }

                    // Plain logins go to the account screen, added to the back stack.
                    Fragment newFragment = new Fragment_Account_Info();
                    getFragmentManager().beginTransaction() .replace(R.id.frag_container,
                            newFragment).addToBackStack(null ).commit();

                } else {
                    // Server error messages and exceptions are only logged; the form stays as it
                    // was.
                    Log.d("Err",error);
                }

            }
        }

        @Override
        protected void onCancelled() {
            loginTask = null;

            if (waitDialog != null) {
                waitDialog.dismiss();
            }

            // Only the bad-credentials path reaches here; OK empties both fields for a new
            // attempt.
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.no_user)
                    .setTitle(R.string.string_error)
                    .setMessage(R.string.string_no_login_message)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvLog.setText("");
                            tvPass.setText("");
                        }
                    })
                    .show();


        }
    }


}
