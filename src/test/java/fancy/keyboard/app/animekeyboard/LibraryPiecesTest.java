package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** DotsProgressBar, the one library piece with a screen, draws its moving dot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPiecesTest {

    /** The white dot is the active one; it moves on one dot every 300 ms. */
    @Test
    public void dotsProgressBarDrawsTheActiveDot() {
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        frame.setBackgroundColor(Color.GRAY);
        frame.addView(new DotsProgressBar(frame.getContext()));
        shadowOf(Looper.getMainLooper()).idle();
        for (int step = 0; step < 2; step++) {
            Bitmap b = BitmapFactory.decodeFile(Screens.draw(frame, "dots" + step, 720, 40).getPath());
            // five dots of radius 10, 4 apart, centred: the first is drawn at x 312
            for (int dot = 0; dot < 5; dot++)
                assertEquals(dot == step, b.getPixel(312 + dot * 24, 10) == Color.WHITE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** The dot stops while the bar is out of its window and moves again once it is back in one. */
    @Test
    public void dotsProgressBarStopsWhileDetached() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(screen);
        DotsProgressBar dots = new DotsProgressBar(screen);
        frame.addView(dots);
        screen.setContentView(frame);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        frame.removeView(dots);
        looper.idleFor(Duration.ofMillis(900));
        assertEquals(0, activeDot(dots, "dots_detached"));
        frame.addView(dots);
        looper.idle();
        looper.idleFor(Duration.ofMillis(300));
        assertEquals(1, activeDot(dots, "dots_attached_again"));
    }

    static int activeDot(View dots, String name) {
        Bitmap b = BitmapFactory.decodeFile(Screens.draw(dots, name, 720, 20).getPath());
        for (int dot = 0; dot < 5; dot++)
            if (b.getPixel(312 + dot * 24, 10) == Color.WHITE)
                return dot;
        return -1;
    }
}
