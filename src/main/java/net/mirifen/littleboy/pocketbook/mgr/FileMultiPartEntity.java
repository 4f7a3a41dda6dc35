/*
 * Reports upload progress: writeTo wraps the target stream in a counter, so every byte the
 * multipart entity writes, boundaries and part headers as well as file data, goes to the listener
 * as a running total.
 */
package net.mirifen.littleboy.pocketbook.mgr;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that tells its ProgressListener how many bytes have been written so far.
 */
public class FileMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public FileMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call makes a new counter, so writing the entity again reports from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * Counts every byte passed on to the wrapped stream and reports the running total.
     */
    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Overriding this form passes whole chunks on; FilterOutputStream would otherwise
            // write them one byte at a time.
            out.write(b, off, len);
            this.transferred += len;
            // Called on the writing thread after each write with the total so far; the listener
            // must not be null.
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
