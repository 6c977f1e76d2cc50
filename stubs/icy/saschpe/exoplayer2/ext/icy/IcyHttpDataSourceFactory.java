/*
 * Stand-in for the saschpe.exoplayer2.ext.icy library, which no registry serves: the factory that
 * MyService builds and DefaultDataSourceFactory wraps. Only the members MyService calls.
 */
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.OkHttpClient;

/**
 * The factory holds the builder itself rather than a copy, so each createDataSource reads the
 * builder's current client, user agent and listeners, and setters called after build still affect
 * sources created later.
 */
public final class IcyHttpDataSourceFactory implements DataSource.Factory {
    private final Builder builder;

    private IcyHttpDataSourceFactory(Builder builder) {
        this.builder = builder;
    }

    @Override
    public IcyHttpDataSource createDataSource() {
        return new IcyHttpDataSource(builder.client, builder.userAgent, builder.headersListener, builder.metadataListener);
    }

    public static final class Builder {
        private final OkHttpClient client;
        private String userAgent;
        private IcyHttpDataSource.IcyHeadersListener headersListener;
        private IcyHttpDataSource.IcyMetadataListener metadataListener;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener listener) {
            this.headersListener = listener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener listener) {
            this.metadataListener = listener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
