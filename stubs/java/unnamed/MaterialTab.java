/*
 * Stand-in for the material tabs library's MaterialTab (no registry serves that library):
 * one tab of a MaterialTabHost, a text label that shows whether it is selected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows selection only through fixed background and text colours and bold type; this stub has no
 * colour setters, unlike the library's tab, whose primary, accent and text colours can be set.
 */
public class MaterialTab {

    private static final int SELECTED_BG = 0xFF3F51B5, SELECTED_TEXT = Color.WHITE;
    private static final int UNSELECTED_BG = 0xFFC5CAE9, UNSELECTED_TEXT = 0xFF1A237E;

    private final TextView view;
    private MaterialTabListener listener;
    private int position;

    public MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        setSelected(false);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public MaterialTabListener getTabListener() {
        return listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public void setSelected(boolean selected) {
        view.setSelected(selected);
        view.setBackgroundColor(selected ? SELECTED_BG : UNSELECTED_BG);
        view.setTextColor(selected ? SELECTED_TEXT : UNSELECTED_TEXT);
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
