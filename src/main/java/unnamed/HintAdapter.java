/*
 * Shows suggestion strings as a row of EmojiTextView cells. Text colour and size are read from
 * AppSettings only when a cell is first inflated, so later changes reach only new cells. Each bind
 * sets wrap-content width, 18 px side margins, the hint text and a transparent background.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.adapter.EmojiTextView;

import java.util.ArrayList;

public class HintAdapter extends BaseAdapter {

	Context context = null;

	ArrayList<String> hints;
	int hintSize;
	int itemWidth;

	private LayoutInflater inflater;

	public HintAdapter(Context con, ArrayList<String> items, int size,
			int hintWidth) {
		context = con;
		this.hints = items;
		this.hintSize = size;
		// A third of the given width, using integer division: 900 gives 300, and 1000 gives 333.
		this.itemWidth = hintWidth / 3;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return hints.size();
	}

	@Override
	public Object getItem(int position) {
		return getHint(position);
	}

	public String getHint(int position) {
		return hints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HintHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hint_item, null);
			holder = new HintHolder();
			holder.hintView = (EmojiTextView) convertView
					.findViewById(R.id.hint_item);
			// Colour and size are applied only here, at inflate, so recycled cells keep the values
			// read when they were created.
			holder.hintView.setTextColor(AppSettings.hintColor);
			holder.hintView.setTextSize(AppSettings.hintTextSize);
			convertView.setTag(holder);
		}

		holder = (HintHolder) convertView.getTag();
		// Fresh layout params are built on every bind, so a recycled cell's margins are always
		// reset to 18 on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(18, 0, 18, 0);
		holder.hintView.setLayoutParams(params);

		holder.hintView.setText(hints.get(position));
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	/**
	 * Holds the hint text view of one inflated cell, kept as its tag.
	 */
	static class HintHolder {
		protected EmojiTextView hintView;
	}
}
