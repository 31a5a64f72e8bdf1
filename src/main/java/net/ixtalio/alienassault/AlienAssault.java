package net.ixtalio.alienassault;

import android.content.Intent;
import android.os.Bundle;

import net.ixtalio.api.SplashScreenActivity;

/**
 * Splash screen that hands over to the main menu once the base activity reports the screen
 * cleared.
 */
public class AlienAssault extends SplashScreenActivity
{
    private boolean cleared = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //set the splash screen background to opaque black
        this.getSplashScreenView().setBackgroundColour(255, 0, 0, 0);
    }
    
    @Override
    public void screenCleared()
    {
        //once the screen has been cleared, display the main menu activity
        if(!cleared)
        {
            Intent i = new Intent(this, MainMenuListActivity.class);
            startActivity(i);
            this.finish();
            
            cleared = true;
        }
    }
    
    

}
