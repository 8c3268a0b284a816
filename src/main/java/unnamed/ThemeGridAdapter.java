/*
 * Fills a grid with theme previews and marks the selected theme. getView reuses a row's holder and
 * shows its checkbox only when the theme name equals selectedTheme. It then loads the preview:
 * local themes through a new ImageLoadTask given the name, remote ones through ImageRegistry with
 * center crop. setSelectedTheme stores the new name and asks the grid to redraw.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;

public class ThemeGridAdapter extends BaseAdapter {

    ImageLoadTask imageTask;
    private Activity activity;
    private ArrayList<ThemeItem> themes;
    PackageManager packageManager;
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    String selectedTheme;

    public ThemeGridAdapter(Activity activity, ArrayList<ThemeItem> objects, String selectedTheme) {
        this.selectedTheme = selectedTheme;
        this.activity = activity;
        this.themes = objects;
        this.packageManager = activity.getPackageManager();
        inflater = (LayoutInflater)
                this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(this.activity.getApplicationContext());



    }

    @Override
    public int getCount() {
        return this.themes.size();
    }

    @Override
    public Object getItem(int i) {
        // Gives the position itself rather than the ThemeItem at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelectedTheme(String selectedTheme) {
        this.selectedTheme = selectedTheme;
        this.notifyDataSetChanged();
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ThemeItem theme = themes.get(i);
        ThemeViewHolder themeViewHolder;
        if (view == null) {

            view = inflater.inflate(R.layout.raw_item_themes, null);
            themeViewHolder = new ThemeViewHolder();
            themeViewHolder.preview = (ImageView) view.findViewById(R.id.btnAlbum);
            // The checkbox id comes from the color picker library's R class, so the row layout has
            // to use that id for the lookup to find it.
            themeViewHolder.checkbox = (ImageView)view.findViewById(com.flask.colorpicker.R.id.checkbox);
            view.setTag(themeViewHolder);
        } else {
            themeViewHolder = (ThemeViewHolder) view.getTag();
        }


        // Checked by name on every bind, so a recycled row that showed the selected theme loses
        // the mark when bound to another one.
        if (theme.name.equals(selectedTheme)) {
            themeViewHolder.checkbox.setVisibility(View.VISIBLE);
        } else {
            themeViewHolder.checkbox.setVisibility(View.GONE);
        }

        // A row bound again drops the load of its previous theme, which could end later.
        if (themeViewHolder.task != null)
            themeViewHolder.task.cancel(false);
        if (!theme.remote) {
            // A new task starts each time a row is bound; the latest one is kept in imageTask and
            // in the row's holder.
            imageTask = themeViewHolder.task = new ImageLoadTask(this.activity, themeViewHolder.preview);
            imageTask.execute(theme.name);
        } else {
            // Remote themes are loaded by name through ImageRegistry and cropped to the preview's
            // centre.
            ImageRegistry.with(this.activity).load(theme.name).centerCrop().into(themeViewHolder.preview);

        }

        return view;
    }

    public static class ThemeViewHolder {
        ImageView preview;
        ImageView checkbox;
        ImageLoadTask task;
    }
}
