/*
 * Mixes count samples of one voice into the first buffer of a SampleBuffers, reading a looped
 * working buffer that is refilled from the odd drum source whenever the channel index is 0.
 * Reading starts behind WaveLibrary.readOffset by computeRatio times the sample rate and wraps
 * within cycleLength. Each sample is scaled by channel amplitude and gain, the global level, both
 * synth volumes, two timbre offsets and ReadingScaler.computeScale. A linear ramp, chosen from the
 * jump between the stored lastValue and the first new sample, softens discontinuities, and
 * position, last value and scale go back into the ChannelState for the next call.
 */
package app.sensor.primary;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

public class ChannelUpdater {
    /**
     * Samples are added into the cache, so count must not exceed the cache length.
     */
    public static void advanceChannel(SoundSynthesizer synth, ChannelState state, SampleBuffers buffers, int count) {
        float phase = state.position;
        // The working buffer is rebuilt only at index 0; readOffset keeps the same fraction of the
        // old length, so position 50 of 200 becomes 75 of 300.
        if (state.index == 0) {
            ToneBuilder.setRevolutionRate(WaveLibrary.tempo);
            float denom = WaveLibrary.previousCycleLength;
            // A zero previous length would divide by zero, so the first rebuild starts reading at
            // offset 0.
            float progress = (denom == 0.0f) ? 0.0f : phase / denom;
            WaveLibrary.readOffset = (int) (WaveLibrary.cycleLength * progress);
            // Resample the source into the working buffer at the current step
            float readPos = 0.0f;
            // secondSampleBuffer must hold at least cycleLength entries.
            for (int idx = 0; idx < WaveLibrary.cycleLength; idx++) {
                WaveLibrary.secondSampleBuffer[idx] = WaveLibrary.readOddDrumSample((int) readPos);
                readPos += WaveLibrary.resampleStep;
            }
            // Keeping the new length lets the next rebuild rescale readOffset against it.
            WaveLibrary.previousCycleLength = WaveLibrary.cycleLength;
        }

        short[] cache = buffers.buffers[0].samples;

        float targetRate = WaveLibrary.tempo;
        float accumulator = WaveLibrary.readOffset;

        int maxPos = (int) WaveLibrary.cycleLength;

        // Read position lags the write offset by the ratio scaled to the sample rate
        float posFrom2 = (int) (accumulator - (int) (WaveLibrary.computeRatio(targetRate, state.offset) * (float) synth.sampleRate));
        // Only one cycle is added back; the range checks below output zero for any position still
        // outside 0 to maxPos-1.
        if (posFrom2 < 0.0F) {
            posFrom2 += (float) maxPos;
        }

        float ampTarget = state.amplitude * state.gain;
        float leftVol = synth.leftVolume;
        float rightVol = synth.rightVolume;
        boolean muted = state.muted;
        float scaleMult = WaveLibrary.currentLevel;

        float loudness = ampTarget * scaleMult;
        float lastVal = state.lastValue;
        // All gain factors are folded into one scale so each sample needs a single multiply; it is
        // also stored as lastGain.
        float scale = ReadingScaler.computeScale() * loudness * leftVol * rightVol * WaveLibrary.timbreOffsetF * WaveLibrary.timbreOffsetG;
        WaveLibrary.computeRatio(WaveLibrary.tempo, state.offset);

        float difference = 0.0F;
        float value = 0.0F;
        float extra = 0.0F;
        float slope = 0.0F;
        short sample1 = 0;

        // --- Segment 1 ---
        if (0.0F <= posFrom2 && posFrom2 < maxPos && !muted) {
            double scaledA = WaveLibrary.secondSampleBuffer[(int) posFrom2] * scale;
            float current = (float) scaledA;

            // At index 0 the previous entry wraps to the last one, so difference is the backward
            // step across the loop seam.
            float pos2m3 = posFrom2 - 1.0F;
            if (pos2m3 < 0.0F) {
                pos2m3 = (float) (maxPos - 1);
            }
            double scaledB = WaveLibrary.secondSampleBuffer[(int) pos2m3] * scale;
            difference = (float) (current - scaledB);

            float delta = current - lastVal;
            // Jumps above rampThreshold are spread over count samples: lastValue 0, target 1000
            // and count 100 give slope 10 and a first sample near 10.
            slope = (Math.abs(Math.abs(delta)) > WaveLibrary.rampThreshold) ? (delta / count) : 0.0F;
            if (delta == 0.0F) {
                slope = 0.0F;
            }

            int idx2 = (int) (posFrom2 + 1.0F);
            if (idx2 >= maxPos) {
                idx2 = 0;
            }
            float valA = (float) WaveLibrary.secondSampleBuffer[idx2] * scale;
            // The first output sits count-1 slope steps below current, plus difference, so the
            // ramp reaches the target at the last sample of the block.
            value = current - (count - 1) * slope + difference;

            if (value != 0.0F) {
                // extra compares this first value with the ramped next sample; half is taken off
                // now and extra/(i+2) from each later sample, so extra 6 removes 3, then 2, then
                // 1.5.
                extra = value - (valA - (count - 2) * slope) + difference;
                value -= (extra / 2.0F);
            }
            // Casting through int to short keeps the low 16 bits, so values outside the short
            // range wrap rather than clip.
            sample1 = (short) (int) value;
        }

        // Advance offset
        posFrom2 += 1.0F;
        if (posFrom2 >= maxPos) {
            posFrom2 = 0.0F;
        }

        cache[0] += sample1;
        int cacheIdx = 1;

        // --- Segments 2-N ---
        for (int i = 1; i < count; i++) {
            short sample;
            if (0.0F <= posFrom2 && posFrom2 < maxPos && !muted) {
                double sampleData = WaveLibrary.secondSampleBuffer[(int) posFrom2] * scale;
                double slopeAdjust = (count - (i + 1)) * slope;

                value = (float) (difference + (sampleData - slopeAdjust));

                if (value != 0.0F) {
                    value -= (extra / (i + 2));
                }
                sample = (short) (int) value;
            } else {
                // A muted or out-of-range position writes silence and sets value to 0, which
                // becomes lastValue if the block ends here.
                value = 0.0F;
                sample = 0;
            }

            cache[cacheIdx] += sample;
            cacheIdx++;

            posFrom2 += 1.0F;
            if (posFrom2 >= maxPos) {
                posFrom2 = 0.0F;
            }
        }

        // The final value seeds the next call's ramp, and position resumes exactly where this
        // block stopped.
        state.lastValue = value;
        state.lastGain = scale;
        state.position = posFrom2;
    }
}
