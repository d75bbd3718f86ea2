/*
 * loadSoundData builds the channels: one single and one order channel per cylinder, each carrying
 * its angle relative to cylinder 0, plus one channel per background or event sound, all starting
 * muted. activateSound, deactivateSound, resetShift and resetVolume only flip muted and rewind
 * positions from the caller's thread. The playback thread started by startPlayback reads those
 * fields in renderBlock, which zeroes the shared buffer, latches the shared values, hands every
 * channel to its renderer and sends the mono block to the track. renderBlock reads shift without a
 * null check, so loadSoundData must run before startPlayback.
 */
package app.engine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.engine.data.ToneSynth;
import app.sensor.primary.ChannelUpdater;
import app.sensor.quaternary.QuaternaryChannelUpdater;
import app.sensor.secondary.SecondaryChannelUpdater;
import app.sensor.tertiary.TertiaryChannelUpdater;
import app.sim.filter.PulseFilter;
import app.sim.shaping.PulseShaper;
import app.sim.spark.SparkPulse;
import app.sim.throttle.ThrottlePulse;
import app.vehicle.VehicleManager;
import app.vehicle.sound.VehicleSoundConfig;

import java.util.ArrayList;

/**
 * Owns one engine's channels and the playback thread. Block after block the thread latches rpm,
 * throttle and level from WaveLibrary, lets every channel's renderer add its sound into the
 * buffer and writes the buffer to a RecordingAudioTrack. WaveLibrary and the renderers keep
 * static state, so only one synthesizer may play at a time.
 */
public class SoundSynthesizer {
    // Samples per block
    static final int BLOCK = 512;

    /**
     * The track's rate; the period checks in the tests assume 44100.
     */
    public int sampleRate = 44100;
    public float leftVolume = 1f;
    public float rightVolume = 1f;
    // Set on the channel that VehicleManager made current
    public boolean enhanced;
    // Cylinder stroke of the loaded model: 2 is a two-stroke
    public int mode;

    /**
     * The mix target shared by every renderer; only buffers[0].samples is allocated, BLOCK shorts
     * long, and that array is what each block writes out.
     */
    private final SampleBuffers buf = new SampleBuffers();
    // One channel per cylinder for the single and order sounds
    private final ArrayList<ChannelState> singles = new ArrayList<ChannelState>();
    private final ArrayList<ChannelState> orders = new ArrayList<ChannelState>();
    /**
     * Null until loadSoundData runs.
     */
    private ChannelState random, roadNoise, idling, gear, rpmLimit, shift, airBrake, squeal, gravel;
    /**
     * Held so release can stop and release the same track the thread writes to.
     */
    private RecordingAudioTrack track;
    private Thread thread;
    /**
     * volatile so the playback thread sees the false written by release and leaves its loop.
     */
    private volatile boolean running;

    /**
     * Allocates the one mix block; the channels come later from loadSoundData.
     */
    public SoundSynthesizer(SoundType type) {
        buf.buffers[0].samples = new short[BLOCK];
    }

    /** Builds the channels of the model: angles, per-cylinder amplitudes and volume coefficients. */
    public void loadSoundData(VehicleSoundConfig config) {
        mode = config.cylinderStroke;
        // Both lists are cleared so a reload replaces the channels instead of adding to them;
        // every channel made below is new, muted and at position 0.
        singles.clear();
        orders.clear();
        // Angles are stored relative to cylinder 0: angles 90 and 360 give offsets 0 and 270.
        float first = 0f;
        for (int i = 0; i < config.cylinderNum; i++) {
            // clankAnglesBackup needs at least cylinderNum entries, each one a number that
            // Float.parseFloat accepts.
            float angle = Float.parseFloat(config.clankAnglesBackup.get(i));
            if (i == 0) {
                first = angle;
            }
            // A missing or short coefficient list leaves amplitude 1 for the cylinders it does not
            // cover.
            float amplitude = 1f;
            if (config.cylinderVolumeCoefficients != null && i < config.cylinderVolumeCoefficients.size()) {
                amplitude = Float.parseFloat((String) config.cylinderVolumeCoefficients.get(i));
            }
            // Single channels carry gain 0; their volume comes from rateA and rateB instead.
            ChannelState single = channel(0f);
            single.index = i;
            single.offset = angle - first;
            single.amplitude = amplitude;
            single.rateA = config.singleLowVolumeCoefficient;
            single.rateB = config.singleHiVolumeCoefficient;
            singles.add(single);
            // An order channel shares its cylinder's offset and amplitude but takes the order
            // coefficient as its gain.
            ChannelState order = channel(config.orderVolumeCoefficient);
            order.index = i;
            order.offset = angle - first;
            order.amplitude = amplitude;
            orders.add(order);
        }
        // One channel each for the background and event sounds, all muted until activated.
        random = channel(config.randomVolumeCoefficient);
        roadNoise = channel(config.roadNoiseVolumeCoefficient);
        idling = channel(config.idlingVolumeCoefficient);
        gear = channel(config.gearVolumeCoefficient);
        rpmLimit = channel(config.rpmLimitVolumeCoefficient);
        shift = channel(config.shiftVolumeCoefficient);
        airBrake = channel(config.airBrakeVolumeCoefficient);
        squeal = channel(config.squealVolumeCoefficient);
        gravel = channel(config.gravelVolumeCoefficient);
    }

    private static ChannelState channel(float gain) {
        ChannelState ch = new ChannelState();
        ch.gain = gain;
        return ch;
    }

    /** Starts (unmutes) the sound; event sounds play from their beginning. */
    public void activateSound(SoundType t) {
        // channels returns a fresh list, which is empty for NONE, so a call with NONE changes
        // nothing.
        for (ChannelState ch : channels(t)) {
            // Event sounds restart from sample 0; the other sounds resume at their running
            // position.
            if (isEvent(t)) {
                rewind(ch);
            }
            ch.muted = false;
        }
    }

    /**
     * Puts the sound's switch at rest: the engine's own sounds play, the event sounds (shift, air
     * brake, tyre squeal, gravel) are muted and rewound.
     */
    public void deactivateSound(SoundType t) {
        for (ChannelState ch : channels(t)) {
            if (isEvent(t)) {
                ch.muted = true;
                rewind(ch);
            } else {
                // At rest the engine's sounds play, so deactivating them unmutes them.
                ch.muted = false;
            }
        }
    }

    /** Fires the shift sound once from its beginning. */
    public void resetShift() {
        // shift is null until loadSoundData has run.
        if (shift != null) {
            rewind(shift);
            shift.muted = false;
        }
    }

    /** Silences every channel. */
    public void resetVolume() {
        for (ChannelState ch : all()) {
            ch.muted = true;
            // Zeroing lastValue makes the next ramp start from silence; positions keep their
            // values.
            ch.lastValue = 0;
        }
    }

    /** Starts the playback thread, unless it runs already. */
    public synchronized void startPlayback() {
        // A second call while playing keeps the existing thread and track.
        if (running) {
            return;
        }
        // getMinBufferSize counts bytes and returns a negative error code for unsupported
        // settings; the floor of 8 * BLOCK = 4096 bytes (2048 samples, four blocks) keeps the size
        // positive.
        int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 8 * BLOCK);
        track = new RecordingAudioTrack(VehicleManager.appContext, AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
        // Set before the thread starts, or its loop would exit at once.
        running = true;
        // The thread keeps its own reference, so it writes to this track even after release clears
        // the field.
        final RecordingAudioTrack out = track;
        thread = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    // Nothing else in the loop waits, so write sets the pace of rendering.
                    renderBlock();
                    out.write(buf.buffers[0].samples, 0, BLOCK);
                }
            }
        }, "SoundSynthesizer");
        thread.start();
    }

    /** Stops the playback thread and releases the track; the channels stay loaded. */
    public synchronized void release() {
        if (!running) {
            return;
        }
        // The loop finishes its current block and write, then exits.
        running = false;
        try {
            // Joining before stop and release keeps the thread from writing to a released track.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the track is still stopped and released.
            Thread.currentThread().interrupt();
        }
        track.stop();
        track.release();
        track = null;
        thread = null;
    }

    /** Renders one block of every channel into the buffer. */
    void renderBlock() {
        // Renderers add into the buffer, so it must be zeroed first.
        ToneBuilder.clearBuffer(buf, BLOCK);
        // The tempo, pitch offset and level are latched before any channel renders, so every
        // channel in one block uses the same values.
        WaveLibrary.updateTempo();
        WaveLibrary.latchPitchOffset();
        WaveLibrary.applyPendingLevel();
        ToneBuilder.commitPending();
        // The singles are kept in cylinder order, so in each block cylinder 0, which refreshes the
        // shared interval and resample buffer, runs before the other cylinders.
        for (ChannelState ch : singles) {
            ToneSynth.renderSamples(this, ch, buf, BLOCK);
        }
        for (ChannelState ch : orders) {
            ChannelUpdater.advanceChannel(this, ch, buf, BLOCK);
        }
        SecondaryChannelUpdater.advanceChannel(this, random, buf, BLOCK);
        TertiaryChannelUpdater.advanceChannel(this, roadNoise, buf, BLOCK);
        SparkPulse.fillPulse(this, idling, buf, BLOCK);
        app.sim.lookup.PulseFiller.fillPulse(this, gear, buf, BLOCK);
        ThrottlePulse.fillPulse(this, rpmLimit, buf, BLOCK);
        PulseShaper.applyPulse(this, airBrake, buf, BLOCK);
        app.engine.pulse.PulseFiller.fillPulse(this, squeal, buf, BLOCK);
        QuaternaryChannelUpdater.advanceChannel(this, gravel, buf, BLOCK);
        // The shift sound plays once: it stops at the end of its sample.
        if (!shift.muted) {
            // rem counts the samples left in the shift sample, and the rendered count is clamped
            // to 1..BLOCK. For example, if the 700-sample sound starts at position 0, the first
            // block renders 512 samples. Once position is 512, rem is 188, so the second block
            // renders 188 and mutes.
            int rem = WaveLibrary.getTertiarySdimLength() - (int) shift.position;
            PulseFilter.applyPulse(this, shift, buf, Math.max(1, Math.min(BLOCK, rem)));
            // Reaching the end within this block mutes and rewinds the sound, so it stays silent
            // until resetShift or activateSound.
            if (rem <= BLOCK) {
                shift.muted = true;
                shift.position = 0;
            }
        }
    }

    private static boolean isEvent(SoundType t) {
        // These four play once: they are rewound on activation and muted at rest.
        return t == SoundType.SOUND_TYPE_SHIFT || t == SoundType.SOUND_TYPE_AIRBRAKE
                || t == SoundType.SOUND_TYPE_TYRE_SQUEAL || t == SoundType.SOUND_TYPE_GRAVEL;
    }

    private static void rewind(ChannelState ch) {
        ch.position = 0;
        ch.lastValue = 0;
    }

    private ArrayList<ChannelState> channels(SoundType t) {
        ArrayList<ChannelState> list = new ArrayList<ChannelState>();
        if (t == SoundType.SOUND_TYPE_SINGLE) {
            list.addAll(singles);
        } else if (t == SoundType.SOUND_TYPE_ORDER) {
            list.addAll(orders);
        } else {
            // NONE, and any type without a branch here, falls to null and adds nothing.
            ChannelState ch = t == SoundType.SOUND_TYPE_RANDOM ? random
                    : t == SoundType.SOUND_TYPE_ROAD_NOISE ? roadNoise
                    : t == SoundType.SOUND_TYPE_IDLING ? idling
                    : t == SoundType.SOUND_TYPE_GEAR ? gear
                    : t == SoundType.SOUND_TYPE_RPMLIMIT ? rpmLimit
                    : t == SoundType.SOUND_TYPE_SHIFT ? shift
                    : t == SoundType.SOUND_TYPE_AIRBRAKE ? airBrake
                    : t == SoundType.SOUND_TYPE_TYRE_SQUEAL ? squeal
                    : t == SoundType.SOUND_TYPE_GRAVEL ? gravel : null;
            if (ch != null) {
                list.add(ch);
            }
        }
        return list;
    }

    private ArrayList<ChannelState> all() {
        // Singles and orders are added once here and skipped in the loop; named channels still
        // null before loadSoundData are left out by channels.
        ArrayList<ChannelState> list = new ArrayList<ChannelState>(singles);
        list.addAll(orders);
        for (SoundType t : SoundType.values()) {
            if (t != SoundType.SOUND_TYPE_SINGLE && t != SoundType.SOUND_TYPE_ORDER) {
                list.addAll(channels(t));
            }
        }
        return list;
    }
}
