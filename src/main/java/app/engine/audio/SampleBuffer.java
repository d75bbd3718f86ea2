package app.engine.audio;

/** A buffer of PCM samples. */
public class SampleBuffer {
    /**
     * This array is null until assigned. The fillers add into indices 0 to n-1, so the length must
     * be at least n.
     */
    public short[] samples; // The buffer into which the PCM audio data are placed
}
