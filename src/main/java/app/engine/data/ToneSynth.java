package app.engine.data;

import app.engine.audio.ChannelState;
import app.engine.audio.SampleBuffers;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;

/** Renders the two slow tone tables of a channel into the sample buffer. */
public class ToneSynth {

    /**
     * Gain for the LOOP option.
     * While looping, the counter advances each time the position is 0; once it is past
     * the threshold the toggle is set and the counter restarts. The gain is 1 while the
     * toggle is set and 0.2 otherwise. With LOOP off the gain is 1.
     */
    public static float computeGain(ChannelState ch, int th, float wsum) {

        // If the LOOP option is on
        if (WaveLibrary.twoStroke) {

            // If the position is 0
            if (wsum == 0.0f) {

                // If the counter is greater than the threshold
                if (ch.counter > th) {
                    // The counter has passed the threshold, so the toggle is set and the count
                    // restarts. The increment below leaves the counter at 1.
                    ch.toggle = true;
                    ch.counter = 0;
                }

                // Otherwise clear the toggle
                else {
                    // Every other pass through position 0 clears the toggle. With threshold th,
                    // full gain therefore lasts one interval in every th + 1. For example, th = 3
                    // gives one interval in four.
                    ch.toggle = false;
                }

                // Increment the counter
                ch.counter++;
            }

            // Full gain while the toggle is set
            if (ch.toggle == true) {
                return 1.0f;
            }

            // Diminished gain with the LOOP option
            else {
                return (float) 0.2;
            }
        }

        // With the LOOP option off, leave the gain
        return 1.0f;
    }

    /**
     * Generate the sound samples for a normal tone channel.
     */
    public static void renderSamples(SoundSynthesizer synth, ChannelState ch,
                                     SampleBuffers samples, int n) {
        // Until the start point is computed below, ssum holds the stored position. The left
        // channel publishes it as leftPosition.
        float ssum = ch.position;
        float sign;

        // If this is the left channel
        if (ch.index == 0) {

            // Recalculate the sample data table positions and the intervals
            ToneBuilder.updateFrequency(WaveLibrary.tempo);
            // Only channel 0 recomputes the interval and publishes its position. Other channels
            // read leftPosition and firingInterval from the last left-channel call, so rendering
            // the left channel first keeps all channels on this buffer's values.
            WaveLibrary.leftPosition = ssum;
            WaveLibrary.leftInterval = WaveLibrary.firingInterval;

            // The left channel is inverted
            sign = -1.0f;
        } else {
            sign = 1.0f;
        }

        int th = ch.counter;
        boolean toggle = ch.toggle;

        // Get the zone table accel value, used as the LOOP threshold
        int kini = AccelLookup.getAccelValue();

        short[] ch_buffer = (samples.buffers[0]).samples;

        // Get data from the sound data structure and global variables
        int ncur = ch.index;
        float base = WaveLibrary.tempo;
        float offs = WaveLibrary.leftPosition;
        float modulo = WaveLibrary.firingInterval;
        float asum = ch.amplitude;
        float ltabx = synth.leftVolume;
        float rtabx = synth.rightVolume;
        boolean noisel = ch.muted;
        double xmul = ch.rateA * asum * WaveLibrary.currentLevel;
        double gmul = asum * ch.rateB * WaveLibrary.currentLevel;

        // Compute the data table lengths
        int nsdim0 = WaveLibrary.getSlowLeftLength();
        int sdim1 = WaveLibrary.getSlowHighLength();
        float lastg = ch.lastValue;

        // Compute the start point into the sound data tables
        ssum = (int) (offs - WaveLibrary.computeRatio(base, ch.offset) * (float)
                synth.sampleRate);

        // Compute the gains
        float gg0 = TableLookup.computeSingleLowGain() * (float) (xmul * 0.14285714285714) * ltabx * rtabx
                * WaveLibrary.delayL * WaveLibrary.timbreOffsetG * WaveLibrary.timbreOffsetI;
        float gg1 = TableLookup.computeSingleHighGain() * (float) (gmul * 0.14285714285714) * ltabx * rtabx
                * WaveLibrary.delayL * WaveLibrary.timbreOffsetG * WaveLibrary.timbreOffsetI;

        // If the sample index is negative, wrap it
        if (ssum < 0.0f) {
            ssum = (int) (ssum + modulo);
        }

        float usum;
        float wsum;
        short val;

        // If the sample is inside one of the data tables and the channel is not muted
        if (ssum >= 0.0f && (ssum < nsdim0 || ssum < sdim1) && !noisel) {

            // Multiply the gain for the LOOP option
            float gain = ToneSynth.computeGain(ch, kini, ssum);

            // Sample from the first table
            float xdif;
            if (ssum >= 0.0f && ssum < nsdim0) {
                xdif = WaveLibrary.readSlowLeftSample((int) ssum) * sign * gg0 * gain;
            } else {
                xdif = 0.0f;
            }

            // Sample from the second table
            float gdif;
            if (ssum >= 0.0f && ssum < sdim1) {
                gdif = gain * (WaveLibrary.readSlowHighSample((int) ssum) * sign * gg1);
            } else {
                gdif = 0.0f;
            }

            // Sign of the offset from the previous position (not used)
            float prev = ssum - 1.0f;
            int ncnt = prev < 0.0f ? -1 : prev == 0.0f ? 0 : 1;

            // Position of the next sample
            float npos = ssum + 1.0f;
            if (npos >= modulo) {
                npos = 0.0f;
            }

            usum = xdif + gdif;
            // If both this sample and the last stored value are 0, no ramp is needed.
            if (usum == 0.0f && lastg == 0.0f) {
                wsum = 0.0f;
                val = 0;
            } else {

                // Next sample, falling back to this one outside a table
                float xnext = 0.0f <= npos && npos < nsdim0
                        ? WaveLibrary.readSlowLeftSample((int) npos) * sign * gg0 * gain : xdif;
                float gnext = (0.0f <= npos && npos < sdim1
                        ? WaveLibrary.readSlowHighSample((int) npos) * sign * gg1 * gain : gdif) + xnext;

                // Ramp from the last value over the buffer when the jump is large enough
                float diff = usum - lastg;
                // A jump larger than rampThreshold is spread over the buffer. wsum is the per-sample
                // step, and the first sample is pulled back by n - 1 steps. For example, lastg 0,
                // usum 800 and n 8 give a step of 100 and a first sample of 100.
                if (Math.abs(Math.abs(diff)) > WaveLibrary.rampThreshold) {
                    wsum = diff / n;
                } else {
                    wsum = 0.0f;
                }
                if (wsum != 0.0f) {
                    usum = usum - (n - 1) * wsum + 0.0f;
                    float unext = gnext - (n - 2) * wsum + 0.0f;
                    // When one step back from the first sample lands exactly on lastg, the first
                    // sample becomes the mean of lastg and the adjusted next sample.
                    if (usum - wsum == lastg) {
                        usum = (lastg + unext) / 2.0f;
                    }
                } else {
                    usum = usum - (n - 1) * wsum + 0.0f;
                }
                val = (short) (int) usum;
            }
        } else {
            wsum = 0.0f;
            val = 0;
            usum = 0.0f;
        }

        // Advance the position, wrapping at the end of the interval
        ssum = ssum + 1.0f;
        // Only the left channel sets optionsPending on wrap, which lets commitPending copy the
        // pending options at an interval boundary.
        if (ssum >= modulo) {
            if (ncur == 0) {
                WaveLibrary.optionsPending = true;
            }
            ssum = 0.0f;
        }
        // Channels are mixed by adding. The compound assignment narrows to short, so a sum past
        // 32767 wraps around.
        ch_buffer[0] += val;

        float ramp = 0.0f;
        int iloc = 1;

        // For the remaining buffer samples
        while (iloc < n) {
            if (ssum >= 0.0f && (ssum < nsdim0 || ssum < sdim1) && !noisel) {
                float gain = ToneSynth.computeGain(ch, kini, ssum);
                // Each later sample subtracts its remaining steps. The last sample (iloc = n - 1)
                // subtracts nothing and ends on the table value.
                usum = (0.0f <= ssum && ssum < nsdim0
                        ? WaveLibrary.readSlowLeftSample((int) ssum) * sign * gg0 * gain : 0.0f)
                        + (0.0f <= ssum && ssum < sdim1
                        ? WaveLibrary.readSlowHighSample((int) ssum) * sign * gg1 * gain : 0.0f)
                        - (n - (iloc + 1)) * wsum + 0.0f;

                // Remember the per-sample ramp for positions outside the tables
                if (usum != 0.0f) {
                    ramp = usum / (n - iloc);
                }
            } else if (ramp != 0.0f) {
                usum = (n - (iloc + 1)) * ramp;
            } else {
                usum = 0.0f;
            }

            short val2 = (short) (int) usum;
            ssum = ssum + 1.0f;
            if (ssum >= modulo) {
                if (ncur == 0) {
                    WaveLibrary.optionsPending = true;
                }
                ssum = 0.0f;
            }
            ch_buffer[iloc] += val2;
            iloc++;
        }
        // This stores the final value before truncation to short. The next buffer ramps from it.
        ch.lastValue = usum;
        ch.lastGain = gg0;
        ch.position = ssum;
    }
}
