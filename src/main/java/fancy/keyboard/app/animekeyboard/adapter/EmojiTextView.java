package fancy.keyboard.app.animekeyboard.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of one suggestion in the keyboard's hint strip; words and emoji draw with the
 * platform's fonts.
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
