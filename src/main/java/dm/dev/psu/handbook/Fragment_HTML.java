/*
 * Displays a bundled HTML page in a WebView and offers an options menu of page captions. The page
 * comes from the "url" argument, or 01.htm when there are no arguments; choosing the caption at
 * index i loads the matching numbered page.
 */
package dm.dev.psu.handbook;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Fragment_HTML extends Fragment {
    public String captions[];
    private WebView wv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        captions = getResources().getStringArray(R.array.menu_items);
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_html, container, false);
        // The layout's root view is the WebView itself, so it is cast directly.
        wv = (WebView) v;
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);


        Bundle data = getArguments();
        if (data != null) {
            wv.loadUrl(data.getString("url"));
        } else {
            wv.loadUrl("file:///android_asset/html/01.htm");
        }


        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        for (int i = 0; i < captions.length; i++) {
            menu.add(captions[i]);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (int i = 0; i < captions.length; i++) {
            if (item.getTitle() == captions[i]) {
                // Index i maps to file i+1 with two digits: the first caption loads 01.htm, the
                // tenth 10.htm.
                wv.loadUrl(String.format("file:///android_asset/html/%02d.htm", i+1));
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
