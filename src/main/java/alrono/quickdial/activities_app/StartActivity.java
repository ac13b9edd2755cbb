/*
 * Shows the splash screen with the start theme, resets the current contact group to the default
 * group in preferences, and on the first window focus starts the logo animation and opens the
 * group list with a slide transition. The animationStarted flag limits that switch to one per
 * activity instance.
 */
package alrono.quickdial.activities_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import alrono.quickdial.R;
import alrono.quickdial.utils.GetPreferences;

public class StartActivity extends AppCompatActivity {

    /**
     * Set on the first focus gain; onWindowFocusChanged can fire again later, and without this
     * flag each new focus would launch another GroupListActivity.
     */
    private boolean animationStarted = false;

    public static final int ITEM_DELAY           = 300;
    /**
     * Delays and durations are in milliseconds, the unit the view animator takes.
     */
    public static final int STARTUP_DELAY        = 300;
    public static final int ANIM_ITEM_DURATION   = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set start screen styling
        setTheme(R.style.AppTheme_Start);

        // display activity_start screen
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Runs on each launch, so the app opens on the default group whatever group was current
        // before.
        GetPreferences getPreferences = new GetPreferences(getApplicationContext());

        // Make the default group the current one
        getPreferences.setCurrentGroupName(getPreferences.getDefaultGroupName());


    }




    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // Creating startup full-screen animation
        if (hasFocus && !animationStarted) {
            animationStarted = true;
            // The animation runs asynchronously, so the next activity is started right away, not
            // after the logo stops moving.
            animate();

            // Go to main screen
            startActivity(new Intent(this, GroupListActivity.class));

            // Activity change animation
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            super.onWindowFocusChanged(hasFocus);
        }
    }

    private void animate() {
        ImageView logoImageView = (ImageView) findViewById(R.id.img_logo);
        ViewGroup container = (ViewGroup) findViewById(R.id.container);

        // Moves the logo 250 pixels up, starting after 300 ms and lasting 1000 ms; a
        // DecelerateInterpolator factor above 1.0 slows the end of the motion more than the
        // default does.
        ViewCompat.animate(logoImageView)
                .translationY(-250)
                .setStartDelay(STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION).setInterpolator(
                        new DecelerateInterpolator(1.2f)).start();
    }

}
