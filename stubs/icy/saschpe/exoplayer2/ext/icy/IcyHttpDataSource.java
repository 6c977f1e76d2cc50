/*
 * Stand-in for the saschpe.exoplayer2.ext.icy library, which no registry serves: an HTTP data
 * source on the OkHttp client it is given that asks for ICY metadata ("Icy-MetaData: 1"), hands
 * the icy response headers to one listener, and takes the metadata blocks out of the audio (one
 * every icy-metaint bytes), handing each block's StreamTitle to the other.
 */
package saschpe.exoplayer2.ext.icy;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each open makes a blocking OkHttp call and throws InvalidResponseCodeException when the response
 * code is outside 200 to 299. It then sets a countdown from icy-metaint. While that interval is
 * positive, read hands back at most the rest of the current audio run per call. When the countdown
 * reaches zero, read first consumes one metadata block before the next run, so the metadata bytes
 * never reach the caller's buffer. A stream with an interval reports an unknown length, and close
 * releases the response only while a stream is open.
 */
public class IcyHttpDataSource extends BaseDataSource {

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /** The response's headers, icy-metaint, icy-name and the like among them. */
    public static final class IcyHeaders {
        public final Headers headers;

        IcyHeaders(Headers headers) {
            this.headers = headers;
        }
    }

    public static final class IcyMetadata {
        private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);
        private final String streamTitle;

        IcyMetadata(String block) {
            Matcher matcher = STREAM_TITLE.matcher(block);
            streamTitle = matcher.find() ? matcher.group(1) : null;
        }

        public String getStreamTitle() {
            return streamTitle;
        }
    }

    private final OkHttpClient client;
    private final String userAgent;
    private final IcyHeadersListener headersListener;
    private final IcyMetadataListener metadataListener;
    private DataSpec dataSpec;
    private Response response;
    private InputStream stream;
    private int metadataInterval;
    private int bytesUntilMetadata;

    IcyHttpDataSource(OkHttpClient client, String userAgent, IcyHeadersListener headersListener, IcyMetadataListener metadataListener) {
        super(true);
        this.client = client;
        this.userAgent = userAgent;
        this.headersListener = headersListener;
        this.metadataListener = metadataListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString()).header("Icy-MetaData", "1");
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
            request.header("Range", "bytes=" + dataSpec.position + "-" + end);
        }
        response = client.newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpDataSource.InvalidResponseCodeException(response.code(), response.message(), response.headers().toMultimap(), dataSpec, new byte[0]);
        }
        if (headersListener != null) {
            headersListener.onIcyHeaders(new IcyHeaders(response.headers()));
        }
        String interval = response.header("icy-metaint");
        metadataInterval = interval == null ? 0 : Integer.parseInt(interval.trim());
        bytesUntilMetadata = metadataInterval;
        stream = response.body().byteStream();
        transferStarted(dataSpec);
        long length = response.body().contentLength();
        return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : metadataInterval > 0 || length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (metadataInterval > 0 && bytesUntilMetadata == 0) {
            if (!readMetadata()) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesUntilMetadata = metadataInterval;
        }
        int length = metadataInterval > 0 ? Math.min(readLength, bytesUntilMetadata) : readLength;
        int read = stream.read(buffer, offset, length);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesUntilMetadata -= read;
        bytesTransferred(read);
        return read;
    }

    /** Reads one block: a length byte (in 16-byte units), then the text. False at the stream's end. */
    private boolean readMetadata() throws IOException {
        int units = stream.read();
        if (units == -1) {
            return false;
        }
        byte[] block = new byte[units * 16];
        for (int done = 0; done < block.length; ) {
            int read = stream.read(block, done, block.length - done);
            if (read == -1) {
                throw new EOFException();
            }
            done += read;
        }
        if (block.length > 0 && metadataListener != null) {
            metadataListener.onIcyMetaData(new IcyMetadata(new String(block, StandardCharsets.UTF_8)));
        }
        return true;
    }

    @Override
    public Uri getUri() {
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public void close() {
        if (stream != null) {
            stream = null;
            response.close();
            transferEnded();
        }
        dataSpec = null;
    }
}
