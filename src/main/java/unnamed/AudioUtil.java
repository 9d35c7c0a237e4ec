/*
 * Measures an audio file's playback length by preparing a MediaPlayer on the path and returning
 * the duration in whole seconds, rounded to nearest. It returns 0 when the source cannot be set or
 * prepared.
 */
package unnamed;

import android.media.MediaPlayer;

public class AudioUtil {
	public static int getAudioSeconds(String path) {
		int seconds = 0;
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.setDataSource(path);
			mp.prepare();
			// round the duration in milliseconds to whole seconds
			seconds = (mp.getDuration() + 500) / 1000;
		} catch (Exception e) {
			seconds = 0;
		} finally {
			if (mp != null) {
				mp.release();
			}
		}
		return seconds;
	}
}
