/*
 * On any observed content change, asks PlayerActivityLowLevel to recompute gain with true whenever
 * the music stream is below its maximum volume. The context must be that activity, or the cast
 * throws ClassCastException.
 */
package es.sydario.recordercore.player;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeObserver extends ContentObserver {
	private Object lock = null; 
	private AudioManager audioManager;
	private Context context = null;
	
	public VolumeObserver(Context context, Handler handler){
		super(handler);
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		lock = new Object();
	}
	
	@Override
	public void onChange(boolean selfChange) {
		// multi thread check
		super.onChange(selfChange);
		// The lock serialises callbacks on this observer; at full volume, for example 15 of 15,
		// nothing happens.
		synchronized (lock) {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (maxValue > currentVolume)
				((PlayerActivityLowLevel)context).updateGain(true);
		}
	}
}
