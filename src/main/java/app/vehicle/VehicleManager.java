/*
 * Loads one vehicle's decrypted sound configuration, sample files and curve tables, and drives a
 * SoundSynthesizer plus the static WaveLibrary and ToneBuilder state from them. selectVehicleType
 * is the entry point: it resets carModels and calls loadCarModels, which verifies the bundle,
 * reads each CarModel's config pair, picks the first one found as the default, loads its sounds
 * and tables, and deletes the decrypted files. setCarModel then applies the jittered cylinder
 * angles and activates the channel, which sets adminCylinder. startEngine needs adminCylinder; it
 * copies every loaded sound and table into WaveLibrary's static fields, switches each sound type
 * through the channel and starts playback, after which the set*, play* and stop* methods update
 * it.
 */
package app.vehicle;

import android.content.Context;
import android.util.Log;

import app.storage.assets.AssetFiles;
import app.storage.assets.DirectoryType;
import app.storage.assets.EncryptedBundle;
import app.engine.audio.ParamTable;
import app.engine.audio.SoundPatch;
import app.engine.audio.SoundSynthesizer;
import app.engine.audio.SoundType;
import app.engine.audio.ToneBuilder;
import app.engine.audio.WaveLibrary;
import app.vehicle.sound.CarModel;
import app.vehicle.sound.VehicleSoundConfig;
import app.vehicle.sound.VehicleTypeConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 車種コントロールコア
 */
public class VehicleManager {

    /**
     * コンテキスト
     */
    public static Context appContext;
    /**
     * 暗号化パッケージキャッシュ
     */
    public String encryptedRoot;
    /** 車種設定データ */
    public  VehicleSoundConfig     carModel;
    /** 車種設定データ */
    public  HashMap                carModels;
    /** 車種パス */
    String                carModelDir;
    /** 車種設定サウンドアドミンフラグ */
    public  Object                 adminCylinder;

    /**
     * Loaded from the single-high sound list and installed as WaveLibrary.slowHighData by
     * startSingle.
     */
    SoundPatch startSound;
    /**
     * While true, setRpm and setAccel return without effect; startEngine clears it before its own
     * setRpm call.
     */
    boolean muted;

    /**
     * サウンドチャネル
     */
    public SoundSynthesizer soundChannel;

    /**
     * 単発サウンド
     */
    SoundPatch ignitionSound;
    /**
     * Single-low curve tables built from an RPM file and an accel file and copied into
     * WaveLibrary's singleLow fields by startSingle; singleRightParams is the single-high
     * counterpart.
     */
    ParamTable singleLeftParams;
    ParamTable singleRightParams;

    /**
     * オーダーサウンド
     */
    SoundPatch engineSound;
    /**
     * Order RPM and accel tables, copied into WaveLibrary's primary table fields by startOrder.
     */
    ParamTable orderParams;

    /**
     * ランダムサウンド
     */
    SoundPatch throttleSound;
    /**
     * Random RPM and accel tables, installed as the secondary tables by startRandom together with
     * throttleSound.
     */
    ParamTable randomParams;

    /**
     * アイドリングサウンド
     */
    SoundPatch idleSound;
    /**
     * Idling tables, copied into the idling fields by startIdling.
     */
    ParamTable idlingParams;

    /**
     * ロードノイズ
     * 風切り音
     */
    SoundPatch roadNoiseSound;
    /**
     * Only a speed curve is loaded, with no second file, and startRoadNoise installs it as the
     * tertiary tables.
     */
    ParamTable roadNoiseParams;

    /**
     * ギアサウンド
     */
    SoundPatch gearSound;
    /**
     * Gear RPM and accel tables, copied into the gear fields by startGear.
     */
    ParamTable gearParams;

    /**
     * シフトサウンド
     */
    SoundPatch shiftSound;

    /**
     * レブリミット
     */
    SoundPatch rpmLimitSound;
    /**
     * Loaded only when the config names both an RPM curve and an accel curve for the limit;
     * otherwise nothing is loaded into it.
     */
    ParamTable rpmLimitParams;

    /**
     * タイヤ音
     */
    SoundPatch tyreSquealSound;
    /**
     * ブレーキ音
     */
    SoundPatch brakeSound;
    /**
     * 砂利音
     */
    SoundPatch gravelSound;
    /**
     * Loaded only when the config lists air-brake sounds.
     */
    SoundPatch airbrakeSound;

    /**
     * Both tables are read from a single file passed as the second table argument, and only when
     * the config names that file; startEngine uses just the offsets and total of masterParams.
     */
    ParamTable masterParams;
    ParamTable gravelParams;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public VehicleManager(Context context) {
        // エンジン開始用Runnable(生成のみ)
        new Runnable() {
            public void run() {
                startEngine();
            }
        };
        // The context is stored statically both here and in EncryptedBundle, where asset and
        // directory helpers read it, so it is assigned before AssetFiles.init and before any load.
        appContext = context;
        EncryptedBundle.context = context;
        AssetFiles.init(context);
        clearEncryptedRoot();
        // Until a model loads, the channel has no sounds and plays nothing.
        soundChannel = new SoundSynthesizer(SoundType.SOUND_TYPE_NONE);

    }

    /**
     * Carモデル適用
     */
    private void applyCarModelSettings() {
        // 音周期(true:2ストローク,false:4ストローク)
        boolean spq = carModel.cylinderStroke == 2 ? true : false;
        // This static flag is shared by every instance; startOrder later overwrites it through
        // applyDriveMode from the channel's mode.
        WaveLibrary.twoStroke = spq;
        // engineSound is synthesized from the config's pressure values instead of being read from
        // a file; the wait loop in loadCarModels still requires it to be non-null.
        engineSound = ToneBuilder.buildTones(carModel.orderSoundPressures);
    }

    /**
     * ランダムサウンドパラメータロード
     *
     * @return なし
     */
    private void loadRandomParams() {
        // Like every loader here, only the first name in each config list is used, formatted as
        // /<carModelDir>/<name>.txt, with the RPM curve as the first table and the accel curve as
        // the second.
        randomParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.randomRpmVolumeCurves.get(0)), String.format("/%s/%s.txt", carModelDir, carModel.randomAccelVolumeCurves.get(0)));
    }

    /**
     * スロットルサウンドロード
     *
     * @return なし
     */
    private void loadThrottleSound() {
        throttleSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.randomSoundNames.get(0)));
    }

    /**
     * 風切り音 パラメータロード
     *
     * @return なし
     */
    private void loadRoadNoiseParams() {
        // The null second argument means only the speed curve is read.
        roadNoiseParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.roadNoiseSpeedVolumeCurves.get(0)), null);
    }

    /**
     * 風切り音 サウンドロード
     *
     * @return なし
     */
    private void loadRoadNoiseSound() {
        roadNoiseSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.roadNoiseSoundNames.get(0)));
    }

    /**
     * RPMリミット パラメータロード
     *
     * @return なし
     */
    private void loadRpmLimitParams() {
        // Both curve lists must be present; if either is missing, no file is read here.
        if (carModel.rpmLimitRpmVolumeCurves != null && carModel.rpmLimitAccelVolumeCurves != null) {
            rpmLimitParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.rpmLimitRpmVolumeCurves.get(0)), String.format("/%s/%s.txt", carModelDir, carModel.rpmLimitAccelVolumeCurves.get(0)));
        }
    }

    /**
     * RPMリミットサウンドロード
     *
     * @return なし
     */
    private void loadRpmLimitSound() {
        rpmLimitSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.rpmLimitSoundNames.get(0)));
    }

    /**
     * シフトチェンジ サウンドロード
     *
     * @return なし
     */
    private void loadShiftSound() {
        shiftSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.shiftSoundNames.get(0)));
    }

    /**
     * パラメータロード（シングル（右）サウンド用）
     *
     * @return なし
     */
    private void loadSingleRightParams() {
        singleRightParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.singleHiRpmVolumeCurves.get(0)), String.format("/%s/%s.txt", carModelDir, carModel.singleHiAccelVolumeCurves.get(0)));
    }

    /**
     * スタートサウンドロード
     *
     * @return なし
     */
    private void loadStartSound() {
        // startSound comes from the single-high list and ignitionSound from the single-low list.
        startSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.singleHiSoundNames.get(0)));
    }

    /**
     * パラメータロード（シングル（左）サウンド用）
     *
     * @return なし
     */
    private void loadSingleLeftParams() {
        singleLeftParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.singleLowRpmVolumeCurves.get(0)), String.format("/%s/%s.txt", carModelDir, carModel.singleLowAccelVolumeCurves.get(0)));
    }

    /**
     * イグニッションサウンドロード
     *
     * @return なし
     */
    private void loadIgnitionSound() {
        ignitionSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.singleLowSoundNames.get(0)));
    }

    /**
     * タイヤ音サウンドロード
     *
     * @return なし
     */
    private void loadTyreSquealSound() {
        tyreSquealSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.squealSoundNames.get(0)));
    }

    /**
     * ブレーキ音サウンドロード
     *
     * @return なし
     */
    private void loadBrakeSound() {
        // brakeSound is read from the starter sound list.
        brakeSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.starterSoundNames.get(0)));
    }

    /**
     * 暗号化パッケージパス初期化
     *
     * @return なし
     */
    private void clearEncryptedRoot() {
        // loadCarModels passes this field to verifyBundle.
        encryptedRoot = null;
    }

    /**
     * 音声セッティング
     *
     * @return なし
     */
    private void applySoundSettings() {
        // 車種設定適用
        soundChannel.loadSoundData(carModel);
        // マフラー時間（全域）
        if (carModel.exhaustTimeAll != null) {
            Float.valueOf((String) carModel.exhaustTimeAll.get(0)).floatValue();
        }
        // マフラー時間（1～2000rpm）
        if (carModel.exhaustTimeOne != null) {
            Float.valueOf((String) carModel.exhaustTimeOne.get(0)).floatValue();
        }
        // マフラー時間（2000～rpm）
        if (carModel.exhaustTimeTwo != null) {
            Float.valueOf((String) carModel.exhaustTimeTwo.get(0)).floatValue();
        }
        // マフラー時間（回転域Min）
        if (carModel.exhaustRpmMin != null) {
            Float.valueOf((String) carModel.exhaustRpmMin.get(0)).floatValue();
        }
        // マフラー時間（回転域Max）
        if (carModel.exhaustRpmMax != null) {
            Float.valueOf((String) carModel.exhaustRpmMax.get(0)).floatValue();
        }
        // Makes soundChannel the one channel flagged enhanced and records it in adminCylinder,
        // which startEngine requires.
        activateChannel(soundChannel);
    }

    /**
     * 車種情報Dump
     *
     * @return なし
     */
    private void logVehicleStatus() {
        // Settings are applied and the channel activated before the dump, so setCylinderAngles
        // relies on this call for more than logging.
        applySoundSettings();
        Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("気筒数　:%d\n", carModel.cylinderNum));
        Log.i(new Throwable().getStackTrace()[0].getClassName(), "爆発間隔");
        // Logs each jittered angle, numbered from 1.
        for (int i = 0; i < carModel.clankAnglesBackup.size(); i++) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format(": %d:%.2f°", i + 1, Float.valueOf(carModel.clankAnglesBackup.get(i))));
        }
        Log.i(new Throwable().getStackTrace()[0].getClassName(), "\n");
    }

    /**
     * Adds a random offset to each of the first cylinderNum angles. The jitter spec is scaled by
     * 1000: "0.5" gives 500, so nextInt(500) picks 0..499 and the offset is 0.000 to 0.499
     * degrees. A negative spec such as "-0.5" subtracts the offset, and a zero spec adds nothing.
     * Both lists need at least cylinderNum entries, and a non-zero spec must be at least 0.001 in
     * size, because nextInt needs a positive bound.
     */
    private ArrayList<String> jitterAngles(ArrayList<String> input) {
        ArrayList<String> angleList = new ArrayList<String>();
        Random rand = new Random();

        for (int n = 0; n < carModel.cylinderNum; n++) {
            // ゆらぎ
            String jsStr = carModel.clankAnglesRandom.get(n).replace("\"", "");
            float jsVal = Float.valueOf(jsStr).floatValue() * 1000.0f;

            float rand_d = 0.0f;
            float sign_d = 1.0f;
            if (jsVal < 0.0f) {
                sign_d = -1.0f;
            }
            float val = Math.abs(jsVal);
            if (val > 0) {
                int rint = rand.nextInt((int) val);
                rand_d = rint / 1000.0f;
            }
            float anval = Float.valueOf(input.get(n)).floatValue();
            anval = anval + (rand_d * sign_d);
            // 小数点は常に "." で出力
            String str = String.format("%f", anval);
            // String.format follows the default locale and may write a comma as the decimal mark;
            // it is swapped back so that Float.valueOf can parse these strings later, as
            // logVehicleStatus does.
            str = str.replace(",", ".");
            angleList.add(str);
        }
        return angleList;
    }

    /**
     * At most one channel is flagged enhanced at a time: the previous holder in adminCylinder is
     * unflagged before the new one takes its place.
     */
    private void activateChannel(SoundSynthesizer channel) {
        if (adminCylinder != null) {
            ((SoundSynthesizer) adminCylinder).enhanced = false;
            adminCylinder = null;
        }
        channel.enhanced = true;
        adminCylinder = channel;
    }

    /**
     * エアブレーキサウンドロード
     *
     * @return なし
     */
    private void loadAirbrakeSound() {
        airbrakeSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.airBrakeSoundNames.get(0)));
    }

    /**
     * マスターパラメータロード
     *
     * @return なし
     */
    private void loadMasterParams() {
        if (carModel.cintervalCurves != null) {
            // The null first argument means only the second table is read from the file.
            masterParams = WaveLibrary.loadCsvTables(null, String.format("/%s/%s.txt", carModelDir, carModel.cintervalCurves.get(0)));
        }
    }

    /**
     * 砂利音パラメータロード
     *
     * @return なし
     */
    private void loadGravelParams() {
        if (carModel.flictRpmCurves != null) {
            gravelParams = WaveLibrary.loadCsvTables(null, String.format("/%s/%s.txt", carModelDir, carModel.flictRpmCurves.get(0)));
        }
    }

    /**
     * ギアサウンド パラメータロード
     *
     * @return なし
     */
    private void loadGearParams() {
        gearParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.gearRpmVolumeCurves.get(0)), String.format("/%s/%s.txt", carModelDir, carModel.gearAccelVolumeCurves.get(0)));
    }

    /**
     * ギアサウンド サウンドロード
     *
     * @return なし
     */
    private void loadGearSound() {
        gearSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.gearSoundNames.get(0)));
    }

    /**
     * 砂利音 サウンドロード
     *
     * @return なし
     */
    private void loadGravelSound() {
        gravelSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.gravelSoundNames.get(0)));
    }

    /**
     * アイドリング パラメータロード
     *
     * @return なし
     */
    private void loadIdlingParams() {
        idlingParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.idlingRpmVolumeCurves.get(0)), String.format("/%s/%s.txt", carModelDir, carModel.idlingAccelVolumeCurves.get(0)));
    }

    /**
     * アイドリング サウンドロード
     *
     * @return なし
     */
    private void loadIdleSound() {
        idleSound = WaveLibrary.loadWav(String.format("/%s/%s.txt", carModelDir, carModel.idlingSoundNames.get(0)));
    }

    /**
     * オーダーサウンド パラメータロード
     *
     * @return なし
     */
    private void loadOrderParams() {
        orderParams = WaveLibrary.loadCsvTables(String.format("/%s/%s.txt", carModelDir, carModel.orderRpmVolumeCurves.get(0)), String.format("/%s/%s.txt", carModelDir, carModel.orderAccelVolumeCurves.get(0)));
    }

    /**
     * 車種設定
     *
     * @param numCylinders 気筒数
     * @param clankAngles  爆発間隔
     * @return 設定結果
     */
    public VehicleResult setCylinderAngles(int numCylinders, ArrayList<String> clankAngles) {
        // Fewer angles than cylinders is rejected with code 1 before any state changes; extra
        // angles are ignored.
        if (numCylinders > clankAngles.size()) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("error :Cylinder %d : ClankAngle %d\n", numCylinders, clankAngles.size()));
            return new VehicleResult("'Cylinder & Angles' does not match.", 1, null);
        }
        // 車種フラグ
        if (carModel == null) {
            // 車種未設定
            return new VehicleResult("'VehicleStatus' does not exist. Please specify the 'VhecleType'.", 2, null);
        }
        // Overwrites the config's cylinder count, which jitterAngles reads to decide how many
        // angles to process.
        carModel.cylinderNum = numCylinders;
        // 爆発間隔にゆらぎを加える
        carModel.clankAnglesBackup = jitterAngles(clankAngles);
        // 車種データダンプ
        logVehicleStatus();
        // Null means success; failures return a VehicleResult with code 1 or 2.
        return null;
    }

    /**
     * 車種設定ファイルを読み込む
     *
     * @param vehicleType 車種
     * @return 車種名
     */
    public String loadCarModels(String vehicleType) {
        // 復号化エンジンルート
        String encryptedRoot = EncryptedBundle.getPath("DEncryptFile", DirectoryType.DIRECTORY_TYPE_CACHES);
        // 復号化
        if (!EncryptedBundle.verifyBundle(this.encryptedRoot, vehicleType, DirectoryType.DIRECTORY_TYPE_CACHES)) {
            // On a failed verification the decrypted cache directory is wiped and null is
            // returned, which selectVehicleType reports as missing vehicle data.
            EncryptedBundle.cleanDirectory(encryptedRoot);
            return null;
        }
        // デバッグ
        Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("DecryptDirectory: %s", encryptedRoot));
        // 車種名ループ
        CarModel[] carModels = CarModel.values();

        String firstCarModel = "";
        // Each CarModel is tried, reading <root>/<vehicleType>/<name>_SSF.txt for settings and
        // <name>_STS.txt for sounds; each config that loads is stored under its name, and the
        // first in enum order becomes the default.
        for (CarModel iCarModel : carModels) {
            // 車種名取得
            String carModelName = VehicleTypeConverter.carModelName(iCarModel);
            // 車種設定ファイル名
            String carModelFileName = String.format("%s%s", carModelName, "_SSF.txt");
            String soundFileName = String.format("%s%s", carModelName, "_STS.txt");
            // ファイルパス
            String carModelFilePath = String.format("%s/%s/%s", encryptedRoot, vehicleType, carModelFileName);
            String soundFilePath = String.format("%s/%s/%s", encryptedRoot, vehicleType, soundFileName);
            // A null result from load marks the model as absent for this vehicle type.
            VehicleSoundConfig newCarModel = new VehicleSoundConfig().load(soundFilePath, carModelFilePath);
            if (newCarModel != null) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("load CarModel: %s\n", carModelName));
                // 設定ファイルを見つけた
                this.carModels.put(carModelName, newCarModel);
                if ("".equals(firstCarModel)) {
                    firstCarModel = carModelName;
                }
            } else {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found CarModel: %s\n", carModelName));
            }
        }
        Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("set default CarModel: %s\n", firstCarModel));
        // デフォルト車種
        this.carModel = (VehicleSoundConfig) this.carModels.get(firstCarModel);
        if (this.carModel == null) {
            EncryptedBundle.cleanDirectory(encryptedRoot);
            return null;
        }
        // AudioPatch初期化
        ToneBuilder.resetState();

        // A fresh channel is created on each load; it becomes the active one only later, through
        // setCarModel.
        soundChannel = new SoundSynthesizer(SoundType.SOUND_TYPE_NONE);
        // 復号化車種ルート
        carModelDir = String.format("%s/%s", encryptedRoot, vehicleType);
        // サウンド読み込み
        loadIgnitionSound();
        loadStartSound();
        applyCarModelSettings();
        loadThrottleSound();
        loadIdleSound();
        loadRoadNoiseSound();
        loadGearSound();
        loadShiftSound();
        if (this.carModel.rpmLimitSoundNames != null) {
            loadRpmLimitSound();
        }
        if (this.carModel.squealSoundNames != null) {
            loadTyreSquealSound();
        }
        if (this.carModel.gravelSoundNames != null) {
            loadGravelSound();
        }
        if (this.carModel.airBrakeSoundNames != null) {
            loadAirbrakeSound();
        }
        loadBrakeSound();
        // パラメータ読み込み
        loadSingleLeftParams();
        loadSingleRightParams();
        loadOrderParams();
        loadRandomParams();
        loadIdlingParams();
        loadRoadNoiseParams();
        loadGearParams();
        loadRpmLimitParams();
        loadMasterParams();
        loadGravelParams();

        // 同期
        int lockCount = 0;
        // Busy-waits until every sound and table is non-null. Optional ones only count when the
        // config names them. The loads above have all returned, so after 10,000,000 passes one is
        // missing for good: the decrypted files are removed and null is returned.
        for (; ; ) {
            // 必要なサウンドとパラメータが全て揃ったら終了
            if (ignitionSound != null && startSound != null && engineSound != null && throttleSound != null && idleSound != null && roadNoiseSound != null && gearSound != null && shiftSound != null
                    && (this.carModel.rpmLimitSoundNames == null || this.rpmLimitSound != null)
                    && (this.carModel.squealSoundNames == null || this.tyreSquealSound != null)
                    && this.brakeSound != null
                    && (this.carModel.gravelSoundNames == null || this.gravelSound != null)
                    && (this.carModel.airBrakeSoundNames == null || this.airbrakeSound != null)
                    && singleLeftParams != null && singleRightParams != null && orderParams != null && randomParams != null && idlingParams != null && roadNoiseParams != null && gearParams != null) {
                if ((this.carModel.rpmLimitRpmVolumeCurves == null || this.carModel.rpmLimitAccelVolumeCurves == null || rpmLimitParams != null)
                        && (this.carModel.cintervalCurves == null || masterParams != null)
                        && (this.carModel.flictRpmCurves == null || gravelParams != null)) {
                    // チェック終了
                    break;
                }
            }
            // カウントリセット
            if (lockCount > 10000000) {
                EncryptedBundle.cleanDirectory(encryptedRoot);
                return null;
            }
            lockCount++;
        }
        // 設定ファイルを削除する。
        EncryptedBundle.cleanDirectory(encryptedRoot);
        // Returns the default model name, which selectVehicleType passes to setCarModel.
        return firstCarModel;
    }

    /**
     * 更新処理 エアブレーキ(開始)
     *
     * @return なし
     */
    public void playAirbrake() {
        // play* methods call activateSound; the matching stop* methods reinstall the sample where
        // one exists and call deactivateSound for the same type.
        soundChannel.activateSound(SoundType.SOUND_TYPE_AIRBRAKE);
    }

    /**
     * 更新処理 アクセル
     *
     * @param accel アクセル(0..100)
     * @return なし
     */
    public void setAccel(float accel) {
        // Negative accel is clamped to 0. While muted, nothing is applied.
        float argVal = (accel <= 0.0f) ? 0.0f : accel;
        if (muted) return;
        WaveLibrary.setPitchOffset(argVal);
    }

    /**
     * ステレオ・モノラルスイッチ(True:ステレオ False:モノラル)
     */
    public void setEnabled(boolean bFlag) {
        // Sets a static WaveLibrary switch, so it affects every manager instance.
        WaveLibrary.setStereoEnabled(bFlag);
    }

    /**
     * 更新処理 ドライブモード
     *
     * @param modQ ドライブモード(true:２スト false: ４スト)
     * @return モード値(true:0 false:1)
     */
    public int applyDriveMode(boolean modQ) {

        int modeMask = modQ ? 0 : 1;
        // 周波数計算
        WaveLibrary.twoStroke = modQ;
        // Both rates follow the flag just written: two-stroke uses sample rate 0x168 and ratio
        // scale 60, while four-stroke uses 0x2d0 and 120, each twice the two-stroke value.
        float qVal = WaveLibrary.twoStroke ? 0x168 : 0x2d0;
        WaveLibrary.sampleRate = qVal;
        float srVal = WaveLibrary.twoStroke ? 60.0f : 120.0f;
        WaveLibrary.ratioScale = srVal;
        // 音周期(true:2ストローク,false:4ストローク)
        if (engineSound != null) {
            // Before any model loads engineSound is null, and the previous oddDrumData is left in
            // place.
            WaveLibrary.oddDrumData = engineSound;
        }
        return modeMask;
    }

    /**
     * VHECLE初期化
     *
     * @param vehicleType 車種コード
     */
    public VehicleResult selectVehicleType(String vehicleType) {
        Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("inputVhecleType Start\n"));
        Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("SET VEHICLE %s\n", vehicleType));
        // A null type fails with code 1 before any state changes.
        if (vehicleType == null) {
            // ファイルなし
            return new VehicleResult("input Vehicle Error. No such VehicleType", 1, null);
        }
        // 車種設定データ初期化
        carModels = new HashMap<String, VehicleSoundConfig>();
        String firstCarModel = loadCarModels(vehicleType);
        // Null means the bundle failed verification, no model config loaded or a sound or table
        // did not load.
        if (firstCarModel == null) {
            // ファイルなし
            return new VehicleResult("input Vehicle Error. Not found VehicleData", 1, null);
        }
        // setCarModel looks the same name up again and finishes by applying cylinder angles, which
        // activates the channel.
        return setCarModel(firstCarModel);
    }

    /**
     * 更新処理 エアブレーキ(終了)
     *
     * @return なし
     */
    public void stopAirbrake() {
        if (airbrakeSound != null) {
            // The airbrake sample is installed before the type is deactivated, just as startEngine
            // does when playback first begins.
            WaveLibrary.primarySdimData = airbrakeSound;
            ToneBuilder.updatePrimarySdimLength(120.0f);
        }
        // チャンネルのミュートスイッチを設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_AIRBRAKE);
    }

    /**
     * 更新処理 RPM
     *
     * @param rpm rpm
     * @return なし
     */
    public void setRpm(float rpm) {
        // The period is set from rpm; startEngine calls this with 120 right after clearing muted.
        if (muted) return;
        // 周期設定
        WaveLibrary.setTempoBase(rpm);
    }

    /**
     * 車種設定
     *
     * @param carModel 車種
     * @return 設定結果
     */
    public VehicleResult setCarModel(String carModel) {
        Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("vType %s\n", VehicleTypeConverter.vehicleTypeName(this.carModel.vehicleType)));
        Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("%s\n", carModel));
        // The name must be non-null (code 1), must contain the current config's vehicle type name
        // (code 2), and must be a key in carModels (code 3), checked in that order.
        if (carModel == null) {
            // 初期化エラー
            return new VehicleResult("set Vehicle Any CarModel Error. No such Data", 1, null);
        }
        // 同じカテゴリ以外
        if (carModel.indexOf(VehicleTypeConverter.vehicleTypeName(this.carModel.vehicleType)) == -1) {
            // カテゴリエラー
            return new VehicleResult("set Vehicle Any CarModel Error. No such Data", 2, null);
        }
        // 指定した車種データ
        if (carModels.get(carModel) == null) {
            // 車種のキーがない
            return new VehicleResult("set Vehicle Any CarModel Error. No such Data", 3, null);
        }
        this.carModel = (VehicleSoundConfig) carModels.get(carModel);
        // The selected config's own count and angles feed setCylinderAngles, so too few angles
        // there returns its code 1 result.
        return setCylinderAngles(this.carModel.cylinderNum, this.carModel.clankAngles);
    }

    public void startGear() {
        // サウンド設定
        if (gearSound != null) {
            WaveLibrary.gdimData = gearSound;
            ToneBuilder.updateGdimLength(120.0f);
        }
        // パラメータ設定
        if (gearParams != null) {
            // indices, offsets, count and total fill the RPM table, accel table, RPM index and
            // accel index fields in that order, the same mapping every start method here uses.
            WaveLibrary.gearRpmTable = gearParams.indices;
            WaveLibrary.gearAccelTable = gearParams.offsets;
            WaveLibrary.gearRpmIndex = gearParams.count;
            WaveLibrary.gearAccelIndex = gearParams.total;
        }
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_GEAR);
    }

    /**
     * The level goes straight to WaveLibrary with no muted check, unlike setRpm and setAccel.
     */
    public void setLoad(float val) {
        WaveLibrary.setPendingLevel(val);
    }

    /**
     * 更新処理 砂利音(開始)
     *
     * @return なし
     */
    public void playGravel() {
        soundChannel.activateSound(SoundType.SOUND_TYPE_GRAVEL);
    }

    // 砂利音(終了)
    public void stopGravel() {
        if (gravelSound != null) {
            WaveLibrary.secondarySdimData = gravelSound;
            ToneBuilder.updateSecondarySdimLength(120.0f);
        }
        // チャンネルのミュートスイッチを設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_GRAVEL);
    }

    /**
     * 更新処理 アイドリング
     *
     * @return なし
     */
    public void startIdling() {
        // サウンド読み込み
        if (idleSound != null) {
            // As with every sample installed in this class, its length is refreshed through
            // ToneBuilder with 120.0f right after the assignment.
            WaveLibrary.inDrumData = idleSound;
            ToneBuilder.updateInDrumLength(120.0f);
        }
        // パラメータ読み込み
        if (idlingParams != null) {
            WaveLibrary.idlingRpmTable = idlingParams.indices;
            WaveLibrary.idlingAccelTable = idlingParams.offsets;
            WaveLibrary.idlingRpmIndex = idlingParams.count;
            WaveLibrary.idlingAccelIndex = idlingParams.total;
        }
        // チャンネルミュート設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_IDLING);
    }

    /**
     * 更新処理 オーダー
     *
     * @return なし
     */
    public void startOrder() {
        // Channel mode 2 selects two-stroke timing and any other mode selects four-stroke,
        // overriding the flag that applyCarModelSettings set from the config.
        boolean isUseTwoStroke = soundChannel.mode == 2 ? true : false;
        applyDriveMode(isUseTwoStroke);
        if (orderParams != null) {
            WaveLibrary.primaryRpmTable = orderParams.indices;
            WaveLibrary.primaryAccelTable = orderParams.offsets;
            WaveLibrary.primaryRpmIndex = orderParams.count;
            WaveLibrary.primaryAccelIndex = orderParams.total;
        }
        // 基準音(Q)
        float qVal = 120.0f;

        ToneBuilder.setRevolutionRate(qVal);
        // チャンネルのミュートスイッチを設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_ORDER);
    }

    /**
     * 更新処理 ランダム
     *
     * @return なし
     */
    public void startRandom() {
        // サウンド読み込み
        if (throttleSound != null) {
            WaveLibrary.rideData = throttleSound;
            ToneBuilder.updateRideLength(120.0f);
        }
        if (randomParams != null) {
            WaveLibrary.secondaryRpmTable = randomParams.indices;
            WaveLibrary.secondaryAccelTable = randomParams.offsets;
            WaveLibrary.secondaryRpmIndex = randomParams.count;
            WaveLibrary.secondaryAccelIndex = randomParams.total;
        }

        // チャンネルのミュートスイッチを設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_RANDOM);
    }

    /**
     * 更新処理 ロードノイズ
     *
     * @return なし
     */
    public void startRoadNoise() {
        // サウンド設定
        if (roadNoiseSound != null) {
            WaveLibrary.randNoiseData = roadNoiseSound;
            ToneBuilder.updateRandNoiseLength(120.0f);
        }
        // パラメータロード
        if (roadNoiseParams != null) {
            WaveLibrary.tertiaryRpmTable = roadNoiseParams.indices;
            WaveLibrary.tertiaryAccelTable = roadNoiseParams.offsets;
            WaveLibrary.tertiaryRpmIndex = roadNoiseParams.count;
            WaveLibrary.tertiaryAccelIndex = roadNoiseParams.total;
        }
        // チャンネルのミュートスイッチを設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_ROAD_NOISE);
    }

    /**
     * 更新処理 レブリミット
     *
     * @return なし
     */
    public void startRpmLimit() {
        if (rpmLimitSound != null) {
            WaveLibrary.or32Data = rpmLimitSound;
            ToneBuilder.updateOr32Length(120.0f);
        }
        if (rpmLimitParams != null) {
            WaveLibrary.rpmLimitRpmTable = rpmLimitParams.indices;
            WaveLibrary.rpmLimitAccelTable = rpmLimitParams.offsets;
            WaveLibrary.rpmLimitRpmIndex = rpmLimitParams.count;
            WaveLibrary.rpmLimitAccelIndex = rpmLimitParams.total;
        }
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_RPMLIMIT);
    }

    public void startShift() {
        // サウンド設定
        if (shiftSound != null) {
            WaveLibrary.tertiarySdimData = shiftSound;
            ToneBuilder.updateTertiarySdimLength(120.0f);
        }
        // チャンネルのミュートスイッチを設置
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_SHIFT);
    }

    /**
     * 更新処理 単発音
     *
     * @return なし
     */
    public void startSingle() {
        // サウンド設定
        if (ignitionSound != null) {
            // Each sample is installed only if it loaded, so a missing one leaves the previous
            // WaveLibrary value in place.
            WaveLibrary.slowLeftData = ignitionSound;
        }
        if (startSound != null) {
            WaveLibrary.slowHighData = startSound;
        }
        float qVal = 120.0f;
        ToneBuilder.updateFrequency(qVal);
        // リズムテーブル２ 設定
        if (singleLeftParams != null) {
            WaveLibrary.singleLowRpmTable = singleLeftParams.indices;
            WaveLibrary.singleLowAccelTable = singleLeftParams.offsets;
            WaveLibrary.singleLowRpmIndex = singleLeftParams.count;
            WaveLibrary.singleLowAccelIndex = singleLeftParams.total;
        }

        if (singleRightParams != null) {
            WaveLibrary.singleHighRpmTable = singleRightParams.indices;
            WaveLibrary.singleHighAccelTable = singleRightParams.offsets;
            WaveLibrary.singleHighRpmIndex = singleRightParams.count;
            WaveLibrary.singleHighAccelIndex = singleRightParams.total;
        }

        // チャンネルのミュートスイッチを設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_SINGLE);
    }

    /**
     * 更新処理  タイヤスリップ
     *
     * @return なし
     */
    public void playTyreSqueal() {
        // チャンネルミュート設定
        soundChannel.activateSound(SoundType.SOUND_TYPE_TYRE_SQUEAL);
    }

    // スリップ終了
    public void stopTyreSqueal() {
        if (tyreSquealSound != null) {
            WaveLibrary.sdimNoiseData = tyreSquealSound;
            ToneBuilder.updateSdimNoiseLength(120.0f);
        }
        // チャンネルミュート設定
        soundChannel.deactivateSound(SoundType.SOUND_TYPE_TYRE_SQUEAL);
    }

    /**
     * エンジン開始
     *
     * @return 結果
     */
    public boolean startEngine() {
        // adminCylinder is set only by activateChannel, which runs through selectVehicleType and
        // setCarModel; before a vehicle is selected this returns false.
        if (adminCylinder == null) {
            // エラーログ
            Log.i(new Throwable().getStackTrace()[0].getClassName(), "Not found AdminCylinder!! Please Create SetVehicle");
            return false;
        }
        // マスターボリュームの設定
        if (masterParams != null) {
            // Only the offsets and total of the master table are used.
            WaveLibrary.masterAccelTable = masterParams.offsets;
            WaveLibrary.masterAccelIndex = masterParams.total;
        }
        // 単発音
        startSingle();
        // オーダー音
        startOrder();
        // ランダム音
        startRandom();
        // ロードノイズ音
        startRoadNoise();
        //ギア音
        startGear();
        // シフト
        startShift();
        // アイドリング
        startIdling();
        // 回転制限
        startRpmLimit();
        // エアブレーキ(ミュート)
        stopAirbrake();
        // タイヤシンクロ音(ミュート)
        stopTyreSqueal();
        // 砂利音もミュート
        stopGravel();
        // ミュートを解除
        muted = false;
        // RPMのセット
        setRpm(120.0f);
        // Playback starts only after every sound and table is installed and the RPM is set.
        soundChannel.startPlayback();
        return true;
    }

    /**
     * エンジン停止
     */
    public void pauseEngine() {
        // 回転時のパラメータを無音化する。
        soundChannel.resetShift();
    }

    /**
     * エンジン停止
     *
     * @return 結果
     */
    public boolean stopEngine() {
        // 回転時のパラメータを無音化する。
        soundChannel.resetVolume();
        // Volume is reset before the channel is released; unlike pauseEngine this releases it, and
        // a new channel is created only by loading a vehicle again.
        soundChannel.release();
        return true;
    }

}
