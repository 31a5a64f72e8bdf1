package net.ixtalio.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows SplashScreenView and calls screenCleared() once the splash sequence ends.
 */
public abstract class SplashScreenActivity extends Activity {
	
	// Splash Screen
	private SplashScreenView mSplashScreen;  

	/**
	 * Thread to handle splash screen timeouts.
	 *
	 */
	private class TimeoutThread extends Thread {

		// Timeout length (4 seconds)
		private long mTimeoutDuration = 4000;

		// Last reset time
	    private volatile long mStartTime = 0;

	    // Last pause time
	    private long mPauseTime = 0;
	    
	    // Finish flag, if true, stops the thread.
	    volatile boolean mTimedOut = false;

	    // Pause flag, if true, stops the timer
	    volatile boolean mPaused = false;

	    // Handle to main activity
	    private SplashScreenActivity mParent;

	    public TimeoutThread(SplashScreenActivity p) {
	    	mParent = p;
	    }
	    
	    /**
	     * Polls every 250 ms. Once 4000 ms pass with no reset, it advances the splash screen and
	     * starts timing again. It stops only after the view reports it has reached the second
	     * screen.
	     */
	    public void run() {
	        mStartTime = System.currentTimeMillis();
	        mTimedOut = false;
	        mPaused = false;
	        // If the finish flag is set, end the thread.
	        while (!mTimedOut) {
	            // Only run the timer if the pause flag is not set
	            if(!mPaused) {
	                // If the timeout expired, quit the loop.
		        	if ((System.currentTimeMillis() - mStartTime) > mTimeoutDuration) {
		        		// Only keep timing out if the
		        		// splash screen thinks so...
		        		if (mParent.mSplashScreen.touchScreen()) {
		        			mTimedOut = true;	
		        		}
		        		// The restart means each splash stage gets a fresh 4 seconds, and the
		        		// continue skips the sleep for one pass.
		        		mStartTime = System.currentTimeMillis();
		        		continue;
		        	}
		        }
		        
		        // Sleep for a quarter of a second
		        try {
		        	Thread.sleep(250);
		        } catch (Exception e) {}
	        }
	    }

	    /**
	     * Reset this timer
	     */
	    public void resetTimer() {
	        mStartTime = System.currentTimeMillis();
	    }

	    /**
	     * Terminate this timer
	     */
	    public void terminateTimeout() {
	        mTimedOut = true;
        	Log.d(getClass().getName(), "Terminating Timeout");
	    }

	    /**
	     * Pause this timer
	     */
	    public void pauseTimeout() {
	        mPaused = true;
	        mPauseTime = System.currentTimeMillis();
        	Log.d(getClass().getName(), "Pausing Timeout");
	    }

	    /**
	     * Resume this timer
	     */
	    public void resumeTimeout() {
	        // Shifts the start time forward by the paused time. Paused at 1000 ms and resumed at
	        // 3000 ms, the start time moves up by 2000 ms, so the pause doesn't count.
	        mStartTime += (System.currentTimeMillis() - mPauseTime);
	        mPaused = false;
        	Log.d(getClass().getName(), "Resuming Timeout");
	    }
	}

	// SplashScreen has a timeout.
	private TimeoutThread mTimeoutThread;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Log.d(getClass().getName(), "onCreate()");

        //Set fullscreen flag
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    //Set no title flag
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // Create the splash and timeout objects
	    mSplashScreen = new SplashScreenView(this);
	    setContentView(mSplashScreen);
	    // Created here but started in onResume, so timing begins once the activity is visible.
	    mTimeoutThread = new TimeoutThread(this);
    }
    
    /**
     * Allow the splash screen to reset the timer
     */
    public void resetTimeoutThreadTimer() {
    	mTimeoutThread.resetTimer();
    }

    /**
     * Return this activity's splash screen
     * @return
     */
    public SplashScreenView getSplashScreenView() {
    	return mSplashScreen;
    }
    
    /**
     * onPause , pause the timer
     */
    @Override
    protected void onPause() {
	    super.onPause();
	    mTimeoutThread.pauseTimeout();
    }

    /**
     * onResume, restart the timer
     */
    @Override
    protected void onResume() {
	    super.onResume();
	    // The first onResume starts the thread; later ones resume it, even once it has ended. A
	    // Thread cannot be started twice.
	    if(mTimeoutThread.getState() == Thread.State.NEW) {
	        mTimeoutThread.start();
	    } else {
	        mTimeoutThread.resumeTimeout();
	    }
    }

    /**
     * onDestroy, kill the timer
     */
    @Override
    protected void onDestroy() {
	    super.onDestroy();
	    mTimeoutThread.terminateTimeout();
    }

    /**
     * Called when the splash screen times out
     */
    public void screenTimedOut() {
        // Stops the timer before handing off, so the thread cannot touch the view afterwards.
        mTimeoutThread.terminateTimeout();
        screenCleared();
    }
    
    /**
     * Called when the screen is cleared.
     */
    public abstract void screenCleared();
}
