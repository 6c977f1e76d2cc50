/*
 * Stand-in for the device's audio decoder: Robolectric's codec list is empty, so this registers one
 * "audio/mpeg" decoder that copies its input to its output, letting ExoPlayer select a renderer.
 */
package stubs;

import android.media.MediaFormat;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class StubDecoder {
    private static final int BUFFER_SIZE = 64 * 1024;

    private StubDecoder() {
    }

    public static void install() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("stub.audio.mpeg.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build());
        // Each output buffer receives the input bytes unchanged, unlike a real MPEG audio decoder,
        // which outputs decoded PCM samples.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG,
                new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE, (in, out) -> out.put(in)));
        // ExoPlayer caches the decoders it found; a cache from an earlier run would hold none.
        MediaCodecUtil.clearDecoderInfoCache();
    }
}
