/*
 * Plays a looping background track chosen in the preferences, run as an AsyncTask whose background
 * step passes its first argument as the Context to runPlayback. The state field records stopped,
 * paused or playing, and runPlayback uses it to decide whether to start, switch, resume or leave
 * the track.
 */
package com.selvofen.rmsistemas.cardsgames.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;

public class BackgroundMusic extends AsyncTask {
	private MediaPlayer player;
	private String trackId = "";
	private int volumePercent = 0;
	private PlaybackState state = PlaybackState.stopped;
	
	public enum PlaybackState {
		stopped, paused, playing
	}
	
	private void play() {
		if (player != null)
			player.start();
		this.state = PlaybackState.playing;
	}

	private void stop() {
		if (player != null && player.isPlaying())
			player.stop();
		this.state = PlaybackState.stopped;
	}

	/** 
	 * Applies the music volume preference (0 to 100) on a logarithmic scale
	 */
	public void updateVolume(){
		if(player != null){
			int volumePercent = Table.preferences.getMusicVolume();
			// Logarithmic attenuation: 50 gives log(50)/log(100) ≈ 0.85 and a volume of about
			// 0.15; 0 gives attenuation 1 and silence; 99 and 100 both give full volume 1.
			float attenuation=(float)(volumePercent == 100? 0 : (Math.log(100-volumePercent)/Math.log(100)));
			float volume = 1 - attenuation;
			player.setVolume(volume,volume);
		}
	}
	
	public Void runPlayback(Context... params) {
		if (!Table.preferences.isMusicEnabled()) {
			// Silence the music
			stop();
		} else {
			String track = Table.preferences.getMusicTrack();
			
			// Update volume once
			int volume = Table.preferences.getMusicVolume();
			// updateVolume runs only when the preference differs from the last applied value,
			// which starts at 0.
			if(volume != volumePercent){
				updateVolume();
				volumePercent = volume;
			}
			
			// Restart play if track was changed
			if (state == PlaybackState.stopped) {
				// A stopped player restarts even when the track id is unchanged, while a playing
				// player with the same track is left as it is.
				startTrack(params[0], track);
			} else if (!track.equals(this.trackId)) {
				stop();
				startTrack(params[0], track);
			} else if (state == PlaybackState.paused) {
				play();
			}
		}
		return null;
	}

	public void pause() {
		if (player != null && player.isPlaying())
			player.pause();
		this.state = PlaybackState.paused;
	}

	@Override
	public Object doInBackground(Object[] params) {
		return runPlayback((Context) params[0]);
	}

	/**
	 * Play selected track, stop if track id is "0"
	 * 
	 * @param trackId "0", "1", "2", "3", "4"
	 */
	public void startTrack(Context context, String trackId) {
		// "0" stops playback and keeps the previous trackId.
		if(trackId.equals("0")){
			stop();
			return;
		}
		this.trackId = trackId;
		int id = 0;
		switch (trackId) {
			case "1": id = R.raw.background_music_1; break;
			case "2": id = R.raw.background_music_2; break;
			case "3": id = R.raw.background_music_3; break;
			case "4": id = R.raw.background_music_4; break;
		}
		if (player != null) {
			// The old player is released before a new one is created, freeing its media resources.
			player.release();
			player = null;
		}
		player = MediaPlayer.create(context, id);
		player.setLooping(true);
		updateVolume();
		play();
	}
}
