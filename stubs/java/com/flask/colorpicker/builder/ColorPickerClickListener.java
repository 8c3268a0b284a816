/* Stand-in for the colour picker library com.flask.colorpicker, which no registry serves: only the members ChoosePhotoActivity uses. */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
