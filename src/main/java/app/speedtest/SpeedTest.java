/*
 * Fetches content over HTTP from the server configured as cnServerURL in two ways. It can download
 * a named file into the user's app folder once, or time a download and store the speed in Mbit/s
 * in speedMbps and the byte count in totalBytes. The constructor flag decides whether remotePath
 * or fileName is set, so each instance suits only one of downloadIfMissing or
 * measureDownloadSpeed. Failures are reported through logErrorToDb instead of being thrown.
 */
package app.speedtest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;
import javax.xml.rpc.Service;

public final class SpeedTest {

    private final Reporter logger;
    private String remotePath;
    private String fileName;
    float speedMbps;
    float totalBytes;
    private final Service service = ArpScanner.createService();

    /**
     * Unboxes getRemoteFile, so a null flag throws NullPointerException; whichever field is not
     * chosen stays null.
     */
    public SpeedTest(Boolean getRemoteFile, String url, Reporter log) {
        if (getRemoteFile) {
            remotePath = url;
        } else {
            fileName = url;
        }
        logger = log;
    }

    /**
     * Returns true only when the file was absent and has just been downloaded. An existing file or
     * any failure gives false, and a failure is also logged with error type 20.
     */
    public final boolean downloadIfMissing(long requestClientId) {
        String fullPathAndFile = System.getProperty("user.home") + System.getProperty("file.separator")
                + ConfigKey.userDir.getValue()
                + System.getProperty("file.separator") + fileName;
        try {
            File f = new File(fullPathAndFile);
            if (!f.exists()) {
                URL url = new URL("http://" + ConfigKey.cnServerURL.getValue() + "/"
                        + fileName);
                try (InputStream is = url.openStream();
                        FileOutputStream outStream = new FileOutputStream(fullPathAndFile)) {
                    BufferedInputStream inStream = new BufferedInputStream(is);
                    byte[] buff = new byte[2048];
                    int bytesRead;
                    while (-1 != (bytesRead = inStream.read(buff, 0, buff.length))) {
                        outStream.write(buff, 0, bytesRead);
                    }
                } catch (IOException err) {
                    // a partial file would be taken for the whole one next time
                    new File(fullPathAndFile).delete();
                    // Try-with-resources has already closed both streams before this catch runs;
                    // the rethrow reaches the outer IOException handler.
                    throw err;
                }
                return true;
            }
            return false;
        } catch (MalformedURLException err) {
            logErrorToDb(requestClientId, 20, err.toString());
            System.out.println(err.toString());
            err.printStackTrace();
            return false;
        } catch (IOException err) {
            logErrorToDb(requestClientId, 20, err.toString());
            System.out.println(err.toString());
            err.printStackTrace();
            return false;
        } catch (Exception err) {
            logErrorToDb(requestClientId, 20, err.toString());
            System.out.println(err.toString());
            err.printStackTrace();
            return false;
        }
    }

    public final void measureDownloadSpeed(long requestClientId) {
        try {
            // Marks this as step 14 of 20 in the progress display.
            logger.setProgress(14, 20);
            logger.showStatus("mjerenje 14 od 20");
            logger.logMessage("HTTP download in progress ...");

            URL url;
            URLConnection uc;
            url = new URL("http://" + ConfigKey.cnServerURL.getValue()
                    + "/" + remotePath);
            uc = url.openConnection();
            // Connecting may take 5 s and any single read may wait 10 s; a timeout surfaces as the
            // SocketTimeoutException caught below.
            uc.setConnectTimeout(5000);
            uc.setReadTimeout(10000);
            InputStream raw = uc.getInputStream();

            long totalBytes;
            long buflen = 2048;
            float mbit;

            byte[] buf = new byte[(int) buflen];
            long start = System.currentTimeMillis();
            totalBytes = 0;
            int n;
            logger.logMessage("HTTP file transfer sa CARNet-ovog servera in progress ...");
            // stop after 12 seconds or 15 MB, whichever comes first
            long internalTimeout = start + 12000L;
            long bytesLimit = 15000000L;
            try {
                // The limits are checked only after each read, so the count can pass 15,000,000 by
                // up to one 2048-byte buffer, and a single slow read can run past 12 s.
                while ((n = raw.read(buf)) > 0) {
                    totalBytes += n;
                    if (System.currentTimeMillis() > internalTimeout || totalBytes > bytesLimit) {
                        break;
                    }
                }
            } finally {
                // Closes the stream even when the loop stops early on a limit rather than at the
                // end of the data.
                raw.close();
            }

            long end = System.currentTimeMillis();
            logger.logMessage("HTTP file transfer sa CARNet-ovog servera ->finished");
            float duration = (end - start);
            // Duration is in ms, so it is divided by 1000 first, and 1,048,576 bytes make a MB
            // here. E.g. 15,000,000 bytes in 12,000 ms give 1,250,000 B/s, about 1.19 MB/s, about
            // 9.54 Mbit/s.
            float bps = totalBytes / (duration / 1000);
            float mbps = bps / 1048576.0f;
            mbit = mbps * 8;
            System.out.println("Rezultati mjerenja:");
            System.out.println((totalBytes / 1024.0f / 1024) + " MB read (" + duration + " miliseconds).\n"
                    + "Brzina prijenosa podataka od CARNet-ove mreze je " + mbit + " Mbit/s");
            speedMbps = mbit;
            // The local totalBytes hides the field, hence this.; both results are set only on
            // success, so a failed run leaves the earlier values in place.
            this.totalBytes = totalBytes;

        } catch (SocketTimeoutException err) {
            // SocketTimeoutException and MalformedURLException must come before IOException, which
            // they extend; every failure here is logged with error type 11.
            logErrorToDb(requestClientId, 11, err.toString());
            System.out.println("Greska u downloadFile metodi:  " + err.toString());
            err.printStackTrace();
        } catch (MalformedURLException err) {
            logErrorToDb(requestClientId, 11, err.toString());
            System.out.println("Greska u downloadFile metodi:  " + err.toString());
            err.printStackTrace();
        } catch (IOException err) {
            logErrorToDb(requestClientId, 11, err.toString());
            System.out.println("Greska u downloadFile metodi:  " + err.toString());
            err.printStackTrace();
        } catch (Exception err) {
            logErrorToDb(requestClientId, 11, err.toString());
            System.out.println("Greska u downloadFile metodi:  " + err.toString());
            err.printStackTrace();
        }
    }

    /**
     * Works like the ServerHttpClient logger except that slot 9 carries the error type as an
     * Integer; a null or "0" result exits the JVM.
     */
    private void logErrorToDb(long requestNumber, int errorTypeId, String errorMessage) {

        Object[] args = new Object[32];

        args[0] = 15;
        args[2] = Long.toString(requestNumber);
        args[9] = errorTypeId;
        args[10] = errorMessage;

        Object serviceResult = ArpScanner.callService(service, "executeSQLQuery", args);

        if (serviceResult == null || serviceResult.equals("0")) {
            JOptionPane.showMessageDialog(
                    null,
                    "Greška prilikom upisa greske u bazu !",
                    "Greška",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

    }

}
