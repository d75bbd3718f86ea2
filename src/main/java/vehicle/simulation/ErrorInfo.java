/*
 * Holds the text domain and numeric code of a failed vehicle load.
 */
package vehicle.simulation;

public class ErrorInfo {
    public String domain;
    public int code;

    public ErrorInfo(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
    }
}
