/* Stand-in for the colour picker library com.flask.colorpicker, which no registry serves: only the members ChoosePhotoActivity uses. */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
