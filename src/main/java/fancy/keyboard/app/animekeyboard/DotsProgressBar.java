/*
 * Draws a row of dots centred horizontally, with one white dot moving back and forth over
 * translucent dark ones. A Handler reposts animationRunnable every 300 ms; each run moves
 * activeIndex one step in the current direction and redraws. startAnimation resets the index to -1
 * and removes pending runs before posting, so constructor and attach calls never stack two loops.
 * Detaching removes the pending run and ends the loop.
 */
package fancy.keyboard.app.animekeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {

	private Paint activePaint;
	private Paint inactivePaint;
	private Handler handler;

	private float dotRadius;
	private int activeIndex;
	private int measuredWidth;
	private int measuredHeight;
	private int dotSpacing = 4;
	private int dotCount = 5;
	private int direction = 1;

	/**
	 * Bounces without repeating the end dots: with 5 dots the index goes 0,1,2,3,4, then
	 * overshoots to 5 and becomes 3 with direction -1, runs 2,1,0, then -1 becomes 1 with
	 * direction 1.
	 */
	private Runnable animationRunnable = new Runnable() {

		@Override
		public void run() {
			activeIndex = activeIndex + direction;
			if (activeIndex < 0) {
				activeIndex = 1;
				direction = 1;
			} else if (activeIndex > dotCount - 1) {
				// With a single dot, dotCount - 2 is negative, so the index stays at 0 and
				// direction remains forward.
				if (dotCount - 2 >= 0) {
					activeIndex = dotCount - 2;
					direction = -1;
				} else {
					activeIndex = 0;
					direction = 1;
				}
			}
			invalidate();
			handler.postDelayed(animationRunnable, 300);
		}
	};

	public DotsProgressBar(Context context) {
		super(context);
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handler = new Handler();
		activeIndex = 0;
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handler = new Handler();
		activeIndex = 0;
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handler = new Handler();
		activeIndex = 0;
		init(context);
	}

	private void init(Context c) {
		dotRadius = 10;
		activePaint.setStyle(Style.FILL);
		activePaint.setColor(Color.WHITE);
		inactivePaint.setStyle(Style.FILL);
		inactivePaint.setColor(0x99000000);
		startAnimation();
	}

	public void setDotsCount(int count) {
		this.dotCount = count;
	}
	
	public void startAnimation() {
		// Starting at -1 makes the first run land on 0 when the direction is forward.
		activeIndex = -1;
		handler.removeCallbacks(animationRunnable);
		handler.post(animationRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(animationRunnable);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height is only the dot diameter plus vertical padding, 20 pixels plus padding at the
		// default radius; the given height spec is ignored.
		measuredHeight = ((int) dotRadius * 2) + getPaddingBottom()
				+ getPaddingTop();
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the row: for width 300, 5 dots, radius 10 and spacing 4, the first centre is
		// (300 - 100 - 16) / 2 + 10 = 102 and the last is 198, leaving 92 pixels on each side.
		float cX = (measuredWidth - (dotCount * 2 * dotRadius) - (dotCount - 1)
				* dotSpacing) / 2 + dotRadius;
		float cY = measuredHeight / 2;

		for (int i = 0; i < dotCount; i++) {
			if (i == activeIndex)
				canvas.drawCircle(cX, cY, dotRadius, activePaint);
			else
				canvas.drawCircle(cX, cY, dotRadius, inactivePaint);
			// Advances by one diameter plus spacing, 24 pixels at the defaults.
			cX += dotRadius * 2 + dotSpacing;
		}
	}
}
