package net.ixtalio.alienassault;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import net.ixtalio.api.IxtalioTools;

/**
 * Hosts the game view, restores or starts a game from the launching intent, and saves the game
 * state to disk on every pause.
 */
public class GameActivity extends Activity
{
    private GameView mCanvas;

    public static final int GAME_RESUME = 0;
    public static final int GAME_NEW = 1;
    public static final String GAMESTATE_FILENAME = "gamestate";
    public static final String GAME_ACTION = "gameAction";
    public static final String CAN_RESUME_GAME = "canresume";

    private AlertDialog mHighScoreAlert;
    private View mScoreEntryView;
    private boolean displayHighScoreInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(this.getClass().getName(), "Recreating Class");

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // create the game canvas
        mCanvas = new GameView(this);

        // get saved preferences
        SharedPreferences settings = getSharedPreferences(
                PrefsActivity.PREFS_NAME, 0);

        // set stored preferences
        mCanvas.setSound(settings.getBoolean(PrefsActivity.PREF_SOUND, true));
        mCanvas.setVibration(settings.getBoolean(PrefsActivity.PREF_VIBRATION,
                true));
        // The stored value is a string ("0", "1" or "2" from the preferences list); a non-numeric
        // value would throw here and abort onCreate.
        mCanvas.setTrackballSensitivity(Integer.parseInt(settings.getString(
                PrefsActivity.PREF_TRACKBALL, "1")));

        // get the action that needs to be performed and initiate the game
        Bundle extras = getIntent().getExtras();

        // With no extras the game starts new; with extras but no GAME_ACTION key, getInt returns
        // 0, which is GAME_RESUME.
        int action = GAME_NEW;

        if (extras != null)
        {
            action = extras.getInt(GAME_ACTION);
        }

        if (action == GAME_NEW)
        {
            try
            {
                Log.d(this.getClass().getName(), "New Game");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (action == GAME_RESUME)
        {
            try
            {
                Log.d(this.getClass().getName(), "Resuming Game");
                // load a previous game
                mCanvas.fromByteArray(IxtalioTools.loadByteArrayFromFile(this,
                        GAMESTATE_FILENAME));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // create the view to be displayed for entering the high score
        mScoreEntryView = LayoutInflater.from(this).inflate(
                R.layout.highscore_alert_dialog, null);
        // alert builder to build the enter high score alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New High Score!!");
        builder.setView(mScoreEntryView);

        builder
                .setPositiveButton(
                        "OK",
                        new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                updateHighScores(mCanvas.getScore(), mCanvas
                                        .getAccuracy());
                            }
                        });

        // Cancelling the dialog still records the score, so a back press never loses a qualifying
        // score.
        builder
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        updateHighScores(mCanvas.getScore(), mCanvas
                                .getAccuracy());
                    }
                });

        // create the alert dialog
        mHighScoreAlert = builder.create();

        // set the activity to display the game canvas
        setContentView(mCanvas);

        // request full screen by removing screen flags
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Updates the Highscore database with the new score and accuracy
     * 
     * @param score
     *            The score to be inserted
     * @param accuracy
     *            The accuracy to be inserted
     */
    public void updateHighScores(int score, int accuracy)
    {
        // no longer need to display the enter high score alert dialog
        displayHighScoreInput = false;

        // get the text view for entering the high score name
        EditText scoreNameEditView = (EditText) mScoreEntryView
                .findViewById(R.id.highscore_name);

        // get the players name
        String name = "Unknown";

        try
        {
            name = scoreNameEditView.getText().toString().trim();
            if (name.length() <= 0)
                name = "Unknown";
        } catch (Exception e)
        {
        }

        // attempt to add the new score
        if (HighScores.addScore(name, score, accuracy))
        {
            // the high score was added so save the scores to a file
            try
            {
                HighScores.save(this, HighScores.DEFAULT_FILENAME);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Displays the input dialog for entering a high score
     */
    public void displayHighScoreInput()
    {
        // The flag lets onResume show the dialog again after the activity returns to the
        // foreground.
        mHighScoreAlert.show();
        displayHighScoreInput = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        Log.d(this.getClass().getName(), "onRestoreInstance()");

        // can only restore instance state if there is saved data
        if (savedInstanceState != null)
        {
            // restore the saved state of the game canvas
            mCanvas.restoreState(savedInstanceState);

            // get saved preferences
            SharedPreferences settings = getSharedPreferences(
                    PrefsActivity.PREFS_NAME, 0);

            // set stored preferences
            mCanvas.setSound(settings.getBoolean(PrefsActivity.PREF_SOUND,
                    true));
            mCanvas.setVibration(settings.getBoolean(
                    PrefsActivity.PREF_VIBRATION, true));

            // if the enter high score alert dialog was displayed before,
            // recreate it and if there was a player name, set the text
            if (savedInstanceState.containsKey("highscore_alert"))
            {
                displayHighScoreInput();
                // get the text view for entering the high score name
                EditText scoreNameEditView = (EditText) mScoreEntryView
                        .findViewById(R.id.highscore_name);
                scoreNameEditView.setText(savedInstanceState
                        .getString("highscore_name"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Log.d(this.getClass().getName(), "onSaveInstance()");

        // if the enter high score alert dialog is displayed, save it
        if (mHighScoreAlert.isShowing())
        {
            // get the text view for entering the high score name
            EditText scoreNameEditView = (EditText) mScoreEntryView
                    .findViewById(R.id.highscore_name);

            String hsName = "";

            try
            {
                hsName = scoreNameEditView.getText().toString();
            } catch (Exception e)
            {
            }

            // store the name that was entered so it can be displayed
            // again later
            outState.putString("highscore_name", hsName);

            // indicate the enter high score alert dialog is to be saved
            outState.putBoolean("highscore_alert", true);

            // close the dialog
            mHighScoreAlert.dismiss();
        }

        // save operation should be done by the game canvas
        mCanvas.saveState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.d(this.getClass().getName(), "onPause()");

        // the game will be paused if this activity is no longer the current
        // visible one

        try
        {
            // clean up the canvas and save the current game state to disk
            mCanvas.cleanUp();
            IxtalioTools.saveByteArrayToFile(this, GAMESTATE_FILENAME, mCanvas
                    .toByteArray());

            // save whether the game can be resumed from the menu
            SharedPreferences settings = getSharedPreferences(
                    PrefsActivity.PREFS_NAME, 0);

            SharedPreferences.Editor prefsEditor = settings.edit();
            prefsEditor.putBoolean(CAN_RESUME_GAME, mCanvas.canResumeGame());
            // commit writes synchronously so the menu sees the new flag when it resumes.
            prefsEditor.commit();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d(this.getClass().getName(), "onResume()");

        // if the enter high score alert dialog is to be displayed, show it
        if (displayHighScoreInput)
        {
            mHighScoreAlert.show();
        }
    }
}
