package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J17: DotsProgressBar, the one library piece with a screen, draws its moving dot. */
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
            // five dots of radius 10, 4 apart, centred: the first is drawn at x 302
            for (int dot = 0; dot < 5; dot++)
                assertEquals(dot == step, b.getPixel(302 + dot * 24, 10) == Color.WHITE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
