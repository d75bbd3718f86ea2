/*
 * Mixes one block of the or32 waveform into the first sample buffer, one source sample per output
 * sample. It is scaled by channel gain, current level, both synth volumes and the rpm-limit factor
 * from ThrottleTables.computeScale. ToneBuilder refreshes the waveform length from the tempo
 * before it is read. The first sample sets a per-sample ramp step that the loop uses to ease from
 * the previous block's last value, and the channel state is written back for the next block.
 */
package app.sim.throttle;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

public class ThrottlePulse {


    public static void fillPulse(SoundSynthesizer synth, ChannelState ch, SampleBuffers sampleBuffers, int pulseWidth) {
        float currSample, readPos;
        float fv, lm;
        float len, width, lm1;
        int j;
        readPos = ch.position;
        ToneBuilder.updateOr32Length(WaveLibrary.tempo);
        int bufIdx = 0;

        short[] dstSamples = sampleBuffers.buffers[bufIdx].samples;
        float w = ch.gain * WaveLibrary.currentLevel;
        float mixL = synth.leftVolume;
        float mixR = synth.rightVolume;
        boolean muted = ch.muted;
        fv = ch.lastValue;
        long dataLen = WaveLibrary.getOr32Length();
        // If either rpm-limit table is missing, this is 0 and the block adds only zeros.
        float accRpmScale = ThrottleTables.computeScale();
        width = accRpmScale * w * mixL * mixR;

        len = (float) dataLen;

        int k, l;
        if (readPos >= len || muted) {
            currSample = 0;
            l = 0;
            lm = 0;
        } else {

            k = (int) readPos;
            currSample = WaveLibrary.readOr32Sample(k) * width;
            // Spread the jump from the previous block's last value over this block
            lm1 = currSample - fv;
            float correction;
            float scaledSample;
            if (Math.abs(Math.abs(lm1)) > WaveLibrary.rampThreshold) {
                float stepDelta = lm1 / pulseWidth;
                lm = (lm1 == 0.0f) ? 0.0f : stepDelta;
            } else {
                lm = 0.0f;
            }
            correction = (pulseWidth - 1) * lm;
            scaledSample = currSample - correction;
            currSample = scaledSample;
            l = (int) currSample;
        }
        readPos++;
        // The position wraps to 0 as soon as it reaches the data length. With a length of 500,
        // index 499 is the last read before index 0.
        if (readPos >= len) readPos = 0.0f;
        dstSamples[0] += l;
        j = 1;
        for (int i = 1; i < pulseWidth; i++) {
            if (readPos >= len || muted) {
                currSample = 0;
                l = 0;
            } else {

                k = (int) readPos;
                float corr = (pulseWidth - (i + 1)) * lm;
                currSample = WaveLibrary.readOr32Sample(k) * width - corr;
                l = (int) currSample;

            }
            readPos++;
            if (readPos >= len) readPos = 0.0f;
            dstSamples[j++] += l;
        }

        // lastValue is the block's final float sample. The next call compares it against its own
        // first sample to size the ramp.
        ch.lastValue = currSample;
        ch.lastGain = width;
        ch.position = readPos;
    }
}
