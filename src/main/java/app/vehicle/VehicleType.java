/*
 * Lists vehicle type codes: a NONE entry, thirteen numbered types, and VEHICLE_TYPE_END as the
 * last entry.
 */
package app.vehicle;

/**
 * Vehicle Type
 */
public enum VehicleType {
    VEHICLE_TYPE_NONE,
    VEHICLE_TYPE_01,
    VEHICLE_TYPE_02,
    VEHICLE_TYPE_03,
    VEHICLE_TYPE_04,
    VEHICLE_TYPE_05,
    VEHICLE_TYPE_06,
    VEHICLE_TYPE_07,
    VEHICLE_TYPE_08,
    VEHICLE_TYPE_09,
    VEHICLE_TYPE_10,
    VEHICLE_TYPE_11,
    VEHICLE_TYPE_12,
    VEHICLE_TYPE_13,
    /*・・・終わり・・・*/
    VEHICLE_TYPE_END
};
