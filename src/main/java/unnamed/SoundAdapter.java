/*
 * Shows one cell per entry of an int array of sound ids and marks the cell whose position equals
 * AppSettings.selectedSoundId. Views are inflated only when no recycled view is supplied, and
 * their child views are cached in a holder tag for reuse. Each bind updates only the selection
 * marker.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fancy.keyboard.app.animekeyboard.R;

public class SoundAdapter extends BaseAdapter {

	Context context = null;
	/**
	 * Only the array's length is read, and it sets how many cells appear.
	 */
	int[] soundIds;

	private LayoutInflater inflater;

	@Override
	public Object getItem(int arg0) {
		return getSoundName(arg0);
	}

	public SoundAdapter(Context context, int[] soundIds) {
		this.context = context;
		this.soundIds = soundIds;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return soundIds.length;
	}

	public String getSoundName(int arg0) {
		return "none";
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View vi = convertView;
		final SoundViewHolder holder;
		// A recycled view already carries the holder stored when it was inflated, so the lookups
		// run once per inflated view.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.sound_item, null);
			holder = new SoundViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.ivImage);
			holder.selectedIcon = (ImageView) vi.findViewById(R.id.ivSelected);
			holder.container = (FrameLayout) vi.findViewById(R.id.layouts);

			vi.setTag(holder);

		} else {

			holder = (SoundViewHolder) vi.getTag();

		}
		// Exactly the row whose position equals AppSettings.selectedSoundId shows the selected icon.
		// Recycled views hide it otherwise.
		if (AppSettings.selectedSoundId == position) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectedIcon.setVisibility(View.GONE);
		}
		return vi;
	}

	static class SoundViewHolder {
		FrameLayout container;
		protected ImageView image;
		protected ImageView selectedIcon;
	}

}
