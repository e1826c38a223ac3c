/*
 * Downloads one URL and exposes its progress for a coordinator to poll. run opens the stream,
 * hands it to a TransferReader thread that writes byte counts, speed and sample time straight into
 * these package-visible fields, then polls the state once a second. When another thread moves the
 * state away from TRANSFER_IN_PROGRES, run sets finished so the reader stops, waits for it and
 * marks FINISH. A connection failure instead stores a message in error and sets ERROR_CONNECTING.
 */
package app.speedtest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//File transfer Class
public final class FileTransfer implements Runnable
{

	  long sampleStartTime;
	  /**
	   * Wall-clock millis when speed was last updated; the coordinator skips speeds whose sample
	   * is too old.
	   */
	  long lastSampleTime = 0;
	  /**
	   * Bytes per second of the latest sample, written by the reader thread.
	   */
	  float speed = 0;

	  long bytesSinceSample = 0;
          long totalBytes = 0;
	  TransferState tstate = TransferState.IDLE;


	  /**
	   * Set by run to end the reader's loop after its current read.
	   */
	  boolean finished = false;

	  //URL to file
	    String fileUrl;

	    //error msg if needed
	    String error;

	    private Thread transferThread = null;
	    
	    //how often Stat values get sampled
	   float sampleInterval = 0.4f;

    @Override
	public final void run() {
        InputStream stream = null;

          URL url = null;
          tstate = TransferState.CONNECTING;
          try {
            url = new URL(fileUrl);
            stream = url.openStream();

          }
          catch (IOException ex) {
            error = "Error: " + ex.toString() +
                " while connecting to server ";
            tstate = TransferState.ERROR_CONNECTING;

            return;
          }

          tstate = TransferState.READY_FOR_TRANSFER;

          try {
            transferThread = new TransferReader(this, stream);

            tstate = TransferState.TRANSFER_IN_PROGRES;
            transferThread.start();
            // The body only sleeps, so the loop ends only when another thread changes tstate, such
            // as the coordinator setting GO_ABORT or the reader recording ERROR_TRANSFER.
            while (tstate == TransferState.TRANSFER_IN_PROGRES) {
              Thread.currentThread().sleep(1000);

            }

            finished = true;
  
            // Waits at most two seconds for the reader, then interrupts it whether or not it has
            // ended.
            transferThread.join(2000);
            transferThread.interrupt();


            tstate = TransferState.FINISH;

        }
        catch (Exception ex) {
                error = "Transfer failed, exception detected: " + ex.toString();
                tstate = TransferState.ERROR_TRANSFER;
        }
	}



	  public final synchronized float getSpeed(){
		  return speed;
          }

	  public final synchronized long getLastSampleTime(){
		  return lastSampleTime;
	  }
	  public final synchronized void setSampleInterval(float f){
		  sampleInterval = f;
	  }
	  public final synchronized TransferState getState(){
		  return tstate;
	  }
	  public final synchronized void setState(TransferState tstate){
		  this.tstate = tstate;
	  }
}
