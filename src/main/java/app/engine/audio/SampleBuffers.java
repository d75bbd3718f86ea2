package app.engine.audio;

/** Holds the audio sample buffers. */
public class SampleBuffers {

    // The audio sample buffer array
    public SampleBuffer[] buffers;

    /**
     * Create the buffer array with a single buffer.
     */
    public SampleBuffers() {
        // Every filler and clearBuffer use only index 0.
        buffers = new SampleBuffer[1];
        buffers[0] = new SampleBuffer();
    }
}
