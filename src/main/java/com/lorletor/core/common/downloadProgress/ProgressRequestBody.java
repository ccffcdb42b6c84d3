/*
 * Wraps an OkHttp request body so that each chunk written to the network is counted and reported
 * to a listener. writeTo wraps the given sink in a counting ForwardingSink, lets the delegate body
 * write through it, then flushes. Content type and length come straight from the delegate.
 */
package com.lorletor.core.common.downloadProgress;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private final ProgressListener listener;
    private final RequestBody      requestBody;
    private       BufferedSink     sink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        requestBody = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo counts into the sink it is given, so a second write (a retry) starts at 0.
        this.sink = Okio.buffer(wrapSink(sink));

        requestBody.writeTo(this.sink);
        // Flushing pushes bytes still held in the added buffer through the counting sink, so the
        // last chunk is counted and reported.
        this.sink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {

            long bytesWritten   = 0L;
            long contentLength  = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Length is read lazily on the first write, through the outer contentLength().
                // Example: a length of 2048 sent as two 1024-byte writes reports (1024, 2048,
                // false), then (2048, 2048, true). An unknown length of -1 never equals the count,
                // so done stays false.
                if(contentLength == 0L) {
                    contentLength = contentLength();
                }
                bytesWritten += byteCount;
                if(listener != null) {
                    listener.update(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            }
        };
    }

}
