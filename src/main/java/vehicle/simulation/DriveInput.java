package vehicle.simulation;

public class DriveInput {
    public int throttle;
    public int pedal;
    public int brake;
    public boolean kickdown;
    public int shift;

    /**
     * Zeroes every field: no throttle, pedal or brake, no kickdown, no shift.
     */
    public static void reset(DriveInput input) {
        input.throttle = 0;
        input.pedal = 0;
        input.brake = 0;
        input.kickdown = false;
        input.shift = 0;
    }
}
