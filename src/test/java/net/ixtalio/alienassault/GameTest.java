/*
 * Drives GameActivity and its GameView under Robolectric, drawing frames into an off-screen 320 by
 * 470 bitmap and reading back the texts each frame drew. The nested State class decodes
 * GameView.toByteArray into fields and writes edited fields back through fromByteArray, so a test
 * builds a scene (aliens, lives, score) directly instead of playing up to it. A test calls
 * startGame first, which sets view; play then ends the get-ready pause, and touch, key and
 * trackball feed input between frames. setUp empties the high-score table and registers the four
 * sounds with ShadowMediaPlayer; stopSounds calls cleanUp on whatever view the test left in the
 * field.
 */
package net.ixtalio.alienassault;

import static net.ixtalio.alienassault.Screens.clickMenu;
import static net.ixtalio.alienassault.Screens.content;
import static net.ixtalio.alienassault.Screens.idle;
import static net.ixtalio.alienassault.Screens.prefs;
import static net.ixtalio.alienassault.Screens.shownDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    /**
     * soundsPlayed sorts the ids it finds, and the sound test compares them with this array in its
     * own order, so the entries must stay in ascending id order.
     */
    private static final int[] SOUNDS = { R.raw.explode, R.raw.lander, R.raw.pulse, R.raw.siren1 };

    /**
     * SoundProcessor runs as a thread, so players may be created on a thread other than the
     * test's; the list is synchronized and soundsPlayed reads it while holding its lock.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    /**
     * Portrait size, 320 wide and 470 high; the landscape test lays the view out as 470 by 320 to
     * switch orientation.
     */
    private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
    private ActivityController<GameActivity> game;
    private GameView view;

    @Before
    public void setUp()
    {
        // Starts each test with an empty table, so a high score left by an earlier test can't
        // decide whether gameOver shows the name dialog.
        HighScores.fromByteArray(new byte[4]);
        // Gives each sound a 100 ms length and no preparing delay under its android.resource URI,
        // so ShadowMediaPlayer can load it.
        for (int sound : SOUNDS)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + "net.ixtalio.alienassault/" + sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        // Records every player the game creates; soundsPlayed counts those that reached STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stopSounds()
    {
        // view is still null when a test never started a game, as in
        // soundsRotateThroughEightSlots.
        if (view != null)
            view.cleanUp();
    }

    /** New Game from the main menu, with the settings stored now. */
    private void startGame()
    {
        // clickMenu(0) opens a fresh main menu and clicks New Game; setup runs the activity
        // through create, start and resume, and the game reads the preferences stored at this
        // point, which is why tests change settings before calling this.
        game = Robolectric.buildActivity(GameActivity.class, clickMenu(0)).setup();
        // The GameView is the only child the activity put in its content frame.
        view = content(game.get());
    }

    /** Draws frames and returns the texts that the last one drew. */
    private String frames(int n)
    {
        // n must be at least 1: with 0 the canvas stays null and shadowOf fails.
        Canvas canvas = null;
        for (int i = 0; i < n; i++)
        {
            // A fresh Canvas each frame, so the text history read below holds only the last
            // frame's texts.
            canvas = new Canvas(screen);
            view.draw(canvas);
        }
        ShadowCanvas drawn = shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        // Each text is followed by a '|', for example "Score: 0|Level: 1|" for a frame that drew
        // two texts.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            texts.append(drawn.getDrawnTextEvent(i).text).append('|');
        return texts.toString();
    }

    private void touch(int action, float x, float y)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Sends a D-pad key, draws frames and returns the turret angle. */
    private float turn(int action, int code, int frames) throws IOException
    {
        key(action, code);
        frames(frames);
        // The angle is in degrees clockwise from straight up and wraps at 360, so left of up runs
        // from 355 down to 280.
        return State.of(view).angle;
    }

    private void trackball(float x)
    {
        // Only x turns the turret; a negative x turns it left.
        view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
    }

    private void key(int action, int code)
    {
        view.dispatchKeyEvent(new KeyEvent(action, code));
    }

    /** Ends the get-ready pause and puts these aliens on the screen, standing still. */
    private State play(float[]... aliens) throws IOException
    {
        // the view learns its size on the first frame it draws
        frames(1);
        State s = State.of(view);
        // Zero ends the get-ready countdown, so aliens move from the next frame.
        s.gettingReady = 0;
        // Replaces the starting wave with exactly the given aliens; calling play() with none
        // leaves the screen empty.
        s.aliens.clear();
        Collections.addAll(s.aliens, aliens);
        // Writes the edited state into the view; callers that change more fields afterwards must
        // call to again.
        s.to(view);
        return s;
    }

    /** An alien at x, y: type, hits left, shield, landed and explosion counters. */
    private static float[] alien(float x, float y, int type, int hits)
    {
        // Index 0 and 1 hold the position, 2 and 3 two zeroed floats, 4 the type, 5 hits left, 6
        // the shield, 7 the landed counter and 8 the explosion counter; -1 in 7 and 8 means
        // neither is running, as the landing test shows 7 returning to -1. Indexes 4 to 7 are
        // saved as bytes.
        return new float[] { x, y, 0, 0, type, hits, 0, -1, -1 };
    }

    /** An alien above the turret, in the path of a shot straight up. */
    private static float[] target(int type)
    {
        // Hits left is type + 1, so type 2 takes three hits and the shield test's first shot
        // leaves 2.
        return alien(150, 400, type, type + 1);
    }

    /** An alien that lands on the next frame. */
    private static float[] lander()
    {
        // Aliens drop one pixel a frame, so the next frame carries this one from y 443 to a
        // landing; x 10 keeps it out of a straight-up shot.
        return alien(10, 443, 0, 1);
    }

    /** The last life's alien lands: the game ends with 3 hits from 4 shots. */
    private void gameOver(int score) throws IOException
    {
        // With lives at 0 the landing ends the game; onTarget 3 of fired 4 gives 75% accuracy, and
        // a score of 2000 comes out as 3500 with the 1500 bonus, as the landing test checks.
        State s = play(lander());
        s.lives = 0;
        s.score = score;
        s.onTarget = 3;
        s.fired = 4;
        s.to(view);
        frames(1);
        // Runs the main looper's posted work, so the high-score dialog is showing when this
        // returns.
        idle();
    }

    private List<Integer> soundsPlayed(int count) throws InterruptedException
    {
        List<Integer> played = new ArrayList<>();
        // Polls every 10 ms, up to 300 times (about three seconds), until count players are
        // STARTED; the list is rebuilt on each pass so no player is counted twice.
        for (int wait = 0; wait < 300 && played.size() < count; wait++)
        {
            Thread.sleep(10);
            played.clear();
            synchronized (players)
            {
                for (ShadowMediaPlayer p : players)
                    if (p.getState() == ShadowMediaPlayer.State.STARTED)
                        played.add(p.getSourceResId());
            }
        }
        // Sorted because the sounds may start in any order.
        Collections.sort(played);
        return played;
    }

    @Test
    public void gameGetsReadyThenAliensDescendAndAShotScores() throws IOException
    {
        startGame();
        // gettingReady starts at 100 and drops by one each frame; the first frame shows the level
        // banner.
        assertTrue(frames(1).contains("Get Ready!!|Level 1|"));
        State s = State.of(view);
        assertEquals(3, s.aliens.size());
        // the first wave starts across the screen, not at its left edge
        for (float[] alien : s.aliens)
            assertTrue(alien[0] > 20);
        assertEquals(6, s.lives);
        // Frames 2 to 100 are still inside the pause, so the first alien hasn't moved.
        frames(99);
        assertEquals(s.aliens.get(0)[1], State.of(view).aliens.get(0)[1], 0);
        // Frame 101 is the first of play: the banner gives way to score and level, and the aliens
        // descend one pixel.
        assertEquals("Score: 0|Level: 1|", frames(1));
        assertEquals(s.aliens.get(0)[1] + 1, State.of(view).aliens.get(0)[1], 0);

        play(target(0));
        // (60, 370) lies 100 px left of and 100 px above the bottom centre (160, 470), 45° left of
        // straight up, so 315; pressing only aims.
        touch(MotionEvent.ACTION_DOWN, 60, 370);
        assertEquals(315, State.of(view).angle, 0.01);
        // Dragging to (160, 100) aims straight up, and lifting the finger fires one missile.
        touch(MotionEvent.ACTION_MOVE, 160, 100);
        touch(MotionEvent.ACTION_UP, 160, 100);
        frames(10);
        s = State.of(view);
        assertEquals(10, s.score);
        assertEquals(1, s.fired);
        // The explosion counter starts at 5 and falls 0.25 a frame, so 4.5 means the hit came two
        // frames before the last one drawn.
        assertEquals(5 - 0.25f * 2, s.aliens.get(0)[8], 0);
    }

    @Test
    public void turretTurnsWrapsAtStraightUpAndStopsAt80And280() throws IOException
    {
        startGame();
        play();
        // A held key turns 5° a frame: one frame left from 0 wraps to 355, and one frame right
        // returns to 0.
        assertEquals(355, turn(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1), 0);
        assertEquals(0, turn(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1), 0);
        // Twenty frames would reach 100°, but the turn stops at 80; releasing the key leaves it
        // there.
        assertEquals(80, turn(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 20), 0);
        assertEquals(80, turn(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 1), 0);
        // Forty frames left from 80 would go 120° past straight up; the turn stops at 280.
        assertEquals(280, turn(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 40), 0);

        // Touch aims by position within the same limits, so the bottom corners give 80 and 280.
        touch(MotionEvent.ACTION_DOWN, 260, 370);
        assertEquals(45, State.of(view).angle, 0.01);
        touch(MotionEvent.ACTION_MOVE, 319, 469);
        assertEquals(80, State.of(view).angle, 0);
        touch(MotionEvent.ACTION_MOVE, 1, 469);
        assertEquals(280, State.of(view).angle, 0);
        touch(MotionEvent.ACTION_MOVE, 160, 0);
        assertEquals(0, State.of(view).angle, 0);

        // the trackball turns by its sensitivity (Normal: 10 degrees a step) within the same limits
        trackball(-0.5f);
        assertEquals(355, State.of(view).angle, 0);
        trackball(0.5f);
        assertEquals(0, State.of(view).angle, 0);
        // At each limit a further trackball step changes nothing.
        touch(MotionEvent.ACTION_MOVE, 1, 469);
        trackball(-1);
        assertEquals(280, State.of(view).angle, 0);
        touch(MotionEvent.ACTION_MOVE, 319, 469);
        trackball(1);
        assertEquals(80, State.of(view).angle, 0);
    }

    @Test
    public void hitsShieldsKillsExtraLivesAndTheNextLevel() throws IOException
    {
        startGame();
        // Score 990 and 24 kills are set so that one hit crosses 1000 and one kill finishes the
        // level.
        State s = play(target(2));
        s.lives = 5;
        s.score = 990;
        s.kills = 24;
        s.to(view);
        // The centre key fires along the current angle, 0, straight up at the target.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        frames(8);
        s = State.of(view);
        // The hit scores 10 and crossing 1000 adds a life, 5 to 6; the alien loses a hit, its
        // shield counter is set to 10, and the missile is spent.
        assertEquals(1000, s.score);
        assertEquals(6, s.lives);
        assertEquals(2, s.aliens.get(0)[5], 0);
        assertEquals(10, s.aliens.get(0)[6], 0);
        assertEquals(0, s.missiles.size());

        // Back to 5 lives and one hit left, so the next shot kills.
        s.lives = 5;
        s.aliens.get(0)[5] = 1;
        s.to(view);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        frames(8);
        s = State.of(view);
        assertEquals(25, s.kills);
        // A kill restarts the explosion counter at 5.
        assertEquals(5, s.aliens.get(0)[8], 0);
        // Twenty frames is the time the explosion takes to fall from 5 at 0.25 a frame; after them
        // the level has advanced (zero-based, so 1 is drawn as Level 2), lives are 6 again, kills
        // are reset and a 100-frame get-ready has begun.
        frames(20);
        s = State.of(view);
        assertEquals(1, s.level);
        assertEquals(6, s.lives);
        assertEquals(100, s.gettingReady);
        assertEquals(0, s.kills);
        assertEquals(1010, s.score);
        assertTrue(frames(1).contains("Level 2|"));
    }

    @Test
    public void landingsCostLivesUntilTheLastEndsTheGameWithAnAccuracyBonus() throws IOException
    {
        startGame();
        // The landing costs one life and starts the landed counter at 40, which is back at -1
        // after 40 more frames.
        play(lander());
        frames(1);
        State s = State.of(view);
        assertEquals(5, s.lives);
        assertEquals(40, s.aliens.get(0)[7], 0);
        frames(40);
        assertEquals(-1, State.of(view).aliens.get(0)[7], 0);

        gameOver(2000);
        s = State.of(view);
        assertTrue(s.gameOver);
        assertEquals(75, s.accuracy);
        assertEquals(1500, s.bonus);
        // getScore returns the final score with the bonus included.
        assertEquals(3500, view.getScore());
        assertEquals("Score: 3500|Level: 1|Game Over|Accuracy 75%|Accuracy Bonus 1500|Final Score 3500|",
                frames(1));
        // After game over the centre key no longer fires: fired stays at 4.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(4, State.of(view).fired);
    }

    @Test
    public void landscapeFreezesTheGameAndAsksForPortrait() throws IOException
    {
        startGame();
        // A layout wider than tall freezes play and draws only the message.
        view.layout(0, 0, 470, 320);
        assertEquals("Return to portrait mode to continue|", frames(10));
        view.layout(0, 0, 320, 470);
        frames(10);
        // 90 after the 10 portrait frames shows the 10 landscape frames didn't count down the
        // get-ready pause.
        assertEquals(90, State.of(view).gettingReady);
    }

    @Test
    public void bitmapsLoadOnceAndAgainAfterAPurge()
    {
        startGame();
        // GameRes keeps bitmaps in static fields: a second game reuses the same objects,
        // purgeResources nulls them and the next game loads them again; the last frame checks
        // drawing still works after the reload.
        Bitmap sky = GameRes.mBackgroundImage;
        assertEquals(36, GameRes.mAlienImages[0].getWidth());
        startGame();
        assertSame(sky, GameRes.mBackgroundImage);
        GameRes.purgeResources();
        assertNull(GameRes.mAlienImages);
        startGame();
        assertTrue(GameRes.resourcesLoaded);
        assertEquals(7, GameRes.mCityImages.length);
        frames(1);
    }

    @Test
    public void pauseSavesTheGameAndResumeGameRestoresIt() throws IOException
    {
        startGame();
        // Two aliens and a missile make every list in the save format non-empty.
        State s = play(alien(50, 60, 1, 2), alien(200, 100, 2, 1));
        s.score = 120;
        s.level = 2;
        s.lives = 4;
        s.missiles.add(new float[] { 100, 200, 1, 3 });
        s.to(view);
        // Pausing writes the state file and sets the resume flag.
        game.pause();
        assertTrue(new File(game.get().getFilesDir(), GameActivity.GAMESTATE_FILENAME).exists());
        assertTrue(prefs().getBoolean(GameActivity.CAN_RESUME_GAME, false));

        // With the flag set, menu item 1 is Resume Game, so this opens the game from the saved
        // file.
        game = Robolectric.buildActivity(GameActivity.class, clickMenu(1)).setup();
        view = content(game.get());
        assertEquals(s, State.of(view));

        // A finished game can't be resumed: pausing after game over clears the flag.
        gameOver(0);
        game.pause();
        assertFalse(prefs().getBoolean(GameActivity.CAN_RESUME_GAME, true));
    }

    @Test
    public void aQualifyingScoreAsksANameAndRecordsIt() throws IOException
    {
        // startGame opens the menu, which seeds demo scores into the emptied table, so the ranks
        // below are among those.
        startGame();
        gameOver(2000);
        AlertDialog dialog = shownDialog();
        assertEquals("New High Score!!", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.highscore_name)).setText(" Ace ");
        // The name is trimmed before it is stored; index 9 is the top of the ten-entry table,
        // which keeps the lowest first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Ace", HighScores.getName(9));
        assertEquals(3500, HighScores.getScore(9));
        assertEquals(75, HighScores.getAccuracy(9));
        // Emptying the table and loading the file shows the name was saved, not only kept in
        // memory.
        HighScores.fromByteArray(new byte[4]);
        HighScores.load(game.get(), HighScores.DEFAULT_FILENAME);
        assertEquals("Ace", HighScores.getName(9));

        startGame();
        gameOver(1000);
        // Cancelling the dialog still records the score, under "Unknown", one place below the
        // 3500.
        shownDialog().cancel();
        idle();
        assertEquals("Unknown", HighScores.getName(8));

        startGame();
        // This final score stays below the table's lowest, so no dialog opens and the table keeps
        // ten entries.
        gameOver(80);
        assertNull(shownDialog());
        assertEquals(10, HighScores.size());
        assertEquals(300, HighScores.getLowestScore());
    }

    @Test
    public void recreatingKeepsTheGameAndTheOpenHighScoreDialogWithItsName() throws IOException
    {
        startGame();
        // The old view is cleaned up by hand because stopSounds only reaches the view left in the
        // field, which is replaced below.
        gameOver(2000);
        ((EditText) shownDialog().findViewById(R.id.highscore_name)).setText("Ace");
        State before = State.of(view);
        view.cleanUp();
        game.recreate();
        view = content(game.get());
        // Recreating restores both the game state and the open dialog with the typed name.
        assertEquals(before, State.of(view));
        AlertDialog dialog = shownDialog();
        assertEquals("Ace", ((EditText) dialog.findViewById(R.id.highscore_name)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Ace", HighScores.getName(9));
    }

    @Test
    public void soundsPlayForLevelStartShotKillAndLandingOnlyWithSoundOn() throws Exception
    {
        startGame();
        // The window is given focus, as it would have on a device, before play starts.
        game.windowFocusChanged(true);
        play(target(0), lander());
        // The shot and the landing, together with the level start, should start all four sounds.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        frames(10);
        List<Integer> expected = new ArrayList<>();
        for (int sound : SOUNDS)
            expected.add(sound);
        assertEquals(expected, soundsPlayed(4));

        view.cleanUp();
        players.clear();
        // With sound off the game creates no media player at all, not merely a silent one.
        prefs().edit().putBoolean(PrefsActivity.PREF_SOUND, false).commit();
        startGame();
        game.windowFocusChanged(true);
        play(target(0), lander());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        frames(10);
        // The score shows the shot still hit; the sleep gives the sound thread time to create any
        // player before counting.
        assertEquals(10, State.of(view).score);
        Thread.sleep(200);
        assertEquals(0, players.size());
    }

    @Test
    public void soundsRotateThroughEightSlots() throws Exception
    {
        // The processor is tested alone, started as its own thread.
        SoundProcessor sounds = new SoundProcessor(RuntimeEnvironment.getApplication());
        sounds.start();
        for (int i = 0; i < 9; i++)
            sounds.playSound(R.raw.pulse);
        assertEquals(9, soundsPlayed(9).size());
        // Nine plays step the slot index round the eight slots to 1, reusing slot 0, yet all nine
        // players reach STARTED.
        assertEquals(1, sounds.mSoundCacheIndex);
        // terminate ends the thread and join waits up to a second for it; after that the cache
        // slots are emptied.
        sounds.terminate();
        sounds.join(1000);
        assertNull(sounds.mSoundCache[0]);
    }

    @Test
    public void aHitVibratesOnlyWithVibrationOn() throws IOException
    {
        prefs().edit().putBoolean(PrefsActivity.PREF_VIBRATION, false).commit();
        startGame();
        Vibrator vibrator = (Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE);
        play(target(0));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        frames(10);
        assertEquals(10, State.of(view).score);
        // With vibration off a hit still scores but doesn't vibrate; with it on, a hit vibrates
        // for 100 ms.
        assertFalse(shadowOf(vibrator).isVibrating());

        prefs().edit().putBoolean(PrefsActivity.PREF_VIBRATION, true).commit();
        startGame();
        play(target(0));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        frames(10);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theGameTakesTheTrackballSensitivitySetting() throws IOException
    {
        // "2" is the High choice: each trackball unit turns 15° instead of Normal's 10.
        prefs().edit().putString(PrefsActivity.PREF_TRACKBALL, "2").commit();
        startGame();
        trackball(1);
        assertEquals(15, State.of(view).angle, 0);
    }

    @Test
    public void saveFormatWritesNoAlienSizeWithoutAliensAndSkipsACutRecord() throws IOException
    {
        startGame();
        // With no aliens the save format holds no record size, which State.of checks by reading to
        // the end.
        State s = play();
        s.score = 340;
        s.to(view);
        assertEquals(s, State.of(view));

        s = play(alien(50, 60, 1, 2), alien(200, 100, 2, 1));
        byte[] saved = view.toByteArray();
        // Dropping the last byte leaves the second alien record incomplete; fromByteArray keeps
        // the whole first record and skips the cut one.
        view.fromByteArray(Arrays.copyOf(saved, saved.length - 1));
        s.aliens.remove(1);
        assertEquals(s, State.of(view));
    }

    /** The game's save format (GameView.toByteArray), read and written field by field. */
    static class State
    {
        int gettingReady, lives, score, onTarget, fired, level, kills, accuracy, bonus;
        boolean gameOver;
        float angle;
        List<float[]> missiles = new ArrayList<>();
        List<float[]> aliens = new ArrayList<>();

        /**
         * Reads fields in the order to writes them; a change to GameView's format must change
         * both.
         */
        static State of(GameView view) throws IOException
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(view.toByteArray()));
            State s = new State();
            s.gettingReady = in.readInt();
            s.gameOver = in.readBoolean();
            s.lives = in.readInt();
            s.score = in.readInt();
            s.onTarget = in.readInt();
            s.fired = in.readInt();
            s.angle = in.readFloat();
            s.level = in.readInt();
            s.kills = in.readInt();
            s.accuracy = in.readInt();
            s.bonus = in.readInt();
            for (int n = in.readInt(); n > 0; n--)
                s.missiles.add(new float[] { in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat() });
            // The alien count is followed by the record size only when it is non-zero: 24 bytes,
            // four floats (16), four bytes (4) and one float (4).
            int n = in.readInt();
            if (n > 0)
                assertEquals(24, in.readInt());
            for (; n > 0; n--)
                s.aliens.add(new float[] { in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(),
                        in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readFloat() });
            // The stream must be used up, so an extra or missing field fails the test.
            assertEquals(-1, in.read());
            return s;
        }

        void to(GameView view) throws IOException
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(gettingReady);
            out.writeBoolean(gameOver);
            for (int i : new int[] { lives, score, onTarget, fired })
                out.writeInt(i);
            out.writeFloat(angle);
            for (int i : new int[] { level, kills, accuracy, bonus, missiles.size() })
                out.writeInt(i);
            for (float[] m : missiles)
                for (float f : m)
                    out.writeFloat(f);
            out.writeInt(aliens.size());
            if (!aliens.isEmpty())
                out.writeInt(24);
            for (float[] a : aliens)
            {
                for (int i = 0; i < 4; i++)
                    out.writeFloat(a[i]);
                // writeByte keeps the low 8 bits and readByte sign-extends them, so these fields
                // must lie between -128 and 127; -1 survives the round trip.
                for (int i = 4; i < 8; i++)
                    out.writeByte((int) a[i]);
                out.writeFloat(a[8]);
            }
            // Replaces the view's whole state with these fields.
            view.fromByteArray(bytes.toByteArray());
        }

        @Override
        public boolean equals(Object o)
        {
            // Comparing the text forms makes float arrays compare by contents instead of identity;
            // hashCode uses the same text to stay consistent.
            return o instanceof State && toString().equals(o.toString());
        }

        @Override
        public int hashCode()
        {
            return toString().hashCode();
        }

        @Override
        public String toString()
        {
            StringBuilder b = new StringBuilder(gettingReady + " " + gameOver + " " + lives + " " + score
                    + " " + onTarget + " " + fired + " " + angle + " " + level + " " + kills + " "
                    + accuracy + " " + bonus);
            for (List<float[]> list : List.of(missiles, aliens))
            {
                b.append(" |");
                for (float[] values : list)
                    b.append(' ').append(Arrays.toString(values));
            }
            return b.toString();
        }
    }
}
