/*
 * Feeds a grid of buttons, one per entry of the given list, and reports a tap by passing the row's
 * position to SimpleIME.instance.onLayoutSelected. Each inflated row's Button is found once and
 * kept in a ColorButtonHolder tag, so recycled rows skip the lookup. Positions 0 to 4 get fixed
 * background drawables, so the list order must match the layout numbering used by
 * onLayoutSelected.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.SimpleIME;

import java.util.ArrayList;

public class ColorGridAdapter extends BaseAdapter {

	Context context = null;

	ArrayList<String> items;

	private LayoutInflater inflater;

	public ColorGridAdapter(Context con, ArrayList<String> items) {
		context = con;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	public String getItemText(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ColorButtonHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cutom_grid_item, null);
			holder = new ColorButtonHolder();
			holder.button = (Button) convertView
					.findViewById(R.id.GridItemButton);
			convertView.setTag(holder);
		}

		// The holder is read back from the tag after the branch, so a freshly inflated row and a
		// recycled one follow the same path.
		holder = (ColorButtonHolder) convertView.getTag();

		// Only positions 0 to 4 are given a background here; a recycled row bound at position 5 or
		// more keeps the drawable its earlier position set.
		switch (position) {
		case 0:
			holder.button.setBackgroundResource(R.drawable.lay1);
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.lay2);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.lay3);
			break;
		case 3:
			holder.button.setBackgroundResource(R.drawable.lay4);
			break;
		case 4:
			holder.button.setBackgroundResource(R.drawable.lay5);
			break;
		}

		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so the captured position is always the one currently shown.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SimpleIME.instance.onLayoutSelected(position);

			}
		});

		return convertView;
	}

	/**
	 * Keeps the button lookup for one inflated row.
	 */
	static class ColorButtonHolder {
		protected Button button;
	}
}
