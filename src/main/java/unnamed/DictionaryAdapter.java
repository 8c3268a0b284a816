/*
 * Binds a list of DictionaryItem entries to rows that show a title and a status icon. The caller's
 * list is kept by reference, so getCount and getView read its current size and contents on every
 * call. getView inflates a row only when no recycled view is passed in. It caches that row's child
 * views in a holder tag, which later calls read back.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;

public class DictionaryAdapter extends BaseAdapter {

	ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();
	Activity activity;

	public DictionaryAdapter(Activity activity,
			ArrayList<DictionaryItem> viewData) {

		this.activity = activity;
		this.items = viewData;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	class DictionaryViewHolder {
		RelativeLayout row;
		ImageView icon;
		TextView title;

		private DictionaryViewHolder() {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = activity.getLayoutInflater().inflate(
					R.layout.dictionary_item, null);

			DictionaryViewHolder holder = new DictionaryViewHolder();

			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.title = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.row = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);

			convertView.setTag(holder);

		}

		// A recycled convertView already carries the holder set when it was first inflated, so the
		// tag is present here on every path.
		DictionaryItem item = (DictionaryItem) getItem(position);
		DictionaryViewHolder holder = (DictionaryViewHolder) convertView.getTag();

		// Even positions get the settings colour and odd ones get transparent. Both branches must
		// set a colour, because a recycled row keeps its old background.
		if (position % 2 == 0) {
			holder.row.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.setting_colors));
		} else {
			holder.row.setBackgroundColor(Color.TRANSPARENT);
		}

		// Available items show the available icon and all others show the download icon.
		if (item.available) {
			holder.icon.setBackgroundResource(R.drawable.ic_available);
		} else {
			holder.icon.setBackgroundResource(R.drawable.ic_download);
		}

		holder.title.setText(item.name);
		return convertView;
	}

}
