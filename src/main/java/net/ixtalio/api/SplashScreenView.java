package net.ixtalio.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import net.ixtalio.alienassault.R;

/**
 * Two-stage splash: the splash bitmap, then the Ixtalio bitmap, each fading in and out through the
 * states below.
 */
public class SplashScreenView extends View {
	
	// Splash screen states
	
	private static final int SPLASH_FADE_IN = 0;
	private static final int SPLASH = 1;
	private static final int SPLASH_FADE_OUT = 2;
	private static final int IXTALIO_FADE_IN = 3;
	private static final int IXTALIO = 4;
	private static final int IXTALIO_FADE_OUT = 5;
	private static final int FINISHED = 6;
	/**
	 * State values are consecutive, and touchScreen relies on ++ moving a shown state to its
	 * fade-out.
	 */
	private int mSplashScreenState = SPLASH_FADE_IN;

	private int mBgA = 255;
	private int mBgR = 0;
	private int mBgG = 0;
	private int mBgB = 0;
	
	// Handle to parent Activity
	private SplashScreenActivity mParent;

	private int mWidth, mHeight;
	private Bitmap mBitmap;

    /**
     * Opacity of the black overlay: 255 is fully hidden, 0 is fully shown.
     */
    private int mFadeAlpha = 255;
    
    // Paint for rendering the footer text
    private Paint mTextPaint;

	private Bitmap mIxtalioBitmap;

    public SplashScreenView(SplashScreenActivity p) {
	    super(p);
	    mParent = p;
	    setFocusableInTouchMode(true);
	    setFocusable(true);
        Resources res = p.getResources();
	    mBitmap = BitmapFactory.decodeResource(res, R.drawable.splash);
	    mIxtalioBitmap = BitmapFactory.decodeResource(res, R.drawable.ixtalio_splash);
        mTextPaint = new Paint();
        mTextPaint.setARGB(255, 255, 255, 255);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(14);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mSplashScreenState = SPLASH_FADE_IN;
    }
    
    /**
     * Set the backgroud colour and alpha
     * Call prior to splash screen rendering.
     * @param a
     * @param r
     * @param g
     * @param b
     */
    public void setBackgroundColour(int a, int r, int g, int b) {
    	mBgA = a;
    	mBgR = r;
    	mBgG = g;
    	mBgB = b;
    }
    
    /**
     * Called when screen is touched.	
     * 
     * return true once the second screen has been reached, false otherwise.
     */
    public synchronized boolean touchScreen() {
    	boolean res = false;
	    // Input only acts on a fully shown screen; touches during a fade are ignored.
	    if ((mSplashScreenState == SPLASH) ||
    	    (mSplashScreenState == IXTALIO)) {
        	mSplashScreenState++;
    	    mFadeAlpha = 0;
	    	mParent.resetTimeoutThreadTimer();
	    }
    	// True once the second screen has been reached; the timeout thread uses this to stop.
    	if (mSplashScreenState >= IXTALIO) {
    		res = true;
    	}
    	return res;
    }
    
    /**
     * Draw screen
     */
    @Override public void onDraw(Canvas c) {
	    if(getWidth() != mWidth || getHeight() != mHeight) {
	        mWidth = getWidth();
	        mHeight = getHeight();
	    }
	    paintCanvas(c);
        processFrame();
	    // Keeps redrawing on every frame so the fades run without any other trigger.
	    invalidate();
    }

    private synchronized void processFrame() {

        if (mSplashScreenState == SPLASH_FADE_IN) {
        	// Fade in the next frame
            mFadeAlpha -= 10;
            if (mFadeAlpha <= 0) {
            	mSplashScreenState = SPLASH;
            }
        	
        } else if (mSplashScreenState == SPLASH_FADE_OUT) {
            // Fade out to black
            mFadeAlpha += 10;
            if (mFadeAlpha >= 255) {
            	mFadeAlpha = 255;
            	mSplashScreenState = IXTALIO_FADE_IN;
            }

        } else if (mSplashScreenState == IXTALIO_FADE_IN) {
        	// Fade in the next frame
            mFadeAlpha -= 10;
            if (mFadeAlpha <= 0) {
            	mSplashScreenState = IXTALIO;
            }

        } else if (mSplashScreenState == IXTALIO_FADE_OUT) {
            // Fade out to black
            mFadeAlpha += 10;
            if (mFadeAlpha >= 255) {
            	mFadeAlpha = 255;
            	mSplashScreenState = FINISHED;
            	// The last fade calls into the activity, which stops the timer and calls
            	// screenCleared().
            	mParent.screenTimedOut();
            }
        }
    }
    
    private void paintCanvas(Canvas canvas) {
        if (mSplashScreenState <= SPLASH_FADE_OUT) {
            canvas.drawARGB(mBgA, mBgR, mBgG, mBgB);
    	    // Centres the bitmap; >>1 halves the spare space.
    	    canvas.drawBitmap(
    	        	mBitmap, 
    	        	(mWidth - mBitmap.getWidth())>>1, 
    	        	(mHeight - mBitmap.getHeight())>>1,
    	        	null);
        } else if (mSplashScreenState <= IXTALIO_FADE_OUT) {
	        canvas.drawARGB(255, 0, 0, 0);
    	    canvas.drawBitmap(
	        	mIxtalioBitmap, 
	        	(mWidth - mIxtalioBitmap.getWidth())>>1, 
	        	(mHeight - mIxtalioBitmap.getHeight())>>1,
	        	null);
    	    canvas.drawText("Acme Studio Ltd. - www.acmestudio.example", (mWidth >> 1), (mHeight - 20), mTextPaint);
        }

        // No overlay is drawn on the fully shown states, so a leftover alpha can't dim them.
        if ((mFadeAlpha > 0) && 
        	(mSplashScreenState != SPLASH) &&
    		(mSplashScreenState != IXTALIO)) {
    	    canvas.drawARGB(mFadeAlpha, 0, 0, 0);
        }
    }

    /**
     * Handle key down events.  Any key except back
     * advances the splash screen.
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean res = false;
		// Back goes to the default handling so it can still leave the activity.
		if(keyCode != KeyEvent.KEYCODE_BACK) {
            touchScreen();
            res = true;
        } else {
        	res = super.onKeyDown(keyCode, msg);
        }
        return res;
    }
    
    /**
     * Handle touchscreen events.
     * 
     * @return
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
		touchScreen();
		return true;
    }

	/**
	 * Handle trackball events.  The splash screen
	 * advances when the trackball is released.
	 * 
	 * @return
	 */
    @Override 
    public boolean onTrackballEvent(MotionEvent event) {
    	boolean res = false;
    	Log.d(getClass().getName(), "MotionEvent:" + event.toString());
    	// Only the release advances, so one trackball press moves just one step.
    	if(event.getAction() == MotionEvent.ACTION_UP) {
    		touchScreen();
    		res = true;
    	} else {
        	res = super.onTrackballEvent(event);
    	}
		return res;
    }
}
