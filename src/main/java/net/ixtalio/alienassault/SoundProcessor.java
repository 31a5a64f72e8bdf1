package net.ixtalio.alienassault;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.util.Stack;

/**
 * Plays queued resource ids on its own thread, using up to 8 MediaPlayer slots in rotation.
 */
public class SoundProcessor extends Thread {
	
	// Resources object for sound caching
	public Resources mResources = null;
	
	// Sound play queue
	private Stack<Integer> mQueue;
	
	// Active flag for thread, set from the start so that a terminate() before run() is kept
	private volatile boolean mActive = true;
	
	// Context for MediaPlayer
	private Context mContext;
			
    // 8 sound handles
	public MediaPlayer mSoundCache[] = new MediaPlayer[8];
	// 8 sound resource ids
	public int mSoundCacheIds[] = new int[8];
	// 8 sound slot index
	public int mSoundCacheIndex = 0;
	
	/**
	 * Class constructor 
	 */
	 public SoundProcessor(Context c) {
        mContext = c;
	    mResources = c.getResources();
	    mQueue = new Stack<Integer>();
	}

	/**
	 * Terminate the sound thread gracefully
	 */		
	public void terminate() {
		mActive = false;
	}

	/**
	 * Ask the sound thread to play a sound
	 */
	public void playSound(int res) {
		mQueue.add(res);
	}

	/**
	 * Play sounds in the sound queue
	 */	
	public void run() {
		// Sounds are popped last-in-first-out, so when several are queued together, the most
		// recent plays first.
		Stack<Integer> q = mQueue;
		while(mActive) {
			try {
			
				while(!q.empty()) {
					_playSound(q.pop());
				}
				// Polls every 10 ms; any exception inside the loop is swallowed and the loop
				// carries on while mActive is set.
				Thread.sleep(10);
				
			} catch(Exception ex) {
			}
		}
		// Runs only after terminate() clears mActive, so the slots are released on this thread
		// once the loop ends.
		releaseSounds();
	}

	/**
	 * Play a sound in the next slot, cycling through the 8 slots
	 */	
	private void _playSound(int res) {
	    try {
        	// The slot is overwritten without releasing its old player; a player that already
        	// finished has released itself in its completion listener.
        	mSoundCache[mSoundCacheIndex] = MediaPlayer.create(mContext, res);
        	mSoundCacheIds[mSoundCacheIndex] = res;
        	mSoundCache[mSoundCacheIndex].setOnCompletionListener(
        		new MediaPlayer.OnCompletionListener() {
           		public void onCompletion(MediaPlayer mp) {
               		try {
               			mp.stop();
               			mp.release();
               		} catch(Exception ex) { }
           		}
        	});

        	mSoundCache[mSoundCacheIndex].setOnErrorListener(
           		new MediaPlayer.OnErrorListener() {
           		public boolean onError(MediaPlayer mp, int what, int extra) {
               		try {
               			mp.release();
               		} catch(Exception ex) { }
               		return true;
           		}
        	});

        	mSoundCache[mSoundCacheIndex].start();		
			// Wraps after slot 7, e.g. 6 -> 7 -> 0, so the ninth sound reuses the first slot.
			mSoundCacheIndex = mSoundCacheIndex == 7? 0: mSoundCacheIndex+1;
		} catch(Exception ex) {
			ex.printStackTrace();
		}							

	}

	/**
	 * Release sound handles
	 */	
    public void releaseSounds() {
        for(int i=0;i<mSoundCache.length;i++) {
        	try {
        		if(mSoundCache[i] != null) mSoundCache[i].release();
        	} catch(Exception ex) { }
            mSoundCache[i] = null;
            mSoundCacheIds[i] = 0;
        }
        mSoundCacheIndex = 0;
    }
}
