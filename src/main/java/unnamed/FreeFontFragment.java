/*
 * Shows the app's built-in fonts in a list and registers them in the shared font list.
 * onCreateView inflates the layout, rebuilds the static fontNames through populateDefaultFonts and
 * hands it to a FontAdapter marked "free". populateDefaultFonts adds the display names and makes
 * sure AppSettings.allFonts holds "Default" and fontAssets entries 1 to 26. It then records the
 * list size on FontSetActivity.instance and stores allFonts as JSON under "allfonts", so
 * FontSetActivity.instance must already exist.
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

import org.json.JSONArray;

public class FreeFontFragment extends Fragment {
    View rootView;
    ListView fontListView;
    public static ArrayList<String> fontNames = null;
    FontAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.font_fragment_layout, viewGroup, false);
        AdsHelper.initialize(this.rootView.getContext(), getString(R.string.bugseance_id));
        this.fontListView = (ListView) this.rootView.findViewById(R.id.fontlist);
        // fontNames is static, so a new list on each creation keeps names from an earlier fragment
        // from piling up.
        fontNames = new ArrayList<>();
        fontNames.clear();
        populateDefaultFonts();
        this.adapter = new FontAdapter(getActivity().getApplicationContext(), fontNames, "free");
        this.fontListView.setAdapter(this.adapter);
        return this.rootView;
    }

    private void populateDefaultFonts() {
        fontNames.add("Default");
        // The contains check keeps allFonts free of duplicates when the fragment is created again.
        if (!AppSettings.allFonts.contains("Default")) {
            AppSettings.allFonts.add("Default");

        }
        fontNames.add("Closeup Font");
        fontNames.add("Panefresco Font");
        fontNames.add("Aardvark Cafe Font");
        fontNames.add("Ultra Font");
        fontNames.add("Typewritter Font");

        fontNames.add("AYearWithoutRain Font");
        fontNames.add("AA-TypeWritter Font");
        fontNames.add("Abricos Font");

        fontNames.add("Texgy-Recursor Font");
        fontNames.add("King-Richard Font");

        fontNames.add("Alienoid-Flux Font");
        fontNames.add("Leander Font");
        fontNames.add("Maiden-Orange Font");
        fontNames.add("Marketing-Script Font");
        fontNames.add("Becker Font");
        fontNames.add("Podkova Font");
        fontNames.add("Renault Font");

        fontNames.add("X-Files Font");
        fontNames.add("Monitorica-Rg Font");
        fontNames.add("Johanna-Italic Font");
        fontNames.add("London Font");
        fontNames.add("Sofia Font");

        fontNames.add("Slot Font");
        fontNames.add("ShortStack Font");
        fontNames.add("Rousseau Font");
        fontNames.add("Twilight Font");

        // Reads indexes 1 through 26, so fontAssets needs at least 27 entries; each asset is added
        // at most once.
        for (int i = 1; i <= 26; i++) {
            if (!AppSettings.allFonts.contains(AppSettings.fontAssets[i])) {
                AppSettings.allFonts.add(AppSettings.fontAssets[i]);

            }
        }

        // After the 27 names added above, currentPosition becomes 27.
        FontSetActivity.instance.currentPosition = fontNames.size();

        // All of allFonts is saved as one JSON array, so entries other screens added are stored
        // again too.
        JSONArray jsonArray = new JSONArray(AppSettings.allFonts);
        FontSetActivity.instance.prefsEditor.putString("allfonts", jsonArray.toString());
        if (AppSettings.useParallelExecutor)
            FontSetActivity.instance.prefsEditor.apply();
        else
            FontSetActivity.instance.prefsEditor.commit();

    }
}
