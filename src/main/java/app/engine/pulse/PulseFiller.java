package app.engine.pulse;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

/** Mixes the Sdim noise table of a channel into the sample buffer. */
public class PulseFiller {

    /**
     * Add n samples from the Sdim noise table to the sample buffer, ramping from the
     * last value when the first sample jumps.
     * @param n The number of sound samples to add to the buffer.
     */
    public static void fillPulse(SoundSynthesizer ss, ChannelState ch, SampleBuffers samples, int n) {

        // Get the current position in the sound data
        float ptin = ch.position;

        // Update the used length of the table
        ToneBuilder.updateSdimNoiseLength(WaveLibrary.tempo);

        short[] ch_buffer = (samples.buffers[0]).samples;
        boolean sync = ch.muted;

        // Compute the amplitude
        float voldim = ch.gain * WaveLibrary.currentLevel;
        float lastg = ch.lastValue;

        // Get the Sdim data table length
        long sdim = WaveLibrary.getSdimNoiseLength();

        // Scale the amplitude by the synthesizer's left and right levels
        float asream = voldim * ss.leftVolume * ss.rightVolume;
        float sdimx = (float) sdim;

        float kofs;
        float xdif;
        short gain;
        // A jump from the last stored value that exceeds rampThreshold is spread over the buffer.
        // kofs is the per-sample step, and the first sample is pulled back by n - 1 steps. For
        // example, a jump of 400 with n 4 gives steps of 100 and a first sample of ipos - 300.
        if (ptin < sdimx && !sync) {
            float ipos = WaveLibrary.readSdimNoiseSample((int) ptin) * asream;
            float diff = ipos - lastg;

            // Ramp over the buffer when the jump is large enough
            if (Math.abs(Math.abs(diff)) > WaveLibrary.rampThreshold) {
                kofs = diff / n;
                if (diff == 0.0f) {
                    kofs = 0.0f;
                }
            } else {
                kofs = 0.0f;
            }
            xdif = ipos - (n - 1) * kofs;
            gain = (short) (int) xdif;
        } else {
            xdif = 0.0f;
            gain = 0;
            kofs = 0.0f;
        }

        // Advance, wrapping at the end of the sound data
        float px = ptin + 1.0f;
        // Unlike SampleFiller, this first advance wraps even when muted.
        if (px >= sdimx) {
            px = 0.0f;
        }
        ch_buffer[0] += gain;

        int iloc = 1;

        // Generate the sound for the channel
        while (iloc < n) {
            if (px < sdimx && !sync) {
                // The remaining steps shrink to 0 at the last sample, so the buffer ends on the
                // table value.
                xdif = WaveLibrary.readSdimNoiseSample((int) px) * asream - (n - (iloc + 1)) * kofs;
                gain = (short) (int) xdif;
            } else {
                xdif = 0.0f;
                gain = 0;
            }
            px = px + 1.0f;
            if (px >= sdimx) {
                px = 0.0f;
            }
            ch_buffer[iloc] += gain;
            iloc++;
        }

        // If the last sample was muted or outside the table, this is 0, and the next buffer ramps
        // from 0.
        ch.lastValue = xdif;
        ch.lastGain = asream;
        ch.position = px;
    }
}
