/*
 * An OkHttp interceptor that logs each call as one block: the method and URL, headers, content
 * type and textual request body, then the status, elapsed time, headers and textual response body.
 * Both halves are printed through one PrintWriter into a shared StringWriter. Each half is
 * captured and the buffer cleared inside synchronized(this), so concurrent calls on the same
 * instance don't mix their text. The request text waits in a local variable until the response
 * half is ready, and then both go out in a single LogUtil.d.
 */
package cn.ixvaren.android.utils.http;

import cn.ixvaren.android.utils.LogUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.DecimalFormat;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class LogInterceptor implements Interceptor {

    private static final String TAG = "OK_HTTP";

    /**
     * Shared by every call on this instance; intercept reads and clears it only while holding the
     * instance lock.
     */
    private StringWriter buffer;
    private PrintWriter printer;

    public LogInterceptor() {
        buffer = new StringWriter();
        printer = new PrintWriter(buffer);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String requestLog;
        synchronized (this) {
            try {
                logRequestMessage(request);
                requestLog = buffer.toString();
            } finally {
                // The buffer is cleared in finally, so text from a failed formatting step can't
                // leak into the next call's log.
                buffer.getBuffer().setLength(0);
            }
        }

        // The timing covers chain.proceed, which includes the later interceptors and the network
        // round trip.
        long startTimeMillis = System.currentTimeMillis();
        Response response;

        try {
            // If proceed throws, the request text captured above is never logged.
            response = chain.proceed(request);
        } catch (Exception e) {
            throw e;
        }

        long endTimeMillis = System.currentTimeMillis();

        synchronized (this) {
            try {
                logResponseMessage(request, response, endTimeMillis - startTimeMillis);

                LogUtil.d(TAG, requestLog + buffer.toString());
            } finally {
                buffer.getBuffer().setLength(0);
            }
        }

        return response;
    }

    protected void logRequestMessage(Request request) {
        printer.println(" \n");
        printer.println("======== Client Request =========================");
        printer.println(String.format("Address: %s %s", request.method(), request.url()));
        printer.println(String.format("Headers: %s", readHeaders(request.headers())));
        printer.println(String.format("Content: %s", request.header("Content-Type")));

        // Multipart bodies are not treated as textual, so the bytes of an uploaded file are never
        // printed.
        if (hasTextualContent(request)) {
            String content = readTextualContent(request);
            if (!content.isEmpty()) {
                printer.println("--------------------------------------------------");
                printer.println(content);
            }
        }

        printer.println("==================================================");
    }

    protected void logResponseMessage(Request request, Response response, long deltaTimeMillis) throws IOException {
        printer.println();
        printer.println("======== Client Response =========================");
        printer.println(String.format("Address: %s %s", request.method(), request.url()));
        printer.println(String.format("Elapsed: %s", buildElapsedTimeString(deltaTimeMillis)));
        printer.println(String.format("Status : %s", response.code()));
        printer.println(String.format("Headers: %s", readHeaders(response.headers())));
        printer.println(String.format("Content: %s", response.header("Content-Type")));

        if (hasTextualContent(response)) {
            // request(Long.MAX_VALUE) pulls the entire body into the source's buffer, and reading
            // from a clone leaves that buffer intact. The caller can therefore still read the full
            // body from the response after it has been logged.
            BufferedSource source = response.body().source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            String content;
            // The platform default charset stays in use when the Content-Type names no charset, or
            // one that can't be loaded.
            Charset charset = Charset.defaultCharset();
            MediaType contentType = response.body().contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(charset);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }

            content = buffer.clone().readString(charset);

            printer.println("--------------------------------------------------");
            printer.println(content);

        }

        printer.println("==================================================");
    }

    protected boolean hasTextualContent(Request request) {
        if ("GET".equals(request.method())) return false; // Since no content.

        String contentType = null;
        if (request.body() != null && request.body().contentType() != null) {
            contentType = request.body().contentType().toString();
        }

        if (contentType == null) return false;

        if (contentType.startsWith("text/")) {
            return true;
        }

        if (contentType.contains("json")
                || contentType.contains("form-urlencoded")
                || contentType.contains("xml")
                || contentType.contains("html")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rules as for requests except that form-urlencoded is not listed, and there is no method
     * check.
     */
    protected boolean hasTextualContent(Response response) {
        String contentType = null;
        if (response.body() != null && response.body().contentType() != null) {
            contentType = response.body().contentType().toString();
        }

        if (contentType == null) return false;

        if (contentType.startsWith("text/")) {
            return true;
        }

        if (contentType.contains("json")
                || contentType.contains("xml")
                || contentType.contains("html")) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Each header name is written with its list of values, and the leading comma is then dropped.
     * Headers A=1 and B=2 give "A:[1]\n,B:[2]\n".
     */
    protected String readHeaders(Headers headers) {

        StringBuffer sb = new StringBuffer();
        for (String name : headers.names()) {
            sb.append(",").append(name).append(":")
                    .append(headers.values(name))
                    .append("\n");
        }
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    /**
     * Writes the body into a fresh Buffer and decodes it as UTF-8, whatever charset the content
     * type declares. An IOException is rethrown unchecked.
     */
    protected String readTextualContent(Request request) {
        try {
            Buffer bufferC = new Buffer();
            request.body().writeTo(bufferC);
            return bufferC.readUtf8();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected String readTextualContent(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Formats as minutes:seconds.millis, with minutes not wrapped at 60. 125432 ms gives ".432",
     * then 125 s % 60 = 5 gives ":05.432", then 125 / 60 = 2 gives "02:05.432". 6000000 ms gives
     * "100:00.000".
     */
    protected String buildElapsedTimeString(long deltaTimeMillis) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(".").append(
                new DecimalFormat("000").format(deltaTimeMillis % 1000));
        buffer.insert(0, new DecimalFormat("00")
                .format((deltaTimeMillis /= 1000) % 60))
                .insert(0, ":");
        buffer.insert(0, new DecimalFormat("00")
                .format((deltaTimeMillis /= 60)));

        return buffer.toString();
    }
}
