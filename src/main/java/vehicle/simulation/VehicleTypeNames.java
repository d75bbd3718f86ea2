/*
 * Maps a vehicle type to the label that prefixes its data folder and files. For example,
 * VEHICLE_TYPE_03 gives "Vehicle_Type_03", so its parameter file is "Vehicle_Type_03_CML.csv".
 */
package vehicle.simulation;

public class VehicleTypeNames {
    public static String toLabel(VehicleType type) {
        switch (type) {
            case VEHICLE_TYPE_01:
                return "Vehicle_Type_01";
            case VEHICLE_TYPE_02:
                return "Vehicle_Type_02";
            case VEHICLE_TYPE_03:
                return "Vehicle_Type_03";
            case VEHICLE_TYPE_04:
                return "Vehicle_Type_04";
            case VEHICLE_TYPE_05:
                return "Vehicle_Type_05";
            case VEHICLE_TYPE_06:
                return "Vehicle_Type_06";
            case VEHICLE_TYPE_07:
                return "Vehicle_Type_07";
            case VEHICLE_TYPE_08:
                return "Vehicle_Type_08";
            // VEHICLE_TYPE_12 uses the label "Vehicle_Type_99".
            case VEHICLE_TYPE_12:
                return "Vehicle_Type_99";
            // Types 09–11, NONE and END all get this default label.
            default:
                return "VEHICLE_TYPE_NONE";
        }
    }
}
