/*
 * Shows a splash layout for three seconds, then opens StartActivity if
 * MainActivity.keyboardDefault is true and MainActivity otherwise, closing itself in both cases.
 * Pressing back during the wait removes the pending navigation, so neither screen opens after the
 * user has left.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import unnamed.AdsHelper;

public class SplashScreenActivity extends Activity {

    boolean exitRequested;
    Handler handler;
    Runnable navigateRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash_screen);

        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        this.handler = new Handler();
        this.navigateRunnable = new Runnable() {
            public void run() {
                {
                    // The flag is read when the delay ends, not when the splash is created.
                    if (MainActivity.keyboardDefault) {
                        startActivity(new Intent(SplashScreenActivity.this, StartActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }
        };
        // Posted on a Handler created on the main thread, so the runnable runs there after 3000
        // ms.
        this.handler.postDelayed(this.navigateRunnable, 3000);

    }

    @Override
    public void onBackPressed() {
        try {
            // Without this removal, the posted runnable would still start the next screen after
            // back has finished this activity.
            this.handler.removeCallbacks(this.navigateRunnable);
        } catch (Exception ignored) {
        }
        this.exitRequested = true;
        super.onBackPressed();
    }
}
