package net.ixtalio.alienassault;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Main menu; the item list depends on whether a saved game can be resumed.
 */
public class MainMenuListActivity extends ListActivity
{
    private AlertDialog mAlert = null;
    private AlertDialog mNewGameAlert = null;
    private boolean mResumeAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(this.getClass().getName(), "Recreating Class");

        // get the shared preferences
        SharedPreferences settings = getSharedPreferences(
                PrefsActivity.PREFS_NAME, 0);

        // read whether the resume game option should be available
        mResumeAvailable = settings.getBoolean(GameActivity.CAN_RESUME_GAME,
                false);

        // create the items array adapter based on whether the resume game
        // option is available
        ArrayAdapter<CharSequence> listAdapter = ArrayAdapter.createFromResource(this, 
                mResumeAvailable ? R.array.menu_items : R.array.menu_items_noresume
                , android.R.layout.simple_list_item_1);
        
        // set the adapter for the menu list
        setListAdapter(listAdapter);

        // dialog window to display the about game information
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        
        // This dialog gets its title, message and button only in displayAbout.
        mAlert = alertBuilder
            .create();

        // create the new game warning alert dialog
        AlertDialog.Builder newGameBuilder = new AlertDialog.Builder(this);

        newGameBuilder.setTitle("Start New Game?");
        newGameBuilder
                .setMessage("Are you sure you want to start a new game?\n\nYour current game progress will be lost.");
        newGameBuilder.setIcon(R.drawable.alert_dialog_icon);

        newGameBuilder
                .setPositiveButton(
                        "Yes",
                        new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                startNewGame();
                            }
                        });

        newGameBuilder.setNegativeButton("No",
                new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // do nothing
                    }
                });

        mNewGameAlert = newGameBuilder.create();

        // populate the highscore table with demo entries if it is empty
        try
        {
            HighScores.load(this, HighScores.DEFAULT_FILENAME);
        } catch (Exception e)
        {
        }

        if (HighScores.size() == 0)
        {
            // Ten entries fill the table to MAX_HIGH_SCORES; inserted in descending order, each is
            // placed at index 0, keeping the table sorted.
            HighScores.addScore("Nova", 1000, 50);
            HighScores.addScore("Orbit", 900, 45);
            HighScores.addScore("Comet", 800, 40);
            HighScores.addScore("Pulsar", 700, 35);
            HighScores.addScore("Quasar", 600, 30);
            HighScores.addScore("Nebula", 500, 25);
            HighScores.addScore("Meteor", 400, 20);
            HighScores.addScore("Rocket", 300, 15);
            HighScores.addScore("Zenith", 200, 10);
            HighScores.addScore("Vega", 100, 5);

            // attempt to save the demo table
            try
            {
                HighScores.save(this, HighScores.DEFAULT_FILENAME);
            } catch (Exception e)
            {
            }
        }

        // set the view to display menu list
        setContentView(getListView());

        // re show the about screen if the activity was destroyed during display
        if (savedInstanceState != null
                && savedInstanceState.containsKey("about_alert"))
        {
            displayAbout();
        }
    }
    
    /**
     * Creates a new game and prepares the game activity for display
     */
    public void startNewGame()
    {
        // prepare the intent for loading the game
        Intent i = new Intent(this, GameActivity.class);
        i.putExtra(GameActivity.GAME_ACTION, GameActivity.GAME_NEW);
        startActivity(i);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // if the resume game option is not available, shift the menu items
        if (!mResumeAvailable && position >= 1)
            position++;

        if (position == 0)
        {
            // if the resume game option is available, display a new game
            // warning dialog and only create a new game if the user chooses so,
            // otherwise start the game immediately
            if (mResumeAvailable)
            {
                // display the new game warning dialog
                mNewGameAlert.show();
            } else
            {
                // new game
                startNewGame();
            }
        } else if (position == 1)
        {
            // prepare the intent for loading the game
            Intent i = new Intent(this, GameActivity.class);
            i.putExtra(GameActivity.GAME_ACTION, GameActivity.GAME_RESUME);
            startActivity(i);
        } else if (position == 2)
        {
            // display the preferences activity
            Intent i = new Intent(this, PrefsActivity.class);
            startActivity(i);
        } else if (position == 3)
        {
            // display the high score activity
            Intent i = new Intent(this, HighScoreTableActivity.class);
            startActivity(i);
        } else if (position == 5)
        {
            // display the about information
            displayAbout();
        } else if (position == 4)
        {
            // display the instructions list
            Intent i = new Intent(this, InstructionsActivity.class);
            startActivity(i);
        }
    }

    /**
     * This method displays the about dialog
     */
    public void displayAbout()
    {
        // Re-sets title, message, button and icon each time, so the same dialog is reused on every
        // call.
        mAlert.setTitle(R.string.about_title);
        mAlert.setMessage(getResources().getText(R.string.about_text));
        mAlert.setButton("OK", new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        mAlert.setIcon(R.drawable.ixtalio_icon_white);
        mAlert.show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        Log.d(this.getClass().getName(), "onResume()");
        
        SharedPreferences settings = getSharedPreferences(
                PrefsActivity.PREFS_NAME, 0);

        // read whether the resume game option should be available
        mResumeAvailable = settings.getBoolean(GameActivity.CAN_RESUME_GAME,
                false);
        
        // create the items array adapter based on whether the resume game
        // option is available
        ArrayAdapter<CharSequence> listAdapter = ArrayAdapter.createFromResource(this, 
                mResumeAvailable ? R.array.menu_items : R.array.menu_items_noresume
                , android.R.layout.simple_list_item_1);
        
        // set the adapter for the menu list
        setListAdapter(listAdapter);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // close the new game warning so its window does not outlive the activity
        if (mNewGameAlert.isShowing())
            mNewGameAlert.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // if an alert dialog is visible, dismiss it and remember to re display it later
        try
        {
            // Only the about dialog is saved across recreation; the new game warning is not
            // restored.
            if(mAlert.isShowing())
            {
                mAlert.dismiss();
                outState.putBoolean("about_alert", true);
            }
        }
        catch (Exception e)
        {
        }
    }
}
