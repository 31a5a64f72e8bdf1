/*
 * Drives MainMenuListActivity and the screens its items open, using the Screens helpers to click
 * list items and find the dialog showing. menu stores the resume flag before building the menu
 * because the list depends on it: with the flag, Resume Game sits at position 1 and every later
 * item moves down one. Each test empties the high-score table first, so opening a menu seeds its
 * demo scores. The later tests open the high-score table, settings and instructions screens with
 * the intent a menu click produced and check what they show.
 */
package net.ixtalio.alienassault;

import static net.ixtalio.alienassault.Screens.click;
import static net.ixtalio.alienassault.Screens.clickMenu;
import static net.ixtalio.alienassault.Screens.content;
import static net.ixtalio.alienassault.Screens.idle;
import static net.ixtalio.alienassault.Screens.prefs;
import static net.ixtalio.alienassault.Screens.shownDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
    @Before
    public void emptyHighScores()
    {
        HighScores.fromByteArray(new byte[4]);
    }

    private static ActivityController<MainMenuListActivity> menu(boolean canResume)
    {
        // commit writes the flag before setup builds the list.
        prefs().edit().putBoolean(GameActivity.CAN_RESUME_GAME, canResume).commit();
        return Robolectric.buildActivity(MainMenuListActivity.class).setup();
    }

    @Test
    public void menuListsItsItemsSeedsDemoScoresAndAsksBeforeANewGame()
    {
        MainMenuListActivity noResume = menu(false).get();
        ListAdapter items = noResume.getListAdapter();
        // Without resume the five items are New Game, Settings, High Scores, Instructions and
        // About.
        assertEquals(5, items.getCount());
        assertEquals("Settings", items.getItem(1).toString());
        // An empty table is filled with ten demo scores and saved to the scores file as the menu
        // opens.
        assertEquals(10, HighScores.size());
        assertEquals("Nova", HighScores.getName(9));
        assertTrue(new File(noResume.getFilesDir(), HighScores.DEFAULT_FILENAME).exists());
        // With no saved game to lose, New Game starts at once with GAME_NEW.
        Intent newGame = click(noResume, 0);
        assertEquals(GameActivity.GAME_NEW, newGame.getIntExtra(GameActivity.GAME_ACTION, -1));

        ActivityController<MainMenuListActivity> controller = menu(true);
        MainMenuListActivity withResume = controller.get();
        assertEquals("Resume Game", withResume.getListAdapter().getItem(1).toString());
        // With a game saved, New Game asks first, so the click itself starts nothing.
        assertNull(click(withResume, 0));
        AlertDialog ask = shownDialog();
        assertEquals("Start New Game?", shadowOf(ask).getTitle());
        // Declining starts no activity; a second click followed by accepting starts GameActivity.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(withResume).getNextStartedActivity());
        click(withResume, 0);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GameActivity.class.getName(), shadowOf(withResume)
                .getNextStartedActivity().getComponent().getClassName());

        // With resume there are six items, so 5 is About, which opens a dialog; after the activity
        // is recreated the dialog is showing again with its text.
        click(withResume, 5);
        assertEquals(withResume.getText(R.string.about_title), shadowOf(shownDialog()).getTitle());
        controller.recreate();
        assertNotSame(withResume, controller.get());
        assertEquals(withResume.getText(R.string.about_text), shadowOf(shownDialog()).getMessage());
    }

    @Test
    public void menuItemsOpenTheScreenTheyNameWithAndWithoutResume()
    {
        Map<String, Class<?>> screens = Map.of("Resume Game", GameActivity.class,
                "Settings", PrefsActivity.class, "High Scores", HighScoreTableActivity.class,
                "Instructions", InstructionsActivity.class);
        for (boolean canResume : new boolean[] { false, true })
        {
            MainMenuListActivity menu = menu(canResume).get();
            ListAdapter items = menu.getListAdapter();
            // Skips New Game, which may ask first, and About, which opens a dialog instead of a
            // screen.
            for (int i = 1; i < items.getCount() - 1; i++)
            {
                String label = items.getItem(i).toString();
                Intent started = click(menu, i);
                // The label is the assertion message, so a failure names the item.
                assertEquals(label, screens.get(label).getName(), started.getComponent().getClassName());
                if (label.equals("Resume Game"))
                    assertEquals(GameActivity.GAME_RESUME, started.getIntExtra(GameActivity.GAME_ACTION, -1));
            }
            assertNull(click(menu, items.getCount() - 1));
            assertEquals(menu.getText(R.string.about_title), shadowOf(shownDialog()).getTitle());
        }
    }

    @Test
    public void highScoreTableShowsRankNameScoreAndAccuracyHighestFirst()
    {
        // The menu opens first and seeds the demo scores, so Ace joins a full table and the lowest
        // demo score drops out.
        Intent open = clickMenu(2);
        HighScores.addScore("Ace", 1500, 90);
        TableLayout table = content(Robolectric.buildActivity(HighScoreTableActivity.class, open)
                .setup().get());
        assertEquals(10, table.getChildCount());
        // Rows run highest first, the reverse of the table's index order, and the rank text keeps
        // a trailing space.
        String[][] rows = { { "1. ", "Ace", "1500", "90%" }, { "2. ", "Nova", "1000", "50%" },
                { "10. ", "Zenith", "200", "10%" } };
        int[] at = { 0, 1, 9 };
        for (int r = 0; r < rows.length; r++)
        {
            TableRow row = (TableRow) table.getChildAt(at[r]);
            for (int c = 0; c < 4; c++)
                assertEquals(rows[r][c], ((TextView) row.getChildAt(c)).getText().toString());
        }
    }

    @Test
    public void settingsStoreSoundVibrationAndTrackballSensitivity()
    {
        PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class, clickMenu(1))
                .setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        CheckBoxPreference sound = (CheckBoxPreference) screen.findPreference(PrefsActivity.PREF_SOUND);
        CheckBoxPreference vibration = (CheckBoxPreference) screen
                .findPreference(PrefsActivity.PREF_VIBRATION);
        ListPreference trackball = (ListPreference) screen.findPreference(PrefsActivity.PREF_TRACKBALL);
        assertEquals("Sound", sound.getTitle());
        assertEquals("Vibration", vibration.getTitle());
        // Both boxes start checked and the trackball starts at Normal.
        assertTrue(sound.isChecked() && vibration.isChecked());
        assertEquals("Trackball set to Normal sensitivity", trackball.getSummary());

        // Clicking the sound box unchecks it; clicking the list opens its choices, Low first.
        sound.performClick(screen);
        trackball.performClick(screen);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Low", shadowOf(choices).getItems()[0].toString());
        // the list closes its dialog through the dialog's window, which is attached on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 2 is High, stored as the string "2".
        choices.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("Trackball set to High sensitivity", trackball.getSummary());
        // Vibration was never clicked and stays stored as true.
        assertFalse(prefs().getBoolean(PrefsActivity.PREF_SOUND, true));
        assertTrue(prefs().getBoolean(PrefsActivity.PREF_VIBRATION, false));
        assertEquals("2", prefs().getString(PrefsActivity.PREF_TRACKBALL, null));

        // the list's summary follows the stored choice when the screen opens again
        trackball = (ListPreference) Robolectric.buildActivity(PrefsActivity.class).setup().get()
                .getPreferenceScreen().findPreference(PrefsActivity.PREF_TRACKBALL);
        assertEquals("Trackball set to High sensitivity", trackball.getSummary());
    }

    @Test
    public void instructionsShowTheInstructionAndAlienTexts()
    {
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class,
                clickMenu(3)).setup().get();
        // View and string ids don't share numbers: views 4 to 6 show the three alien texts, and
        // views 3 and 7 show instruction strings 3 and 4.
        int[] views = { R.id.instructions1, R.id.instructions2, R.id.instructions4,
                R.id.instructions5, R.id.instructions6, R.id.instructions3, R.id.instructions7 };
        int[] texts = { R.string.instructions1, R.string.instructions2, R.string.alien0text,
                R.string.alien1text, R.string.alien2text, R.string.instructions3, R.string.instructions4 };
        for (int i = 0; i < views.length; i++)
        {
            TextView view = instructions.findViewById(views[i]);
            assertEquals(RuntimeEnvironment.getApplication().getText(texts[i]).toString(),
                    view.getText().toString());
        }
    }
}
