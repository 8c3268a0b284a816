/*
 * Builds grid cells for a sticker pack stored under AppSettings.dataDir + "/sticker/" + folder.
 * Each sticker's PNG loads through ImageLoader and scales in once loading completes. The
 * constructor computes cell and image sizes once, from the screen width, the orientation and the
 * given height, and every bind applies them. Tapping a cell passes its position and the pack
 * folder to the running SimpleIME instance, which sends the sticker.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.SimpleIME;

import java.util.ArrayList;

public class StickerGridAdapter extends BaseAdapter {

	ArrayList<StickerItem> stickers = null;
	Context context = null;
	int columns = 0;
	String baseFolder = AppSettings.dataDir;
	String stickerFolder;
	private LayoutInflater inflater;
	Display display;
	RelativeLayout.LayoutParams imageParams;
	LinearLayout.LayoutParams itemParams;

	@Override
	public Object getItem(int arg0) {
		return getStickerName(arg0);
	}

	public StickerGridAdapter(Context context, ArrayList<StickerItem> stickers,
					   int width, int height, String folder) {
		this.context = context;
		this.stickerFolder = folder;
		this.stickers = stickers;
		columns = width;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = ((WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Images fill the cell's width and take half the given height, so a height of 200 gives
		// 100.
		imageParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height / 2);
		// Portrait fits three cells across and landscape fits four, each narrowed by 4 dp. On a
		// 1080 px wide display where 4 dp is 12 px, portrait cells are 1080 / 3 - 12 = 348 px
		// wide. These sizes are not recomputed if the orientation changes after construction.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			itemParams = new LinearLayout.LayoutParams(
					display.getWidth() / 3 - AppSettings.dpToPx(context, 4.0F),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			itemParams = new LinearLayout.LayoutParams(
					display.getWidth() / 4 - AppSettings.dpToPx(context, 4.0F),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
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
		GifViewHolder holder;
		if (view == null) {
			holder = new GifViewHolder();
			view = inflater.inflate(R.layout.gif_item, null);
			holder.image = (ImageView) view.findViewById(R.id.imageView1);

			view.setTag(holder);
		} else {

			holder = (GifViewHolder) view.getTag();

		}

		// The background is looked up on every bind because the holder caches only the image. The
		// shared params are reapplied so every cell, recycled or new, gets the same size.
		holder.background = (RelativeLayout) view.findViewById(R.id.lybg);
		holder.background.setLayoutParams(itemParams);
		holder.image.setLayoutParams(imageParams);

		StickerItem item = stickers.get(i);
		ImageLoader.with(context).load(
						AppSettings.dataDir + "/sticker/"
								+ stickerFolder + "/"
								+item.name + ".png").intoImageView(holder.image)
				.setCallback(new LoadCallback<ImageView>() {

					// Runs whether or not loading failed, since e is not checked, and grows the
					// image from its centre over 200 ms.
					@Override
					public void onCompleted(Exception e, ImageView arg1) {
						// Pop the sticker in once loading has finished
						ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
								Animation.RELATIVE_TO_SELF, .5f,
								Animation.RELATIVE_TO_SELF, .5f);
						anim.setDuration(200);
						holder.image.startAnimation(anim);
					}

				});

		// The listener captures this bind's position i, so a recycled cell gets a fresh listener
		// for its new item. SimpleIME.instance must be set when the tap happens.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String folder = AppSettings.dataDir + "/sticker/" +stickerFolder + "/";
				SimpleIME.instance.sendSticker(i, folder);
			}

		});

		return view;
	}

	class GifViewHolder {
		ImageView image;
		RelativeLayout background;
	}
}
