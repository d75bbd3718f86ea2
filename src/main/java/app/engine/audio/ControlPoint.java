/*
 * WaveLibrary.loadWav fills one per frame for stereo 16-bit files: four data samples 1, -2, 3, 4
 * give the frames (1, -2) and (3, 4).
 */
package app.engine.audio;

/** One stereo 16-bit frame: the left and right samples. */
public class ControlPoint {
    public short startValue;
    public short endValue;
}
