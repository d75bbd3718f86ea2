/*
 * Static helpers that find bundled asset files and build, create, write and delete paths on device
 * storage. findAssetFile and findAssetPath search the APK assets, and findAssetFile tries a .txt
 * name before a .csv one. getDirectoryPath maps a DirectoryType to a path under the app's files or
 * cache directory, or under external storage, and creates the last directory if it is missing.
 * writeFile uses getDirectoryPath and joinPath to save bytes there. Asset lookup and every
 * directory type except the SD card read the Context held in EncryptedBundle.context, so that
 * field must be set before these are called.
 */
package app.storage;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import app.storage.assets.DirectoryType;
import app.storage.assets.EncryptedBundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ファイル操作クラス
 */
public class FileUtil {
    /** テンポラリパス */
    private final static String DIRECTORY_TMP_PATH    = "/tmp";

    /**
     * Assets内のファイル取得
     * @param filename ファイル名
     * @return ファイルパス
     */
    public static String findAssetFile(final String filename) {
        String path;

        // The .txt name is tried first, so when both name.txt and name.csv exist the .txt path
        // wins; null comes back only when neither is found.
        path = findAssetPath(filename, "txt");
        if(path == null){
            path = findAssetPath(filename, "csv");
        }

        return path;
    }

    /**
     * そのデバイス独自のパスを取得する
     * @param path パス
     * @param type ディレクトリタイプ
     * @return ディレクトリパス
     */
    static public String getDirectoryPath(final String path, DirectoryType type) {
        String result;
        // HOME and DOCUMENTS both resolve to the files directory itself and ignore path, while the
        // other types append path after a separator. Any other value logs and returns null without
        // touching the filesystem.
        switch (type) {
            case DIRECTORY_TYPE_HOME:
            case DIRECTORY_TYPE_DOCUMENTS:
            {
                result =  EncryptedBundle.context.getFilesDir().getPath();
                break;
            }
            case DIRECTORY_TYPE_CACHES:
            {
                result = EncryptedBundle.context.getCacheDir() + "/" + path;
                break;
            }
            case DIRECTORY_TYPE_TMP:
            {
                // For example, path "logs" gives <filesDir>/tmp/logs.
                result =  EncryptedBundle.context.getFilesDir().getPath() + DIRECTORY_TMP_PATH + "/" + path;
                break;
            }
            case DIRECTORY_TYPE_SDCARD:
            {
                result =  Environment.getExternalStorageDirectory().getPath() + "/" + path;
                break;
            }
            default:
            {
                Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found Directory\n"));
                return null;
            }
        }
        File directory = new File(result);
        // ディレクトリがなかったら生成
        if(!directory.exists()) {
            // mkdir creates only the last path element, not any missing parents.
            directory.mkdir();
        }
        return result;
    }

    /**
     * 指定したディレクトリに既にあるファイルを取得する
     * @param basePath パス
     * @param nextPath サブパス（対象ディレクトリと関連ファイルファイル名）
     * @return 対象ファイル名のパス
     */
    static public String findExistingFile(String basePath, String nextPath) {
        // The joined path is returned only when something exists there, whether a file or a
        // directory; otherwise the result is null.
        File file = new File(basePath, nextPath);
        String targetPath = file.getPath();
        if(!file.exists()) {
            return null;
        }
        return targetPath;
    }

    /**
     * 対象ディレクトリに指定データを書き込む
     * @param data データ
     * @param path ディレクトリパス
     * @param filename ファイル名
     * @return 対象ファイルのパス
     */
    static public String writeFile(final byte[] data, final String path, final String filename, DirectoryType type) {
        // getDirectoryPath has already made the directory; mkdirs below also covers subdirectories
        // inside filename, so "a/b.bin" creates dir/a.
        String dirPath = getDirectoryPath(path, type);
        String filePath = joinPath(dirPath, filename );
        File file = new File(filePath);
        File parent = new File( file.getParent() );
        parent.mkdirs();

        // try-with-resources closes the stream on success and on failure; an open or write error
        // logs the filename and returns null instead of the path.
        try (OutputStream os = new FileOutputStream( file )) {

            os.write(data, 0, data.length);

        } catch (FileNotFoundException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Write Error File:%s\n",filename));
            return null;
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Write Error File:%s\n",filename));
            return null;
        }
        return filePath;
    }

    /**
     * Joins by java.io.File rules, with a null second part treated as empty: ("/data", "x.txt")
     * gives "/data/x.txt" and ("/data", null) gives "/data".
     */
    static public String joinPath(final String path1, String path2) {
        if (path2 == null)
            path2 = "";

        File  file2 = new File(path1 , path2);
        return file2.getPath();
    }

    /**
     * 対象ディレクトリ以下を全削除する
     * @param path ディレクトリパス
     */
    static public void deleteRecursively(final String path) {
        // A missing path does nothing. A file is deleted directly, and a directory has its entries
        // removed depth-first before itself, because delete succeeds only on an empty directory.
        File target = new File(path);
        if (!target.exists()) {
            return ;
        }

        if (target.isFile()) {
            target.delete();
        }
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            for (int i = 0; i < files.length; i++){
                deleteRecursively(files[i].getAbsolutePath());
            }

            target.delete();
        }
    }

    /**
     * ファイルパス取得
     * @param filename ファイル名
     * @param ext 種別
     * @return ファイルパス
     */
    public static String findAssetPath(final String filename, final String ext) {
        // Only names one level below the asset root match: the root is listed, then each entry is
        // listed and compared by exact name. When ext is null, filename is used as given.
        AssetManager as = EncryptedBundle.context.getResources().getAssets();

        String findFileName = filename;
        if(ext != null) {
            findFileName += "." + ext;
        }
        try {
            //AssetsのdirList取得
            final String dirlist[] = as.list("");
            for (int i = 0; i < dirlist.length; i++) {
                final String newdirlist[] = as.list(dirlist[i]);
                //ファイルのリスト取得
                for (int j = 0; j < newdirlist.length; j++) {
                    if (findFileName.equals(newdirlist[j])) {
                        // The first match in listing order wins, and it is returned relative to
                        // the asset root as dir/name.
                        return dirlist[i]+"/"+newdirlist[j];
                    }
                }
            }
        }catch (IOException ioe) {
            // An IOException while listing is logged and ends the search, returning null.
            Log.e(new Throwable().getStackTrace()[0].getClassName(), ioe.getMessage());
        }
        return null;
    }

}
