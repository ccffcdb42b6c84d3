/*
 * Wraps an OkHttp response body so every read from it reports cumulative bytes to a listener.
 * source() builds the counting wrapper once and caches it, so repeated calls share one running
 * total. Content type and length come from the delegate.
 */
package com.lorletor.core.common.downloadProgress;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ProgressListener listener;
    private final ResponseBody     responseBody;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() throws IOException {
        if(bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The end-of-stream read returns -1, which adds nothing but sets done. A 3000-byte
                // body read as 2048, 952 and -1 reports (2048, 3000, false), (3000, 3000, false),
                // then (3000, 3000, true). A reader that stops without reaching the end never
                // reports done.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if(listener != null) {
                    listener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
