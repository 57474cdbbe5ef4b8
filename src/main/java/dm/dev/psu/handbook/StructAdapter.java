/*
 * Binds a list of FacultyDescription entries to rows inflated from the given layout, filling four
 * text views per row with name, dean, dean rank and cabinet, and striping rows white and light
 * grey. Rows are reused: a holder of the text views is created once per inflated row and kept in
 * its tag.
 */
package dm.dev.psu.handbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dm.dev.psu.structures.FacultyDescription;

import java.util.ArrayList;

public class StructAdapter extends ArrayAdapter<FacultyDescription>
{
	Context context;
	int layoutResourceId;
	ArrayList<FacultyDescription> cathedras = null;

	public StructAdapter(Context context_app, int layoutResourceId, ArrayList<FacultyDescription> objects)
	{
		super(context_app, layoutResourceId, objects);
		this.context = context_app;
		this.layoutResourceId = layoutResourceId;
		this.cathedras = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		CathedraHolder holder;

		// A null convertView means no recycled row is available; otherwise its tag already holds
		// the CathedraHolder set when it was inflated.
		if(row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(this.context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new CathedraHolder();
			holder.txtName = (TextView)row.findViewById(R.id.ctv1);
			holder.txtDean = (TextView)row.findViewById(R.id.ctv2);
			holder.txtRank = (TextView)row.findViewById(R.id.ctv3);
			holder.txtCabi = (TextView)row.findViewById(R.id.ctv4);
			row.setTag(holder);
		}
		else
		{
			holder = (CathedraHolder)row.getTag();
		}

		FacultyDescription cd = cathedras.get(position);
		holder.txtName.setText(cd.name);
		holder.txtDean.setText(cd.dean);
		holder.txtRank.setText(cd.dean_rank);
		holder.txtCabi.setText(cd.cabinet);

		// Both colors are set explicitly, because a recycled row keeps the background from the
		// position it showed before.
		if (position % 2 == 0) row.setBackgroundColor(0xFFFFFFFF);
		else row.setBackgroundColor(0xFFEEEEEE);

		return row;
	}

	static class CathedraHolder
	{
		TextView txtName;
		TextView txtDean;
		TextView txtRank;
		TextView txtCabi;
	}
}
