/*
 * Mixes up to count samples of the secondary sdim sample into the first buffer, playing it from
 * the stored position at one step per sample. ToneBuilder is told the tempo first so
 * getSecondarySdimLength matches it before any read. Samples are scaled by channel gain, global
 * level and both volumes, with a ramp from the previous lastValue. The loop stops as soon as the
 * position wraps inside it, returning true.
 */
package app.sensor.quaternary;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

public class QuaternaryChannelUpdater {
    /** Returns true when the sample ran out inside the loop and playback wrapped to the start. */
    public static boolean advanceChannel(SoundSynthesizer synth, ChannelState state, SampleBuffers buffers, int count) {
        float phase = state.position;
        ToneBuilder.updateSecondarySdimLength(WaveLibrary.tempo);

        short[] cache = buffers.buffers[0].samples;
        float value = state.gain;
        float leftVol = synth.leftVolume;
        float rightVol = synth.rightVolume;

        float offsetVal = 0.0F;
        float slope = 0.0F;
        short initial = 0;
        boolean boundaryHit = false;

        boolean muted = state.muted;
        float scaleMult = WaveLibrary.currentLevel;
        float loudness = value * scaleMult;
        float lastVal = state.lastValue;

        long length = WaveLibrary.getSecondarySdimLength();
        float scale = loudness * leftVol * rightVol;

        // --- segment 1 ---
        if (phase < (float) length && !muted) {
            float sample = WaveLibrary.readSecondarySdimSample((int) phase) * scale;
            float delta = sample - lastVal;
            // A jump above rampThreshold is spread over count samples; smaller jumps play
            // unramped.
            slope = (Math.abs(Math.abs(delta)) > WaveLibrary.rampThreshold) ? (delta / count) : 0.0F;
            if (delta == 0.0F) {
                slope = 0.0F;
            }
            // Starting count-1 slope steps below the sample lets the ramp reach the raw value at
            // the last index.
            offsetVal = sample - ((float) (count - 1) * slope);
            initial = (short) (int) offsetVal;
        }

        phase++;
        // A wrap after the first sample resets phase without setting boundaryHit.
        if (phase >= (float) length) {
            phase = 0;
        }

        // Adding rather than assigning mixes this channel over what the cache already holds.
        cache[0] += initial;

        // --- segments 2..count ---
        for (int i = 1; i < count; i++) {
            short finalVal;
            if (phase < (float) length && !muted) {
                float sample = WaveLibrary.readSecondarySdimSample((int) phase) * scale;
                offsetVal = sample - ((float) (count - (i + 1)) * slope);
                finalVal = (short) (int) offsetVal;
            } else {
                offsetVal = 0.0F;
                finalVal = 0;
            }
            cache[i] += finalVal;
            phase += 1.0F;
            if (phase >= (float) length) {
                phase = 0;
                boundaryHit = true;
                // Breaking leaves cache[i+1] onward untouched, and the saved position 0 restarts
                // the sample on the next call.
                break;
            }
        }

        // offsetVal holds the last written sample, which seeds the next block's ramp.
        state.lastValue = offsetVal;
        state.lastGain = scale;
        state.position = phase;

        return boundaryHit;
    }
}
