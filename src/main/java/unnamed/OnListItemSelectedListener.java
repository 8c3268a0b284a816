package unnamed;

import android.widget.AdapterView;

/**
 * Told which row of a ListDialog was tapped; the dialog hands it to its list as the list's own
 * click listener.
 */
public interface OnListItemSelectedListener extends AdapterView.OnItemClickListener {
}
