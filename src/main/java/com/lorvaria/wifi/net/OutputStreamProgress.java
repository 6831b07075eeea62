package com.lorvaria.wifi.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 统计写出字节数并回调给 WriteListener 的输出流
 */
public class OutputStreamProgress extends OutputStream {
    private final OutputStream outstream;
    private final WriteListener writeListener;
    /**
     * Running total since this stream was created. It is volatile so a reader on another thread
     * sees the latest value.
     */
    private volatile long bytesWritten = 0;

    public OutputStreamProgress(OutputStream outstream, WriteListener writeListener) {
        this.outstream = outstream;
        this.writeListener = writeListener;
    }

    @Override
    public void write(int b) throws IOException {
        outstream.write(b);
        onWritten(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        outstream.write(b, off, len);
        // The count grows only after the wrapped write returns, so a write that throws is not
        // counted.
        onWritten(len);
    }

    /**
     * The listener gets the cumulative total on the writing thread, e.g. writes of 100 and 50
     * report 100, then 150.
     */
    private void onWritten(int len) {
        bytesWritten += len;
        if (writeListener != null) {
            writeListener.registerWrite(bytesWritten);
        }
    }

    @Override
    public void flush() throws IOException {
        outstream.flush();
    }

    @Override
    public void close() throws IOException {
        outstream.close();
    }
}
