/*
 * Lists font names with a checkbox marking the saved choice, in one of three modes given as a
 * string: "free", "system" or "online". getView gives each row's label a typeface, either from an
 * asset, a font file or a downloaded file. It then sets the text and checkbox and stripes even
 * rows. A click on the row or its checkbox stores the chosen index under "CurrFontStyle", mirrors
 * it in AppSettings.currentFontStyle, sets AppSettings.fontMode to 0 and redraws. In "system" and
 * "online" modes a row maps to a global index by adding FontSetActivity.instance.currentPosition,
 * plus lastPosition in "online", so those fields must be set before rows are bound or clicked.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.FontSetActivity;
import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {

	Context context = null;

	ArrayList<String> fontNames;
	String mode;
	/**
	 * Holds the typeface made for the last bound row; a new one is created on every bind rather
	 * than kept per font.
	 */
	Typeface currentTypeface;
	
	SharedPreferences prefs;
	/**
	 * One editor serves the adapter's whole life; each selection is written and committed through
	 * it.
	 */
	SharedPreferences.Editor prefsEditor;

	private LayoutInflater inflater;

	public FontAdapter(Context con, ArrayList<String> items, String mode) {
		context = con;
		this.fontNames = items;
		this.mode = mode;
		prefs = context.getSharedPreferences(AppSettings.PREFS_NAME,
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return fontNames.size();
	}

	@Override
	public Object getItem(int position) {
		return getFontName(position);
	}

	public String getFontName(int position) {
		return fontNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FontItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.font_item, null);
			holder = new FontItemHolder();
			holder.label = (TextView) convertView.findViewById(R.id.textlang);
			holder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlLang);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.langselection);
			holder.previewImage=(ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}

		holder = (FontItemHolder) convertView.getTag();
			// First pass picks the typeface by mode. In "free", row 0 keeps the default face and
			// row n loads the asset at AppSettings.allFonts index n.
			if(mode.equals("free")){
				if(position==0){
					holder.label.setTypeface(Typeface.DEFAULT);
				}
				else{
					currentTypeface = Typeface.createFromAsset(
							context.getAssets(), AppSettings.allFonts.get(position));
					holder.label.setTypeface(currentTypeface);
				}
			}
			else if(mode.equals("system")){
				// In "system" the row is an offset into allFonts: with currentPosition 12, row 3
				// loads the file at index 15.
				currentTypeface = Typeface.createFromFile(AppSettings.allFonts.get(FontSetActivity.instance.currentPosition+position));
				holder.label.setTypeface(currentTypeface);
			}
			else if(mode.equals("online")){
				// In "online" a name containing ":online" is not on the device yet, so it is drawn
				// in the default face; other names are files under dataDir/fontFiles.
				if(fontNames.get(position).contains(":online")){
					holder.label.setTypeface(Typeface.DEFAULT);
				}
				else{
					currentTypeface = Typeface.createFromFile(AppSettings.dataDir+"/fontFiles/"+fontNames.get(position));
					holder.label.setTypeface(currentTypeface);
				}
			}
			// Second pass sets visibility, text and check state. A row is checked when the saved
			// index equals its global index, computed the same way as in the click handlers.
			if(mode.equals("free")){
				holder.previewImage.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.label.setText(fontNames.get(position));
				if(AppSettings.currentFontStyle==position){
					holder.checkBox.setChecked(true);
				}
				else{
					holder.checkBox.setChecked(false);
				}
			}
			else if(mode.equals("system")){
				holder.previewImage.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.label.setText(fontNames.get(position));
				if(AppSettings.currentFontStyle==(FontSetActivity.instance.currentPosition+position)){
					holder.checkBox.setChecked(true);
				}
				else{
					holder.checkBox.setChecked(false);
				}
			}
			else if(mode.equals("online")){
				// "Name:online" shows as "Name" with the preview image in place of the checkbox,
				// and a downloaded "Name.ttf" shows as "Name". The text before the last colon or
				// dot is kept.
				if(fontNames.get(position).contains(":online")){
					holder.previewImage.setVisibility(View.VISIBLE);
					holder.checkBox.setVisibility(View.GONE);
					holder.label.setText(fontNames.get(position).substring(0, fontNames.get(position).lastIndexOf(":")));
				}
				else{
					holder.previewImage.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.label.setText(fontNames.get(position).substring(0, fontNames.get(position).lastIndexOf(".")));
					// The global index for a downloaded online font is currentPosition + position
					// + lastPosition, so with 12, 2 and 5 the row matches a saved index of 19.
					if(AppSettings.currentFontStyle==(FontSetActivity.instance.currentPosition+position+FontSetActivity.instance.lastPosition)){
						holder.checkBox.setChecked(true);
					}
					else{
						holder.checkBox.setChecked(false);
					}
				}
			}

		// Even positions get the setting_colors background and odd ones are transparent. This is
		// set on every bind so a recycled row doesn't keep its old stripe.
		if ((position % 2) == 0) {
			holder.rowLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.setting_colors));
		} else {
			holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// The checkbox runs the same selection as the row click, without the rate-count step.
		// notifyDataSetChanged redraws the list so only the new choice stays checked.
		holder.checkBox.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				if(mode.equals("free")){
					AppSettings.fontMode=0;
					prefsEditor.putInt("CurrFontStyle", position);
					prefsEditor.commit();
					AppSettings.currentFontStyle=position;
					notifyDataSetChanged();
				}
				else if(mode.equals("system")){
					AppSettings.fontMode=0;
					prefsEditor.putInt("CurrFontStyle", position+FontSetActivity.instance.currentPosition);
					prefsEditor.commit();
					AppSettings.currentFontStyle=position+FontSetActivity.instance.currentPosition;
					notifyDataSetChanged();
				}
				else if(mode.equals("online")){
					if(fontNames.get(position).contains(":online")){
						// An online font that has not been downloaded goes to
						// FontSetActivity.instance.downloadFont instead of being selected.
						FontSetActivity.instance.downloadFont(position);
					}
					else{
						AppSettings.fontMode=0;
						prefsEditor.putInt("CurrFontStyle", position+FontSetActivity.instance.currentPosition+FontSetActivity.instance.lastPosition);
						prefsEditor.commit();
						AppSettings.currentFontStyle=position+FontSetActivity.instance.currentPosition+FontSetActivity.instance.lastPosition;
						notifyDataSetChanged();
					}
				}
			}

		});
		
		// When "doRate" is true, "rateCount" is first set to 2 and committed with a separate
		// editor; then the same selection as the checkbox runs.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("doRate", false)) 
	        		{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("rateCount", 2);
						editor.commit();
	        		}
				if(mode.equals("free")){
					AppSettings.fontMode=0;
					prefsEditor.putInt("CurrFontStyle", position);
					prefsEditor.commit();
					AppSettings.currentFontStyle=position;
					notifyDataSetChanged();
				}
				else if(mode.equals("system")){
					AppSettings.fontMode=0;
					prefsEditor.putInt("CurrFontStyle", position+FontSetActivity.instance.currentPosition);
					prefsEditor.commit();
					AppSettings.currentFontStyle=position+FontSetActivity.instance.currentPosition;
					notifyDataSetChanged();
				}
				else if(mode.equals("online")){
					if(fontNames.get(position).contains(":online")){
						FontSetActivity.instance.downloadFont(position);
					}
					else{
						AppSettings.fontMode=0;
						prefsEditor.putInt("CurrFontStyle", position+FontSetActivity.instance.currentPosition+FontSetActivity.instance.lastPosition);
						prefsEditor.commit();
						AppSettings.currentFontStyle=position+FontSetActivity.instance.currentPosition+FontSetActivity.instance.lastPosition;
						notifyDataSetChanged();
					}				}
			}
		});
		return convertView;
	}

	/**
	 * Views of one font row, found once at inflate and kept as the row's tag.
	 */
	static class FontItemHolder {
		protected TextView label;
		RelativeLayout rowLayout;
		protected CheckBox checkBox;
		ImageView previewImage;
	}

}
