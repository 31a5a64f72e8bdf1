package net.ixtalio.alienassault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: moves through the app's screens the way a player does. */
final class Screens
{
    static SharedPreferences prefs()
    {
        // Mode 0 is MODE_PRIVATE; this is the file the app's settings use.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                PrefsActivity.PREFS_NAME, 0);
    }

    static void idle()
    {
        // Runs the tasks posted to the paused main looper, such as dialog shows and clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog that is showing, or null. */
    static AlertDialog shownDialog()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays reported after it closes, hence the isShowing check.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks an item of a menu and returns the intent that the click started, or null. */
    static Intent click(MainMenuListActivity menu, int position)
    {
        ListView list = menu.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list),
                position, position);
        // Taking the next started intent also removes it, so each click sees only its own.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Opens a new main menu and clicks one of its items. */
    static Intent clickMenu(int position)
    {
        // A fresh menu each time, so it reflects the current resume flag.
        return click(Robolectric.buildActivity(MainMenuListActivity.class)
                .setup().get(), position);
    }

    /** The view that an activity set as its content. */
    static <T> T content(Activity activity)
    {
        @SuppressWarnings("unchecked")
        T view = (T) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        return view;
    }
}
