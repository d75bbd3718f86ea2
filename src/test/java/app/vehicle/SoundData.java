/*
 * write lays out the whole model as plain files: the status and sound-file lists named after
 * MODEL, the rpm and accel curves, and three short WAV sample files that the lists point to. load
 * builds a VehicleSoundConfig from the two lists and installs it as the manager's only model and
 * current model, with a fresh synthesizer. It then calls the manager's load steps by reflection in
 * a fixed order. write must run on dir before load reads it.
 */
package app.vehicle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;

import app.engine.audio.SoundSynthesizer;
import app.engine.audio.SoundType;
import app.engine.audio.ToneBuilder;
import app.vehicle.sound.VehicleSoundConfig;

/**
 * A two-cylinder four-stroke model (cylinders at 0 and 270 degrees) in the plain form the manager
 * reads after decryption, loaded into a manager by its own load steps.
 */
final class SoundData {
    /**
     * Names both list files and is the key that setCarModel must be given.
     */
    static final String MODEL = "Vehicle_Type_01_YZR_M1";

    private SoundData() {}

    /**
     * Writes the model into dir. loud gives the engine's background sounds (random, road noise,
     * idling, gear, rev limit) a volume; without it only the firing and order sounds play.
     */
    static void write(File dir, boolean loud) throws IOException {
        // The result is ignored; a directory that cannot be made surfaces as an IOException from
        // the first file write.
        dir.mkdirs();
        // With 0, the five status entries tied to the background sounds are zero; with 1, they
        // match the other entries.
        String bg = loud ? "1" : "0";
        String[] status = {"Vehicle_Type_01", "4", "2", "0,270", "0,0", "1,1", "1,1",
                "100,50,30,20,10,5,5,5,5,5,5,5,5,5,5", "1", "1", "1", bg, bg, "1", bg, bg, "1", "1", bg,
                "1", "1", "1", "1", "1", "1", "1", "1"};
        // Twelve sample names in SoundFileKey order, each read as <name>.txt in dir; only three
        // distinct files are written below.
        String[] names = {"single", "single", "noise", "noise", "noise", "noise", "noise", "noise",
                "shift", "noise", "noise", "noise"};
        StringBuilder files = new StringBuilder();
        // The curve names follow the twelve sample names in the same list file.
        for (String name : names) files.append(name).append('\n');
        // Volume curves in SoundFileKey order: rpm rows all 100, accel rows rise with the throttle.
        files.append("accel\nrpm\naccel\nrpm\naccel\nrpm\naccel\nrpm\nrpm\naccel\nrpm\naccel\nrpm\n")
                .append("accel\nrpm\naccel\nrpm\naccel\nrpm\nrpm\naccel\nrpm\naccel\nrpm\n");
        lines(new File(dir, MODEL + "_STS.txt"), String.join("\n", status));
        lines(new File(dir, MODEL + "_SSF.txt"), files.toString());
        StringBuilder rpm = new StringBuilder();
        StringBuilder accel = new StringBuilder();
        // 751 rows, every one 100.
        for (int i = 0; i <= 750; i++) rpm.append("100\n");
        // 101 rows from 0 to 100, so row n holds n and the level rises linearly with throttle,
        // starting from 0.
        for (int i = 0; i <= 100; i++) accel.append(i).append('\n');
        lines(new File(dir, "rpm.txt"), rpm.toString());
        lines(new File(dir, "accel.txt"), accel.toString());
        short[] single = new short[400];
        // A decaying tone: amplitude 8000 at i = 0 falling linearly to zero at 400, with a period
        // of about 21 samples (2π / 0.3).
        for (int i = 0; i < single.length; i++) single[i] = (short) (8000 * Math.sin(i * 0.3) * (400 - i) / 400);
        wav(new File(dir, "single.txt"), single);
        short[] noise = new short[997];
        // Seed 1 makes every run write the same noise, with values from -2000 to 1999.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) noise[i] = (short) (random.nextInt(4000) - 2000);
        wav(new File(dir, "noise.txt"), noise);
        short[] shift = new short[700];
        // A square wave of ±6000, 25 samples high then 25 low, so its period is 50 samples; its
        // 700 samples span just over one 512-sample block.
        for (int i = 0; i < shift.length; i++) shift[i] = (short) (i % 50 < 25 ? 6000 : -6000);
        wav(new File(dir, "shift.txt"), shift);
    }

    /** Loads the model in dir into the manager as loadCarModels does after decryption. */
    static void load(VehicleManager manager, File dir) throws Exception {
        manager.carModels = new HashMap<String, VehicleSoundConfig>();
        VehicleSoundConfig config = new VehicleSoundConfig().load(
                new File(dir, MODEL + "_STS.txt").getPath(), new File(dir, MODEL + "_SSF.txt").getPath());
        manager.carModels.put(MODEL, config);
        manager.carModel = config;
        ToneBuilder.resetState();
        manager.soundChannel = new SoundSynthesizer(SoundType.SOUND_TYPE_NONE);
        // The load steps build "/<dir>/<name>.txt"; the leading slash doubles harmlessly.
        manager.carModelDir = dir.getPath();
        // Each step is a no-argument method of VehicleManager, run in this order on the one
        // manager; a step name with no such method throws NoSuchMethodException and the load
        // fails.
        for (String step : new String[] {"loadIgnitionSound", "loadStartSound", "applyCarModelSettings",
                "loadThrottleSound", "loadIdleSound", "loadRoadNoiseSound", "loadGearSound", "loadShiftSound",
                "loadRpmLimitSound", "loadTyreSquealSound", "loadGravelSound", "loadAirbrakeSound",
                "loadBrakeSound", "loadSingleLeftParams", "loadSingleRightParams", "loadOrderParams",
                "loadRandomParams", "loadIdlingParams", "loadRoadNoiseParams", "loadGearParams",
                "loadRpmLimitParams", "loadMasterParams", "loadGravelParams"}) {
            Method method = VehicleManager.class.getDeclaredMethod(step);
            // setAccessible lets invoke reach non-public steps.
            method.setAccessible(true);
            method.invoke(manager);
        }
    }

    static void lines(File file, String text) throws IOException {
        // The PrintWriter creates or truncates the file; print adds no newline of its own, so the
        // text ends exactly as given.
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.print(text);
        }
    }

    /** A mono 16-bit 44100 Hz RIFF/WAVE file. */
    static void wav(File file, short[] samples) throws IOException {
        // Sized exactly: 44 header bytes plus 2 per sample, e.g. 400 samples give 844 bytes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples.length * 2)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The same header layout as WavWriter, but with the sizes filled in at once: 36 + data
        // bytes at offset 4 and the data bytes at offset 40.
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) b.putShort(s);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
