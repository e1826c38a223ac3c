/*
 * Callable that executes the uploader's prepared POST with the uploader's HTTP client and returns
 * the response; the uploader runs it on its executor.
 */
package app.speedtest;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;


final class UploadTask implements Callable {

  //Callable with execute
    private HttpUploader uploader;

   UploadTask(HttpUploader uploader) {
        this.uploader = uploader;  
    }

   @Override
   public final HttpResponse call() throws Exception {
       return uploader.httpClient.execute(uploader.post);
    }



}
