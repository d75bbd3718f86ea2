/*
 * SoundSynthesizer maps each constant but NONE to its channels, and all() walks values(), so a new
 * constant reaches no channel until channels has a branch for it.
 */
package app.engine.audio;

/** The sounds a SoundSynthesizer mixes; NONE stands for the whole engine. */
public enum SoundType {
    SOUND_TYPE_NONE,
    SOUND_TYPE_SINGLE,
    SOUND_TYPE_ORDER,
    SOUND_TYPE_RANDOM,
    SOUND_TYPE_IDLING,
    SOUND_TYPE_ROAD_NOISE,
    SOUND_TYPE_GEAR,
    SOUND_TYPE_SHIFT,
    SOUND_TYPE_RPMLIMIT,
    SOUND_TYPE_AIRBRAKE,
    SOUND_TYPE_TYRE_SQUEAL,
    SOUND_TYPE_GRAVEL
}
