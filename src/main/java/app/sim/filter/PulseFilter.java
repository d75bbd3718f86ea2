/*
 * Mixes one block of the tertiary sdim waveform from a channel into the first sample buffer. The
 * read position advances by one source sample per output sample and wraps to 0 at the end of the
 * data. ToneBuilder refreshes the waveform length from the tempo before the length is read. The
 * channel's lastValue, lastGain and position are written back, so each call continues where the
 * previous block stopped and ramps from its final value.
 */
package app.sim.filter;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

public class PulseFilter {

    /**
     * Adds the tertiary sdim wave into buffer 0, one source sample per output sample. The gain is
     * gain times currentLevel times both synth volumes, with no table scale.
     */
    public static void applyPulse(SoundSynthesizer synth, ChannelState ch, SampleBuffers sampleBuffers, int pulseWidth) {
        float currSample, readPos;
        float fv, lm;
        float len, width, lm1;

        readPos = ch.position;
        ToneBuilder.updateTertiarySdimLength(WaveLibrary.tempo);
        int bufIdx = 0;

        short[] dstSamples = sampleBuffers.buffers[bufIdx].samples;
        float w = ch.gain * WaveLibrary.currentLevel;
        float mixL = synth.leftVolume;
        float mixR = synth.rightVolume;
        boolean muted = ch.muted;
        fv = ch.lastValue;

        float rpmFactor = WaveLibrary.tertiarySdimLength;
        long dataLen = WaveLibrary.getTertiarySdimLength();
        width = w * mixL * mixR;
        len = (float) dataLen;


        int j;
        // A muted channel or a position past the data gives silence with no ramp, but the position
        // still advances below.
        if (readPos >= len || muted) {
            currSample = 0;
            lm = 0;
        } else {

            float rawSample = WaveLibrary.readTertiarySdimSample((int) readPos);
            rawSample *= width;
            currSample = rawSample;
            // Spread the jump from the previous block's last value over this block
            lm1 = currSample - fv;
            if (Math.abs(Math.abs(lm1)) > WaveLibrary.rampThreshold) {
                float stepDelta = lm1 / pulseWidth;
                lm = (lm1 == 0.0f) ? 0.0f : stepDelta;
            } else {
                lm = 0.0f;
            }
            // Each later sample gets one step less offset, so the block starts near the old value
            // and meets the raw wave on its last sample. With a last value of 0, a raw value of
            // 800 and a pulseWidth of 4, the step is 200 and the offsets are 600, 400, 200, 0.
            float correction = (pulseWidth - 1) * lm;
            currSample -= correction;
        }
        readPos++;
        if (readPos >= len) readPos = 0.0f;

        dstSamples[0] += (int) currSample;
        j = 1;
        for (int i = 1; i < pulseWidth; i++) {
            if (readPos >= len || muted) {
                currSample = 0;
            } else {

                float rawSample = WaveLibrary.readTertiarySdimSample((int) readPos);
                rawSample *= width;
                float correction = (pulseWidth - (i + 1)) * lm;
                currSample = rawSample - correction;
            }
            readPos++;
            if (readPos >= len) readPos = 0.0f;

            dstSamples[j++] += (int) currSample;
        }
        ch.lastValue = currSample;
        ch.lastGain = width;
        ch.position = readPos;
    }


}
