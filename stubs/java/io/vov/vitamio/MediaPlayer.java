/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (native decoders, not served
 * here): the members the app calls, handed on to android.media.MediaPlayer.
 */
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public void setPlaybackSpeed(float speed) {
		android.media.PlaybackParams params = player.getPlaybackParams();
		if (params != null) { // null where the platform player has no native part (Robolectric)
			player.setPlaybackParams(params.setSpeed(speed));
		}
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	public void setDeinterlace(boolean deinterlace) {
	}

	public void setWakeMode(Context context, int mode) {
		player.setWakeMode(context, mode);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
