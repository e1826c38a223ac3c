/*
 * Measures download throughput by running more and more FileTransfer downloads at once over URLs
 * fetched from /http.txt. execute starts two transfers, then each second sums the recent speeds of
 * those still downloading, records the sum and starts two more while the sum keeps rising or is
 * zero. The loop ends after three samples without a rise (pipe full), after 40 seconds, or when
 * the count would pass 40. It then asks running transfers to abort, takes averageSpeed from the
 * speeds captured during shutdown or from the mean of the highest samples, and sums totalBytes.
 */
package app.speedtest;

import java.util.ArrayList;

import app.speedtest2.RemoteListFetcher;

public final class ParallelTransfer
{

    long totalBytes = 0;
    /**
     * Summed speeds in bytes per second, one entry per pass of the main loop starting at index 0.
     */
    private float[] speeds = new float[50];

    private ArrayList transfers;
    private ArrayList threads;
    private ArrayList urls;
    /**
     * Result of execute, in bytes per second.
     */
    float averageSpeed;
    private final Reporter reporter;
    private int timeout = 0;
    /**
     * Index in urls of the next transfer to create.
     */
    private int nexttransfer = 0;

    public ParallelTransfer(Reporter reporter)
    {
        transfers = new java.util.ArrayList();
        threads   = new java.util.ArrayList();
        urls      = new java.util.ArrayList();
        this.reporter  = reporter;
    }

    /**
     * Bubble sort that moves larger values forward; unused zero slots end up after every positive
     * sample.
     */
    private static void sortDescending(float[] data)
    {
        for(int x=0; x<data.length; x++)
            for(int i=1; i<data.length; i++)
            {
                if(data[i] > data[i-1])
                {
                    float tmp = data[i];
                    data[i] = data[i-1];
                    data[i-1] = tmp;
                }
            }
    }

    /**
     * Creates the FileTransfer and thread for the next URL without starting it; returns false once
     * every URL is used or on an exception.
     */
    private boolean startNextTransfer()
    {
        try{
            if(nexttransfer > urls.size()-1)
                return false;

            FileTransfer NT = new FileTransfer();
            NT.fileUrl = (String)urls.get(nexttransfer);

            transfers.add(NT);
            Thread TT = new Thread(NT);
            threads.add(TT);
        }catch(Exception ex){
            return false;
               }
        nexttransfer++;

        return true;
    }

    public final boolean execute() throws InterruptedException
    {



        nexttransfer = 0;
        timeout = 40000;

        RemoteListFetcher GF = new RemoteListFetcher();
         urls = GF.fetchRandomLines("/http.txt", 40);

        // transfers and threads grow in step, so transfers.size()-1 indexes the thread just
        // created.
        if(startNextTransfer()){
            ((Thread)threads.get(transfers.size()-1)).start();

       }
        if(startNextTransfer()){
            ((Thread)threads.get(transfers.size()-1)).start();

       }


        boolean R = true;
        // Counts started transfers only; it grows by one for each transfer started in the loop.
        int trCount = transfers.size();
        float previousSpeed = 0;
        reporter.logMessage("Paralel HTTP file transfers in progress ...");

        // Samples left without a rise before the pipe counts as full.
        int trCountTimer = 3;
        long fileInIn=System.currentTimeMillis();
        int numSpeeds = 0;
        // while still transfering ...
        boolean pipeFull = false;
        while(R)
        {
            Thread.currentThread().sleep(1000);
            float newSpeed = 0;

            //GET TRANSFERE SPEEDS AND ADD THEM UP
            for(int x=0; x< trCount; x++)
            {
                float nspeed = 0;
                // Only transfers still downloading with a sample from the last second add to the
                // total, so stale or finished ones add nothing.
                if(((FileTransfer) transfers.get(x)).getState() != TransferState.TRANSFER_IN_PROGRES)
                    continue;
                nspeed = ((FileTransfer) transfers.get(x)).getSpeed();

		long lastTT = ((FileTransfer) transfers.get(x)).getLastSampleTime();
                if(lastTT > System.currentTimeMillis() - (long)1000*1)
                    newSpeed += nspeed;
                    
            }

            //DEBUG LOG
            speeds[numSpeeds] = newSpeed;
            numSpeeds++;
            System.out.format("\nHTTP current speed: " + newSpeed + " B/s: "+(newSpeed/1000000f) * 8+" Mbit/s"+" with "+trCount+" active threads!");
            reporter.showSpeed((newSpeed/1000000f) * 8);
	// A zero total also counts as a rise, so more transfers start while none has a sample yet.
	// previousSpeed changes only on a rise, so later samples are compared with the peak; e.g. 3.1
	// then 3.0, 2.9, 3.05 MB/s counts the timer 3 to 0 and ends the loop.
	if(newSpeed > previousSpeed || newSpeed==0)
            {
                // if speed increased, add two more threads
                if(trCount+2 > 40) //except on 40
                    break;

                trCountTimer = 3;
                if(startNextTransfer()){
                    ((Thread) threads.get(transfers.size()-1)).start();
                    trCount++;
                }
                if(startNextTransfer()){
                    ((Thread) threads.get(transfers.size()-1)).start();
                    trCount++;
                }
		previousSpeed = newSpeed;
            }else{
                // if it did not increase three times in a row, break from main READING loop
                if(--trCountTimer==0){

                	// With a 100 s interval the readers stop publishing samples, so the speed each
                	// computes when it stops covers everything since its last sample.
                	pipeFull = true;
                	R = false;
					// set a long sample interval for the graceful shutdown
                    for(int x=0; x< trCount; x++){
                    	((FileTransfer) transfers.get(x)).setSampleInterval(100);
                    }

                }
            }

            // Elapsed time is counted from just before the loop, after the first two transfers
            // began.
            long elapsed = System.currentTimeMillis() - fileInIn;
            if(elapsed >= timeout)
            {
                R = false;
            }
        }

       // On a full pipe the transfers keep running five more seconds so their final speeds cover a
       // longer stretch at full load.
       if(pipeFull)
		{
			System.out.format("\nHTTP pipe is full, waiting for speed to stabilize"); 
			//Pusta tajmer i pricekaj 5 sekundi
			Thread.currentThread().sleep(5000);
		}
		
		// Only transfers still downloading are told to abort; each one notices on its next
		// once-a-second state check.
		for(int x=0; x< trCount; x++){
              if(((FileTransfer) transfers.get(x)).getState() == TransferState.TRANSFER_IN_PROGRES)
              {
                  //Set Gracef Abort on all reading transfere threads

               ((FileTransfer) transfers.get(x)).setState(TransferState.GO_ABORT);
              }

        }
                 // Covers a transfer's up to one second of polling plus up to two seconds waiting
                 // for its reader before it reaches FINISH.
                 Thread.currentThread().sleep(3000);


		float finalSpeed = 0;
		
                /**
                 * If we brok early from READING loop capture speed in next 5 sec graceful shutdown,
                 * this is the sharpest speed we were able to capture
                 */
                 if(pipeFull){
                     for(int x=0; x< trCount; x++){
                        if(((FileTransfer) transfers.get(x)).getState() == TransferState.FINISH)
                        {
                             float nspeed = 0;

                        nspeed = ((FileTransfer) transfers.get(x)).getSpeed();

                            long lastTT = ((FileTransfer) transfers.get(x)).getLastSampleTime();

                           // The cutoff is eight seconds back, so only samples taken during the
                           // five-second wait or the three-second stop count.
                           if(lastTT > System.currentTimeMillis() - (long)1000*5-3000)
                             finalSpeed += nspeed;

                        }
                    
                     }
                      
        }                        					


      //sort and average the fastest samples, or take the final speed if the pipe was full
		if(!pipeFull)
        {
        	// Zeros in unused slots sort to the end, so the first entries are the highest samples.
        	sortDescending(speeds);
        	int maxSpeeds = 0;
        	// Averages the top 2, 3 or 4 samples by how many exist; e.g. 6 samples average the top
        	// 3, and a single sample drops maxSpeeds to 1.
        	if(numSpeeds < 5)
        		maxSpeeds = 2;
        	else if(numSpeeds < 8)
        		maxSpeeds = 3;
        	else
        		maxSpeeds = 4;
        	
        	if(maxSpeeds > numSpeeds)
        		maxSpeeds = 1;
        	for(int x=0; x < maxSpeeds; x++)
        	
        		averageSpeed += speeds[x];        		
        	
        	averageSpeed = averageSpeed / (float) maxSpeeds;
        	
        }else
        {
        	averageSpeed = finalSpeed;
        }
        
        // Adds bytes read by every started transfer, failed ones included, and prints the error of
        // each that ended in an error state.
        for(int i=0; i<trCount; i++){

            totalBytes += ((FileTransfer)transfers.get(i)).totalBytes;
            // report failed transfers
            if(((FileTransfer) transfers.get(i)).getState() == TransferState.ERROR_CONNECTING || ((FileTransfer) transfers.get(i)).getState() == TransferState.ERROR_TRANSFER){
                FileTransfer TT = (FileTransfer) transfers.get(i);
		System.out.format("\nHTTP operation failed for thread %d:%s", i, TT.error);
	    }
                    
        }

	// Clears the shown speed; reaching this point always returns true.
	reporter.showSpeed(0);
        return true;
    }

}
