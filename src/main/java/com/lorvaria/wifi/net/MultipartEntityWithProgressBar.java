/*
 * Wraps the stream that the Apache multipart entity writes its body to, so the bytes go through an
 * OutputStreamProgress built with this entity's WriteListener. The listener can be passed to a
 * constructor or set later, but it has to be set before writeTo runs, because each wrapper takes
 * the listener in use when it is created.
 */
package com.lorvaria.wifi.net;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 添加进度条监听
 */
public class MultipartEntityWithProgressBar extends MultipartEntity {

    private WriteListener writeListener;
    /**
     * Holds the wrapper made by the most recent writeTo call and is replaced on every call.
     */
    private OutputStreamProgress mOutstream;

    public MultipartEntityWithProgressBar() {
    }

    /**
     * Only writes that start after this call see the new listener, because a wrapper that already
     * exists keeps the one it was built with.
     */
    public void setWriteListener(WriteListener writeListener) {
        this.writeListener = writeListener;
    }

    public MultipartEntityWithProgressBar(final WriteListener writeListener) {
        this.writeListener = writeListener;
    }

    public MultipartEntityWithProgressBar(final HttpMultipartMode mode, final WriteListener writeListener) {
        super(mode);
        this.writeListener = writeListener;
    }

    public MultipartEntityWithProgressBar(final HttpMultipartMode mode,final String boundary, final Charset charset,final WriteListener writeListener) {
        super(mode, boundary, charset);
        this.writeListener = writeListener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Each write wraps the stream it is given, so a retried request writes to its own stream.
        mOutstream = new OutputStreamProgress(outstream, this.writeListener);
        // The parent class writes the whole multipart body into the wrapper instead of the
        // caller's stream.
        super.writeTo(mOutstream);
    }
}
