/*
 * Enumerates the models that VehicleTypeConverter.carModelName turns into name strings, bounded by
 * NONE and END.
 */
package app.vehicle.sound;

public enum CarModel {
    CAR_MODEL_NONE,
    CAR_MODEL_YZR_M1,
    CAR_MODEL_YZ450F,
    CAR_MODEL_SR400,
    CAR_MODEL_RZ350,
    CAR_MODEL_BOLT,
    CAR_MODEL_XSR900,
    CAR_MODEL_YZF_R25,
    CAR_MODEL_MT10,
    CAR_MODEL_YZR500,
    CAR_MODEL_END,
}
