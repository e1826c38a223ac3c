/*
 * Counts each byte bound for the wrapped stream into the owning ProgressFileBody;
 * FilterOutputStream sends array writes through write(int), so those are counted too.
 */
package app.speedtest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class CountingOutputStream extends FilterOutputStream {
 
     private ProgressFileBody fileBody;
 
     CountingOutputStream(final ProgressFileBody fileBody, final OutputStream out) {
         super(out);
         this.fileBody = fileBody;
     }
 
     public void write(int b) throws IOException {
         fileBody.bytesWritten++;
         super.write(b);
     }

}
