/*
 * Plays short UI sounds from a small fixed set of static MediaPlayer slots. A parallel int array
 * tracks each slot's state using the STATE_ constants. The constructor allocates both arrays for
 * mTotalSounds slots and starts with sound off; setSoundStatus gates every playSound call.
 * playSound maps a raw resource id to a slot and lazily creates or re-prepares that slot's player
 * via loadSound. It starts playback only in a state that allows it. destroy releases every player
 * and nulls the arrays, after which playSound returns early; because all state is static, building
 * another instance replaces the shared arrays.
 */
package com.miratix.xmltv.guide;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class TVMediaPlayer {

/**
 * Number of sounds
 */
	public static int mTotalSounds = 2;

	/**
	 * Indexed by slot, 0 to mTotalSounds-1; a null entry means not loaded.
	 */
	public static MediaPlayer mSounds[];
	public static int mSoundsStates[];
	public static final int STATE_IDLE = 0;
	public static final int STATE_END = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_PREPARING = 3;
	public static final int STATE_INITIALIZED = 4;
	public static final int STATE_PREPARED = 5;
	public static final int STATE_STARTED = 6;
	public static final int STATE_STOPPED = 7;
	public static final int STATE_PAUSED = 8;
	public static boolean mIsSoundOn;
	
	public TVMediaPlayer () {
		mSounds = new MediaPlayer[mTotalSounds];
		mSoundsStates = new int[mTotalSounds];
		mIsSoundOn = false;
	}
	
	public void setSoundStatus(boolean status) {
		mIsSoundOn = status;
	}
	
	public void playSound(int soundID, float volumeSound, int loop, Context context) {
		if (mIsSoundOn) { 
			// Slot = resource id minus R.raw.menu_back, so the sound resources must have
			// consecutive ids starting at menu_back. For example, menu_back+1 maps to slot 1; an
			// id outside 0-1 throws inside the try and nothing plays.
			soundID -= R.raw.menu_back;// adapt with raw index
			try { 
				if (mSounds == null) {
					return;
				}
				
				if (mSounds[soundID] == null || mSoundsStates[soundID] == STATE_STOPPED) {
					Log.e("tvonhand", "Sound "+ soundID +" not loaded or stopped... loading");
					loadSound(soundID, context);
				}
				// Called after loading, so it also applies to a player created by this call.
				setLoop(soundID, loop!=0?true:false);
				
				Log.e("tvonhand", "Sound "+soundID+", state: "+mSoundsStates[soundID]);
				// A freshly created player is marked PREPARED by loadSound, so it passes this
				// check immediately; a player whose creation failed is skipped.
				if (mSoundsStates[soundID] == STATE_PREPARED || mSoundsStates[soundID] == STATE_STARTED 
						|| mSoundsStates[soundID] == STATE_PAUSED) {
					mSounds[soundID].setVolume(volumeSound, volumeSound);
					mSounds[soundID].start();
					mSoundsStates[soundID] = STATE_STARTED;
					Log.e("tvonhand", "Sound "+soundID+" playing right with vol: "+volumeSound);
				} 
					
			} catch(Exception ex) {
				ex.printStackTrace(); 
			}
		}
	}
	
	/**
	 * Play sound
	 * @param soundID
	 * @param context
	 */
	public void playSound(int soundID, Context context) {
		if (mIsSoundOn) { 
			// This overload always uses 20% volume and forces looping off, in case the other
			// overload left a slot looping.
			float volumeSound = 0.2f;
			soundID -= R.raw.menu_back;// adapt with raw index
			try {
				if (mSounds == null) {
					return;
				}
				if (mSounds[soundID] == null || mSoundsStates[soundID] == STATE_STOPPED) {
					Log.e("tvonhand", "Sound "+ soundID +" not loaded or stopped... loading");
					loadSound(soundID, context);
				}
				
				Log.e("tvonhand", "Sound "+soundID+", state: "+mSoundsStates[soundID]);
				if (mSoundsStates[soundID] == STATE_PREPARED || mSoundsStates[soundID] == STATE_STARTED 
						|| mSoundsStates[soundID] == STATE_PAUSED) {
					mSounds[soundID].setVolume(volumeSound, volumeSound);
					mSounds[soundID].setLooping(false);
					mSounds[soundID].start();
					mSoundsStates[soundID] = STATE_STARTED;
					Log.e("tvonhand", "playSound "+soundID+" playing right with vol: "+volumeSound);
				}
			} catch(Exception ex) {
				ex.printStackTrace(); 
			}
		}	
	}
	
	/**
	 * Set Loop
	 * @param soundID
	 * @param loop
	 */
	public static void setLoop(int soundID, boolean loop) {
		try {
			if (mSounds == null || mSounds[soundID] == null) {
				return;
			}
				
			// Excludes END, ERROR and PREPARING, where setLooping is not allowed.
			if (mSoundsStates[soundID] == STATE_IDLE || mSoundsStates[soundID] == STATE_INITIALIZED || mSoundsStates[soundID] == STATE_STOPPED
					|| mSoundsStates[soundID] == STATE_PREPARED  || mSoundsStates[soundID] == STATE_STARTED || mSoundsStates[soundID] == STATE_PAUSED) {
				mSounds[soundID].setLooping(loop);
			}
		} catch(Exception ex) {
			ex.printStackTrace(); 
		}
	}

	
	public static void loadSound(int soundID, Context context) {
		try {
			if (mSounds[soundID] == null) {
				// Uses the same slot-to-resource mapping in reverse. create returns an already
				// prepared player, or null on failure; null leaves the slot empty so the next play
				// retries.
				mSounds[soundID] = MediaPlayer.create(context, R.raw.menu_back + soundID);
				if (mSounds[soundID] != null) {
					mSoundsStates[soundID] = STATE_PREPARED;
				}
			} else if (mSoundsStates[soundID] == STATE_STOPPED) {
				// A stopped player must be prepared again before start; this call blocks until it
				// is ready.
				mSounds[soundID].prepare();
				mSoundsStates[soundID] = STATE_PREPARED;
			}
		} catch(Exception ex) { 
			ex.printStackTrace(); 
		}
	}
	
	
	public static void unloadSound(int soundID) {
		try { 
			if (mSounds[soundID] != null) {
				mSounds[soundID].release();
				mSounds[soundID] = null;
				// Marking END with a null slot means the next loadSound creates a new player
				// rather than re-preparing.
				mSoundsStates[soundID] = STATE_END;
			}
		} catch(Exception ex) { 
			ex.printStackTrace(); 
		}
	}


	public void unLoadAllSound() {
		for (int i = 0; i < mTotalSounds; i++) {
			unloadSound(i);
		}
	}

	public void destroy() {
		unLoadAllSound();
		// After this, loadSound and unloadSound hit a null array; the resulting exception is
		// caught and printed.
		mSounds = null;
		mSoundsStates = null;
	}
}
