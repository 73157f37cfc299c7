/*
 * Reads the title, thumbnail and url extras from the starting intent. The player starts once
 * prepared and closes itself on completion. On destroy it clears GLAdFullScreen.videoPlaying so
 * another video may be played.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays an ad's video full screen, with its thumbnail shown until playback starts.
 */
public class GLAdFullScreenVideoPlayer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		
		final VideoView video = new VideoView(this);
		Bitmap thumbnail = getIntent().getParcelableExtra("thumbnail");
		if (thumbnail != null) {
			video.setBackground(new BitmapDrawable(getResources(), thumbnail));
		}
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A VideoView's background drawable is drawn over its video surface, so it is
				// removed before playback or the thumbnail would hide the video.
				video.setBackground(null);
				video.start();
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		setContentView(video);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared on every destroy, whether after back or after completion; GLAdFullScreenTest
		// checks that the flag is false once the player is destroyed.
		GLAdFullScreen.videoPlaying = false;
		super.onDestroy();
	}
}
