/*
 * Binds GifItem entries to a grid of image cells. Each cell's GIF path goes to GifLoader: a file
 * under the data directory when sourceType is 1, otherwise a file in the app's asset folder. A tap
 * forwards the cell's position to SimpleIME.instance.onGifClicked. setGifChecked changes an item's
 * selected flag in the shared list and redraws the grid.
 */
package unnamed;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.SimpleIME;

import java.util.ArrayList;

/**
 * Adapter for the keyboard's GIF grid: the built-in GIFs of the app's assets and the downloaded ones.
 */
public class GifAdapter extends BaseAdapter {

	Context context = null;

	int columns = 0;

	ArrayList<GifItem> items = null;
	private LayoutInflater inflater;

	/**
	 * Read from AppSettings.dataDir once, when the adapter is built, so a later change to dataDir
	 * is not seen here.
	 */
	String gifDir = AppSettings.dataDir;
	Display display;
	ImageView loadingImage;
	ImageView gifImage;

	public GifAdapter(Context con, ArrayList<GifItem> items, int columns) {
		context = con;
		this.items = items;
		this.columns = columns;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getGifName(position);
	}

	public String getGifName(int position) {
		return items.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GifHolder holder = null;
		if (convertView == null) {
			holder = new GifHolder();
			convertView = inflater.inflate(R.layout.gif_item, null);
			convertView.setTag(holder);
		} else {
			holder = (GifHolder) convertView.getTag();
		}
		// These two fields are overwritten on each bind, so after getView they refer to the last
		// bound cell's views.
		gifImage = (ImageView) convertView.findViewById(R.id.imageView1);
		loadingImage = (ImageView) convertView.findViewById(R.id.ivLoading);
		
		// The background layout is looked up again on every bind, not only at inflate, and every
		// cell gets the kbd_gif_bg background.
		holder.bgLayout = (RelativeLayout) convertView
				.findViewById(R.id.lybg);
		holder.bgLayout.setBackgroundResource(R.drawable.kbd_gif_bg);

		// The loading indicator is hidden for every cell here.
		loadingImage.setVisibility(View.GONE);
		GifItem binder = items.get(position);

		// sourceType 1 is a GIF downloaded to dataDir/gif; the others are in the gifimage asset folder.
		GifLoader.with(context).load(binder.sourceType == 1 ? gifDir + "/gif/" + binder.name + ".gif"
				: "file:///android_asset/gifimage/"+binder.name+".gif").into(gifImage);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SimpleIME.instance.onGifClicked(position);
			}
		});
		return convertView;
	}

	/**
	 * Holder stored as the tag of each inflated cell.
	 */
	class GifHolder {
		RelativeLayout bgLayout;
	}

	/**
	 * Sets the flag on the item in the list passed in at construction, then redraws every visible
	 * cell.
	 */
	public void setGifChecked(int position, boolean selected) {
		items.get(position).selected = selected;
		notifyDataSetChanged();
	}

}
