/*
 * Binds GifItem entries to a grid whose cells are sized from the screen width, about a third of it
 * minus a margin. Items with sourceType 1 load from dataDir/gif and hide the download icon. Other
 * items load from a remote folder named after the GIF and show the icon. An item's selected flag
 * shows the loading image on its cell.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;

public class GifOnlineAdapter extends BaseAdapter {

	Context context = null;

	int columns = 0;

	ArrayList<GifItem> items = null;
	private LayoutInflater inflater;

	String gifDir = AppSettings.dataDir;
	Display display;
	ImageView loadingImage;
	ImageView gifImage;
	LinearLayout.LayoutParams spacerParams;
	LinearLayout.LayoutParams itemParams;

	public GifOnlineAdapter(Context con, ArrayList<GifItem> items, int columns) {
		context = con;
		this.items = items;
		this.columns = columns;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// The cell side is a third of the screen width minus a margin that grows with the width:
		// 25 px above 1080, 20 above 720, 15 above 320, and 5 otherwise. For example, a width of
		// 1080 falls in the second branch and gives 360 - 20 = 340.
		if (metrics.widthPixels > 720) {
			if (metrics.widthPixels > 1080) {
				itemParams = new LinearLayout.LayoutParams(
						(metrics.widthPixels / 3) - 25,
						(metrics.widthPixels / 3) - 25);
			} else {
				itemParams = new LinearLayout.LayoutParams(
						(metrics.widthPixels / 3) - 20,
						(metrics.widthPixels / 3) - 20);
			}
		} else if (metrics.widthPixels > 320) {
			itemParams = new LinearLayout.LayoutParams(
					(metrics.widthPixels / 3) - 15,
					(metrics.widthPixels / 3) - 15);
		} else {
			itemParams = new LinearLayout.LayoutParams(
					(metrics.widthPixels / 3) - 5,
					(metrics.widthPixels / 3) - 5);
		}

		// Width is half the keyboard_height dimension and height is a quarter of the display
		// width.
		spacerParams = new LinearLayout.LayoutParams(
				(int) (context.getResources().getDimension(
						R.dimen.keyboard_height) / 2),
				display.getWidth() / 4);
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
		GifOnlineHolder holder = null;
		if (convertView == null) {
			// The background layout and download icon are found once, when the cell is inflated,
			// and reused through the tag.
			holder = new GifOnlineHolder();
			convertView = inflater.inflate(R.layout.gif_item_online, null);
			holder.bgLayout = (RelativeLayout) convertView
					.findViewById(R.id.lybg);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.ivDownload);
			convertView.setTag(holder);
		} else {
			holder = (GifOnlineHolder) convertView.getTag();
		}
		// These fields are overwritten on each bind, so after getView they refer to the last bound
		// cell's views.
		gifImage = (ImageView) convertView.findViewById(R.id.imageView1);
		loadingImage = (ImageView) convertView.findViewById(R.id.ivLoading);
		// The same itemParams object is applied to every cell, so all cells share one size.
		holder.bgLayout.setLayoutParams(itemParams);
		loadingImage.setVisibility(View.GONE);
		GifItem binder = items.get(position);
		if(binder.sourceType==1){
			holder.downloadIcon.setVisibility(View.GONE);
			GifLoader.with(context).load(AppSettings.dataDir + "/gif/"+binder.name+".gif").into(gifImage);
		}
		else{
			// Not on the device yet: the download icon is shown and the image is fetched from the
			// remote folder named after the GIF.
			holder.downloadIcon.setVisibility(View.VISIBLE);
			GifLoader.with(context).load("http://apps.example/admin/apps/com.example.photokeyboard/GifData/"+binder.name+"/"+binder.name+".gif").into(gifImage);
		}
		// The loading image is set both ways on every bind, so a recycled cell never carries the
		// previous item's state.
		if (items.get(position).selected) {
			loadingImage.setVisibility(View.VISIBLE);
		} else {
			loadingImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class GifOnlineHolder {
		RelativeLayout bgLayout;
		ImageView downloadIcon;
	}
	
}
