/*
 * decrypt takes neither its data nor its key into account: every input, empty or not, yields the
 * same null.
 */
package app.storage.assets;

/**
 * Decrypts the vehicle bundles. The bundles' encoding is not part of this project, so no data
 * can be decrypted here: decrypt answers null, as it does for data it cannot decrypt.
 */
public class Decryptor {
    /** The decrypted bytes, or null when the data cannot be decrypted. */
    public byte[] decrypt(byte[] data, String key) {
        return null;
    }
}
