/*
 * Wraps a classpath resource path for opening as a stream. Separately, it turns a byte count and
 * elapsed seconds into a rate, prints it, and keeps the latest rate in static state for
 * getLastSpeed.
 */
package app.speedtest2;

import java.io.InputStream;

public class UploadResult {
	private final String resourcePath;

	public InputStream openResource() {
		return this.getClass().getResourceAsStream(resourcePath);
	}

	public UploadResult(String path) {
		resourcePath = path;
	}

	static float lastSpeed;
	
	public static void reportUpload(long howmuch, float time, boolean connection) {
		float speed = UploadResult.computeSpeed(howmuch, time);
		speed /= 1024;
		lastSpeed = speed;
		System.out.println(howmuch + " bytes read (" + time + " seconds).\n" + "Brzina prijenosa podataka do Examplenet-ove mreze je: " + speed +	"" +
		" Mbit/s\n\n");
		System.out.println("vrijeme uploada: " + time + "s");
	}
	
	/**
	 * Gives kilobits per second, which reportUpload divides by 1024 again: 1048576 bytes in 1 s
	 * gives 8192, then 8.
	 */
	public static float computeSpeed(float howmuch, float time) {
		return (((howmuch/1024)*8) / time);
	}
	
	public static float getLastSpeed() {
		return lastSpeed;
	}
}
