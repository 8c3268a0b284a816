/*
 * Shows stickers from a list of StickerItem entries and highlights the one whose name equals
 * AppSettings.selectedSticker. Each item's image depends on its type. Types 0 and 1 load a PNG
 * through ImageLoader from a folder under AppSettings.dataDir, and type 2 shows a fixed drawable.
 * getItem returns the sticker's name rather than the item itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

	ArrayList<StickerItem> stickers = null;
	Context context = null;
	String baseFolder = AppSettings.dataDir;
	String folder;
	private LayoutInflater inflater;
	Display display;

	@Override
	public Object getItem(int arg0) {
		return getStickerName(arg0);
	}

	public StickerAdapter(Context context, ArrayList<StickerItem> stickers,
			String folder) {
		this.context = context;
		this.folder = folder;
		this.stickers = stickers;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = ((WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

	}

	@Override
	public int getCount() {

		return stickers.size();
	}

	public String getStickerName(int arg0) {
		return stickers.get(arg0).name;
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup arg2) {
		StickerViewHolder holder;

		// The holder starts empty. Its views are looked up on every bind below, for new and
		// recycled views alike.
		if (view == null) {
			holder = new StickerViewHolder();
			view = inflater.inflate(R.layout.sticker_list_item, null);
			view.setTag(holder);
		} else {
			holder = (StickerViewHolder) view.getTag();
		}

		holder.image = (ImageView) view.findViewById(R.id.imageView1);
		holder.background = (RelativeLayout) view.findViewById(R.id.lybg);

		StickerItem item = stickers.get(i);

		// selectedSticker must be non-null, since equals is called on it. The else branch resets
		// the background so a recycled row loses any old highlight.
		if (AppSettings.selectedSticker.equals(item.name)) {
			holder.background.setBackgroundResource(R.drawable.select_patti);
		} else {

			holder.background.setBackgroundColor(Color.TRANSPARENT);
		}

		if (item.type == 0) {
			// With folder "pack" and name "smile" the path is dataDir + "/pack/smile.png". Any
			// type other than 0, 1 or 2 leaves whatever image a recycled view already showed.
			ImageLoader.with(context).load(AppSettings.dataDir +"/" + folder+ "/" +item.name + ".png").intoImageView(holder.image);
		} else if (item.type == 1) {
			ImageLoader.with(context).load(AppSettings.dataDir +"/" + folder+ "/" +item.name + ".png").intoImageView(holder.image);
		} else if (item.type == 2) {
			holder.image.setImageResource(R.drawable.more_gif_unpresed);
		}

		return view;
	}

	class StickerViewHolder {
		ImageView image;
		RelativeLayout background;
	}
}
