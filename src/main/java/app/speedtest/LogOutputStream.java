/*
 * Sends text written to this stream to the MainWindow log. A single byte becomes one char, and a
 * byte range becomes a String decoded with the platform default charset.
 */
package app.speedtest;

import java.io.OutputStream;

final class LogOutputStream extends OutputStream {
	private MainWindow mainWindow;

	LogOutputStream(MainWindow parent) {
		mainWindow = parent;
	}

	@Override
	public final void write(final int b) {
		mainWindow.appendLog(String.valueOf((char) b));
	}

	@Override
	public final void write(final byte[] byteArray, final int offset, final int len) {
		mainWindow.appendLog(new String(byteArray, offset, len));
	}

	@Override
	public final void write(final byte[] byteArray) {
		this.write(byteArray, 0, byteArray.length);
	}
}
