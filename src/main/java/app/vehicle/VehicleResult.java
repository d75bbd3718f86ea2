/*
 * Carries an error message and a numeric code for a failed vehicle setup step.
 */
package app.vehicle;

/**
 * 処理結果
 */
public class VehicleResult {
    public String message;
    public int code;

    public VehicleResult(String message, int code, String flag) {
        this.message = message;
        this.code = code;
    }
}
