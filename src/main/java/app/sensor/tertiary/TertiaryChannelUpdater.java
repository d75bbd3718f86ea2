/*
 * Mixes count samples of the random-noise sample into the first buffer, looping back to its start
 * whenever the end is reached. After ToneBuilder updates the noise length for the tempo, samples
 * are scaled by TertiaryReadingScaler.computeScale, channel gain, global level and both volumes.
 * The first sample sets a ramp slope against the stored lastValue so large jumps fade in across
 * the block. Position, value and scale are saved to the ChannelState.
 */
package app.sensor.tertiary;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

public class TertiaryChannelUpdater {
    public static void advanceChannel(SoundSynthesizer synth, ChannelState state, SampleBuffers buffers, int count) {
        float phase = state.position;
        ToneBuilder.updateRandNoiseLength(WaveLibrary.tempo);

        short[] cache = buffers.buffers[0].samples;
        float value = state.gain;
        float leftVol = synth.leftVolume;
        float rightVol = synth.rightVolume;

        float offsetVal = 0.0F;
        float slope = 0.0F;
        short initial = 0;

        boolean muted = state.muted;
        float scaleMult = WaveLibrary.currentLevel;
        float loudness = value * scaleMult;
        float lastVal = state.lastValue;

        long length = WaveLibrary.getRandNoiseLength();
        // No timbre offsets or halving apply here, unlike the primary and ride channels.
        float scale = TertiaryReadingScaler.computeScale() * loudness * leftVol * rightVol;

        // --- segment 1 ---
        if (phase < (float) length && !muted) {
            float sample = WaveLibrary.readRandNoiseSample((int) phase) * scale;
            float delta = sample - lastVal;
            slope = (Math.abs(Math.abs(delta)) > WaveLibrary.rampThreshold) ? (delta / count) : 0.0F;
            if (delta == 0.0F) {
                slope = 0.0F;
            }
            // Ramp start: slope 5 with count 64 puts the first sample 315 below the raw value.
            offsetVal = sample - ((float) (count - 1) * slope);
            initial = (short) (int) offsetVal;
        }

        phase++;
        // Wrapping at length makes the noise loop continuously across blocks.
        if (phase >= (float) length) {
            phase = 0;
        }

        cache[0] += initial;

        for (int i = 1; i < count; i++) {
            short finalVal;
            if (phase < (float) length && !muted) {
                float sample = WaveLibrary.readRandNoiseSample((int) phase) * scale;
                offsetVal = sample - ((float) (count - (i + 1)) * slope);
                finalVal = (short) (int) offsetVal;
            } else {
                // Muted or out-of-range positions write silence and leave lastValue at 0.
                offsetVal = 0.0F;
                finalVal = 0;
            }
            phase += 1.0F;
            if (phase >= (float) length) {
                phase = 0;
            }
            cache[i] += finalVal;
        }

        // Storing the last value lets the next block ramp from where this one ended.
        state.lastValue = offsetVal;
        state.lastGain = scale;
        state.position = phase;
    }
}
