package app.engine.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

// A wrapper class for AudioTrack that can also write the PCM audio to a file.
public class RecordingAudioTrack extends AudioTrack {
    private String filePath; // The pathname to the recording file
    private String fileName = "record.txt"; // The recording file name
    private boolean recording = false; // True if recording is on
    private int bufferSize = 0;
    /**
     * This counts the values passed to write and resets only on an exact match with bufferSize. A
     * total that steps past bufferSize keeps growing.
     */
    private int bytesWritten = 0;
    private WavWriter writer = null; // Writes the recording file.
    private Context context;

    /**
     * The RecordingAudioTrack class is a wrapper around the Android AudioTrack class that can
     * also write the sound samples written to the audio buffers to a file.
     */
    public RecordingAudioTrack(Context context, int streamType, int sfreq, int stereo, int format, int size, int mode) {
        super(streamType, sfreq, stereo, format, size, mode);

        this.context = context;
        bufferSize = size;

        new AudioTrack(streamType, sfreq, stereo, format, size, mode).release();
    }

    /**
     * Stops recording PCM audio samples.
     */
    public void stopRecording() {
        // If the recording file is open
        if (writer != null) {

            // Close the recording file
            writer.close();
            recording = false;
            // Clearing the writer lets a later startRecording open the same file name again.
            writer = null;
        }
    }

    /**
     * Starts recording PCM audio samples written to the Android AudioTrack.
     */
    @SuppressLint("NewApi")
    public void startRecording() {
        // If the device is running KitKat or above, and no recording is open
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && writer == null) {

            // Compute the full path to the recording file in the last external files directory
            File sdPath[] = context.getExternalFilesDirs(null);
            // This uses the last storage volume the platform lists. With a single volume, that is
            // primary external storage.
            String s = sdPath[sdPath.length - 1].getAbsolutePath();
            File f = new File(s);
            f.mkdirs();
            File file = new File(s, fileName);
            filePath = file.getAbsolutePath();
            Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("wave file %s", filePath));

            // Open the recording file
            writer = new WavWriter();
            writer.open(filePath);
            // recording and writer are set and cleared together, so writer is non-null whenever
            // recording is true.
            recording = true;

        }
    }

    /**
     * Write the PCM audio samples to the Android AudioTrack and, while recording, to the file.
     * @param data The PCM audio sound buffer
     * @param startIndex Start index in samples array.
     * @param numBytes The number of samples to write.
     * @return The number of samples written or an error code.
     */
    @Override
    public int write(short[] data, int startIndex, int numBytes) {
        int result = 0;
        bytesWritten += numBytes;
        if (bytesWritten == bufferSize) {
            bytesWritten = 0;
        }

        // If recording is on
        if (recording == true) {

            // Write the samples to the recording file
            writer.writeSamples(Arrays.copyOfRange(data, startIndex, startIndex + numBytes), numBytes);
        }
        // Write the samples to the Android AudioTrack
        result = super.write(data, startIndex, numBytes);
        return result;

    }
}
