/*
 * Converts between VehicleType constants and their text names, and maps each CarModel to a name
 * string. parseVehicleType and vehicleTypeName are inverse lookups over the same eleven strings,
 * so each of those names round-trips. carModelName adds a model suffix to the numbered names, and
 * parseVehicleType does not accept the result.
 */
package app.vehicle.sound;

import android.util.Log;

import app.vehicle.VehicleType;

public class VehicleTypeConverter {
    /**
     * Matches the exact, case-sensitive string; null or any unlisted text returns
     * VEHICLE_TYPE_NONE. Calling equals on the literal stops a null argument from throwing. For
     * example, "Vehicle_Type_03" gives VEHICLE_TYPE_03, while "vehicle_type_03" or
     * "Vehicle_Type_03_SR400" gives VEHICLE_TYPE_NONE.
     */
    public static VehicleType parseVehicleType( final String vehicleTypeString ) {

        VehicleType vehicleType = VehicleType.VEHICLE_TYPE_NONE;

        if ("Vehicle_Type_NONE".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_NONE;
        } else if ("Vehicle_Type_01".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_01;
        } else if ("Vehicle_Type_02".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_02;
        } else if ("Vehicle_Type_03".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_03;
        } else if ("Vehicle_Type_04".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_04;
        } else if ("Vehicle_Type_05".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_05;
        } else if ("Vehicle_Type_06".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_06;
        } else if ("Vehicle_Type_07".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_07;
        } else if ("Vehicle_Type_08".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_08;
        } else if ("Vehicle_Type_09".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_09;
        } else if ("Vehicle_Type_END".equals( vehicleTypeString )) {
            vehicleType = VehicleType.VEHICLE_TYPE_END;
        }

        return ( vehicleType );
    }

    /**
     * Returns the name that parseVehicleType accepts for vType; for example, VEHICLE_TYPE_05 gives
     * "Vehicle_Type_05". A constant with no case returns null, and a null vType throws
     * NullPointerException at the switch.
     */
    public static String vehicleTypeName( final VehicleType vType ) {

        String typeName = null;

        switch( vType ) {
            case VEHICLE_TYPE_NONE:
                typeName = "Vehicle_Type_NONE";
                break;
            case VEHICLE_TYPE_01:
                typeName = "Vehicle_Type_01";
                break;
            case VEHICLE_TYPE_02:
                typeName = "Vehicle_Type_02";
                break;
            case VEHICLE_TYPE_03:
                typeName = "Vehicle_Type_03";
                break;
            case VEHICLE_TYPE_04:
                typeName = "Vehicle_Type_04";
                break;
            case VEHICLE_TYPE_05:
                typeName = "Vehicle_Type_05";
                break;
            case VEHICLE_TYPE_06:
                typeName = "Vehicle_Type_06";
                break;
            case VEHICLE_TYPE_07:
                typeName = "Vehicle_Type_07";
                break;
            case VEHICLE_TYPE_08:
                typeName = "Vehicle_Type_08";
                break;
            case VEHICLE_TYPE_09:
                typeName = "Vehicle_Type_09";
                break;
            case VEHICLE_TYPE_END:
                typeName = "Vehicle_Type_END";
                break;
        }

        return ( typeName );
    }

    /**
     * NONE and END reuse the plain type strings, and each model in between appends its own name to
     * a numbered type string; for example, CAR_MODEL_SR400 gives "Vehicle_Type_03_SR400". The
     * number follows CarModel order, so the constant at ordinal n, from 1 to 9, gets
     * "Vehicle_Type_0n". A null carModel throws NullPointerException at the switch.
     */
    public static String carModelName( final CarModel carModel ) {

        String modelName = null;

        switch( carModel ) {
            case CAR_MODEL_NONE:
                modelName = "Vehicle_Type_NONE";
                break;
            case CAR_MODEL_YZR_M1:
                modelName = "Vehicle_Type_01_YZR_M1";
                break;
            case CAR_MODEL_YZ450F:
                modelName = "Vehicle_Type_02_YZ450F";
                break;
            case CAR_MODEL_SR400:
                modelName = "Vehicle_Type_03_SR400";
                break;
            case CAR_MODEL_RZ350:
                modelName = "Vehicle_Type_04_RZ350";
                break;
            case CAR_MODEL_BOLT:
                modelName = "Vehicle_Type_05_BOLT";
                break;
            case CAR_MODEL_XSR900:
                modelName = "Vehicle_Type_06_XSR900";
                break;
            case CAR_MODEL_YZF_R25:
                modelName = "Vehicle_Type_07_YZF_R25";
                break;
            case CAR_MODEL_MT10:
                modelName = "Vehicle_Type_08_MT10";
                break;
            case CAR_MODEL_YZR500:
                modelName = "Vehicle_Type_09_YZR500";
                break;
            case CAR_MODEL_END:
                modelName = "Vehicle_Type_END";
                break;
            default:
                // Runs only for a constant with no case above: it logs that constant's ordinal
                // under the class-name tag, and the method then returns null.
                Log.i( new Throwable().getStackTrace()[0].getClassName ( ), String.format( "Not Type cType %d\n", carModel.ordinal() ) );
                break;
        }

        return ( modelName );
    }
}
