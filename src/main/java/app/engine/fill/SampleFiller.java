package app.engine.fill;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

/** Mixes the right Sdim table of a channel into the sample buffer. */
public class SampleFiller {

    /**
     * Add n samples from the right Sdim table to the sample buffer.
     * @param n The number of sound samples to add to the buffer.
     * @return True if the table position wrapped back to the start.
     */
    @SuppressWarnings("unused")
    public static boolean fillSamples(SoundSynthesizer ss, ChannelState ch, SampleBuffers samples, int n) {

        // Get the current position in the sound data
        float ptin = ch.position;

        // Update the used length of the table
        ToneBuilder.updateReleaseLength(WaveLibrary.tempo);

        // Samples are added into the first buffer, so its length must be at least n.
        short[] ch_buffer = (samples.buffers[0]).samples;
        boolean sync = ch.muted;

        // Compute the amplitude
        float voldim = ch.gain * WaveLibrary.currentLevel;
        float lastg = ch.lastValue;

        // Get the Sdim data table length
        long sdim = WaveLibrary.getSdimRightLength();

        // Scale the amplitude by the synthesizer's left and right levels
        float asream = voldim * ss.leftVolume * ss.rightVolume;
        float sdimx = (float) sdim;

        // gain holds the truncated 16-bit sample value.
        short gain;
        float wdif;
        if (ptin < sdimx && !sync) {
            wdif = WaveLibrary.readSdimRightSample((int) ptin) * asream;
            gain = (short) (int) wdif;
        } else {
            wdif = 0.0f;
            gain = 0;
        }

        // Advance; a muted channel is not wrapped here
        float px = ptin + 1.0f;
        // A muted channel may pass the table end here. The loop below wraps whether or not the
        // channel is muted.
        ptin = px >= sdimx && !sync ? 0.0f : px;
        ch_buffer[0] += gain;

        // Only a wrap at samples 1 to n-1 sets this flag. A wrap taken at the first sample is not
        // reported.
        boolean emptyQ = false;
        int iloc = 1;

        // Generate the sound for the channel
        while (iloc < n) {
            if (ptin < sdimx && !sync) {
                wdif = WaveLibrary.readSdimRightSample((int) ptin) * asream;
                gain = (short) (int) wdif;
            } else {
                wdif = 0.0f;
                gain = 0;
            }
            ch_buffer[iloc] += gain;

            // Wrap at the end of the sound data
            ptin = ptin + 1.0f;
            if (ptin >= sdimx) {
                ptin = 0.0f;
                emptyQ = true;
            }
            iloc++;
        }

        // This is the last scaled sample before truncation, and it is 0 if that sample was muted
        // or outside the table.
        ch.lastValue = wdif;
        ch.lastGain = asream;
        ch.position = ptin;

        // Return whether the table position wrapped
        return emptyQ;
    }

}
