package fancy.keyboard.app.animekeyboard.onlineViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that turns to the next page by itself every few seconds once startAutoScroll() is
 * called, forward (direction 1) or backward (direction 0), turning round at either end.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int direction = RIGHT;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        handler.removeCallbacks(step);
        handler.postDelayed(step, INTERVAL);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() < 2)
            return;
        int next = getCurrentItem() + (direction == LEFT ? -1 : 1);
        if (next < 0 || next >= adapter.getCount()) {
            direction = direction == LEFT ? RIGHT : LEFT;
            next = getCurrentItem() + (direction == LEFT ? -1 : 1);
        }
        setCurrentItem(next, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
