/*
 * Reader thread for one FileTransfer: reads the stream in 2 KB chunks, adds to the owner's byte
 * counters and periodically publishes a speed in bytes per second. It stops at end of stream or
 * once the owner sets finished, publishes a last speed and closes the stream; a read failure is
 * stored in the owner's error and state.
 */
package app.speedtest;

import java.io.InputStream;

//Thread for reading file data from inputstream
final class TransferReader extends Thread {

  //owner should update Stat information
  private FileTransfer owner;

  //stream from where to read data
  private final InputStream  stream;

  TransferReader(FileTransfer owner, InputStream s) {
    this.owner = owner;
    stream = s;
  }

  @Override
public final void run() {
    int bytes = 0;

    owner.bytesSinceSample = 0;
    try {
      owner.sampleStartTime = System.currentTimeMillis();
      byte[] readBuf = new byte[2048];


      // With the default 0.4 s interval the first sample needs more than 0.5 s: the first read
      // past that only clears this delay, and the next read publishes.
      float sampleDelayTime = 0.5f;
      float n=0;
      do {

          if ( (bytes  = stream.read(readBuf)) <= 0) {

            break;
        }

              owner.bytesSinceSample += bytes;
              owner.totalBytes += bytes;
              n = (System.currentTimeMillis() - owner.sampleStartTime) / 1000.0f;
              if (n > owner.sampleInterval && n > sampleDelayTime) {

                      if (sampleDelayTime == 0) {
                              // e.g. 300,000 bytes over 0.6 s gives 500,000 B/s, after which the
                              // window restarts from now.
                              owner.speed = (float) owner.bytesSinceSample / n;

                              owner.bytesSinceSample = 0;
                              owner.sampleStartTime = System.currentTimeMillis();
                              owner.lastSampleTime = owner.sampleStartTime;


                      }
                      sampleDelayTime = 0;
              }


      } while (!owner.finished);

      // Final speed over bytes since the last sample; if no time had elapsed, n is 0 and the
      // result is NaN or infinite.
      owner.speed = (float) owner.bytesSinceSample / n;

      owner.lastSampleTime = System.currentTimeMillis();
      stream.close();
    }
    catch (Exception ex) {
      // The reader sets the owner's state directly, which ends the owner's polling loop.
      owner.error = "Error: " + ex.toString() +

          " while transfering file ";
      owner.tstate = TransferState.ERROR_TRANSFER;
      return;
    }

  }
}
