/*
 * Each test builds the model with SoundData in a fresh temporary folder and starts the manager's
 * engine. It then inspects channel fields by reflection or records the rendered output. record
 * sets rpm and throttle, lets the playback thread settle and has the RecordingAudioTrack capture a
 * stretch to record.txt. It checks the WAV header and returns the PCM, on which rms measures level
 * and period finds the repeat length of the note. The remaining tests call WaveLibrary's loaders
 * and the manager's result codes directly. After each test stopEngine ends playback, since
 * WaveLibrary and the renderers hold static state.
 */
package app.vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.engine.audio.ChannelState;
import app.engine.audio.ParamTable;
import app.engine.audio.RecordingAudioTrack;
import app.engine.audio.SoundPatch;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.WaveLibrary;
import app.sensor.tertiary.TertiaryReadingScaler;

/**
 * Robolectric supplies the Context, AudioTrack and external files directory on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEngineTest {
    /**
     * Each test gets its own folder, which is removed afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = org.robolectric.RuntimeEnvironment.getApplication();
    private VehicleManager manager;

    private VehicleManager loaded(boolean loud) throws Exception {
        File dir = folder.newFolder();
        SoundData.write(dir, loud);
        manager = new VehicleManager(context);
        SoundData.load(manager, dir);
        assertNull(manager.setCarModel(SoundData.MODEL));
        return manager;
    }

    @After
    public void stop() {
        // Tests that never loaded a model leave manager null; the others must have their playback
        // stopped before the next test loads.
        if (manager != null) manager.stopEngine();
    }

    /** Plays rpm and throttle for a while and returns the PCM recorded to record.txt. */
    private short[] record(int rpm, int throttle) throws Exception {
        manager.setRpm(rpm);
        manager.setAccel(throttle);
        // Blocks already queued were rendered with the old values; 50 ms lets the new rpm and
        // throttle reach the recorded part.
        Thread.sleep(50);
        // track is private in SoundSynthesizer, so it is read by reflection.
        RecordingAudioTrack track = ReflectionHelpers.getField(manager.soundChannel, "track");
        track.startRecording();
        // Callers judge only level and period, not the number of samples captured in these 150 ms.
        Thread.sleep(150);
        track.stopRecording();
        // The recording is read back from record.txt in the first external files directory.
        File wav = new File(context.getExternalFilesDirs(null)[0], "record.txt");
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(Arrays.copyOfRange(b.array(), 0, 4)));
        assertEquals("WAVEfmt ", new String(Arrays.copyOfRange(b.array(), 8, 16)));
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        assertEquals(16, b.getShort(34));
        // With a 44-byte header, 36 + data bytes equals the file length minus 8, which is what
        // WavWriter.close writes at offset 4.
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals(b.capacity() - 44, b.getInt(40));
        // Two bytes per mono 16-bit sample.
        short[] pcm = new short[b.getInt(40) / 2];
        b.position(44);
        b.asShortBuffer().get(pcm);
        return pcm;
    }

    /**
     * Root mean square; an empty recording gives 0 / 0 = NaN, which fails every comparison made on
     * it.
     */
    private static double rms(short[] pcm) {
        double sum = 0;
        for (short s : pcm) sum += (double) s * s;
        return Math.sqrt(sum / pcm.length);
    }

    /** The lag in [from, to] at which the signal best repeats itself. */
    private static int period(short[] pcm, int from, int to) {
        // Average-magnitude difference: each lag scores the summed |x[i] - x[i + lag]|, the lowest
        // score wins, and ties keep the smaller lag.
        int best = from;
        double bestScore = Double.MAX_VALUE;
        // n keeps i + lag inside the array for the largest lag and caps the work at 20000 samples;
        // a recording shorter than to makes n negative, every score 0, and from is returned.
        int n = Math.min(pcm.length - to, 20000);
        for (int lag = from; lag <= to; lag++) {
            double d = 0;
            for (int i = 0; i < n; i++) d += Math.abs(pcm[i] - pcm[i + lag]);
            if (d < bestScore) {
                bestScore = d;
                best = lag;
            }
        }
        return best;
    }

    @Test
    public void engineNoteFollowsRpmAndThrottle() throws Exception {
        loaded(false);
        assertTrue(manager.startEngine());
        manager.setLoad(0.7f);
        // Throttle 80 reads row 80 of the rising accel curve.
        short[] at3000 = record(3000, 80);
        assertTrue(rms(at3000) > 100);
        // One four-stroke cycle is 44100 * 120 / rpm samples.
        assertEquals(1764, period(at3000, 1000, 3000), 2);
        // At 6000 rpm the cycle halves to 882, and the window 600..1500 excludes 1764, where the
        // signal also repeats.
        assertEquals(882, period(record(6000, 80), 600, 1500), 2);
        // Throttle 20 must cut the level to under half of what throttle 80 gives.
        assertTrue(rms(record(3000, 20)) < rms(at3000) / 2);
    }

    @Test
    public void loadScalesTheLevel() throws Exception {
        loaded(false);
        manager.startEngine();
        manager.setLoad(0.7f);
        double full = rms(record(3000, 80));
        manager.setLoad(0.35f);
        // Halving the load from 0.7 to 0.35 must halve the level, within a tenth of the full
        // value.
        assertEquals(full / 2, rms(record(3000, 80)), full / 10);
    }

    @Test
    public void roadNoiseFollowsItsSpeedCurve() throws Exception {
        loaded(false);
        manager.startEngine();
        // Recording runs blocks on the playback thread before the scale is read.
        record(3000, 80);
        // Road noise has one curve: its row of 100 is full level.
        assertEquals(1f, TertiaryReadingScaler.computeScale(), 0.001f);
    }

    @Test
    public void gravelIsHeardOnlyWhilePlaying() throws Exception {
        loaded(false);
        manager.startEngine();
        manager.setLoad(0.7f);
        // With the throttle shut, only gravel has a level.
        assertEquals(0, rms(record(3000, 0)), 0);
        manager.playGravel();
        // playGravel unmutes the gravel channel, which lifts the level above 100.
        assertTrue(rms(record(3000, 0)) > 100);
        manager.stopGravel();
        // stopGravel brings the output back to exact silence.
        assertEquals(0, rms(record(3000, 0)), 0);
    }

    private ChannelState channel(String name) {
        // The named ChannelState fields are private, so they are read by reflection.
        return ReflectionHelpers.getField(manager.soundChannel, name);
    }

    @Test
    public void startSetsEngineSoundsPlayingAndEventSoundsAtRest() throws Exception {
        loaded(true);
        // Playing gravel before the start shows that startEngine puts it back at rest.
        manager.playGravel();
        manager.startEngine();
        for (String name : new String[] {"random", "roadNoise", "idling", "gear", "rpmLimit"}) {
            assertFalse(name, channel(name).muted);
        }
        for (String name : new String[] {"shift", "airBrake", "squeal", "gravel"}) {
            assertTrue(name, channel(name).muted);
        }
        ArrayList<ChannelState> singles = ReflectionHelpers.getField(manager.soundChannel, "singles");
        // Index 1 is the second cylinder's single channel.
        assertFalse(singles.get(1).muted);
        manager.playGravel();
        assertFalse(channel("gravel").muted);
        manager.stopGravel();
        assertTrue(channel("gravel").muted);
    }

    @Test
    public void pauseFiresTheShiftSoundOnce() throws Exception {
        loaded(false);
        manager.startEngine();
        // Pausing fires the shift sound from its start.
        manager.pauseEngine();
        assertFalse(channel("shift").muted);
        // The 700-sample shift sound ends within two blocks and stays silent.
        Thread.sleep(100);
        assertTrue(channel("shift").muted);
        assertEquals(0f, channel("shift").position, 0f);
    }

    @Test
    public void stopSilencesAndStartPlaysAgain() throws Exception {
        loaded(false);
        manager.startEngine();
        manager.setLoad(0.7f);
        // stopEngine releases the track and mutes every channel.
        manager.stopEngine();
        assertNull(ReflectionHelpers.getField(manager.soundChannel, "track"));
        assertTrue(channel("random").muted);
        // Starting again must build a new track and thread over the same channels.
        assertTrue(manager.startEngine());
        assertTrue(rms(record(3000, 80)) > 100);
    }

    @Test
    public void loadWavReadsPcmAndRejectsTheRest() throws Exception {
        // A missing file yields null, not an exception.
        assertNull(WaveLibrary.loadWav(new File(folder.getRoot(), "missing.txt").getPath()));
        File bad = folder.newFile();
        // Each bad file differs from a valid header in one four-byte tag: first RIFX in place of
        // RIFF, then AVI in place of WAVE.
        SoundData.lines(bad, "RIFX....WAVEfmt ....");
        assertNull(WaveLibrary.loadWav(bad.getPath()));
        SoundData.lines(bad, "RIFF....AVI fmt ....");
        assertNull(WaveLibrary.loadWav(bad.getPath()));
        File good = folder.newFile();
        // Four samples make 8 data bytes: 01 00 FE FF 03 00 04 00.
        SoundData.wav(good, new short[] {1, -2, 3, 4});
        byte[] bytes = Files.readAllBytes(good.toPath());
        assertEquals(4, WaveLibrary.loadWav(good.getPath()).length);
        // With offset 22 set to 2 channels, the same 8 bytes become two 16-bit frames, (1, -2) and
        // (3, 4).
        bytes[22] = 2; // stereo
        Files.write(good.toPath(), bytes);
        SoundPatch stereo = WaveLibrary.loadWav(good.getPath());
        assertEquals(-2, stereo.pointEnvelopes[0].endValue);
        assertEquals(3, stereo.pointEnvelopes[1].startValue);
        // With offset 34 set to 8 bits, the bytes pair up as (01, 00), (FE, FF), (03, 00), (04,
        // 00), so frame 1 holds -2 and -1 and the length is 4 frames.
        bytes[34] = 8; // 8 bits
        Files.write(good.toPath(), bytes);
        stereo = WaveLibrary.loadWav(good.getPath());
        assertEquals(4, stereo.length);
        assertEquals(-2, stereo.gearEnvelopes[1].lowByte);
        assertEquals(-1, stereo.gearEnvelopes[1].highByte);
        // Offset 20 is the format tag.
        bytes[20] = 3; // IEEE float, not linear PCM
        Files.write(good.toPath(), bytes);
        assertNull(WaveLibrary.loadWav(good.getPath()));
    }

    @Test
    public void loadCsvTablesReadsFirstColumnsAndLeavesMissingEmpty() throws Exception {
        File curve = folder.newFile();
        // Three rows: only the first column is kept, the quotes around 7 are dropped and the
        // trailing newline adds no row.
        SoundData.lines(curve, "5,x\n\"7\"\n9\n");
        // The second path names no file.
        ParamTable table = WaveLibrary.loadCsvTables(curve.getPath(), new File(folder.getRoot(), "none").getPath());
        assertEquals(3, table.count);
        assertArrayEquals(new int[] {5, 7, 9}, table.indices);
        assertEquals(0, table.total);
        assertNull(table.offsets);
        File header = folder.newFile();
        SoundData.lines(header, "rpm,volume\n100\n");
        // A null first path with a header-row second file gives null.
        assertNull(WaveLibrary.loadCsvTables(null, header.getPath()));
        // A null second path still reads the first file.
        assertEquals(3, WaveLibrary.loadCsvTables(curve.getPath(), null).count);
    }

    @Test
    public void selectAndModelResults() throws Exception {
        VehicleManager fresh = new VehicleManager(context);
        // On a fresh manager with no model, a null type gives code 1.
        assertEquals(1, fresh.selectVehicleType(null).code);
        // The bundles are hidden, so no bike's data loads.
        assertEquals(1, fresh.selectVehicleType("Vehicle_Type_01").code);
        // Without a loaded model the engine does not start.
        assertFalse(fresh.startEngine());
        assertEquals(2, fresh.setCylinderAngles(1, new ArrayList<String>(Arrays.asList("0"))).code);
        loaded(false);
        // After loading, three cylinders with two angles give code 1, while one cylinder with one
        // angle on the fresh manager gave 2.
        assertEquals(1, manager.setCylinderAngles(3, new ArrayList<String>(Arrays.asList("0", "270"))).code);
        assertEquals(1, manager.setCarModel(null).code);
        // Neither the Vehicle_Type_02 name nor the unknown Vehicle_Type_01 name is in carModels;
        // they get codes 2 and 3.
        assertEquals(2, manager.setCarModel("Vehicle_Type_02_YZ450F").code);
        assertEquals(3, manager.setCarModel("Vehicle_Type_01_OTHER").code);
        // The failed calls left MODEL selectable.
        assertNull(manager.setCarModel(SoundData.MODEL));
    }
}
