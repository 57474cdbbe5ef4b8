/*
 * Builds the contacts screen in code in two passes. First it reads assets/contacts.xml with a pull
 * parser into a tree of Unit objects, using a stack of open units. Then it walks that tree depth
 * first, adding one TextView per unit and one per contact to a vertical LinearLayout inside a
 * ScrollView. Rows are only added once the whole file has been read, so any parse or I/O failure
 * leaves an empty, scrollable screen and only a log line.
 */
package dm.dev.psu.handbook;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dm.dev.psu.structures.Contact;
import dm.dev.psu.structures.Unit;

import java.io.InputStream;
import java.util.ArrayDeque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Shows the contacts tree of assets/contacts.xml: each unit's name, then its contacts' name, job,
 * cabinet and phone, then its nested units.
 */
public class Fragment_Contacts extends Fragment {

	/**
	 * The framework re-creates a fragment through a public no-argument constructor, so this one
	 * has to stay.
	 */
	public Fragment_Contacts() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views are built in code, so the inflater and container go unused; a ScrollView takes
		// a single child, so every row goes into ll.
		ScrollView sv = new ScrollView(getActivity());
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);

		try {
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();

			InputStream myInput = getActivity().getAssets().open("contacts.xml");
			// A null encoding lets the parser take it from the XML declaration.
			myparser.setInput(myInput, null);

			// The root holds the top units; each unit stays open on the stack until its end tag.
			Unit root = new Unit();
			// The top of the stack is always the unit that the next contact or unit tag belongs
			// to.
			ArrayDeque<Unit> openUnits = new ArrayDeque<>();
			openUnits.push(root);
			int event = myparser.getEventType();
			String name = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events; every test below checks the event
				// type first, so equals is never called on null.
				name = myparser.getName();
				// For <unit name="A"><unit name="B"/></unit>, A is added to root and pushed, then
				// B is added to A and pushed. The parser reports an end tag even for the empty B,
				// so B is popped, then A, and only root is left.
				if (event == XmlPullParser.START_TAG && name.equals("unit")) {
					Unit unit = new Unit();
					// A missing attribute gives null: setText shows an empty unit title, while the
					// contact concatenation below prints the word null.
					unit.Name = myparser.getAttributeValue(null, "name");
					openUnits.peek().Units.add(unit);
					openUnits.push(unit);
				} else if (event == XmlPullParser.START_TAG && name.equals("contact")) {
					Contact contact = new Contact();
					contact.Name = myparser.getAttributeValue(null, "name");
					contact.Job = myparser.getAttributeValue(null, "job");
					contact.Cabinet = myparser.getAttributeValue(null, "cabinet");
					contact.Phone = myparser.getAttributeValue(null, "phone");
					openUnits.peek().Contacts.add(contact);
				} else if (event == XmlPullParser.END_TAG && name.equals("unit")) {
					openUnits.pop();
				}
				event = myparser.next();
			}
			myInput.close();

			for (Unit unit : root.Units) addUnit(ll, unit, 0);
		} catch (Exception e) {
			// Any failure, such as a missing asset or malformed XML, is only logged, and the part
			// of the tree parsed before it is not drawn.
			Log.d("xml", "ERROR: " + e.toString());
		}

		return sv;
	}

	// Adds the unit's name on a grey row, its contacts below it, then its nested units further in.
	private void addUnit(LinearLayout ll, Unit unit, int depth) {
		// The indent is in pixels, as setPadding takes them: depth 0 gives 16, depth 1 gives 48
		// and depth 2 gives 80. A unit's contacts use the same indent as the unit.
		int indent = 16 + 32 * depth;
		TextView tvUnit = new TextView(getActivity());
		tvUnit.setText(unit.Name);
		tvUnit.setTypeface(Typeface.DEFAULT_BOLD);
		tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvUnit.setTextColor(0xFF000000);
		tvUnit.setBackgroundColor(0xFFCCCCCC);
		tvUnit.setPadding(indent, 8, 8, 8);
		ll.addView(tvUnit);

		for (Contact contact : unit.Contacts) {
			TextView tv = new TextView(getActivity());
			tv.setText(contact.Name + "\n" + contact.Job + "\n" + contact.Cabinet + ", " + contact.Phone);
			tv.setTextColor(0xFF000000);
			tv.setPadding(indent, 8, 8, 8);
			ll.addView(tv);
		}
		// The recursion is as deep as the XML nesting; each call draws its own heading before its
		// contacts, and then each child subtree.
		for (Unit child : unit.Units) addUnit(ll, child, depth + 1);
	}
}
