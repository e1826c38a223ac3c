/*
 * Works like FileBody but wraps the output in CountingOutputStream, so bytesWritten tracks upload
 * progress; it is volatile so readers on other threads see updates.
 */
package app.speedtest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public final class ProgressFileBody extends FileBody {

    volatile long bytesWritten;
 
    public ProgressFileBody(File f) {
        super(f);
    }
 
    public long getBytesWritten() {
        return bytesWritten;
    }
    
    @Override
    public void writeTo(OutputStream out) throws IOException {
         super.writeTo(new CountingOutputStream(this, out));
    }
    
}
