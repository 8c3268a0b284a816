package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;

/**
 * Rows of theme images for SubThemeActivity (this app's assets; a static theme shows its
 * background behind it) and for OnlineSubThemeActivity (asset paths inside a theme pack). The
 * selected theme, or every theme while "select all" is on, carries the check mark.
 */
public class ThemeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /** Loads the images from this app's assets, or from the theme pack's; null if the pack is gone. */
    private final ImageRegistry images;
    /** first: the theme's name as the caller selects it; second: the background behind it, or null. */
    private final ArrayList<NamePair> items;
    private final boolean staticTheme;
    private final String assetPrefix;
    private String selectedTheme;
    private boolean selectAll;

    public ThemeAdapter(Activity activity, ArrayList<NamePair> items, String selectedTheme,
                        boolean selectAll, boolean staticTheme) {
        // These images come from this app's own assets with no prefix, so item.first is used as
        // given.
        this(activity, ImageRegistry.with(activity), items, selectedTheme, selectAll, staticTheme, "");
    }

    public ThemeAdapter(Activity activity, ArrayList<String> themePaths, String selectedTheme,
                        boolean selectAll, String packName) {
        this(activity, packImages(activity, packName), pairs(themePaths), selectedTheme, selectAll,
                false, "file:///android_asset/");
    }

    private ThemeAdapter(Activity activity, ImageRegistry images, ArrayList<NamePair> items,
                         String selectedTheme, boolean selectAll, boolean staticTheme, String assetPrefix) {
        this.inflater = LayoutInflater.from(activity);
        this.images = images;
        this.items = items;
        this.selectedTheme = selectedTheme;
        this.selectAll = selectAll;
        this.staticTheme = staticTheme;
        this.assetPrefix = assetPrefix;
    }

    private static ImageRegistry packImages(Activity activity, String packName) {
        try {
            // Reads the assets of another installed package. NameNotFoundException means the pack
            // is not installed, which leaves images null.
            return new ImageRegistry(activity.getPackageManager().getResourcesForApplication(packName).getAssets(), packName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static ArrayList<NamePair> pairs(ArrayList<String> paths) {
        ArrayList<NamePair> pairs = new ArrayList<NamePair>();
        for (String path : paths) {
            NamePair pair = new NamePair();
            // second stays null, so pack themes never show a background.
            pair.first = path;
            pairs.add(pair);
        }
        return pairs;
    }

    /** Marks one theme; this ends "select all". */
    public void setSelectedTheme(String selectedTheme) {
        // notifyDataSetChanged rebinds the visible rows so the check marks move.
        this.selectedTheme = selectedTheme;
        this.selectAll = false;
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.theme_item, parent, false);
        NamePair item = items.get(position);
        ImageView background = (ImageView) view.findViewById(R.id.themeBackground);
        ImageView preview = (ImageView) view.findViewById(R.id.themePreview);
        // When the pack is gone, nothing is loaded into the preview.
        if (images != null)
            images.load(assetPrefix + item.first).into(preview);
        // staticTheme is only true through the first constructor, so backgrounds come only from
        // this app's images.
        if (staticTheme && item.second != null) {
            background.setVisibility(View.VISIBLE);
            // The background path is used without the asset prefix.
            images.load(item.second).centerCrop().into(background);
        } else {
            background.setVisibility(View.GONE);
        }
        // "Select all" overrides the single selection. selectedTheme must have the same form as
        // item.first, without the asset prefix, to match.
        boolean checked = selectAll || item.first.equals(selectedTheme);
        // INVISIBLE keeps the check mark's space, so rows keep the same layout whether or not they
        // are checked.
        view.findViewById(R.id.checkbox).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
