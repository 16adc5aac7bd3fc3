/*
 * Stand-in for Vitamio's io.vov.vitamio.Vitamio: the player in this folder plays
 * through android.media.MediaPlayer, so there are no native libraries to unpack.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean initialize(Context ctx, int rawId) {
		return true;
	}
}
