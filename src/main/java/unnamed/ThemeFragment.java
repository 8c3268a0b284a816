package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.onlineViewPager.OnlineViewPagerActivity;

/**
 * One page of OnlineViewPagerActivity: the preview image of one theme of a pack, fetched from the
 * content server's folder ThemeConfig.defaultPackName/pack, whose file names
 * RemoteSync.fetchThemeFolders(pack) lists.
 */
public class ThemeFragment extends Fragment {

    /**
     * Preview address is FILES_URL + defaultPackName + "/" + packName + "/" + folder, so a pack
     * "Blue" with file "3.png" gives FILES_URL + defaultPackName + "/Blue/3.png".
     */
    static final String FILES_URL = "http://content-server.example/admin/apps/";

    String folder;
    int index;
    String packName;

    /**
     * Must run before onCreateView, which reads all three; index is zero-based, so index 0 shows
     * "Theme 1".
     */
    public void setup(String folder, int index, String packName) {
        this.folder = folder;
        this.index = index;
        this.packName = packName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_fragment, container, false);
        ((TextView) view.findViewById(R.id.themeNumber)).setText("Theme " + (index + 1));
        ImageView preview = (ImageView) view.findViewById(R.id.themePreview);
        ImageRegistry.with(getActivity()).load(FILES_URL + ThemeConfig.defaultPackName + "/"
                + packName + "/" + folder).into(preview);
        // The pages exist, so the list has loaded.
        OnlineViewPagerActivity.dismissLoadingDialog();
        return view;
    }
}
