/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (native decoders, not
 * served here): the members the app calls, handed on to android.widget.VideoView.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {

	private final android.widget.VideoView video;
	private MediaController controller;
	private boolean prepared;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video = new android.widget.VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setVideoURI(Uri uri) {
		prepared = false;
		video.setVideoURI(uri);
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		video.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return l.onInfo(new MediaPlayer(mp), what, extra);
			}
		});
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		video.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				prepared = true;
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		video.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(new MediaPlayer(mp), what, extra);
			}
		});
	}

	public void setMediaController(MediaController controller) {
		this.controller = controller;
		video.setMediaController(controller);
	}

	public void start() {
		video.start();
	}

	public void pause() {
		video.pause();
	}

	public boolean isPlaying() {
		return video.isPlaying();
	}

	public void stopPlayback() {
		prepared = false;
		video.stopPlayback();
	}

	public void seekTo(long msec) {
		video.seekTo((int) msec);
	}

	public long getDuration() {
		return prepared ? video.getDuration() : -1;
	}

	public long getCurrentPosition() {
		return video.getCurrentPosition();
	}

	/**
	 * Both arguments are ignored in this stub, which only asks for a new layout, whereas Vitamio's
	 * VideoView resizes the video to the chosen layout mode and aspect ratio.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	/** true: the controller in the normal player size; false: full screen. */
	public void changeControllerSize(boolean normal) {
		if (controller != null) {
			controller.setAnchorView(this);
		}
	}
}
