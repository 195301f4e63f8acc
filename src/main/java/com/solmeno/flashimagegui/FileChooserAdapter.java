/*
 * List adapter for a file chooser that shows each entry's name and value in the two text views of
 * the filechooser row layout, reusing recycled rows. getItem and getEntry cast the stored object,
 * so every list element must be a SortableEntry.
 */
package com.solmeno.flashimagegui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class FileChooserAdapter extends ArrayAdapter<Object> {

	private Context context;
	private int layoutResId;
	private List items;

	public FileChooserAdapter(Context context, List objects) {
		super(context, R.layout.filechooser, objects);
		this.context = context;
		this.layoutResId = R.layout.filechooser;
		this.items = objects;
	}

	public final SortableEntry getEntry(int position) {
		return (SortableEntry) this.items.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when there is no recycled row; with a null parent the layout root's
			// parameters are not applied.
			row = inflater.inflate(this.layoutResId, null);
		}

		SortableEntry entry = (SortableEntry) this.items.get(position);
		// A null element leaves the row as inflated or recycled, keeping whatever text it already
		// had.
		if (entry != null) {
			TextView tName = (TextView) row.findViewById(R.id.TextView01);
			TextView tValue = (TextView) row.findViewById(R.id.TextView02);

			if (tName != null) {
				tName.setText(entry.name);
			}
			if (tValue != null) {
				tValue.setText(entry.value);
			}
		}

		return row;
	}

	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}
}
