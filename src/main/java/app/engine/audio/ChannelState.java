/*
 * Each background or event sound gets one instance, and so does each cylinder of the single and
 * order sounds. loadSoundData fills in the angle, coefficients and gain. The caller's thread flips
 * muted and rewinds position and lastValue, and the renderers advance the rest block by block on
 * the playback thread.
 */
package app.engine.audio;

/** The playback state of one channel, owned by one renderer call site. */
public class ChannelState {
    // Playback position in samples
    public float position;
    // A muted channel renders silence while its position keeps running
    public boolean muted = true;
    // Last value rendered, where the next block's ramp starts
    public float lastValue;
    public float lastGain;
    // Cylinder number; 0 recomputes the shared interval and resample buffer
    public int index;
    // Crank angle of the cylinder in degrees
    public float offset;
    // Per-cylinder volume coefficient
    public float amplitude;
    // Single-low and single-high volume coefficients
    public float rateA;
    public float rateB;
    // Two-stroke LOOP state
    public int counter;
    public boolean toggle;
    // Volume coefficient of the sound
    public float gain;
}
