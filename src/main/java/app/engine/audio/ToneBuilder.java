package app.engine.audio;

import java.util.ArrayList;
import java.util.Random;

/** Builds tone data and updates the engine state. */
public class ToneBuilder {

    /**
     * Build one second of tone as a sum of weighted harmonics with random phases.
     * @param weights The harmonic weights as (possibly quoted) integers.
     */
    public static SoundPatch buildTones(ArrayList<String> weights) {

        // Number of harmonics
        int index = 16;
        int i = 1;

        // Create the mono 16-bit 44.1 kHz wave data
        SoundPatch ch_buffer = WaveLibrary.createWaveData((short) 1, 44100, (short) 16, 44100 * 4);

        // If the data could not be created
        if (ch_buffer == null) {
            return null;
        }

        // Create the sum array
        double[] dtemp = new double[44100];

        // Initialize the sum array
        for (int k = 0; k < 44100; k++) {
            dtemp[k] = 0;
        }

        // Set the waveform array size
        int size = (int) 44100.0f;
        float sumwt = 0;
        // toneLength bounds the normalize and convert loops below, so both stop at this size.
        WaveLibrary.toneLength = size;
        for (int k = 0; k < size; k++) {
            dtemp[k] = 0;
        }

        Random gen = new Random();

        // The LOOP option reads twice as many weights, using every second one
        if (WaveLibrary.twoStroke) {
            // With LOOP on, i steps by two each pass. Weights at list indices 1, 3, ..., 31 go to
            // harmonics 2, 4, ..., 32. With LOOP off, indices 0 to 14 go to harmonics 1 to 15. The
            // list must have 32 or 15 entries respectively.
            index = 32;
        }

        // For each harmonic
        for (; i < index; i++) {
            if (WaveLibrary.twoStroke) {
                i++;
            }

            // Get the weight for the sinewave
            float wt = Integer.valueOf(weights.get(i - 1).replace("\"", "")).intValue();
            sumwt = sumwt + wt;

            // Create a random phase angle in [0, 2*pi)
            double ix = gen.nextInt(628318);
            // nextInt(628318) gives 0 to 628317, so the phase lies in [0, 6.28317].
            float ph = (float) (ix / 100000.0);
            float f = i * 1.0f;

            // Add harmonic i; 0.000142476 is about 2*pi / 44100
            for (int k = 0; k < size; k++) {
                // Harmonic i completes i full cycles over the 44100 samples.
                float sample = (float) Math.sin(k * f * 0.000142476f + ph) * wt;
                dtemp[k] = dtemp[k] + sample;
            }
        }

        // Normalize the sum by the total weight into the sample buffer
        for (int k = 0; k < 44100 && k < WaveLibrary.toneLength; k++) {
            // With all weights 0, this is 0 / 0, which gives NaN. The int cast below turns NaN
            // into 0.
            WaveLibrary.firstSampleBuffer[k] = dtemp[k] / sumwt;
        }

        // Convert the samples to 16-bit
        for (int k = 0; k < 44100 && k < WaveLibrary.toneLength; k++) {
            // With non-negative weights the normalized sum stays within [-1, 1], so the scaled
            // value fits in a short.
            ch_buffer.samples[k] = (short) (int) (WaveLibrary.firstSampleBuffer[k] * 32767.0);
        }

        return ch_buffer;
    }

    /** Reset the state of the engine. */
    public static void resetState() {
        WaveLibrary.tempo = 0;
        // Each paired field copies the value just zeroed.
        WaveLibrary.tempoBase = WaveLibrary.tempo;
        WaveLibrary.tempoOutV = WaveLibrary.tempo;
        WaveLibrary.latchedPitchOffset = 0;
        WaveLibrary.pitchOffset = WaveLibrary.latchedPitchOffset;
        WaveLibrary.rampThreshold = 0;
        WaveLibrary.sceneGainC = WaveLibrary.rampThreshold;
        // Setting optionsPending makes commitPending below run and copy the cleared pending flags
        // to the active ones.
        WaveLibrary.optionsPending = true;
        WaveLibrary.sceneIndexE = 0;

        // Clear the option flags
        WaveLibrary.stereoActive = false;
        WaveLibrary.stereoEnabled = false;
        WaveLibrary.loopEnabledM = false;
        WaveLibrary.loopEnabledN = false;
        WaveLibrary.loopEnabledO = false;
        WaveLibrary.loopEnabledP = false;

        // Set the default options
        WaveLibrary.loopEnabled = true;
        WaveLibrary.delayL = 1.0f;
        WaveLibrary.tempoIndexS = 10;
        WaveLibrary.timbreOffsetF = 1.0f;
        WaveLibrary.timbreOffsetG = 1.0f;
        WaveLibrary.timbreOffsetI = 1.0f;
        WaveLibrary.timbreOffsetH = 1.0f;
        commitPending();
    }

    /** Zero the first nsamples samples of the buffer. */
    static void clearBuffer(SampleBuffers sbuffer, int nsamples) {
        short[] ch_buffer = (sbuffer.buffers[0]).samples;
        // nsamples must not exceed the buffer length.
        for (int i = 0; i < nsamples; i++) {
            ch_buffer[i] = 0;
        }
    }

    /**
     * If optionsPending is set, copy the pending option flags to the active ones and clear it.
     */
    public static void commitPending() {
        // optionsPending is set by resetState and when the left tone channel wraps its interval.
        // Pending flags are copied only while it is set.
        boolean pending = WaveLibrary.optionsPending;

        // Nothing is pending
        if (pending == false) {
            return;
        }

        if (pending == true) {

            // Copy the option settings to the active settings
            WaveLibrary.stereoActive = WaveLibrary.stereoEnabled;
            WaveLibrary.loopEnabledM = WaveLibrary.loopEnabledN;
            WaveLibrary.loopEnabledO = WaveLibrary.loopEnabledP;

            // The active settings are no longer pending
            WaveLibrary.optionsPending = false;
        }
    }

    /**
     * WaveLibrary.releaseLength = the length of the release data.
     */
    public static void updateReleaseLength(float recrpm) {
        // With no release data, releaseLength keeps its previous value. recrpm is not read.
        if (WaveLibrary.releaseData == null) {
            return;
        }
        WaveLibrary.releaseLength = WaveLibrary.releaseData.length;
    }

    /**
     * WaveLibrary.primarySdimLength = the length of the primary Sdim data.
     */
    public static void updatePrimarySdimLength(float recrpm) {
        if (WaveLibrary.primarySdimData == null) {
            return;
        }
        WaveLibrary.primarySdimLength = WaveLibrary.primarySdimData.length;
    }

    /**
     * WaveLibrary.gdimLength = the length of the Gdim data.
     */
    public static void updateGdimLength(float recrpm) {
        if (WaveLibrary.gdimData == null) {
            return;
        }
        WaveLibrary.gdimLength = WaveLibrary.gdimData.length;
    }

    /**
     * WaveLibrary.secondarySdimLength = the length of the secondary Sdim data.
     */
    public static void updateSecondarySdimLength(float recrpm) {
        if (WaveLibrary.secondarySdimData == null) {
            return;
        }
        WaveLibrary.secondarySdimLength = WaveLibrary.secondarySdimData.length;
    }

    /**
     * WaveLibrary.inDrumLength = the length of the drum data.
     */
    public static void updateInDrumLength(float recrpm) {
        if (WaveLibrary.inDrumData == null) {
            return;
        }
        WaveLibrary.inDrumLength = WaveLibrary.inDrumData.length;
    }

    /**
     * WaveLibrary.cycleLength = 44100 / max(recrpm / 120, 1);
     * WaveLibrary.resampleStep = that divisor.
     */
    public static void setRevolutionRate(float recrpm) {
        float runrpm = (float) recrpm / (float) 120.0;
        // The divisor is at least 1, so cycleLength is at most 44100. For example, 6000 rpm gives
        // 50 and 44100 / 50 = 882, while anything below 120 rpm gives 44100.
        if(runrpm < 1.0f) {runrpm = 1.0f;}
        if (runrpm != (float) 0.0) {
            WaveLibrary.cycleLength = (float) 44100.0 / runrpm;
        } else {
            WaveLibrary.cycleLength = (float) 0.0;
        }
        WaveLibrary.resampleStep = runrpm;
    }

    /**
     * WaveLibrary.rideLength = the length of the ride data.
     */
    public static void updateRideLength(float recrpm) {
        if (WaveLibrary.rideData == null) {
            return;
        }
        WaveLibrary.rideLength = WaveLibrary.rideData.length;
    }

    /**
     * WaveLibrary.randNoiseLength = the length of the random noise data.
     */
    public static void updateRandNoiseLength(float recrpm) {
        if (WaveLibrary.randNoiseData == null) {
            return;
        }
        WaveLibrary.randNoiseLength = WaveLibrary.randNoiseData.length;
    }

    /**
     * WaveLibrary.or32Length = the length of the or32 data.
     */
    public static void updateOr32Length(float recrpm) {
        if (WaveLibrary.or32Data == null) {
            return;
        }
        WaveLibrary.or32Length = WaveLibrary.or32Data.length;
    }

    /**
     * WaveLibrary.tertiarySdimLength = the length of the tertiary Sdim data.
     */
    public static void updateTertiarySdimLength(float recrpm) {
        if (WaveLibrary.tertiarySdimData == null) {
            return;
        }
        WaveLibrary.tertiarySdimLength = WaveLibrary.tertiarySdimData.length;
    }

    /**
     * WaveLibrary.firingInterval = the interval in samples at this rpm:
     * 44100 * ratioScale / recrpm (one engine cycle), or 0 when either is 0.
     */
    public static void updateFrequency(float recrpm) {
        float rpm = recrpm;
        double tempd;
        tempd = rpm / WaveLibrary.ratioScale;
        float freq = rpm;
        float thisone;
        if (freq <= (float) 0.0) {
            thisone = (float) 0.0;
        } else {
            // The interval is 44100 * ratioScale / rpm. For example, rpm 3000 and ratioScale 120
            // give 1764 samples.
            thisone = (float) (((double) 1.0 / tempd) * (double) 44100.0);
        }
        // An interval of 0 makes the renderer's wrap test true on every sample, so its position
        // resets to 0 each time.
        if (rpm == (float) 0 || WaveLibrary.ratioScale == (float) 0) {
            thisone = (float) 0;
        }
        WaveLibrary.firingInterval = thisone;
    }

    /**
     * WaveLibrary.sdimNoiseLength = the length of the Sdim noise data.
     */
    public static void updateSdimNoiseLength(float recrpm) {
        if (WaveLibrary.sdimNoiseData == null) {
            return;
        }
        WaveLibrary.sdimNoiseLength = WaveLibrary.sdimNoiseData.length;
    }
}
