/*
 * Writes a full synthetic data set for Vehicle_Type_01 into the app's cache directory: the CML
 * parameter file and six two-column tables, each named Vehicle_Type_01_<table>.csv. Tests call
 * write before building a simulator or launching the app, and call file directly to overwrite one
 * table with broken content. Both go through dir, so an overwrite stays in place until write runs
 * again.
 */
package vehicle.simulation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import android.content.Context;

/**
 * A plausible bike (12000 rpm redline, idle 1200, six gears) in the plain form the simulator reads
 * from <cache>/DEncryptFile/Vehicle_Type_01 after decryption.
 */
public final class SimData {
    public static final String CML = "Nmax,12000\nNi,1200\nTmax,40\nCf,20\nIe,0.05\nDi,250\n"
            + "Rt1,2.8\nRt2,2.0\nRt3,1.6\nRt4,1.3\nRt5,1.1\nRt6,0.95\nRf,5\nTm,0\nCt,100\nW,2000\n"
            + "CdA,0.5\nDr,30\nr,0.3\nVmax,200\nGmax,6\nVdeg,0\nIt,1.0\nCdf,0\nus,1.0\nug,0.8\nTs,10\n"
            + "Bf,1\nNlm,1500\nVlm,0\nNor,500\n";

    private SimData() {}

    public static File dir(Context context) {
        return new File(context.getCacheDir(), "DEncryptFile/Vehicle_Type_01");
    }

    public static void write(Context context) throws IOException {
        File dir = dir(context);
        dir.mkdirs();
        file(dir, "CML", CML);
        StringBuilder tc = new StringBuilder(), throttle = new StringBuilder(), cc = new StringBuilder();
        StringBuilder cr = new StringBuilder(), ac = new StringBuilder();
        for (int i = 0; i <= 100; i++) {
            // Torque in % of Tmax by rpm in % of Nmax: rising, flat, then falling past 90%.
            tc.append(i).append(',').append(i <= 10 ? 60 + 4 * i : i <= 90 ? 100 : 100 - (i - 90) * 9).append('\n');
            throttle.append(i).append(',').append(i).append('\n');
            cc.append(i).append(',').append(100 - i).append('\n');
            // CC falls from 100 to 0; CR rises by 10 per step and is held at 100 from i = 10.
            cr.append(i).append(',').append(Math.min(100, i * 10)).append('\n');
        }
        for (int i = 0; i <= 150; i++) {
            // AC has 151 rows, where the other tables have 101: 100 up to i = 15, 50 at i = 20,
            // and 0 from i = 25.
            ac.append(i).append(',').append(Math.max(0, Math.min(100, 100 - (i - 15) * 10))).append('\n');
        }
        file(dir, "TC", tc.toString());
        // TCL and TCH get the same identity table, in which the output equals the input.
        file(dir, "TCL", throttle.toString());
        file(dir, "TCH", throttle.toString());
        file(dir, "CC", cc.toString());
        file(dir, "CR", cr.toString());
        file(dir, "AC", ac.toString());
    }

    public static void file(File dir, String table, String text) throws IOException {
        // PrintWriter truncates an existing file, so each call replaces the whole table.
        try (PrintWriter out = new PrintWriter(new File(dir, "Vehicle_Type_01_" + table + ".csv"), "UTF-8")) {
            out.print(text);
        }
    }
}
