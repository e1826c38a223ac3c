/*
 * Uploads a data file from a folder under the user's home directory to the configured server as a
 * multipart POST and measures the upload rate. upload attaches the file body, runs the request on
 * a single-thread executor through UploadTask, and polls the body's written-byte count every
 * second, printing progress and cancelling the task once the time budget is nearly spent. Its
 * finally block shuts the executor down, chooses the byte count and duration, passes them to
 * UploadResult and keeps the resulting speed and bytes in fields. Failures other than cancellation
 * are also recorded through a remote service by reportError.
 */
package app.speedtest;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.xml.rpc.Service;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import app.speedtest2.UploadResult;

public final class HttpUploader{

            private final Reporter reporter;

            /**
             * Service handle used only by reportError to record failures.
             */
            private final Service dataService = ArpScanner.createService();

            //Sluzi kako bih vrsio upload na server u posebnom, upload threadu...
            private final ExecutorService executor = Executors.newFixedThreadPool(1);
            
	    /**
	     * Package-visible so that UploadTask can execute post with this client.
	     */
	    final HttpClient httpClient = new DefaultHttpClient();

	    final HttpPost post = new HttpPost("http://"+ConfigKey.cnServerURL.getValue() +"/tuploadFile.php");

            private String homeDir = System.getProperty("user.home")
                                                              + System.getProperty("file.separator") + ConfigKey.userDir.getValue();


            /**
             * The uploaded file, t_bwm_udata.dat, inside the configured folder under the user's
             * home directory.
             */
            private String datFilePath = homeDir + System.getProperty("file.separator")+"t_bwm_udata.dat";
            private File file = null;
            private final MultipartEntity entity = new MultipartEntity();
            /**
             * Body whose getBytesWritten count upload polls to report progress and, without a
             * response, the bytes sent.
             */
            private ProgressFileBody fileBody = null;

            private FutureTask task;
            //Poceo mjeriti upload
            private long startTime;
            //korisnika odustao-istekao timeout ????
            private long endTime;
            //Max vrijeme do kada se mora zavrsiti upload
            private int timeoutMillis = 0;
            /**
             * The constructor always sets this, so the timeout check in upload always applies.
             */
            private boolean hasTimeout = false;
            
            private HttpResponse response;

            /**
             * Results of the last upload, filled in by its finally block.
             */
            float uploadedBytes;
            float speed;

        public HttpUploader(int timeoutMillis,boolean defaultSettings,Reporter reporter)
            {

                this.timeoutMillis = timeoutMillis;
                hasTimeout = true;
               
                this.reporter = reporter;
                // Only builds the File object; whether the file can be read shows up when the body
                // is sent.
                file = new File(datFilePath);
                fileBody = new ProgressFileBody(file);

            }

            /**
             * Blocks the caller until the request completes, fails or is cancelled; id tags any
             * error written through reportError.
             */
            public final void upload(long id)
            {

                //Kada se na gornjoj labeli ispisuje, gdje smo sa mjerenjem...
                //Pravimo kao progress...
                reporter.logMessage("Http upload in progress ...");
                reporter.showStatus("mjerenje 15 od 20");

                try {
                    // The file is sent under the form field name userfile.
                    entity.addPart("userfile",fileBody);
                    post.setEntity(entity);
                   
                  
                    //Otvori konekciju prema serveru i saljemo...
                   System.out.println("Executing server request \n");
                    //Snimi si i pocetno vrijeme !!!!!
                    startTime = System.currentTimeMillis();
                   
                   //Run it in diff Thread via Executor Service
                   //Poslje toga monitor-aj promjene, printaj i vrijeme kada se zavrsem...
                    task = new FutureTask(new UploadTask(this));
                    // The request runs on the executor's single thread while this thread stays in
                    // the polling loop below.
                    executor.execute(task);

                    //now starts pooling
                    //Work with one single thread
                    long	lastUploaded = this.fileBody.getBytesWritten();
                    long	lastCheck = System.currentTimeMillis();
                    StringBuilder linetext = new StringBuilder();

                    while(!task.isDone()){

                                    long	uploaded = this.fileBody.getBytesWritten();

                                    long	now = System.currentTimeMillis();

                                    // Cancels one second before the budget runs out; e.g. with
                                    // 20000 ms the task is cancelled once more than 19000 ms have
                                    // passed, the loop then sees isDone and task.get throws
                                    // CancellationException.
                                    if(hasTimeout && now - startTime > timeoutMillis - 1000){
                                        task.cancel(true);

                                    }
                                    // Time and bytes since the previous poll, roughly one second
                                    // apart, give the current speed.
                                    long	vremeRazlika = Math.abs(lastCheck - now);
                                    long	bytenlastspeed = Math.abs(lastUploaded - uploaded);
                                   //Go ahead and take percentage for gods sake
                                    if(this.fileBody.getContentLength()>0)
                                    {
                                    // Printed only when the body length is known and positive,
                                    // which also keeps the percentage from dividing by zero; e.g.
                                    // 5,000,000 of 20,000,000 bytes prints 25 %.
                                    linetext.append("Transfered: ").append(uploaded).append(" (");
                                    linetext.append(100*uploaded / this.fileBody.getContentLength()).append(" %)");
                                       linetext.append(",current speed: ").append(UploadResult.computeSpeed(bytenlastspeed,vremeRazlika)).append(" Mbit/s");
                                    }
                                    
                                    System.out.println(linetext.toString());
                                    // Clears the builder so each printed line holds only this
                                    // poll's figures.
                                    linetext.setLength(0);

                                    lastUploaded = uploaded;
                                    lastCheck = now;
                                    

                                    // An interrupt only shortens this wait; polling goes on until
                                    // the task is done.
                                    try{
                                            //provjeri svake sekunde
                                            Thread.sleep(1000);
                                    } catch(InterruptedException ex){
                                            System.out.println("Will check after 1 sec.");
                                      }
                    }

                    // Returns the response, or throws CancellationException after a cancel, or
                    // ExecutionException wrapping the request's own failure.
                    response = (HttpResponse) task.get();

                } catch(CancellationException ex){

                                    // A timed-out upload is not recorded as an error; the finally
                                    // block still measures and reports what was sent.
                                    System.out.println("Cancelled");
                                    endTime= System.currentTimeMillis() ;
                               
                  } catch (InterruptedException ex)
                   {
                        // Each failure is recorded remotely with error type 12 before being
                        // printed.
                        reportError(id, 12, ex.toString());
                        System.out.println("Greska u metodi startUpload(): " + ex.toString());
                        ex.printStackTrace();
                  } catch (ExecutionException ex)
                   {
                        reportError(id, 12, ex.toString());
                        System.out.println("Greska u metodi startUpload(): " + ex.toString());
                        ex.printStackTrace();
                    }  catch (Exception ex)
                   {
                        reportError(id, 12, ex.toString());
                        System.out.println("Greska u metodi startUpload(): " + ex.toString());
                        ex.printStackTrace();
                    }
                finally{
                     // Runs on every outcome; once the pool is shut down this instance cannot run
                     // another upload task.
                     executor.shutdown();
                     
                     long uploadedBytes;//or bytesWritten
                     float durationSecs ;

                    // With a response the whole entity length counts as uploaded; without one, for
                    // example after a cancel or error, only the bytes written so far count.
                    if(response != null)
                     {
                                //Tvoj HTTP response i get ContentLenght
                                endTime = System.currentTimeMillis();
                                HttpEntity resEntity = response.getEntity();
                                System.out.println(response.getStatusLine()+"\n");
                                System.out.println(resEntity.getContentType()+ "\n");

                                uploadedBytes = entity.getContentLength();
                                

                    }else
                    {
                        uploadedBytes = fileBody.getBytesWritten();                        
                        endTime = System.currentTimeMillis();
                     }
                    // Math.abs makes the order irrelevant; e.g. start 1000 ms and end 13500 ms
                    // gives 12.5 s.
                    durationSecs = Math.abs(startTime - endTime)/1000.0f;

                    // UploadResult computes and keeps the speed, which is read back on the next
                    // line.
                    UploadResult.reportUpload(uploadedBytes, durationSecs, true);

                    this.speed = UploadResult.getLastSpeed();
                    this.uploadedBytes = uploadedBytes;
                    //Logiraj upload u log fajl
                    reporter.logMessage("Http upload finished.");

		}

            }

            /**
             * Sends a 32-slot parameter array to the remote executeSQLQuery call; only slots 0, 2,
             * 9 and 10 are filled, the rest stay null.
             */
            private void reportError(long measurementId, int errorTypeId, String errorMessage){

                Object[] query_params = new Object[32];
                        query_params[0] = 15;
                        query_params[2] = Long.toString(measurementId);
                        query_params[9] = errorTypeId;
                        query_params[10] = errorMessage;

                        Object result = ArpScanner.callService(dataService, "executeSQLQuery", query_params);

                        // A null or "0" reply counts as failure: the user sees an error dialog and
                        // the whole JVM exits.
                        if(result == null || result.equals("0"))
                    {

                         javax.swing.JOptionPane.showMessageDialog(null, "Greška prilikom upisa greske u bazu !", "Greška", javax.swing.JOptionPane.ERROR_MESSAGE);
                         System.exit(0);
                    }

            }

          

	    }
