/*
 * Shows a tabbed pager of emoji grids plus one sticker grid, and reports each tap to an
 * EmojiListener. The constructor sets up the recent-emoji store, inflater, emoji provider and
 * sticker provider. onFinishInflate then wires the pager, tab strip and backspace button.
 * EmojiPagerAdapter builds one GridView per page: page 0 holds recent emojis, the last page holds
 * stickers, and the pages between read EmojiData. Each tap goes through the ViewHolder click
 * listener, which picks emoji or sticker by the type of its tag. setCallback must be called before
 * any tap, since the listeners call callback directly.
 */
package net.branolin.emojilib.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import java.util.List;

import unnamed.DisplayUtils;
import unnamed.DpConverter;
import unnamed.EmojiData;
import unnamed.EmojiProvider;
import unnamed.ImageLoader;
import unnamed.R;
import unnamed.RecentEmojiStore;
import unnamed.StickerProvider;

public class EmojiKeyboardView extends LinearLayout {

    private Context context;
    private EmojiProvider emojiProvider;
    private View backspaceView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabsStrip;
    private final RecentEmojiStore recentEmoji;
    private final LayoutInflater inflater;
    private EmojiListener callback;
    /**
     * Converts dp to pixels with the display metrics; the field initializer runs after super(), so
     * getResources() is already usable.
     */
    private final DpConverter dpConverter = new DpConverter(DisplayUtils.getDisplayMetrics(getResources()));
    private StickerProvider stickerProvider;


    public EmojiKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Recent emojis live in a private SharedPreferences file, so they persist across views and
        // launches.
        recentEmoji = new RecentEmojiStore(context.getSharedPreferences("RecentEmoji", Context.MODE_PRIVATE));
        inflater = LayoutInflater.from(context);
        emojiProvider = EmojiProvider.getInstance();
        stickerProvider = new StickerProvider(context);
    }

    /**
     * The children can only be looked up once inflation has finished. The adapter is set on the
     * pager before the tab strip is bound, because the strip takes its tabs and icons from that
     * adapter.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_strip);
        tabsStrip.setShouldExpand(true);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getContext());
        viewPager.setAdapter(adapter);
        tabsStrip.setViewPager(viewPager);

        backspaceView = findViewById(R.id.backspace);
        backspaceView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Throws if setCallback was never called, since callback is used without a check.
                callback.onBackspace();
            }
        });

        // If there are no recent emojis, open the page after the recent one
        if (adapter.recentEmojis.length == 0) viewPager.setCurrentItem(1);
    }

    public void setCallback(EmojiListener callback) {
        this.callback = callback;
    }

    /**
     * Supplies seven pages and their tab icons; getCount and the length of iconResIds must stay
     * equal, because the icon for a page is read by the page position.
     */
    class EmojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        /**
         * Icons are in page order: recent first, stickers last, and the five category pages
         * between them.
         */
        final int[] iconResIds = {
          			R.drawable.ic_smiles_recent_selector,
                    R.drawable.ic_smiles_smiles_selector,
                    R.drawable.ic_smiles_flower_selector,
                    R.drawable.ic_smiles_bell_selector,
                    R.drawable.ic_smiles_car_selector,
                    R.drawable.ic_smiles_grid_selector,
                    R.drawable.ic_smiles_stickers_selector
                };

        private Context context;
        private final LayoutInflater inflater;
        /**
         * Read once in the constructor, so emojis tapped later do not show on the recent page
         * until a new adapter is built.
         */
        private long[] recentEmojis;

        public EmojiPagerAdapter(Context context) {
            this.context = context;
            recentEmojis = recentEmoji.getRecentEmojis();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Fixed at 7, which makes page 6 the sticker page, because createPage compares against
            // getCount() - 1.
            return  7;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        /**
         * Chooses the content by position: 0 gives the recent grid, 6 gives stickers, and for
         * example 3 gives EmojiData.getEmojis()[3].
         */
        public GridView createPage(ViewGroup container, int position) {

            GridView grid;
            if (position == 0) {

                grid = createGrid(container, position, new EmojiAdapter(recentEmojis), R.dimen.emoji_size);

            } else if (position == getCount() - 1) {
                List<String> stickers = stickerProvider.getStickers();
                grid = createGrid(container, position, new StickerAdapter(stickers), R.dimen.sticker_size);
                // The sticker grid gets 16dp row spacing and 8dp top and bottom padding, with half
                // of that (4dp) on the sides; clipToPadding false lets items scroll into the
                // padding.
                grid.setVerticalSpacing(dpConverter.toPx(16.0F));
                grid.setClipToPadding(false);
                int topBottomPadding = dpConverter.toPx(8.0F);
                grid.setPadding(topBottomPadding / 2, topBottomPadding, topBottomPadding / 2, topBottomPadding);

            } else {
                // The page position indexes EmojiData's rows directly, so only rows 1 to 5 are
                // read here.
                long[] emojis = EmojiData.getEmojis()[position];
                grid = createGrid(container, position, new EmojiAdapter(emojis), R.dimen.emoji_size);
            }

            return grid;
        }

        /**
         * widthRes is a dimension resource id, used as the grid column width. The grid is added to
         * the container here, as the PagerAdapter contract requires of instantiateItem.
         */
        private GridView createGrid(ViewGroup container, int position, BaseAdapter adapter, int widthRes) {
            int columnWidth = getContext().getResources().getDimensionPixelSize(widthRes);

            // Inflating with attachToRoot false applies the container's layout params without
            // attaching, so the single explicit addView below does the attaching.
            GridView grid = (GridView) inflater.inflate(R.layout.keyboard_page_emoji, container, false);
            grid.setColumnWidth(columnWidth);
            grid.setAdapter(adapter);
            container.addView(grid);

            grid.setTag(position);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the grid returned by instantiateItem, so the same view is removed.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page's key is the view itself, so identity is enough.
            return v == o;
        }

        @Override
        public int getPageIconResId(int position) {
            return iconResIds[position];
        }
    }

    /**
     * Items and item ids are both the emoji's long value.
     */
    class EmojiAdapter extends BaseAdapter {

        private long[] emojis;

        public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.grid_item_emoji, parent, false);
            return new ViewHolder(view);
        }

        public EmojiAdapter(long[] emojis) {
            this.emojis = emojis;
        }

        /**
         * The long is boxed to a Long in tag; the click listener relies on that type to tell an
         * emoji from a sticker path.
         */
        public void bindEmoji(ViewHolder holder, int position) {
            holder.tag = emojis[position];
            
            Drawable drawable = emojiProvider.getEmojiDrawable(emojis[position]);

            holder.imageView.setImageDrawable(drawable);
        }

        @Override
        public int getCount() {
            return emojis.length;
        }

        @Override
        public Object getItem(int position) {
            return emojis[position];
        }

        @Override
        public long getItemId(int position) {
            return emojis[position];
        }

        /**
         * The returned ImageView carries its holder as its tag, so when the ImageView is passed
         * back for reuse, getTag yields the same holder and only the binding changes.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = createViewHolder(parent, 0);
                holder.imageView.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            bindEmoji(holder, position);
            return holder.imageView;
        }
    }

    /**
     * Items are sticker file paths; the item id is just the position.
     */
    class StickerAdapter extends BaseAdapter {

        final List<String> stickers;

        StickerAdapter(List<String> stickers) {
            this.stickers = stickers;
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return getSticker(position);
        }

        public String getSticker(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.grid_item_sticker, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            bindSticker(holder, position);

            return holder.imageView;
        }

        private void bindSticker(ViewHolder holder, int position) {
            String uri = getSticker(position);
            ImageLoader.loadImage("file://" + uri, holder.imageView);
            holder.tag = uri;
        }
    }

    /**
     * Shared by both adapters; the bind methods set tag before the view is shown, and the listener
     * reads it on every tap.
     */
    class ViewHolder {
        final ImageView imageView;

        Object tag;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.img);
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                	
                	Log.e("Log", ViewHolder.this.tag.toString());
                    if (tag instanceof String) {
                        onStickerClicked((String) tag);
                    } else {
                        // On emoji pages tag always holds a Long, set by bindEmoji, so this
                        // unboxing cast holds there.
                        long emojiId = (Long) tag;
                        callback.onEmojiSelected(emojiId);
                        // The emoji is reported first and then stored as recent; the recent page
                        // shows it only after a new adapter is built.
                        recentEmoji.addRecentEmoji(emojiId);
                    }
                }
            });
        }
    }

    private void onStickerClicked(String stickerUri) {
        callback.onStickerSelected(stickerUri);
    }

    /**
     * A callback interface for representing emoji events.
     *
     */
    public interface EmojiListener {

        public void onEmojiSelected(long emoji);

        public void onStickerSelected(String uri);

        /**
         * Fired by the backspace button wired in onFinishInflate.
         */
        void onBackspace();
    }
}
