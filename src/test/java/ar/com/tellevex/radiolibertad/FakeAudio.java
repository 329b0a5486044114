package ar.com.tellevex.radiolibertad;

import android.media.AudioTrack;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.SystemClock;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the test host does so that audio plays under Robolectric, which has no codecs: a fake MP3 decoder that turns
 * each frame into PCM silence, and (through @Config(shadows = FakeAudio.Track.class)) an AudioTrack whose playback
 * head moves with the clock. Not part of the app. install() before the player starts, uninstall() after each test.
 */
public final class FakeAudio {
	private static final String DECODER = "fake.mp3.decoder";
	/** One MPEG-1 Layer III frame: 1152 stereo 16-bit samples. */
	private static final int FRAME_PCM_BYTES = 1152 * 2 * 2;

	private FakeAudio() {
	}

	public static void install() {
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 2)).build()).build());
		ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
			if (in.hasRemaining()) {
				in.position(in.limit());
				out.put(new byte[FRAME_PCM_BYTES]);
			}
		}));
		// a lookup by an earlier test's player may have cached the codec lists without it: both caches go, after the
		// decoder is there
		ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
		ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
		MediaCodecUtil.clearDecoderInfoCache();
	}

	public static void uninstall() {
		ShadowMediaCodec.clearCodecs();
		ShadowMediaCodecList.reset();
		MediaCodecUtil.clearDecoderInfoCache();
	}

	/** Plays what was written at the sample rate of the clock; pause stops the head, flush puts it back to 0. */
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		@RealObject
		private AudioTrack mTrack;
		private long mPlayed, mLast;

		@Implementation
		@Override
		protected int getPlaybackHeadPosition() {
			long now = SystemClock.elapsedRealtime();
			if (mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mPlayed += (now - mLast) * mTrack.getSampleRate() / 1000;
			}
			mLast = now;
			mPlayed = Math.min(mPlayed, super.getPlaybackHeadPosition());
			return (int) mPlayed;
		}

		@Implementation
		@Override
		protected void play() {
			getPlaybackHeadPosition();
			super.play();
		}

		@Implementation
		@Override
		protected void flush() {
			super.flush();
			mPlayed = 0;
		}
	}
}
