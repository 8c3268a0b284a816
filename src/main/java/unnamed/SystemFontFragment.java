/*
 * Lists the fonts found on the device and adds their file paths to the shared font list.
 * populateSystemFonts takes FontFinder's path-to-name map and shows the names through a
 * FontAdapter marked "system". It adds each path not yet in AppSettings.allFonts, records the
 * count on FontSetActivity.instance.lastPosition and saves allFonts as JSON under "allfonts".
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fancy.keyboard.app.animekeyboard.FontSetActivity;
import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SystemFontFragment extends Fragment {
    View rootView;
    ListView fontListView;
    public static ArrayList<String> fontNames = null;
    FontAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.font_fragment_layout, viewGroup, false);
        this.fontListView = (ListView) this.rootView.findViewById(R.id.fontlist);
        fontNames = new ArrayList<>();
        fontNames.clear();
        populateSystemFonts();
        this.adapter = new FontAdapter(getActivity(), fontNames, "system");
        this.fontListView.setAdapter(this.adapter);
        return this.rootView;
    }

    private void populateSystemFonts() {
        // findFontFiles returns null when no fonts are found; then none is listed.
        HashMap<String, String> systemFonts = FontFinder.findFontFiles();
        // Rows follow HashMap iteration order, which is not sorted; the shown list gets the names
        // while allFonts gets the paths.
        for (Map.Entry entry : (systemFonts == null ? new HashMap<String, String>() : systemFonts).entrySet()) {
            fontNames.add(entry.getValue().toString());
            if (!AppSettings.allFonts.contains(entry.getKey())) {
                AppSettings.allFonts.add((String) entry.getKey());

            }
        }

        // lastPosition counts only the fonts listed here, so twelve named files give 12.
        FontSetActivity.instance.lastPosition = fontNames.size();

        JSONArray jsonArray = new JSONArray(AppSettings.allFonts);
        FontSetActivity.instance.prefsEditor.putString("allfonts", jsonArray.toString());
        if (AppSettings.useParallelExecutor)
            FontSetActivity.instance.prefsEditor.apply();
        else
            FontSetActivity.instance.prefsEditor.commit();
    }

}
