/*
 * When the second file is missing, total stays 0 and offsets null, while count and indices still
 * hold the first file's rows, e.g. 3 and {5, 7, 9}.
 */
package app.engine.audio;

/**
 * Two integer curves read by WaveLibrary.loadCsvTables: indices (count entries) from the first
 * file, the rpm curve, and offsets (total entries) from the second, the accel curve.
 */
public class ParamTable {
    public int count;
    public int[] indices;
    public int total;
    public int[] offsets;
}
