/*
 * Measures combined throughput of parallel FTP file transfers, each a FileTransfer running on its
 * own thread. Two transfers start first, and two more are added after each two-second sample that
 * shows growth, until the summed speed stops rising, the thread cap is reached or time runs out.
 * URLs come from RemoteListFetcher at the start and are used in order through nextUrlIndex.
 * Transfers and threads grow together, so the newest thread always sits at transfers.size() - 1.
 * The result is stored in averageSpeed and totalBytes.
 */
package app.speedtest;

import java.net.URL;
import java.util.ArrayList;

import app.speedtest2.RemoteListFetcher;

public final class ParallelFtpTest {

    private final Reporter logger;

    private ArrayList transfers;
    private ArrayList threads;
    private ArrayList ftpUrls;
    private float[] speedSamples = new float[50];
    private int nextUrlIndex = 0;
    private int maxDurationMs = 0;
    float averageSpeed;
    long totalBytes = 0;

    public ParallelFtpTest(Reporter log) {
        transfers = new ArrayList();
        threads = new ArrayList();
        ftpUrls = new ArrayList();
        logger = log;
    }

    /**
     * Bubble sort into descending order over the whole array, including unused zero slots, which
     * sink to the end.
     */
    private static void sortDescending(float[] A) {
        for (int i = 0; i < A.length; i++) {
            for (int j = 1; j < A.length; j++) {
                if (A[j] > A[j - 1]) {
                    float temp = A[j];
                    A[j] = A[j - 1];
                    A[j - 1] = temp;
                }
            }
        }
    }

    /**
     * Builds the next transfer and its thread but does not start it, and returns true; the caller
     * must start the thread. The URL object is built only to parse the entry, so a malformed entry
     * is skipped: the index still advances and false is returned, as it also is once the list is
     * used up.
     */
    private boolean startNextTransfer() {

        try {

            if (nextUrlIndex > ftpUrls.size() - 1) {
                return false;
            }
            URL url = new URL((String) ftpUrls.get(nextUrlIndex));
            FileTransfer trans = new FileTransfer();
            trans.fileUrl = (String) ftpUrls.get(nextUrlIndex);
            transfers.add(trans);
            Thread t = new Thread(trans);
            threads.add(t);
        } catch (Exception ex) {
            nextUrlIndex++;
            return false;
        }

        nextUrlIndex++;
        return true;
    }

    public final boolean runParallelTest()
            throws InterruptedException {

        nextUrlIndex = 0;
        // Run limits: 80 s overall, at most 40 transfers, one sample every 2 s, and a stop after 3
        // samples in a row without growth.
        maxDurationMs = 80000;
        int threadInc = 2;
        int maxThreadsNum = 40;
        int maxNumberOfSamples = 3;
        int sampleInterval = 2000;
        int finalSpeedAfterTransferSampleInterval = 5000;

        ftpUrls = new RemoteListFetcher().fetchRandomLines("/ftp.txt", 40);

        boolean repeat = true;
        int activeTransfers = 0;

        float sampleValue = 0;
        float previousSampleValue = 0;
        long now = 0;
        int samplesRemaining = maxNumberOfSamples;
        int samplesCount = 0;
        boolean pipeNegotiationLimitReached = false;

        if (startNextTransfer()) {
            ((Thread) threads.get(transfers.size() - 1)).start();
            activeTransfers++;
        }
        if (startNextTransfer()) {
            ((Thread) threads.get(transfers.size() - 1)).start();
            activeTransfers++;
        }

        long start = System.currentTimeMillis();
        logger.logMessage("Paralel FTP file transfers in progress ...");
        while (repeat) {
            Thread.currentThread().sleep(sampleInterval);
            sampleValue = 0;
            for (int i = 0; i < activeTransfers; i++) {
                if (((FileTransfer) transfers.get(i)).getState() == TransferState.TRANSFER_IN_PROGRES) {
                    float speed = ((FileTransfer) transfers.get(i)).getSpeed();
                    long sttm = ((FileTransfer) transfers.get(i)).getLastSampleTime();
                    // A transfer counts only while it is in progress and if its last sample time
                    // falls within the past sampling interval, so stalled threads add nothing.
                    long last = System.currentTimeMillis() - sampleInterval;
                    if (sttm > last) {
                        sampleValue += speed;
                    }
                }
            }

            speedSamples[samplesCount] = sampleValue;
            samplesCount++;

            // Speeds are in bytes per second; dividing by 1,000,000 and multiplying by 8 gives
            // Mbit/s, e.g. 2,500,000 B/s is 20 Mbit/s.
            System.out.format("\nFTP current speed: " + sampleValue + " B/s: "
                    + ((sampleValue / 1000000) * 8) + " Mbit/s with " + activeTransfers + " active threads!");
            logger.showSpeed((((sampleValue / 1000000) * 8)));

            // keep adding transfers while the total speed grows
            if (sampleValue > previousSampleValue || sampleValue == 0) {
                // A zero total also counts as growth, so a round with no recent reports still adds
                // transfers. The cap is checked before adding: at 38 active, 38 + 2 = 40 is
                // allowed; at 40 active, 42 exceeds 40 and sampling ends.
                if ((activeTransfers + threadInc) > maxThreadsNum) {
                    break;
                }
                previousSampleValue = sampleValue;
                samplesRemaining = maxNumberOfSamples;
                if (startNextTransfer()) {
                    ((Thread) threads.get(transfers.size() - 1)).start();
                    activeTransfers++;
                }
                if (startNextTransfer()) {
                    ((Thread) threads.get(transfers.size() - 1)).start();
                    activeTransfers++;
                }
            } else {
                // previousSampleValue is not updated here, so later samples are compared with the
                // peak; e.g. the samples 10, 12, 11, 11, 9 stop at the 9, the third sample in a
                // row below 12.
                samplesRemaining--;
                if (samplesRemaining == 0) {
                    pipeNegotiationLimitReached = true;
                    repeat = false;
                    for (int i = 0; i < activeTransfers; i++) {
                        ((FileTransfer) transfers.get(i)).setSampleInterval(100.0F);
                    }
                    break;
                }
            }
            now = System.currentTimeMillis();
            if ((now - start) >= maxDurationMs) {
                repeat = false;
            }
        }
        // After a plateau, each transfer's sample interval is set to 100 and the method waits 5 s
        // before aborting, so the final speeds can settle.
        if (pipeNegotiationLimitReached) {
            System.out.format("\nFTP pipe is full, waiting for speed to stabilize");
            Thread.currentThread().sleep(finalSpeedAfterTransferSampleInterval);
        }
        for (int i = 0; i < activeTransfers; i++) {
            if (((FileTransfer) transfers.get(i)).getState() == TransferState.TRANSFER_IN_PROGRES) {
                ((FileTransfer) transfers.get(i)).setState(TransferState.GO_ABORT);
            }
        }
        // Gives transfers marked GO_ABORT 3 s to react before their states are read again.
        Thread.currentThread().sleep(3000);

        sampleValue = 0;
        if (pipeNegotiationLimitReached) {
            for (int i = 0; i < activeTransfers; i++) {
                if (((FileTransfer) transfers.get(i)).getState() == TransferState.FINISH) {
                    float speed = ((FileTransfer) transfers.get(i)).getSpeed();
                    long sttm = ((FileTransfer) transfers.get(i)).getLastSampleTime();
                    // Only transfers now in FINISH whose last sample falls within the last 8 s (5
                    // s settle plus 3 s abort wait) are summed.
                    long last = System.currentTimeMillis() - finalSpeedAfterTransferSampleInterval - 3000;
                    if (sttm > last) {
                        sampleValue += speed;
                    }
                }
            }
        }

        if (!pipeNegotiationLimitReached) {
            // average of the highest samples
            sortDescending(speedSamples);
            int last;
            // Averages the top samples: fewer than 5 samples use 2, fewer than 8 use 3, otherwise
            // 4; with one sample, 2 exceeds the count and only 1 is used. E.g. 6 samples sorted as
            // 30, 28, 25, ... give (30 + 28 + 25) / 3.
            if (samplesCount < 5) {
                last = 2;
            } else if (samplesCount < 8) {
                last = 3;
            } else {
                last = 4;
            }
            last = last > samplesCount ? 1 : last;
            for (int i = 0; i < last; i++) {
                averageSpeed += speedSamples[i];
            }
            averageSpeed = averageSpeed / last;
        } else {
            averageSpeed = sampleValue;
        }

        // Adds up the bytes from every started transfer and prints the error of each one that
        // failed to connect or to transfer.
        for (int i = 0; i < activeTransfers; i++) {
            totalBytes += ((FileTransfer) transfers.get(i)).totalBytes;
            if (((FileTransfer) transfers.get(i)).getState() == TransferState.ERROR_CONNECTING
                    || ((FileTransfer) transfers.get(i)).getState() == TransferState.ERROR_TRANSFER) {
                System.out.format("\nFTP operation failed for thread %d:%s", i, ((FileTransfer) transfers.get(i)).error);
            }
        }
        // Resets the shown speed to zero; the method returns true whenever it completes.
        logger.showSpeed((float) 0);
        return true;
    }

}
