/*
 * length counts frames, not bytes or samples: eight data bytes make 4 frames as mono 16-bit or as
 * stereo 8-bit, but 2 frames as stereo 16-bit.
 */
package app.engine.audio;

/**
 * One loaded sample set. volume is the channel count and pitch the bits per sample; exactly one
 * of the arrays matching that layout holds the frames (see WaveLibrary.createWaveData).
 */
public class SoundPatch {
    public short volume;
    public short pitch;
    // Frame count
    public int length;
    // Mono 8-bit frames
    public byte[] sampleData;
    // Mono 16-bit frames, the only layout the sample readers play
    public short[] samples;
    // Stereo 8-bit frames
    public BytePair[] gearEnvelopes;
    // Stereo 16-bit frames
    public ControlPoint[] pointEnvelopes;
}
