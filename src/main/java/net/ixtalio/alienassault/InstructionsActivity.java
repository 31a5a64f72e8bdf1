package net.ixtalio.alienassault;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the game instructions and the alien types.
 */
public class InstructionsActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Activity requires this call first; the platform throws if onCreate returns without it.
        super.onCreate(savedInstanceState);

        // set the view to display the instructions
        setContentView(R.layout.instructions);
    }
}
