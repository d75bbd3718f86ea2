/*
 * Loads a vehicle's sound settings from two CSV files, read by WaveLibrary.readCsv, into public
 * fields. load reads both files and applies nothing unless both give a non-empty row list. It then
 * runs applyStatus on the status rows and applySoundFiles on the sound-list rows. Each apply
 * method walks the rows in order and hands row i to the enum constant with ordinal i, which either
 * stores the row list itself or parses its first cell as a number. Fields that no row reaches keep
 * their earlier values, so an instance loaded twice can hold data from both loads.
 */
package app.vehicle.sound;

import android.util.Log;

import app.engine.audio.WaveLibrary;
import app.vehicle.VehicleType;

import java.util.ArrayList;

public class VehicleSoundConfig {

    /**
     * Parsed from cell 0 of its status row by VehicleTypeConverter.parseVehicleType, so
     * unrecognised text becomes VEHICLE_TYPE_NONE instead of failing.
     */
    public VehicleType vehicleType;
    /**
     * Read from cell 0 with Integer.valueOf, as is cylinderNum. Text that is not an integer throws
     * NumberFormatException out of load, and on a fresh instance the field stays 0 if the file has
     * too few rows to reach its key.
     */
    public int cylinderStroke;
    public int cylinderNum;

    /** クランク角 */
    public ArrayList clankAngles;
    /**
     * Within this class it is only ever cleared, when applyStatus handles the clank-angle row.
     */
    public ArrayList<String> clankAnglesBackup;
    /**
     * Holds the entire CSV row for its key as readCsv returned it; no copy is made here.
     */
    public ArrayList<String> clankAnglesRandom;

    /** Exhaust */
    public ArrayList exhaustTimeAll = null;
    /**
     * These start as null and stay null until applyStatus reaches their row, so code reading them
     * must allow for a status file shorter than the key list.
     */
    public ArrayList exhaustTimeOne = null;
    public ArrayList exhaustTimeTwo = null;
    public ArrayList exhaustRpmMin = null;
    public ArrayList exhaustRpmMax = null;

    /** 各音量係数 */
    public ArrayList cylinderVolumeCoefficients;
    /**
     * Filled through an unchecked cast of the raw row, so its elements are whatever readCsv put in
     * that row.
     */
    public ArrayList<String> orderSoundPressures;
    /**
     * Each coefficient comes from Float.valueOf on cell 0 of its row; for example, a row whose
     * first cell is "0.8" stores 0.8f. An empty row throws IndexOutOfBoundsException, and
     * non-numeric text throws NumberFormatException.
     */
    public float singleLowVolumeCoefficient;
    public float singleHiVolumeCoefficient;
    public float orderVolumeCoefficient;
    public float randomVolumeCoefficient;
    public float roadNoiseVolumeCoefficient;
    public float starterVolumeCoefficient;
    public float idlingVolumeCoefficient;
    public float gearVolumeCoefficient;
    public float shiftVolumeCoefficient;
    public float rpmLimitVolumeCoefficient;
    public float squealVolumeCoefficient;
    public float gravelVolumeCoefficient;
    public float airBrakeVolumeCoefficient;

    /** サウンドファイル名 */
    public ArrayList<String> singleLowSoundNames;
    /**
     * applySoundFiles sets each sound-name list to the sound-list row whose index equals its
     * SoundFileKey ordinal.
     */
    public ArrayList<String> singleHiSoundNames;
    public ArrayList<String> randomSoundNames;
    public ArrayList<String> roadNoiseSoundNames;
    public ArrayList<String> starterSoundNames;
    public ArrayList<String> squealSoundNames;
    public ArrayList<String> idlingSoundNames;
    public ArrayList<String> gearSoundNames;
    public ArrayList<String> shiftSoundNames;
    public ArrayList<String> rpmLimitSoundNames;
    public ArrayList<String> gravelSoundNames;
    public ArrayList<String> airBrakeSoundNames;

    /** 音量制御曲線 */
    public ArrayList randomAccelVolumeCurves;
    /**
     * Curve lists hold their sound-list row as is; this class does not parse their cells.
     */
    public ArrayList randomRpmVolumeCurves;

    public ArrayList roadNoiseSpeedVolumeCurves;

    public ArrayList singleLowAccelVolumeCurves;
    public ArrayList singleLowRpmVolumeCurves;

    public ArrayList singleHiAccelVolumeCurves;
    public ArrayList singleHiRpmVolumeCurves;

    public ArrayList orderAccelVolumeCurves;
    public ArrayList orderRpmVolumeCurves;

    public ArrayList idlingAccelVolumeCurves;
    public ArrayList idlingRpmVolumeCurves;

    public ArrayList gearAccelVolumeCurves;
    public ArrayList gearRpmVolumeCurves;

    public ArrayList rpmLimitAccelVolumeCurves;
    public ArrayList rpmLimitRpmVolumeCurves;

    /**
     * Filled from the sound-list rows for VEHICLE_SOUND_FILES_CINTERVAL_CURVES and
     * VEHICLE_SOUND_FILES_FLICT_RPM_CURVES, stored whole like the other curves.
     */
    public ArrayList cintervalCurves;
    public ArrayList flictRpmCurves;

    /**
     * Reads the status CSV and the sound-list CSV, and applies them only when both give a
     * non-empty row list. It returns this on success so the call can be chained, or null after
     * logging. For example, a readable status file with an empty sound list logs "Not Load Entity
     * F" and returns null; neither apply method runs, so no field changes. Exceptions thrown while
     * parsing inside the apply methods are not caught here and reach the caller.
     */
    public VehicleSoundConfig load( final String filePathBackup, final String filePathList ) {

        // Both files are read up front, even when the first turns out to be missing or empty.
        final ArrayList backupDatas = WaveLibrary.readCsv( filePathBackup );
        final ArrayList dataS = WaveLibrary.readCsv(filePathList );
        String sLog = null;

        // A null result and a zero-row result are handled alike. The P message marks the status
        // file and the F message marks the sound list.
        if( null == backupDatas ) {
            sLog = "Not Load Entity P";
        } else {
            if( 0 == backupDatas.size() ) {
                sLog = "Not Load Entity P";
            }
        }
        // the sound file list is only checked once the status data has loaded
        if( null == sLog ) {
            if( null == dataS ) {
                sLog = "Not Load Entity F";
            } else {
                if( 0 == dataS.size() ) {
                    sLog = "Not Load Entity F";
                }
            }
        }
        // sLog also serves as the success flag: it is still null only when both checks passed.
        if( null == sLog ) {

            // Status is applied before sound files, so if applyStatus throws on bad data, no
            // sound-file field is set.
            applyStatus( backupDatas );
            applySoundFiles( dataS );

        } else {
            // The log tag is the class name from the current stack frame, which here is
            // VehicleSoundConfig.
            Log.e(new Throwable().getStackTrace()[0].getClassName(), sLog +"\n" );
            return( null );
        }

        return( this );
    }
    /**
     * Assigns status fields by position: row i of backupDatas is handled by the VehicleStatusKey
     * constant at index i of values(), which follows declaration order. So the file's rows must
     * follow the enum's declaration order, and the file may have at most as many rows as the enum
     * has constants, because row i is looked up as members[i]. A file with three rows fills only
     * the keys with ordinals 0, 1 and 2 and leaves every other field untouched. The method returns
     * true whenever it finishes; errors show up as exceptions.
     */
    public boolean applyStatus( final ArrayList backupDatas ) {

        final VehicleStatusKey[] members = VehicleStatusKey.values();

        int count, num = backupDatas.size();

        for( count = 0; count < num; ++count ) {

            // Each row is an ArrayList of cells. Scalar keys read cell 0 as a String, and list
            // keys keep the whole row. A constant with no case here skips its row, because the
            // switch has no default.
            switch( members[count] ) {

                case VEHICLE_STATUS_VEHICLE_TYPE_STR:
                    // The text goes through parseVehicleType, which matches by equals and falls
                    // back to VEHICLE_TYPE_NONE, even for a null cell.
                    this.vehicleType = VehicleTypeConverter.parseVehicleType( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_CYLINDER_STROKE:
                    this.cylinderStroke = Integer.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_CYLINDER_NUM:
                    this.cylinderNum = Integer.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_CYLINDER_SWITCH:
                    final ArrayList backupSwitch = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_CLANKANGLES:
                    // Both clank-angle references are dropped before the new row is stored, so
                    // after this row clankAnglesBackup is null whatever it held before.
                    if( null != this.clankAngles ) {
                        this.clankAngles = null;
                    }
                    if( null != this.clankAnglesBackup ) {
                        this.clankAnglesBackup = null;
                    }
                    this.clankAngles = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_CLANKANGLES_RANDOM:
                    this.clankAnglesRandom = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_EXHAUST_TIME_ALL:
                    this.exhaustTimeAll = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_EXHAUST_TIME_ONE:
                    this.exhaustTimeOne = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_EXHAUST_TIME_TWO:
                    this.exhaustTimeTwo = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_EXHAUST_RPM_MIN:
                    this.exhaustRpmMin = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_EXHAUST_RPM_MAX:
                    this.exhaustRpmMax = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_CYLINDER_VOLUME_COEFFICIENTS:
                    this.cylinderVolumeCoefficients = (ArrayList) backupDatas.get( count );
                    break;
                case VEHICLE_STATUS_ORDER_SOUND_PRESSURE:
                    this.orderSoundPressures = (ArrayList) backupDatas.get( count );
                    break;

                case VEHICLE_STATUS_SINGLE_LOW_VOLUME_COEFFICIENT:
                    this.singleLowVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_SINGLE_HI_VOLUME_COEFFICIENT:
                    this.singleHiVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_ORDER_VOLUME_COEFFICIENT:
                    this.orderVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_RANDOM_VOLUME_COEFFICIENT:
                    this.randomVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_ROAD_NOISE_VOLUME_COEFFICIENT:
                    this.roadNoiseVolumeCoefficient =  Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_STARTER_VOLUME_COEFFICIENT:
                    this.starterVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_IDLING_VOLUME_COEFFICIENT:
                    this.idlingVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_GEAR_VOLUME_COEFFICIENT:
                    this.gearVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_SHIFT_VOLUME_COEFFICIENT:
                    this.shiftVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_RPM_LIMIT_VOLUME_COEFFICIENT:
                    this.rpmLimitVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_SQUEAL_VOLUME_COEFFICIENT:
                    this.squealVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_GRAVEL_VOLUME_COEFFICIENT:
                    this.gravelVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;

                case VEHICLE_STATUS_AIR_BRAKE_VOLUME_COEFFICIENT:
                    this.airBrakeVolumeCoefficient = Float.valueOf( (String) ((ArrayList) backupDatas.get( count )).get( 0 ) );
                    break;
            }
        }

        return true;
    }


    /**
     * Assigns sound names and volume curves from the sound-list rows, pairing row i with
     * SoundFileKey constant i in declaration order. The same rule as applyStatus applies: the file
     * may have at most as many rows as the enum has constants. Each branch stores the row object
     * itself rather than a copy. The method returns true whenever the loop completes.
     */
    private boolean applySoundFiles( final ArrayList dataS ) {

        final SoundFileKey[] members = SoundFileKey.values();

        int count, num = dataS.size();

        for( count = 0; count < num; ++count ) {
            final ArrayList attribute;
            switch( members[count] ) {

                case VEHICLE_SOUND_FILES_SINGLE_LOW_SOUND_NAME:
                    // members[count].ordinal() equals count, because values() lists constants in
                    // ordinal order, so this reads the same row as dataS.get(count).
                    this.singleLowSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_SINGLE_HI_SOUND_NAME:
                    this.singleHiSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_RANDOM_SOUND_NAME:
                    this.randomSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_STARTER_SOUND_NAME:
                    this.starterSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_SQUEAL_SOUND_NAME:
                    this.squealSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_IDLING_SOUND_NAME:
                    this.idlingSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_ROADNOISE_SOUND_NAME:
                    this.roadNoiseSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_AIR_BRAKE_SOUND_NAME:
                    this.airBrakeSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_SHIFT_SOUND_NAME:
                    this.shiftSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_RPM_LIMIT_SOUND_NAME:
                    this.rpmLimitSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_GEAR_SOUND_NAME:
                    this.gearSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_GRAVEL_SOUND_NAME:
                    this.gravelSoundNames = (ArrayList<String>) dataS.get( members[count].ordinal() );
                    break;

                // Casting the row to ArrayList throws ClassCastException if readCsv produced some
                // other type for that row; the element types are not checked.
                case VEHICLE_SOUND_FILES_SINGLE_LOW_ACCEL_VOLUME_CURVES:
                    this.singleLowAccelVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_SINGLE_HI_ACCEL_VOLUME_CURVES:
                    this.singleHiAccelVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_ORDER_ACCEL_VOLUME_CURVES:
                    this.orderAccelVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_RANDOM_ACCEL_VOLUME_CURVES:
                    this.randomAccelVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_ROAD_NOISE_SPEED_VOLUME_CURVES:
                    this.roadNoiseSpeedVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_GEAR_ACCEL_VOLUME_CURVES:
                    this.gearAccelVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_RPM_LIMIT_ACCEL_VOLUME_CURVES:
                    this.rpmLimitAccelVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_SQUEAL_ACCEL_VOLUME_CURVES:
                    attribute = (ArrayList) dataS.get( members[count].ordinal( ) );
                    break;
                case VEHICLE_SOUND_FILES_GRAVEL_ACCEL_VOLUME_CURVES:
                    attribute = (ArrayList) dataS.get( members[count].ordinal( ) );
                    break;
                case VEHICLE_SOUND_FILES_STARTER_ACCEL_VOLUME_CURVES:
                    attribute = (ArrayList) dataS.get( members[count].ordinal( ) );
                    break;
                case VEHICLE_SOUND_FILES_IDLING_ACCEL_VOLUME_CURVES:
                    this.idlingAccelVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_CINTERVAL_CURVES:
                    this.cintervalCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_FLICT_RPM_CURVES:
                    this.flictRpmCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;

                case VEHICLE_SOUND_FILES_SINGLE_LOW_RPM_VOLUME_CURVES:
                    this.singleLowRpmVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_SINGLE_HI_RPM_VOLUME_CURVES:
                    this.singleHiRpmVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_ORDER_RPM_VOLUME_CURVES:
                    this.orderRpmVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_RANDOM_RPM_VOLUME_CURVES:
                    this.randomRpmVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_GEAR_RPM_VOLUME_CURVES:
                    this.gearRpmVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_RPM_LIMIT_RPM_VOLUME_CURVES:
                    this.rpmLimitRpmVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_IDLING_RPM_VOLUME_CURVES:
                    this.idlingRpmVolumeCurves = (ArrayList) dataS.get( members[count].ordinal() );
                    break;
                case VEHICLE_SOUND_FILES_SQUEAL_RPM_VOLUME_CURVES:
                    attribute = (ArrayList) dataS.get( members[count].ordinal( ) );
                    break;
                case VEHICLE_SOUND_FILES_GRAVEL_RPM_VOLUME_CURVES:
                    attribute = (ArrayList) dataS.get( members[count].ordinal( ) );
                    break;
                case VEHICLE_SOUND_FILES_STARTER_RPM_VOLUME_CURVES:
                    attribute = (ArrayList) dataS.get( members[count].ordinal( ) );
                    break;

                // 未使用
                case VEHICLE_SOUND_FILES_VOLUME_RANDOM_RPM_CURVES:
                    break;
            }
        }

        return true;
    }
}
