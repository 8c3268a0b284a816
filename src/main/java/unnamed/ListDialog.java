/*
 * The constructor builds the whole dialog from the list_dialog layout, so the setters each return
 * this and can be chained before show(). Each button setter labels its button, makes it visible
 * and wires it to dismiss. Either button therefore only closes the dialog, and that close then
 * reaches any dismiss listener set here.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.R;

/**
 * A dialog that lists the given items under a coloured title, with optional positive and
 * negative buttons that close it. A tap on an item goes to the item click listener.
 */
public class ListDialog {

    private final Dialog dialog;
    private final TextView title;
    private final ListView list;

    public ListDialog(Context context, String[] items) {
        dialog = new Dialog(context);
        // Drops the window's own title bar; the layout's dialogTitle view takes its place.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_dialog);
        title = (TextView) dialog.findViewById(R.id.dialogTitle);
        list = (ListView) dialog.findViewById(R.id.dialogList);
        // Shows each string as a single line of text, in array order.
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
    }

    public ListDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public ListDialog setTitleBgColor(int color) {
        title.setBackgroundColor(color);
        return this;
    }

    public ListDialog setPositiveButton(String text) {
        return showButton(R.id.dialogPositive, text);
    }

    public ListDialog setNegativeButton(String text) {
        return showButton(R.id.dialogNegative, text);
    }

    private ListDialog showButton(int id, String text) {
        Button button = (Button) dialog.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons only close the dialog, and no listener is told which one was
                // pressed.
                dialog.dismiss();
            }
        });
        return this;
    }

    public void setItemClickListener(OnListItemSelectedListener listener) {
        // OnListItemSelectedListener has to be an AdapterView.OnItemClickListener for this call to
        // compile.
        list.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
