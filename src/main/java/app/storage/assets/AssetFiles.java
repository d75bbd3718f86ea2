/*
 * Reads files packaged in the app's assets through an AssetManager captured by init, which must
 * run before any other method because the static assets field stays null until then. Lookups build
 * a path from a folder, a name and an extension, then confirm the path by opening the asset. Reads
 * first count an asset's length by streaming it to the end, then allocate an array of that length
 * and read the asset again. A failure to open, read or close becomes a null, or -1 for a size,
 * rather than an exception.
 */
package app.storage.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class AssetFiles {
    private static AssetManager assets;
    private static Context appContext;

    /**
     * Scratch space shared by every measureAsset call; only the byte count matters, so what lands
     * in it is discarded.
     */
    private static byte[] buffer = new byte[4096];

    // Check Size
    public static int assetSize(String path) {
        return measureAsset (path);
    }

    // find DataFile from AsssetBundle
    public static String findDataFile(String bundleName, String filename) {
        // The .txt form is tried first, so when both data.txt and data.csv exist the .txt path
        // wins; the result is null only if neither opens.
        String path = resolveFile(bundleName, filename, "txt");
        if (path == null) {
            path = resolveFile(bundleName, filename, "csv");
        }
        return path;
    }

    public static String resolveFile(String base, String filename, String ext) {
        // A name already ending in a dot gets the extension appended directly, so both "data" and
        // "data." become "data.txt", and under base "Bundle" the result is "Bundle/data.txt".
        String ext0 = filename.endsWith(".") ? filename + ext : filename + "." + ext;
        return existingPath(new File(base, ext0).getPath());
    }

    public static void init(Context context) {
        appContext = context;
        assets = appContext.getResources().getAssets();
    }

    public static byte[] readAsset(String fileName, int size) {
        InputStream dataStream;
        try {
            dataStream = assets.open (fileName);
        } catch (IOException e1) {
            return null;
        }

        // データを読み込む
        byte[] data = new byte[size];
        try {
            // One read may return fewer bytes than asked, so reading goes on until size or the end.
            int total = 0;
            int got;
            while (total < size && (got = dataStream.read(data, total, size - total)) != -1) {
                total += got;
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                dataStream.close();
            } catch (IOException e) {
                return  null;
            }
        }
        return data;
    }

    public static int measureAsset(String fileName) {
        InputStream dataStream;
        try {
            dataStream = assets.open (fileName);
        } catch (IOException e1) {
            return  -1;
        }

        int count = 0;
        try {
            int ret_size = 0;
            // Asset streams give no length up front, so the size is found by reading to the end
            // and summing the counts.
            while( (ret_size = dataStream.read(buffer,0,buffer.length)) != -1) {
                count += ret_size;
            }

        } catch (IOException e) {
            return  -1;
        } finally {
            try {
                dataStream.close();
            } catch (IOException e) {
                return  -1;
            }
        }
        return count;
    }

    public static String existingPath(String fileName) {
        try {
            // Opening is the existence test; the stream is closed at once and the path comes back
            // unchanged.
            InputStream dataStream= assets.open (fileName);
            dataStream.close();
        } catch (IOException e) {
            return null;
        }
        return fileName;
    }

    public static byte[] readAssetBytes(String fileName) {
        if(fileName == null) return null;
        int size = assetSize(fileName);

        return readAsset(fileName,size);
    }

    public static String readAssetText(String fileName) {
        byte[] data = readAssetBytes(fileName);
        if(data == null) return null;

        String returnTxt;
        try {
            returnTxt =  new String(data,"UTF-8");
        } catch(UnsupportedEncodingException e2) {
            return  null;
        }
        return returnTxt;
    }
}
