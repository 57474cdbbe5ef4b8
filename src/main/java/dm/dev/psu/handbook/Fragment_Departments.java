/*
 * Builds the list of faculties from the bundled structure.xml asset and opens a per-faculty HTML
 * page when one is tapped. A pull parser walks the XML once, turning each faculty element's
 * attributes into a FacultyDescription, and the finished list feeds a StructAdapter on the
 * ListView. The position of a tapped row picks the page file, so rows and page files must share
 * the same order.
 */
package dm.dev.psu.handbook;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import dm.dev.psu.structures.FacultyDescription;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Fragment_Departments extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_departments, container, false);


        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myparser = xmlFactoryObject.newPullParser();

            InputStream myInput = getActivity().getAssets().open("structure.xml");
            myparser.setInput(myInput, null);

            ArrayList<FacultyDescription> faculties = new ArrayList<>();
            // Holds the faculty being read between its start and end tags; the object is added to
            // the list only when its end tag arrives.
            FacultyDescription currentFaculty = null;
            int event = myparser.getEventType();
            String name = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName() is null for text events, but it is only dereferenced in the two tag
                // cases.
                name = myparser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        if(name.equals("faculty")){
                            currentFaculty = new FacultyDescription();
                            currentFaculty.name = myparser.getAttributeValue(null,"name");
                            currentFaculty.dean = myparser.getAttributeValue(null,"dean");
                            currentFaculty.dean_rank = myparser.getAttributeValue(null,"dean_rank");
                            currentFaculty.cabinet = myparser.getAttributeValue(null,"cabinet");
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equals("faculty")){
                            faculties.add(currentFaculty);
                        }
                        break;
                }
                event = myparser.next();
            }
            myInput.close();

            StructAdapter adapter = new StructAdapter(getActivity().getBaseContext(),R.layout.layout_faculty_item,faculties);

            ListView lv = (ListView) v.findViewById(R.id.cathedra_list_view);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Fragment newFragment = new Fragment_HTML();
                    Bundle data = new Bundle();
                    // Position is zero-based while page files start at 01: position 0 gives
                    // fac_01.htm, position 11 gives fac_12.htm.
                    data.putString("url", String.format("file:///android_asset/html/fac_%02d.htm", position + 1));
                    newFragment.setArguments(data);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.frag_container, newFragment);
                    // Added to the back stack so Back returns from the page to this list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            Log.d("data",faculties.toString());

        } catch (Exception e) {
           // Any asset or parse failure is only logged; the view is still returned, with no
           // adapter set on the list.
           Log.d("xml","ERROR: " + e.toString());
        }


        return v;
    }
}
