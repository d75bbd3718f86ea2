/*
 * Holds the engine audio state as static fields shared across the program: loaded sample sets
 * (SoundPatch), numeric settings, volume-curve tables and the staged values that setters write and
 * apply methods copy. loadWav parses a PCM WAV file's RIFF header and hands the channel count, bit
 * depth and data size to createWaveData, which allocates the buffer that loadWav then fills.
 * loadCsvTables uses readCsv to turn the first column of up to two CSV files into int arrays of a
 * ParamTable. Each read…Sample method returns a sample at an index wrapped by that set's length,
 * and gives 0 when the set is not loaded. wavSemaphore lets only one loadWav run at a time, and
 * readSemaphore does the same for loadCsvTables.
 */
package app.engine.audio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;

public class WaveLibrary {
    public static float firstFloatSetting;
    public static int firstIntSetting;
    public static SoundPatch slimData;
    public static float secondFloatSetting;
    public static SoundPatch shimData;
    public static float thirdFloatSetting;
    public static boolean firstFlag;
    public static int secondIntSetting;
    public static float fourthFloatSetting;
    public static float fifthFloatSetting;
    public static float sixthFloatSetting;
    public static float seventhFloatSetting;
    public static SoundPatch slowHighData;
    public static float eighthFloatSetting;
    public static SoundPatch slowLeftData;
    public static float ninthFloatSetting;
    public static SoundPatch oddDrumData;
    public static boolean secondFlag;
    public static SoundPatch randNoiseData;
    public static boolean stereoEnabled;
    public static SoundPatch gdimData;
    public static float tenthFloatSetting;
    public static SoundPatch or32Data;
    public static boolean thirdFlag;
    public static SoundPatch quinarySdimData;
    public static boolean fourthFlag;
    public static SoundPatch secondarySdimData;
    public static boolean fifthFlag;
    public static SoundPatch tertiarySdimData;
    public static boolean sixthFlag;
    public static SoundPatch primarySdimData;
    public static boolean seventhFlag;
    public static SoundPatch quaternarySdimData;
    /**
     * Divisor in computeRatio; while it is 0, computeRatio returns 0 whatever its arguments.
     */
    public static float sampleRate;
    public static int firstTableCount;
    public static int[] firstTable;
    public static int secondTableCount;
    public static int[] secondTable;
    public static int thirdTableCount;
    public static int[] thirdTable;
    public static int fourthTableCount;
    public static int[] fourthTable;
    public static boolean eighthFlag;
    public static int fifthTableCount;
    public static boolean useScaledTempo;
    public static int[] fifthTable;
    /**
     * Live level; applyPendingLevel overwrites it with pendingLevel, so a value set through
     * setPendingLevel has no effect here until that call.
     */
    public static float currentLevel;
    public static int sixthTableCount;
    /**
     * Staged level written by setPendingLevel and read only when applyPendingLevel copies it into
     * currentLevel.
     */
    public static float pendingLevel;
    public static int[] sixthTable;
    public static int thirdIntSetting;
    public static int seventhTableCount;
    public static float eleventhFloatSetting;
    public static int[] seventhTable;
    public static float twelfthFloatSetting;
    public static int eighthTableCount;
    public static float thirteenthFloatSetting;
    public static int[] eighthTable;
    public static float fourteenthFloatSetting;
    public static int ninthTableCount;
    public static float fifteenthFloatSetting;
    public static int[] ninthTable;
    public static float sixteenthFloatSetting;
    public static int tenthTableCount;
    public static float seventeenthFloatSetting;
    public static int[] tenthTable;
    public static float eighteenthFloatSetting;
    public static int eleventhTableCount;
    public static float nineteenthFloatSetting;
    public static int[] eleventhTable;
    public static float twentiethFloatSetting;
    public static int twelfthTableCount;
    public static float twentyFirstFloatSetting;
    public static int[] twelfthTable;
    public static float twentySecondFloatSetting;
    public static int thirteenthTableCount;
    public static float twentyThirdFloatSetting;
    public static int[] thirteenthTable;
    public static float twentyFourthFloatSetting;
    public static int fourteenthTableCount;
    /**
     * Result of updateTempo, which keeps it at 120 or more.
     */
    public static int tempo;
    public static int[] fourteenthTable;
    /**
     * Input to updateTempo, stored by setTempoBase as a truncated int.
     */
    public static int tempoBase;
    public static int fifteenthTableCount;
    public static int fourthIntSetting;
    public static int[] fifteenthTable;
    /**
     * Snapshot of pitchOffset taken by latchPitchOffset; later setPitchOffset calls leave it
     * unchanged until the next latch.
     */
    public static float latchedPitchOffset;
    public static int sixteenthTableCount;
    public static float pitchOffset;
    public static int[] sixteenthTable;
    /**
     * Multiplier applied in computeRatio after the division by sampleRate.
     */
    public static float ratioScale;
    public static int seventeenthTableCount;
    public static float twentyFifthFloatSetting;
    public static int[] seventeenthTable;
    // Sample sets without a numbered slot: throttle, idling, tyre squeal and starter sounds
    public static SoundPatch rideData;
    public static SoundPatch inDrumData;
    public static SoundPatch sdimNoiseData;
    public static SoundPatch releaseData;
    // Volume curves (rpm row, accel row) of each sound and their entry counts
    public static int[] primaryRpmTable;
    public static int[] primaryAccelTable;
    public static int[] secondaryRpmTable;
    public static int[] secondaryAccelTable;
    public static int[] tertiaryRpmTable;
    public static int[] tertiaryAccelTable;
    public static int primaryRpmIndex;
    public static int primaryAccelIndex;
    public static int secondaryRpmIndex;
    public static int secondaryAccelIndex;
    public static int tertiaryRpmIndex;
    public static int tertiaryAccelIndex;
    public static int[] idlingRpmTable;
    public static int[] idlingAccelTable;
    public static int[] gearRpmTable;
    public static int[] gearAccelTable;
    public static int[] rpmLimitRpmTable;
    public static int[] rpmLimitAccelTable;
    public static int[] masterAccelTable;
    public static int[] singleLowRpmTable;
    public static int[] singleLowAccelTable;
    public static int[] singleHighRpmTable;
    public static int[] singleHighAccelTable;
    public static int idlingRpmIndex;
    public static int idlingAccelIndex;
    public static int gearRpmIndex;
    public static int gearAccelIndex;
    public static int rpmLimitRpmIndex;
    public static int rpmLimitAccelIndex;
    public static int masterAccelIndex;
    public static int singleHighAccelIndex;
    public static int singleLowRpmIndex;
    public static int singleLowAccelIndex;
    public static int singleHighRpmIndex;
    // true: two-stroke engine
    public static boolean twoStroke;
    public static boolean loopEnabled;
    public static boolean stereoActive;
    public static boolean loopEnabledM;
    public static boolean loopEnabledN;
    public static boolean loopEnabledO;
    public static boolean loopEnabledP;
    // Set when the first single channel wraps its interval; pending options are committed then
    public static boolean optionsPending;
    // A jump between blocks larger than this is ramped over the block
    public static float rampThreshold;
    public static float sceneGainC;
    public static float delayL = 1f;
    public static float timbreOffsetF = 1f;
    public static float timbreOffsetG = 1f;
    public static float timbreOffsetH = 1f;
    public static float timbreOffsetI = 1f;
    // Single firing interval in samples and the first single channel's position
    public static float firingInterval;
    public static float leftInterval;
    public static float leftPosition;
    // Samples per engine cycle (order sound) and the resampling step of the order tone
    public static float cycleLength;
    public static float resampleStep;
    public static float previousCycleLength;
    public static int readOffset;
    // Sample lengths of the loaded sets
    public static float rideLength;
    public static float inDrumLength;
    public static float gdimLength;
    public static float or32Length;
    public static float sdimNoiseLength;
    public static float secondarySdimLength;
    public static float tertiarySdimLength;
    public static float primarySdimLength;
    public static float releaseLength;
    public static float randNoiseLength;
    /**
     * Default length used with the two 44100-entry buffers below; nothing in this class resizes
     * them.
     */
    public static int toneLength = 44100;
    public static int tempoOutV;
    public static int sceneIndexE;
    public static int tempoIndexS;
    public static double[] firstSampleBuffer = new double[44100];
    public static double[] secondSampleBuffer = new double[44100];
    /**
     * Scratch buffer for the first 20 bytes of each WAV file. It is static and reused by every
     * load, so loadWav fills and reads it only while holding wavSemaphore.
     */
    private static byte[] headerBytes = new byte[20];
    /**
     * One permit, so concurrent loadCsvTables calls run one after another; every return after a
     * successful acquire releases it.
     */
    private static Semaphore readSemaphore = new Semaphore(1);
    /**
     * One permit guarding loadWav and the shared headerBytes; each return statement after the
     * acquire releases it, so a new early return must release too.
     */
    private static Semaphore wavSemaphore = new Semaphore(1);
    // Miss counters: a missing sample set is only logged once every 100000 accesses.
    private static int odimMissCount = 0;
    private static int odmMissCount = 0;
    private static int rdmMissCount = 0;
    private static int rdimMissCount = 0;
    private static int idmMissCount = 0;
    private static int idimMissCount = 0;
    private static int rndmMissCount = 0;
    private static int rndimMissCount = 0;
    private static int gdmMissCount = 0;
    private static int gdimMissCount = 0;
    private static int tertiarySdmMissCount = 0;
    private static int tertiarySdimMissCount = 0;
    private static int shdmMissCount = 0;
    private static int sldmMissCount = 0;
    private static int shimMissCount = 0;
    private static int slimMissCount = 0;
    private static int quinarySdmMissCount = 0;
    private static int quinarySdimMissCount = 0;
    private static int secondarySdmMissCount = 0;
    private static int secondarySdimMissCount = 0;
    private static int primarySdmMissCount = 0;
    private static int primarySdimMissCount = 0;
    private static int quaternarySdmMissCount = 0;
    private static int quaternarySdimMissCount = 0;

    /**
     * Returns offset / sampleRate * ratioScale / index, or 0 when sampleRate is 0 or index is not
     * positive. The quotient is computed before the check; float division by zero gives infinity
     * or NaN instead of throwing, and the guard then discards it. Example: offset 1000, sampleRate
     * 500, ratioScale 3, index 2 gives 1000/500 = 2, times 3 = 6, over 2 = 3.
     */
    public static float computeRatio(float index, float offset) {
        float rate = sampleRate;
        float lengthDecrease = 0.0F;

        float out = offset / rate * ratioScale / index;

        if (rate == 0.0F || index <= 0.0F) {
            lengthDecrease = 0;
        } else {
            lengthDecrease = out;
        }

        return lengthDecrease;
    }

    /**
     * Moves f1 up or down by f3 and clamps the result to [0, 1]. Example: 0.9 plus 0.3 is 1.2 and
     * returns 1.0; 0.2 minus 0.5 is -0.3 and returns 0.0. A value exactly at 0 or 1 passes through
     * either branch unchanged.
     */
    public static float offsetClamped(float f1, boolean add, float f3) {
        float f4 = f1;
        if (add) {
            f4 += f3;
        } else {
            f4 -= f3;
        }
        if (f4 <= 0.0F) {
            f4 = 0.0F;
        } else if (f4 >= 1.0F) {
            f4 = 1.0F;
        }
        return f4;
    }

    /**
     * Reads primarySdimData.samples, which createWaveData allocates only for mono 16-bit files;
     * for other layouts that array is null. When no set is loaded, primarySdimMissCount counts the
     * calls and the 100001st logs once and resets the count, so each following run of 100001 calls
     * gives one line.
     */
    public static float readPrimarySdimSample(int index) {
        if (primarySdimData == null) {
            ++primarySdimMissCount;
            if (primarySdimMissCount > 100000) {
                primarySdimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        // Wrap the index around the sample length.
        while (getPrimarySdimLength() <= index) {
            index -= getPrimarySdimLength();
        }
        // The wrap is done by repeated subtraction and only for indices at or past the length.
        // Example: length 1000 and index 2500 become 1500, then 500. An index below the length is
        // used as given.
        return primarySdimData.samples[index];
    }

    /**
     * Keeps its own miss counter apart from readPrimarySdimSample's. The read method calls this
     * getter only after it has found the data present, so its loop never advances this counter.
     */
    public static int getPrimarySdimLength() {
        if (primarySdimData == null) {
            ++primarySdmMissCount;
            if (primarySdmMissCount > 100000) {
                primarySdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return primarySdimData.length;
    }

    // Clamps table[lastIndex] (or 0 if out of range) into [minPos, needle].
    public static int clampFromTable(int minPos, int needle, int[] table, int maxPos, int lastIndex) {
        int candidateValue;
        // Pulls an index past the end back to the last valid entry, so a stale lastIndex still
        // reads the final value.
        if (lastIndex >= maxPos) {
            lastIndex = maxPos - 1;
        }

        if (minPos <= lastIndex && lastIndex < maxPos) {
            candidateValue = table[lastIndex];
        } else {
            candidateValue = 0;
        }

        if (candidateValue > needle) {
            candidateValue = needle;
        }

        if (candidateValue < minPos) {
            candidateValue = minPos;
        }

        return candidateValue;
    }

    /**
     * Returns null on any failure after logging it, and logs with the class name taken from a
     * stack trace. The data must be uncompressed PCM with 1 or 2 channels at 8 or 16 bits;
     * createWaveData turns down every other layout.
     */
    public static SoundPatch loadWav(String fileName) {
        try {
            // If the wait is interrupted no permit was taken, so this return releases nothing.
            wavSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        int frequency = 0;
        int headerSize = 0;
        SoundPatch soundWave = null;
        short format = 0;
        short frame = 0;
        short frame2 = 0;
        File file = new File(fileName);
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
            wavSemaphore.release();
            return null;
        }
        try {
            // Header layout: "RIFF" at byte 0, "WAVE" at byte 8, "fmt " at byte 12 and the fmt
            // chunk size, little-endian, at bytes 16 to 19.
            fis.read(headerBytes, 0, 20);
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
            wavSemaphore.release();
            return null;
        }
        String ID = "";
        try {
            ID = new String(headerBytes, 0, 4, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
        }
        // Each check compares the four ASCII tag bytes exactly, including the trailing space in
        // "fmt ".
        if (!"RIFF".equals(ID)) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s is not RIFF.\n", new File(fileName).getName()));
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                wavSemaphore.release();
                return null;
            }
            wavSemaphore.release();
            return null;
        }
        try {
            ID = new String(headerBytes, 8, 4, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
        }
        if (!"WAVE".equals(ID)) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s is not WAVE.\n", new File(fileName).getName()));
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                wavSemaphore.release();
                return null;
            }
            wavSemaphore.release();
            return null;
        }
        try {
            ID = new String(headerBytes, 12, 4, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
        }
        if (!"fmt ".equals(ID)) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s fmt not found.\n", new File(fileName).getName()));
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                wavSemaphore.release();
                return null;
            }
            wavSemaphore.release();
            return null;
        }

        int i2;
        int readSize = 0;
        // Builds the fmt chunk size little-endian by starting at the most significant byte (index
        // 19) and multiplying by 256 before each next byte. Example: bytes 16, 0, 0, 0 give
        // ((0*256+0)*256+0)*256+16 = 16.
        for (i2 = 3; i2 >= 0; i2--) {
            readSize = (readSize * 256) + headerBytes[i2 + 16];
        }
        // The whole fmt body is read into this buffer. The code reads bytes 14 and 15 of it and
        // later reuses its first 8 bytes for chunk headers, so it must hold at least 16 bytes.
        byte[] byteData = new byte[readSize];
        try {
            fis.read(byteData, 0, readSize);
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
            try {
                fis.close();
            } catch (IOException e2) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                wavSemaphore.release();
                return null;
            }
            wavSemaphore.release();
            return null;
        }
        // Format tag in bytes 0 and 1 of the fmt body; only tag 1, plain PCM, is accepted.
        for (i2 = 1; i2 >= 0; i2--) {
            format = (short) ((format * 256) + byteData[i2]);
        }
        if (format != 1) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s is not LinearPCM.\n", new File(fileName).getName()));
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
            }
            wavSemaphore.release();
            return null;
        }

        for (i2 = 1; i2 >= 0; i2--) {
            // Channel count from bytes 2 and 3. Adding 256 and taking the remainder by 256 maps a
            // signed byte to 0 to 255, e.g. -84 becomes 172, so high bits are not lost.
            frame = (short) ((frame * 256) + ((256 + byteData[i2 + 2]) % 256));
        }
        for (i2 = 3; i2 >= 0; i2--) {
            // Sample rate from bytes 4 to 7, built the same way. It is passed to createWaveData
            // but that method does not store it.
            frequency = ((frequency * 256) + ((256 + byteData[i2 + 4]) % 256));
        }
        for (i2 = 1; i2 >= 0; i2--) {
            // Bits per sample from bytes 14 and 15.
            frame2 = (short) ((frame2 * 256) + ((256 + byteData[i2 + 14]) % 256));
        }
        try {
            // Reads the next chunk header, 4 tag bytes and a 4-byte size, over the start of
            // byteData.
            fis.read(byteData, 0, 8);
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
            try {
                fis.close();
            } catch (IOException e2) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                wavSemaphore.release();
                return null;
            }
            wavSemaphore.release();
            return null;
        }
        try {
            ID = new String(byteData, 0, 4, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
        }

        // A "fact" chunk is skipped on the assumption that its body is 4 bytes, and the header
        // after it is read. Any other chunk placed before "data" fails the check below.
        if ("fact".equals(ID)) {
            try {
                fis.read(byteData, 0, 4);
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                try {
                    fis.close();
                } catch (IOException e2) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                    wavSemaphore.release();
                    return null;
                }
                wavSemaphore.release();
                return null;
            }
            try {
                fis.read(byteData, 0, 8);
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                try {
                    fis.close();
                } catch (IOException e2) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                    wavSemaphore.release();
                    return null;
                }
                wavSemaphore.release();
                return null;
            }
        }
        try {
            ID = new String(byteData, 0, 4, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
        }
        if (!"data".equals(ID)) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s data part not found.\n", new File(fileName).getName()));
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                wavSemaphore.release();
                return null;
            }
            wavSemaphore.release();
            return null;
        }
        for (i2 = 3; i2 >= 0; i2--) {
            // Data size in bytes from the chunk header's bytes 4 to 7, which createWaveData turns
            // into a frame count.
            headerSize = (headerSize * 256) + ((256 + byteData[i2 + 4]) % 256);
        }
        // Allocates exactly one of the four buffers by layout. A null result means an unsupported
        // channel and bit combination, already logged there.
        soundWave = createWaveData(frame, frequency, frame2, headerSize);
        if (soundWave == null) {
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                wavSemaphore.release();
                return null;
            }
            wavSemaphore.release();
            return null;
        }
        // Mono 8-bit: the raw bytes are copied into sampleData with no conversion.
        if (frame == 1 && frame2 == 8) {
            try {
                fis.read(soundWave.sampleData, 0, soundWave.length);
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                try {
                    fis.close();
                } catch (IOException e2) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                    wavSemaphore.release();
                    return null;
                }
                wavSemaphore.release();
                return null;
            }
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "read monoral 8\n");
        } else if (frame == 1 && frame2 == 16) {
            // Mono 16-bit: two bytes per sample are read at once and paired, low byte first, by
            // bytesToShort.
            byte[] buf = new byte[soundWave.length * 2];
            try {
                fis.read(buf, 0, soundWave.length * 2);
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                try {
                    fis.close();
                } catch (IOException e2) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                    wavSemaphore.release();
                    return null;
                }
                wavSemaphore.release();
                return null;
            }
            for (i2 = 0; i2 < soundWave.length; i2++) {
                soundWave.samples[i2] = bytesToShort(buf[i2 * 2], buf[(i2 * 2) + 1]);
            }
        } else if (frame == 2 && frame2 == 8) {
            byte[] buf = new byte[1];
            // Stereo 8-bit: one byte is read per call. The first byte of each frame goes to
            // lowByte and the second to highByte of a new BytePair.
            for (i2 = 0; i2 < soundWave.length; i2++) {
                try {
                    fis.read(buf, 0, 1);
                    soundWave.gearEnvelopes[i2] = new BytePair();
                    soundWave.gearEnvelopes[i2].lowByte = buf[0];
                } catch (IOException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                    try {
                        fis.close();
                    } catch (IOException e2) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                        wavSemaphore.release();
                        return null;
                    }
                    wavSemaphore.release();
                    return null;
                }
                try {
                    fis.read(buf, 0, 1);
                    soundWave.gearEnvelopes[i2].highByte = buf[0];
                } catch (IOException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                    try {
                        fis.close();
                    } catch (IOException e2) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                        wavSemaphore.release();
                        return null;
                    }
                    wavSemaphore.release();
                    return null;
                }
            }
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "read stereo 8\n");
        } else if (frame == 2 && frame2 == 16) {
            byte[] buf = new byte[2];
            // Stereo 16-bit: each frame holds two little-endian 16-bit values, stored as
            // startValue and endValue of a new ControlPoint.
            for (i2 = 0; i2 < soundWave.length; i2++) {
                try {
                    fis.read(buf, 0, 2);
                    soundWave.pointEnvelopes[i2] = new ControlPoint();
                    // buf[0] is masked to 0 to 255 and buf[1] is shifted up with its sign kept.
                    // Example: bytes 0x00, 0x80 give -32768, and 0xFF, 0x7F give 32767.
                    soundWave.pointEnvelopes[i2].startValue = (short) ((buf[1] << 8) | (256 + buf[0]) % 256);
                } catch (IOException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                    try {
                        fis.close();
                    } catch (IOException e2) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                        wavSemaphore.release();
                        return null;
                    }
                    wavSemaphore.release();
                    return null;
                }
                try {
                    fis.read(buf, 0, 2);
                    soundWave.pointEnvelopes[i2].endValue = (short) ((buf[1] << 8) | (256 + buf[0]) % 256);
                } catch (IOException e) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not read.\n", new File(fileName).getName()));
                    try {
                        fis.close();
                    } catch (IOException e2) {
                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
                        wavSemaphore.release();
                        return null;
                    }
                    wavSemaphore.release();
                    return null;
                }
            }
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "read stereo 16\n");
        } else {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Header is destroyed.\n");
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
            }
            logRelease(soundWave);
        }
        // Reached only after one of the layout branches above; the stream is closed and the permit
        // released before the patch is returned.
        try {
            fis.close();
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not close.\n", new File(fileName).getName()));
        }

        wavSemaphore.release();
        return soundWave;
    }

    /**
     * loadWav passes the channel count as volume and the bits per sample as complex, and stores
     * them in volume and pitch of the patch. length is the frame count: bufferSize divided by
     * bytes per sample times channels. Example: 8000 data bytes at 16 bits stereo give 8000 / (2 *
     * 2) = 2000 frames; at 8 bits mono the count stays at 8000.
     */
    public static SoundPatch createWaveData(short volume, int pitch, short complex, int bufferSize) {
        SoundPatch result = new SoundPatch();
        result.volume = volume;
        result.pitch = complex;
        result.length = bufferSize / (complex / 8 * volume);
        // All four buffers start as null so that only the one matching the layout is ever
        // non-null.
        result.sampleData = null;
        result.samples = null;
        result.gearEnvelopes = null;
        result.pointEnvelopes = null;
        if (volume == 1 && complex == 8) {
            result.sampleData = new byte[bufferSize];
        } else if (volume == 1 && complex == 16) {
            result.samples = new short[result.length];
        } else if (volume == 2 && complex == 8) {
            result.gearEnvelopes = new BytePair[result.length];
        } else if (volume == 2 && complex == 16) {
            result.pointEnvelopes = new ControlPoint[result.length];
        } else {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "Channelnum or Bit/Sample unknown\n");
            return null;
        }

        return result;
    }

    /**
     * Reads the first column of two CSV files as integers: params fills indices and count, and
     * gearValueA fills offsets and total. A null name or an unreadable file leaves that pair at 0
     * and null; a first field that is not an integer gives a null result.
     */
    public static ParamTable loadCsvTables(String params, String gearValueA) {
        // An interrupted wait returns null without holding a permit.
        try {
            readSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        ParamTable result = new ParamTable();
        ArrayList paramsData = null;
        ArrayList gearValueAData = null;
        // A null file name skips that file, so one table can be loaded without the other.
        if (params != null) {
            paramsData = readCsv(params);
        }
        if (gearValueA != null) {
            gearValueAData = readCsv(gearValueA);
        }
        // count and indices follow the number of rows readCsv kept, so a blank line adds no entry.
        if (paramsData != null) {
            result.count = paramsData.size();
            result.indices = new int[result.count];
            for (int i = 0; i < result.count; i++) {
                ArrayList currentValues = (ArrayList) paramsData.get(i);
                // The first field of each row must parse as an int, or the load fails with null.
                // readCsv has already dropped rows with no fields.
                try {
                    result.indices[i] = Integer.valueOf((String) currentValues.get(0)).intValue();
                } catch (NumberFormatException e) {
                    // The permit is released before each early return; a parse failure on either
                    // file discards both tables.
                    readSemaphore.release();
                    return null;
                }
            }
        } else {
            result.count = 0;
            result.indices = null;
        }
        // Same rule as above for the second file, filling offsets and total.
        if (gearValueAData != null) {
            result.total = gearValueAData.size();
            result.offsets = new int[result.total];
            for (int i2 = 0; i2 < result.total; i2++) {
                ArrayList offsetValues = (ArrayList) gearValueAData.get(i2);
                try {
                    result.offsets[i2] = Integer.valueOf((String) offsetValues.get(0)).intValue();
                } catch (NumberFormatException e) {
                    readSemaphore.release();
                    return null;
                }
            }
        } else {
            result.total = 0;
            result.offsets = null;
        }
        readSemaphore.release();
        return result;
    }

    /**
     * Combines two bytes little-endian; masking each with 255 keeps the sign of the low byte from
     * spreading. Example: 0x34, 0x12 give 0x1234, and 0xFF, 0xFF give -1.
     */
    public static short bytesToShort(byte byte1, byte byte2) {
        return (short) ((byte1 & 255) | ((byte2 & 255) << 8));
    }

    /**
     * Changes only the staged offset; latchPitchOffset must be called to copy it into
     * latchedPitchOffset.
     */
    public static void setPitchOffset(float f) {
        pitchOffset = f;
    }

    /**
     * Picks its message from volume (the channel count) and pitch (the bits). Every combination
     * that is not one of the first three is logged as stereo16. It only writes a log line and
     * leaves the patch's arrays as they are.
     */
    public static void logRelease(SoundPatch soundData) {
        if (soundData.volume == 1 && soundData.pitch == 8) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release monoral8\n");
        } else if (soundData.volume == 1 && soundData.pitch == 16) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release monoral16\n");
        } else if (soundData.volume == 2 && soundData.pitch == 8) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release stereo8\n");
        } else {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Release stereo16\n");
        }
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public static void setStereoEnabled(boolean value) {
        stereoEnabled = value;
    }

    /**
     * Uses gdimMissCount for missing data, and the getter below has a separate gdmMissCount, so
     * each logs on its own schedule.
     */
    public static float readGdimSample(int index) {
        if (gdimData == null) {
            ++gdimMissCount;
            if (gdimMissCount > 100000) {
                gdimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data GDIM\n");
            }
            return 0.0f;
        }
        // A non-null set is present here, so getGdimLength returns its length without counting a
        // miss.
        while (getGdimLength() <= index) {
            index -= getGdimLength();
        }
        return gdimData.samples[index];
    }

    public static int getGdimLength() {
        if (gdimData == null) {
            ++gdmMissCount;
            if (gdmMissCount > 100000) {
                gdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data GDM\n");
            }
            return 0;
        }
        return gdimData.length;
    }

    /**
     * Returns one ArrayList of String fields per non-empty line, or null when the file cannot be
     * opened or a read fails. A missing file is logged and then also fails to open, giving null.
     */
    public static ArrayList readCsv(String fileName) {
        ArrayList dataList = new ArrayList();
        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("No data csv : %s\n", fileName));
        }
        FileReader fr;
        try {
            fr = new FileReader(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        BufferedReader br = new BufferedReader(fr);
        while (true) {
            try {
                String line = br.readLine();
                if (line == null) {
                    br.close();
                    return dataList;
                }
                // Quotes are removed before splitting. StringTokenizer merges adjacent commas, so
                // empty fields vanish: "a,,b" gives [a, b], and a line of only commas gives no
                // fields and is dropped. Example: "12","x" becomes [12, x].
                StringTokenizer st = new StringTokenizer(line.replace("\"", ""), ",");
                ArrayList<String> lineData = new ArrayList();
                while (st.hasMoreTokens()) {
                    lineData.add(st.nextToken());
                }
                if (lineData.size() > 0) {
                    dataList.add(lineData);
                }
            } catch (IOException e2) {
                // The reader is closed on a failed read, and an error while closing is ignored so
                // that null is still returned.
                try {
                    br.close();
                } catch (IOException e3) {
                }
                return null;
            }
        }
    }

    /**
     * The cast truncates toward zero: 12.9 becomes 12 and -3.7 becomes -3.
     */
    public static void setTempoBase(float f) {
        tempoBase = (int) f;
    }

    /**
     * Logs the same "No data SDIM" text as the primary, tertiary, quaternary and quinary readers,
     * so a log line alone does not show which of those five sets is missing.
     */
    public static float readSecondarySdimSample(int index) {
        if (secondarySdimData == null) {
            ++secondarySdimMissCount;
            if (secondarySdimMissCount > 100000) {
                secondarySdimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        while (getSecondarySdimLength() <= index) {
            index -= getSecondarySdimLength();
        }
        return secondarySdimData.samples[index];
    }

    /**
     * Shares the "No data SDM" text with the other four sdim length getters, but keeps its own
     * counter.
     */
    public static int getSecondarySdimLength() {
        if (secondarySdimData == null) {
            ++secondarySdmMissCount;
            if (secondarySdmMissCount > 100000) {
                secondarySdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return secondarySdimData.length;
    }

    /**
     * Staged only; applyPendingLevel copies it into currentLevel.
     */
    public static void setPendingLevel(float level) {
        pendingLevel = level;
    }

    /**
     * Counts misses in idimMissCount and logs "No data IDIM"; the samples array must come from a
     * mono 16-bit file.
     */
    public static float readOddDrumSample(int index) {
        if (oddDrumData == null) {
            ++idimMissCount;
            if (idimMissCount > 100000) {
                idimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data IDIM\n");
            }
            return 0.0f;
        }
        while (getOddDrumLength() <= index) {
            index -= getOddDrumLength();
        }
        return oddDrumData.samples[index];
    }

    /**
     * Returns 0 when no set is loaded, counting the miss in idmMissCount.
     */
    public static int getOddDrumLength() {
        if (oddDrumData == null) {
            ++idmMissCount;
            if (idmMissCount > 100000) {
                idmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data IDM\n");
            }
            return 0;
        }
        return oddDrumData.length;
    }

    /**
     * Counts misses in odimMissCount and logs "No data ODIM" once every 100001 misses.
     */
    public static float readSlowHighSample(int index) {
        if (slowHighData == null) {
            ++odimMissCount;
            if (odimMissCount > 100000) {
                odimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data ODIM\n");
            }
            return 0.0f;
        }
        while (getSlowHighLength() <= index) {
            index -= getSlowHighLength();
        }
        return slowHighData.samples[index];
    }

    /**
     * Counts misses in odmMissCount, separate from the reader's counter.
     */
    public static int getSlowHighLength() {
        if (slowHighData == null) {
            ++odmMissCount;
            if (odmMissCount > 100000) {
                odmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data ODM\n");
            }
            return 0;
        }
        return slowHighData.length;
    }

    /**
     * Counts misses in rdimMissCount and logs "No data RDIM".
     */
    public static float readSlowLeftSample(int index) {
        if (slowLeftData == null) {
            ++rdimMissCount;
            if (rdimMissCount > 100000) {
                rdimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RDIM\n");
            }
            return 0.0f;
        }
        while (getSlowLeftLength() <= index) {
            index -= getSlowLeftLength();
        }
        return slowLeftData.samples[index];
    }

    /**
     * Counts misses in rdmMissCount and logs "No data RDM".
     */
    public static int getSlowLeftLength() {
        if (slowLeftData == null) {
            ++rdmMissCount;
            if (rdmMissCount > 100000) {
                rdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RDM\n");
            }
            return 0;
        }
        return slowLeftData.length;
    }

    /**
     * Counts misses in rndimMissCount and logs "No data RNDIM".
     */
    public static float readRandNoiseSample(int index) {
        if (randNoiseData == null) {
            ++rndimMissCount;
            if (rndimMissCount > 100000) {
                rndimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RNDIM\n");
            }
            return 0.0f;
        }
        while (getRandNoiseLength() <= index) {
            index -= getRandNoiseLength();
        }
        return randNoiseData.samples[index];
    }

    /**
     * Counts misses in rndmMissCount and logs "No data RNDM".
     */
    public static int getRandNoiseLength() {
        if (randNoiseData == null) {
            ++rndmMissCount;
            if (rndmMissCount > 100000) {
                rndmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data RNDM\n");
            }
            return 0;
        }
        return randNoiseData.length;
    }

    /**
     * With no data loaded this logs on every call, with no miss counter, so calling it once per
     * sample logs once per sample.
     */
    public static float readOr32Sample(int index) {
        if (or32Data == null) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data OR 3-2\n");
            return 0.0f;
        }
        while (getOr32Length() <= index) {
            index -= getOr32Length();
        }
        return or32Data.samples[index];
    }

    /**
     * Also logs on every call while or32Data is null, with its own message, and returns 0.
     */
    public static int getOr32Length() {
        if (or32Data == null) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data OR 3-1\n");
            return 0;
        }
        return or32Data.length;
    }

    /**
     * Counts misses in tertiarySdimMissCount and logs "No data SDIM".
     */
    public static float readTertiarySdimSample(int index) {
        if (tertiarySdimData == null) {
            ++tertiarySdimMissCount;
            if (tertiarySdimMissCount > 100000) {
                tertiarySdimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        while (getTertiarySdimLength() <= index) {
            index -= getTertiarySdimLength();
        }
        return tertiarySdimData.samples[index];
    }

    /**
     * Counts misses in tertiarySdmMissCount and logs "No data SDM".
     */
    public static int getTertiarySdimLength() {
        if (tertiarySdimData == null) {
            ++tertiarySdmMissCount;
            if (tertiarySdmMissCount > 100000) {
                tertiarySdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return tertiarySdimData.length;
    }

    /**
     * Counts misses in shimMissCount and logs "No data SHIM".
     */
    public static float readShimSample(int index) {
        if (shimData == null) {
            ++shimMissCount;
            if (shimMissCount > 100000) {
                shimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SHIM\n");
            }
            return 0.0f;
        }
        while (getShimLength() <= index) {
            index -= getShimLength();
        }
        return shimData.samples[index];
    }

    /**
     * Counts misses in shdmMissCount and logs "No data SHDM".
     */
    public static int getShimLength() {
        if (shimData == null) {
            ++shdmMissCount;
            if (shdmMissCount > 100000) {
                shdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SHDM\n");
            }
            return 0;
        }
        return shimData.length;
    }

    /**
     * Counts misses in slimMissCount and logs "No data SLIM".
     */
    public static float readSlimSample(int index) {
        if (slimData == null) {
            ++slimMissCount;
            if (slimMissCount > 100000) {
                slimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SLIM\n");
            }
            return 0.0f;
        }
        while (getSlimLength() <= index) {
            index -= getSlimLength();
        }
        return slimData.samples[index];
    }

    /**
     * Counts misses in sldmMissCount and logs "No data SLDM".
     */
    public static int getSlimLength() {
        if (slimData == null) {
            ++sldmMissCount;
            if (sldmMissCount > 100000) {
                sldmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SLDM\n");
            }
            return 0;
        }
        return slimData.length;
    }

    /**
     * Counts misses in quaternarySdimMissCount and logs "No data SDIM".
     */
    public static float readQuaternarySdimSample(int index) {
        if (quaternarySdimData == null) {
            ++quaternarySdimMissCount;
            if (quaternarySdimMissCount > 100000) {
                quaternarySdimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        while (getQuaternarySdimLength() <= index) {
            index -= getQuaternarySdimLength();
        }
        return quaternarySdimData.samples[index];
    }

    /**
     * Counts misses in quaternarySdmMissCount and logs "No data SDM".
     */
    public static int getQuaternarySdimLength() {
        if (quaternarySdimData == null) {
            ++quaternarySdmMissCount;
            if (quaternarySdmMissCount > 100000) {
                quaternarySdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return quaternarySdimData.length;
    }

    /**
     * Counts misses in quinarySdimMissCount and logs "No data SDIM".
     */
    public static float readQuinarySdimSample(int index) {
        if (quinarySdimData == null) {
            ++quinarySdimMissCount;
            if (quinarySdimMissCount > 100000) {
                quinarySdimMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDIM\n");
            }
            return 0.0f;
        }
        while (getQuinarySdimLength() <= index) {
            index -= getQuinarySdimLength();
        }
        return quinarySdimData.samples[index];
    }

    /**
     * Counts misses in quinarySdmMissCount and logs "No data SDM".
     */
    public static int getQuinarySdimLength() {
        if (quinarySdimData == null) {
            ++quinarySdmMissCount;
            if (quinarySdmMissCount > 100000) {
                quinarySdmMissCount = 0;
                Log.e(new Throwable().getStackTrace()[0].getClassName(), "No data SDM\n");
            }
            return 0;
        }
        return quinarySdimData.length;
    }

    /**
     * Takes a snapshot so that setPitchOffset calls between latches do not reach
     * latchedPitchOffset.
     */
    public static void latchPitchOffset() {
        latchedPitchOffset = pitchOffset;
    }

    // Tempo never drops below 120; the scaled mode maps the base value above 120.
    public static void updateTempo() {
        // Example: with useScaledTempo and tempoBase 3000, tempo is 3000 / 15 + 120 = 320. Without
        // it, a tempoBase of 90 is raised to 120. The integer division drops remainders, so bases
        // 0 to 14 all give 120.
        tempo = useScaledTempo ? tempoBase / 15 + 120 : tempoBase;
        if (tempo <= 120) {
            tempo = 120;
        }
    }

    public static void applyPendingLevel() {
        currentLevel = pendingLevel;
    }

    /**
     * Unlike the readers above, the readWrapped-based methods return 0 without logging or counting
     * when their set is missing.
     */
    public static float readRideSample(int index) {
        return readWrapped(rideData, index);
    }

    /**
     * Returns 0 silently when rideData is null.
     */
    public static int getRideLength() {
        return rideData == null ? 0 : rideData.length;
    }

    public static float readInDrumSample(int index) {
        return readWrapped(inDrumData, index);
    }

    public static int getInDrumLength() {
        return inDrumData == null ? 0 : inDrumData.length;
    }

    public static float readSdimNoiseSample(int index) {
        return readWrapped(sdimNoiseData, index);
    }

    public static int getSdimNoiseLength() {
        return sdimNoiseData == null ? 0 : sdimNoiseData.length;
    }

    /**
     * Reads releaseData, not an sdim set, and wraps by releaseData's length.
     */
    public static float readSdimRightSample(int index) {
        return readWrapped(releaseData, index);
    }

    /**
     * Returns releaseData's length, or 0 when it is null.
     */
    public static int getSdimRightLength() {
        return releaseData == null ? 0 : releaseData.length;
    }

    // A sample of a mono 16-bit set, the index wrapped around its length; 0 when none is loaded.
    private static float readWrapped(SoundPatch data, int index) {
        if (data == null) {
            return 0.0f;
        }
        // Uses the patch's length field directly instead of a getter, so no miss counter is
        // involved; the index must not be negative, since only indices at or past the length are
        // wrapped.
        while (data.length <= index) {
            index -= data.length;
        }
        return data.samples[index];
    }
}
