/*
 * Mixes one block of the gdim waveform into the first sample buffer. It is scaled by the channel
 * gain, the current level, both synth volumes and the gear factor from
 * AccelRpmTables.computeScale. The read position moves by tempo / 1000 source samples per output
 * sample and is truncated to a whole index for each read. The last sample, gain and position go
 * back into the channel, so the next block ramps from this block's final value.
 */
package app.sim.lookup;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffer;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

public class PulseFiller {

    public  static void fillPulse(SoundSynthesizer synth, ChannelState ch, SampleBuffers sampleBuffers, int pulseWidth) {
        SampleBuffer[] bl;
        short[] dstSamples;
        float lm, cx, width, sample;
        int dstAddr;
        float readPos = ch.position;
        int j, currSample;
        ToneBuilder.updateGdimLength(WaveLibrary.tempo);
        bl = sampleBuffers.buffers;
        dstAddr = 0;
        dstSamples = bl[dstAddr].samples;
        float w = ch.gain;

        float mixL = synth.leftVolume;
        float mixR = synth.rightVolume;
        boolean muteMask = ch.muted;
        w *= WaveLibrary.currentLevel;
        float lastValue = ch.lastValue;
        long dataLen = WaveLibrary.getGdimLength();
        // A missing gear table makes this 0, so every sample written is 0 while the position still
        // advances.
        float accRpmScale = AccelRpmTables.computeScale();

        width = accRpmScale * w * mixL * mixR;
        // A tempo of 1000 reads one source sample per output sample. A value of 2000 skips
        // every other source sample.
        float stepSize = (float) WaveLibrary.tempo / 1000.0f;
        if (readPos >= dataLen || muteMask) {
            sample = 0;
            currSample = 0;
            lm = 0;
        } else {

            // Fractional positions are truncated, not interpolated, so 12.75 reads sample 12.
            int wholePos = (int) readPos;
            float rawSample = WaveLibrary.readGdimSample(wholePos);
            float scaledSample = rawSample * width;

            // Spread the jump from the previous block's last value over this block
            cx = scaledSample - lastValue;
            if (Math.abs(Math.abs(cx)) > WaveLibrary.rampThreshold) {
                float stepDelta = cx / pulseWidth;
                lm = (cx == 0.0f) ? 0.0f : stepDelta;
            } else {
                lm = 0.0f;
            }
            // Jumps at or below rampThreshold get no ramp. pulseWidth must be at least 1, because
            // index 0 is always written.
            float correction = (pulseWidth - 1) * lm;
            sample = scaledSample - correction;
            currSample = (int) sample;
        }
        readPos += stepSize;
        // Subtracting the length keeps the fractional part across the wrap. With a length of 1000,
        // 999.5 plus a step of 1.5 gives 1001.0 and then 1.0.
        if (readPos >= dataLen) readPos -= dataLen;
        dstSamples[0] += currSample;
        j = 1;
        for (int i = 1; i < pulseWidth; i++) {
            if (readPos >= dataLen || muteMask) {
                sample = 0;
                currSample = 0;
            } else {
                int wholePos = (int) readPos;
                float rawSample = WaveLibrary.readGdimSample(wholePos);
                float scaledSample = rawSample * width;

                float correction = (pulseWidth - (i + 1)) * lm;
                sample = scaledSample - correction;
                currSample = (int) sample;
            }
            readPos += stepSize;
            if (readPos >= dataLen) readPos -= dataLen;
            dstSamples[j++] += currSample;
        }
        // The unrounded float is stored, so the next block's ramp starts from it rather than from
        // the truncated int.
        ch.lastValue = sample;
        ch.lastGain = width;
        ch.position = readPos;
    }
}
