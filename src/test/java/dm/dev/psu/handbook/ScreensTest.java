/*
 * Checks the screens that need no login: the structure screen's faculty list and its links to HTML
 * assets, the information screen's options menu, and the contacts tree from contacts.xml. The
 * WebView shadow only records URLs, so each test also opens the named asset, making a link to a
 * missing file fail.
 */
package dm.dev.psu.handbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScreensTest extends ScreenTestBase {

	@Test
	public void structureListsTheFacultiesAndOpensTheirPages() throws Exception {
		open(R.id.mi_structure);
		ListView lv = (ListView) activity.findViewById(R.id.cathedra_list_view);
		ListAdapter adapter = lv.getAdapter();
		assertEquals(3, adapter.getCount());
		// A null convertView makes the adapter build fresh rows; white at position 0 and grey at 1
		// show that the backgrounds alternate.
		View first = adapter.getView(0, null, lv);
		View second = adapter.getView(1, null, lv);
		assertEquals("Физико-математический факультет", ((TextView) first.findViewById(R.id.ctv1)).getText().toString());
		assertEquals("Морозова Елена Викторовна", ((TextView) second.findViewById(R.id.ctv2)).getText().toString());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(0xFFEEEEEE, ((ColorDrawable) second.getBackground()).getColor());
		// Passing the grey row back for position 2 checks that the adapter resets a recycled row's
		// background.
		View recycled = adapter.getView(2, second, lv);
		assertEquals(0xFFFFFFFF, ((ColorDrawable) recycled.getBackground()).getColor());

		// Position 1 is the second faculty, whose page is fac_02.htm.
		shadowOf(lv).performItemClick(1);
		idle();
		assertEquals("file:///android_asset/html/fac_02.htm", shownUrl());
		// open throws if the asset is missing.
		activity.getAssets().open("html/fac_02.htm").close();
	}

	@Test
	public void informationOpensThePageOfEachCaption() throws Exception {
		open(R.id.mi_information);
		assertEquals("file:///android_asset/html/01.htm", shownUrl());
		Menu menu = optionsMenu();
		// There is one options item for each string in menu_items.
		assertEquals(activity.getResources().getStringArray(R.array.menu_items).length, menu.size());
		// Item 2 leads to 03.htm, as position 1 led to fac_02.
		clickMenu(menu.getItem(2));
		assertEquals("file:///android_asset/html/03.htm", shownUrl());
		activity.getAssets().open("html/03.htm").close();
	}

	@Test
	public void contactsShowNestedUnitsUnderTheirParents() {
		open(R.id.mi_contacts);
		List<String> texts = new ArrayList<>();
		// The fragment's view is the ScrollView, whose only child is the LinearLayout of rows,
		// every one a TextView.
		ViewGroup rows = (ViewGroup) ((ViewGroup) screen().getView()).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i)).getText().toString());
		int unit = texts.indexOf("Ректорат");
		int nested = texts.indexOf("Приёмная ректора");
		int next = texts.indexOf("Учебное управление");
		assertTrue(unit >= 0 && nested > unit && next > nested);
		// The row after a unit heading is its first contact, laid out as addUnit builds it: name,
		// job, then cabinet and phone.
		assertEquals("Новикова Ольга Сергеевна\nСекретарь\nКорпус 1, каб. 102, +7 000 100-00-02", texts.get(nested + 1));
		// A nested unit stands further in than its parent, the next top unit level with it.
		assertTrue(rows.getChildAt(nested).getPaddingLeft() > rows.getChildAt(unit).getPaddingLeft());
		assertEquals(rows.getChildAt(unit).getPaddingLeft(), rows.getChildAt(next).getPaddingLeft());
	}

	private String shownUrl() {
		return shadowOf((WebView) screen().getView()).getLastLoadedUrl();
	}
}
