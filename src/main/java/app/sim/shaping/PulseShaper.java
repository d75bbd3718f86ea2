/*
 * Mixes one block of the primary sdim waveform into the first sample buffer at one source sample
 * per output sample. The first sample sets a ramp that eases from the previous block's last value.
 * When the position wraps inside the loop, it stops the block early and returns true. Channel
 * lastValue, lastGain and position are updated so the next call continues from here.
 */
package app.sim.shaping;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffer;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

public class PulseShaper {

    public static boolean applyPulse(SoundSynthesizer synth, ChannelState ch, SampleBuffers sampleBuffers, int count) {
        int b2;
        boolean endPass = false;
        float copyPosition = ch.position;
        ToneBuilder.updatePrimarySdimLength(WaveLibrary.tempo);
        SampleBuffer[] buffers = sampleBuffers.buffers;
        SampleBuffer dstBuffer = buffers[0];
        short[] dbuf = dstBuffer.samples;
        float chunkLen = ch.gain * WaveLibrary.currentLevel;
        float leftVolume = synth.leftVolume * chunkLen;
        float sampGain = synth.rightVolume;
        // chunkLen now holds gain times level times both volumes. It is used as the sample scale
        // and stored as lastGain.
        chunkLen = (leftVolume * sampGain);
        boolean muted = ch.muted;
        float lastValue = ch.lastValue;
        long mlen = WaveLibrary.getPrimarySdimLength();
        float scale;
        b2 = 0;
        float b1 = 0;

        if (copyPosition >= mlen || muted) {
            scale = 0;
        } else {
            scale = WaveLibrary.readPrimarySdimSample((int) copyPosition);
            scale *= chunkLen;

            // Spread the jump from the previous block's last value over this block
            float scale2 = (scale - lastValue);
            if (Math.abs(Math.abs(scale2)) > WaveLibrary.rampThreshold) {
                b1 = (scale2 / count);
                if (scale2 == 0.0f) b1 = 0.0f;
            } else {
                b1 = 0.0f;
            }
            scale -= (count - 1) * b1;
            b2 = (short) scale;
        }
        copyPosition++;
        // A wrap after the first sample resets the position but neither ends the block nor sets
        // the return flag.
        if (copyPosition >= mlen) copyPosition = 0.0f;
        int cntr1 = 1;
        dbuf[0] += b2;
        for (int o = 1; o < count; o++) {
            if (copyPosition >= mlen || muted) {
                scale = 0;
                b2 = 0;
            } else {
                scale = WaveLibrary.readPrimarySdimSample((int) copyPosition);
                scale *= chunkLen;
                scale -= (count - (o + 1)) * b1;
                b2 = (short) scale;
            }
            dbuf[cntr1++] += b2;
            copyPosition++;
            // After this wrap the rest of the block is left as it was in the buffer. With a count
            // of 8 and a wrap after index 2, indices 3 to 7 get nothing.
            if (copyPosition >= mlen) {
                copyPosition = 0.0f;
                endPass = true;
                break;
            }
        }
        ch.lastValue = scale;
        ch.lastGain = chunkLen;

        ch.position = copyPosition;

        return endPass;
    }
}
