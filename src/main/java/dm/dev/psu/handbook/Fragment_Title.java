/*
 * Builds the title screen in code rather than from a layout: a vertical LinearLayout, centred both
 * ways, holds the logo image above the app name.
 */
package dm.dev.psu.handbook;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The first screen: the logo and the app's name.
 */
public class Fragment_Title extends Fragment {

	public Fragment_Title() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		ImageView logo = new ImageView(getActivity());
		logo.setImageResource(R.drawable.logo);
		TextView tvName = new TextView(getActivity());
		tvName.setText(R.string.app_name);
		// The one-argument setTextSize takes scaled pixels (sp).
		tvName.setTextSize(24);
		tvName.setGravity(Gravity.CENTER);

		ll.addView(logo);
		ll.addView(tvName);
		return ll;
	}
}
