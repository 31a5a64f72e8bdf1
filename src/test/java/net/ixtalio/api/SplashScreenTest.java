/*
 * Robolectric tests that launch the launcher activity and draw its splash view frame by frame.
 * They check that the view fades through two screens and moves on after a touch, a trackball
 * release, a non-Back key or a four-second timeout, then starts the main menu and finishes. The
 * test tells which screen is showing by the text recorded on the shadow of the last frame's
 * canvas.
 */
package net.ixtalio.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import net.ixtalio.alienassault.AlienAssault;
import net.ixtalio.alienassault.MainMenuListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    // frames that a fade takes: 255 in steps of 10
    private static final int FADE = 26;
    /**
     * The only text drawn in a frame of the second screen, so finding it identifies that screen.
     */
    private static final String FOOTER = "Acme Studio Ltd. - www.acmestudio.example";

    private ActivityController<AlienAssault> launched;
    private AlienAssault splash;
    private SplashScreenView view;
    /**
     * A fixed 320x480 target that a new canvas wraps for each frame.
     */
    private final Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

    @Before
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume, so the splash view is live
        // before each test.
        launched = Robolectric.buildActivity(AlienAssault.class, launcher).setup();
        splash = launched.get();
        view = splash.getSplashScreenView();
    }

    /** Draws frames and tells whether the last one showed the second screen's footer. */
    private boolean secondScreenAfter(int frames) {
        Canvas canvas = null;
        for (int i = 0; i < frames; i++) {
            // A new canvas for each frame keeps only the last frame's text in the shadow's
            // history, which the single-event check depends on; frames must be positive for any
            // canvas to exist.
            canvas = new Canvas(screen);
            view.draw(canvas);
        }
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getTextHistoryCount() == 1 && FOOTER.equals(drawn.getDrawnTextEvent(0).text);
    }

    private void touch() {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void launcherFadesThroughBothScreensToTheMainMenu() {
        // The first screen is still showing after its 26-frame fade-in; after a touch, 52 frames
        // cover its fade-out and the second screen's fade-in.
        assertFalse(secondScreenAfter(FADE));
        touch();
        assertTrue(secondScreenAfter(2 * FADE));
        touch();
        // No activity has started yet, because the menu starts only after the final 26-frame
        // fade-out.
        assertNull(shadowOf(splash).getNextStartedActivity());
        secondScreenAfter(FADE);

        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuListActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ListView items = Robolectric.buildActivity(MainMenuListActivity.class, menu).setup().get()
                .getListView();
        assertEquals("New Game", items.getAdapter().getItem(0).toString());
    }

    @Test
    public void onlyInputOnAShownScreenMovesOnAndBackIsLeftToTheActivity() {
        // A touch before the first screen has fully faded in is ignored, so even 104 frames later
        // the second screen has not appeared.
        touch();
        assertFalse(view.touchScreen());
        assertFalse(secondScreenAfter(4 * FADE));

        // Back is not consumed, so the activity handles it.
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A trackball press alone does not advance; the release does.
        view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(secondScreenAfter(2 * FADE));
        view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(secondScreenAfter(2 * FADE));

        // Any other key is consumed and, once the screen has faded out, leads to the menu
        // activity.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        secondScreenAfter(FADE);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theTimeoutMovesOnAfterFourSeconds() throws InterruptedException {
        assertFalse(secondScreenAfter(FADE));
        Thread.sleep(2500);
        assertFalse(secondScreenAfter(2 * FADE));
        Thread.sleep(2500);
        assertTrue(secondScreenAfter(2 * FADE));
    }

    @Test
    public void comingBackAfterTheTimerEndedStillFinishesTheSplash() throws InterruptedException {
        secondScreenAfter(FADE);
        touch();
        secondScreenAfter(2 * FADE);
        touch();
        // the timer's next timeout, 4 s after the touch, ends it
        Thread.sleep(4600);
        // The pause and resume come after the timer has fired, yet one fade still starts the menu.
        launched.pause().resume();
        secondScreenAfter(FADE);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }
}
