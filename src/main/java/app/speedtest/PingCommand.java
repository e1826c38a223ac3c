/*
 * Callable that runs a ping command against the given target through the supplied Runtime and
 * returns the process's standard output as one String.
 */
package app.speedtest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

final class PingCommand implements Callable<Object> {

    private String command = null;
    private Runtime runtime = null;

    public PingCommand(final ArpScanner owner, final Runtime runtime, final String command) {
        this.command = command;
        this.runtime = runtime;
    }

    public final Object call() throws IOException {
        // The target string is appended to the command line as is.
        Process console = runtime.exec("ping -n 1 " + command);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(console.getInputStream());
        StringBuilder result = new StringBuilder();
        int ch;
        // Reads byte by byte until end of stream and casts each byte to a char, so output is not
        // decoded with any charset.
        while ((ch = bufferedInputStream.read()) != -1) {
            result.append((char) ch);
        }
        bufferedInputStream.close();
        return result.toString();
    }
}
