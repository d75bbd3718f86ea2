/*
 * WaveLibrary.loadWav fills an array of these, one per frame, when it reads a stereo 8-bit file.
 */
package app.engine.audio;

/** One stereo 8-bit frame: the left and right bytes. */
public class BytePair {
    public byte lowByte;
    public byte highByte;
}
