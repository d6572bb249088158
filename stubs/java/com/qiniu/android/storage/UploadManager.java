// Stand-in for the Qiniu upload SDK's UploadManager. A put sends the bytes as Qiniu's form upload does (a multipart
// POST of the fields token, key and file to the upload host, through OkHttp as the SDK does) on a thread of its own,
// reports progress as the bytes go out, polls the cancellation signal, and completes on the main thread: OK with the
// storage's answer, or not OK with its "error". The upload host is the system property qiniu.upload.url
// (BackendStub.start() points it at the backend stand-in, which stands for the storage too); by default Qiniu's public
// upload host. The zone is not consulted.
package com.qiniu.android.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class UploadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private interface Source {
        InputStream open() throws Exception;
    }

    /**
     * The configuration is ignored here, unlike Qiniu's UploadManager, which takes its zone and
     * upload settings from it.
     */
    public UploadManager(Configuration configuration) {
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(() -> new FileInputStream(file), key, token, handler, options);
    }

    public void put(Uri uri, ContentResolver resolver, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(() -> resolver.openInputStream(uri), key, token, handler, options);
    }

    /**
     * Here every upload is one form POST of the whole content read into memory; Qiniu's SDK
     * switches to chunked upload for large files.
     */
    private static void upload(Source source, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ResponseInfo info;
            JSONObject response = null;
            try {
                byte[] data;
                try (InputStream in = source.open()) {
                    data = readAll(in);
                }
                RequestBody file = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream");
                    }

                    @Override
                    public long contentLength() {
                        return data.length;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        for (int sent = 0; sent < data.length; ) {
                            if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                                throw new InterruptedIOException("cancelled by user");
                            }
                            int n = Math.min(8192, data.length - sent);
                            sink.write(data, sent, n);
                            sink.flush();
                            sent += n;
                            double percent = (double) sent / data.length;
                            if (options.progressHandler != null) main.post(() -> options.progressHandler.progress(key, percent));
                        }
                    }
                };
                MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", token).addFormDataPart("key", key).addFormDataPart("file", key, file).build();
                String host = System.getProperty("qiniu.upload.url", "https://upload.qiniup.com/");
                try (Response r = CLIENT.newCall(new Request.Builder().url(host).post(form).build()).execute()) {
                    String body = r.body().string();
                    response = new JSONObject(body.isEmpty() ? "{}" : body);
                    info = new ResponseInfo(r.code() == 200 ? null : response.optString("error", "HTTP " + r.code()));
                    if (r.code() != 200) response = null;
                }
            } catch (Exception e) {
                boolean cancelled = options.cancellationSignal != null && options.cancellationSignal.isCancelled();
                info = new ResponseInfo(cancelled ? "cancelled by user" : e.toString());
            }
            ResponseInfo done = info;
            JSONObject answer = response;
            main.post(() -> handler.complete(key, done, answer));
        }, "qiniu-upload").start();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) all.write(buf, 0, n);
        return all.toByteArray();
    }
}
