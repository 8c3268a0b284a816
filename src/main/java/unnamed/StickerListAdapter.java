/*
 * Binds each StickerItem of the shared list to a recycled row. A holder caches the four child
 * views. Each bind sets the texts, shows either the download icon or the spinner by the item's
 * downloading flag, and stripes the rows. Taps reach the screen through the static
 * StickerDownloadActivity.instance, so that field must be set while rows are clickable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.StickerDownloadActivity;

import java.util.ArrayList;

/**
 * Rows of StickerDownloadActivity: the sticker set's name, size and date with a download icon,
 * or a spinner while it downloads. A tap on a row asks the screen to download that set.
 */
public class StickerListAdapter extends BaseAdapter {

	Context context;
	ArrayList<StickerItem> stickers;
	private LayoutInflater inflater;

	/** mode is 0 for the download list, the only list this adapter serves. */
	public StickerListAdapter(Context context, ArrayList<StickerItem> stickers, int mode) {
		this.context = context;
		// The list is held, not copied, so the activity's changes to it show after
		// notifyDataSetChanged.
		this.stickers = stickers;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return stickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StickerRowHolder holder;
		// The holder is made once per inflated row and stored as its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sticker_download_item, null);
			holder = new StickerRowHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.info = (TextView) convertView.findViewById(R.id.tvInfo);
			holder.download = (ImageView) convertView.findViewById(R.id.ivDownload);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.pbDownloading);
			convertView.setTag(holder);
		} else {
			holder = (StickerRowHolder) convertView.getTag();
		}
		StickerItem item = stickers.get(position);
		holder.name.setText(item.name);
		holder.info.setText(item.size + "  " + item.date);
		// Both visibilities are set on every bind because a recycled row may still show the other
		// state.
		holder.download.setVisibility(item.downloading ? View.GONE : View.VISIBLE);
		holder.progress.setVisibility(item.downloading ? View.VISIBLE : View.GONE);
		// Even positions get the setting colour, and odd ones are set to transparent, which also
		// clears the colour a recycled row carried.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.setting_colors));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// A new listener replaces the old one on each bind and captures this position, so a row
		// reused for position 3 requests set 3.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StickerDownloadActivity.instance.requestDownload(position);
			}
		});
		return convertView;
	}

	static class StickerRowHolder {
		TextView name;
		TextView info;
		ImageView download;
		ProgressBar progress;
	}
}
