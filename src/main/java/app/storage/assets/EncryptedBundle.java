/*
 * Decrypts a bundle of encrypted data files, read either from the app's assets or from a directory
 * on disk, and writes the plaintext under a DEncryptFile/<bundle> directory through FileUtil.
 * verifyBundle is the entry point: with no path it takes the asset route in decryptBundle,
 * otherwise it checks the directory and runs decryptBundleData. Each bundle carries an encrypted
 * list file named <bundle>_FN whose CSV rows name its data files in the first column. Both routes
 * check every listed file before decrypting any, and each failure is logged with a numeric code
 * before failProcess returns false.
 */
package app.storage.assets;

import android.content.Context;
import android.util.Log;

import app.storage.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 暗号化BundleFile管理
 *
 */

public class EncryptedBundle {
    public static Context context;

    /**
     * Reads the key text from the MasterKey.txt asset and falls back to a fixed built-in string
     * when that asset cannot be read, so callers always receive a non-null value.
     */
    public static String getMasterKey() {
        String masterKeyText = AssetFiles.readAssetText("MasterKey.txt");
        if(masterKeyText == null) {
            String className = new Throwable().getStackTrace()[0].getClassName();
            Log.i(className, "use input MasterKey\n");
            masterKeyText = "MASTER_KEY_PLACEHOLDER";
        }
        return  masterKeyText;
    }

    public static String getPath(String filename, DirectoryType directoryType) {

        return FileUtil.getDirectoryPath(filename, directoryType);

    }

    public static void cleanDirectory(String filepath)
    {
        // Delete disk data.
        FileUtil.deleteRecursively(filepath);
    }

    /**
     * The code identifies the failing step; the tag comes from the first stack frame, which is
     * this class.
     */
    public static void logError(String message, int code) {
        String className = new Throwable().getStackTrace()[0].getClassName();
        Log.e(className,String.format("ERROR:%s code:%d\n",message,code));
    }

    /**
     * Decrypts one named file from the bundle's asset folder: bundle "B" and file "x.txt" is read
     * from asset "B/x.txt" and written as x.txt under DEncryptFile/B in the caches directory.
     * Codes 1 to 4 mark the key, lookup, read and decrypt steps in that order.
     */
    public static boolean decryptFile(String bundleName, String filename) {
        String assetName = bundleName + "/" + filename;
        Decryptor decryptor = new Decryptor();
        String masterKeyText = getMasterKey();
        if(masterKeyText == null) {
            logError("DEncrypt Bundle File:",1);
            return failProcess();
        }


        String assetPath = AssetFiles.existingPath(assetName);
        if(assetPath == null) {
            logError("DEncrypt Bundle File:",2);
            return failProcess();
        }

        byte[] encryptedData = AssetFiles.readAssetBytes(assetPath);
        if(encryptedData == null) {
            logError("DEncrypt Bundle File:",3);
            return failProcess();
        }

        byte[] dec_data = decryptor.decrypt(encryptedData,masterKeyText);
        if(dec_data == null) {
            logError("DEncrypt Bundle File:",4);
            return failProcess();
        }

        // On a failed write, the DEncryptFile path in caches is deleted recursively before code 19
        // is reported.
        String writeFilePath = FileUtil.writeFile(dec_data,String.format("%s/%s","DEncryptFile",bundleName),filename, DirectoryType.DIRECTORY_TYPE_CACHES);
        if(writeFilePath == null) {
            cleanDirectory(FileUtil.getDirectoryPath("DEncryptFile",DirectoryType.DIRECTORY_TYPE_CACHES));
            logError("DEncrypt Bundle File:",19);

            return failProcess();
        }
        return  true;
    }

    /**
     * A null anyPath selects the asset route. Otherwise FileUtil.findExistingFile must give a
     * non-null result for anyPath with an empty name, and then with bundleName, before the on-disk
     * route runs. Log codes 1, 2 and 3 tell which of these three steps stopped it, and every
     * failure ends in failProcess and false.
     */
    public static boolean verifyBundle(String anyPath, String bundleName, DirectoryType directoryType) {
        if(bundleName == null) {
            failProcess();
            return false;
        }
        if(anyPath == null) {
            if(decryptBundle(bundleName) == true) {
                return true;
            } else {
                String className = new Throwable().getStackTrace()[0].getClassName();
                Log.e(className,String.format("Not found %s Data\n",bundleName));
            }
        } else {
            if(FileUtil.findExistingFile(anyPath,"") == null) {
                String className = new Throwable().getStackTrace()[0].getClassName();
                Log.e(className,String.format("Not found %s Data AnyPath code:1\n",bundleName));
            } else if(FileUtil.findExistingFile(anyPath,bundleName) == null) {
                String className = new Throwable().getStackTrace()[0].getClassName();
                Log.e(className, String.format("Not found %s Data AnyPath code:2\n", bundleName));
            } else if(decryptBundleData(anyPath,bundleName, directoryType) == true) {
                return true;
            } else {
                String className = new Throwable().getStackTrace()[0].getClassName();
                Log.e(className,String.format("Not found %s Data AnyPath code:3\n",bundleName));
            }
        }
        return failProcess();
    }


    /**
     * Logs the end marker and always returns false, so callers can simply write return
     * failProcess().
     */
    public static boolean failProcess()
    {
        String className = new Throwable().getStackTrace()[0].getClassName();
        Log.e(className,"ERROR: PROCESS END\n");
        return  false;
    }

    /**
     * Decrypts every file named by the bundle's asset list into DEncryptFile/<bundle> in the
     * caches directory. The list is found as <bundle>/<bundle>_FN.txt or .csv, then read,
     * decrypted with the master key, decoded as UTF-8 and parsed by CsvTable; an empty list counts
     * as a failure with code 6.
     */
    public static boolean decryptBundle(String bundleName) {
        Decryptor decryptor = new Decryptor();
        String masterKeyText = getMasterKey();

        String writeFilePath;

        // Master Key
        if(masterKeyText == null) {
            logError("DEncrypt Bundle File:", 1);
            return failProcess();
        }

        // bundle file list
        String bundleTextPath = AssetFiles.findDataFile(bundleName,String.format("%s_%s",bundleName,"FN"));
        if (bundleTextPath == null) {
            logError("DEncrypt Bundle File:", 2);
            return failProcess();
        }

        byte[] bundleData = AssetFiles.readAssetBytes(bundleTextPath);
        if (bundleData == null) {
            logError("DEncrypt Bundle File:", 3);
            return failProcess();
        }

        byte[] bnd_dec_data = decryptor.decrypt(bundleData, masterKeyText);
        if (bnd_dec_data == null) {
            logError("DEncrypt Bundle File:", 4);
            return failProcess();
        }

        // The constructor's own file read plays no part here; setRows below replaces rows with the
        // parsed list content.
        CsvTable bundleCsv = new CsvTable("");

        String bundleContent = null;
        try {
            bundleContent = new String(bnd_dec_data,"UTF-8");
        } catch(UnsupportedEncodingException e2) {
            String className = new Throwable().getStackTrace()[0].getClassName();
            Log.e(className,e2.getMessage());
            logError("DEncrypt Bundle File:", 6);
            return failProcess();
        }
        bundleCsv.setRows(bundleContent);
        if (bundleCsv.getRows().size() == 0) {
            logError("DEncrypt Bundle File:", 6);
            return failProcess();
        }

        // bundleファイルの復号化。
        int row_cnt = bundleCsv.getRows().size();
        // The first pass only checks that every listed file exists, so a missing one stops the run
        // before anything is written. The code is 18 plus the row index: with rows a, b and c and
        // b missing, code 19 is logged.
        for (int i = 0; i < row_cnt; i++) {
            ArrayList assetFile = ((ArrayList) bundleCsv.getRows().get(i));
            String fileName = (String) assetFile.get(0);
            String filePath = AssetFiles.findDataFile(bundleName, fileName);

            if (filePath == null) {
                logError("DEncrypt Bundle File:", 18 + i);
                String className = new Throwable().getStackTrace()[0].getClassName();
                Log.e(className,String.format("Not found Data File:%s\n",fileName));
                return failProcess();
            }
        }

        // The second pass looks each name up again, decrypts it and writes it under the same file
        // name it has in assets, extension included.
        for (int i = 0; i < row_cnt; i++) {
            ArrayList assetFile = ((ArrayList) bundleCsv.getRows().get(i));
            String fileName = (String) assetFile.get(0);
            String filePath = AssetFiles.findDataFile(bundleName, fileName);

            String enc_file_name = (new File(filePath)).getName();


            byte[] file_data = AssetFiles.readAssetBytes(filePath);
            byte[] fileData_dec = decryptor.decrypt(file_data, masterKeyText);

            writeFilePath = FileUtil.writeFile(fileData_dec, String.format("%s/%s", "DEncryptFile", bundleName), enc_file_name, DirectoryType.DIRECTORY_TYPE_CACHES);
            if (writeFilePath == null) {
                cleanDirectory(FileUtil.getDirectoryPath("DEncryptFile",DirectoryType.DIRECTORY_TYPE_CACHES));
                // Write failures use codes above every missing-file code: with 3 rows, a failure
                // on the first row logs 19 + 0 + 3 = 22.
                logError("DEncrypt Bundle File:", 19  + i + row_cnt);
                return failProcess();
            }
        }
        return  true;
    }

    /**
     * Works like decryptBundle but reads from disk: the list file must be
     * <anyPath>/<bundle>/<bundle>_FN.txt, read as raw file bytes, and output goes to
     * DEncryptFile/<bundle> under the given directoryType instead of caches. Early failures only
     * set code (12 for a missing list, 13 unreadable, 14 decrypt failure, 16 empty list), and that
     * code is reported once at the end.
     */
    public static boolean decryptBundleData(String anyPath, String bundleName, DirectoryType directoryType) {
        String anyWithBundlePath = String.format("%s/%s",anyPath,bundleName);

        Decryptor  decryptor = new Decryptor();
        String masterKeyText = getMasterKey();

        byte[] fileData_dec;
        byte[] file_data;
        String enc_file_name;
        String writeFilePath;

        // bundle file list
        int code = 0;
        String bundleTextPath = FileUtil.findExistingFile(anyWithBundlePath,String.format("%s_%s.%s",bundleName,"FN","txt"));
        if(bundleTextPath == null) code = 12;
        if(code == 0 ) {
            byte[] bnd_enc_dat = readFileBytes(bundleTextPath);
            if (bnd_enc_dat == null) {
                code = 13;

            } else {
                byte[] bnd_dec_data = decryptor.decrypt(bnd_enc_dat, masterKeyText);
                if (bnd_dec_data == null) {
                    code = 14;
                } else {
                    CsvTable bundleCsv = new CsvTable("");

                    String bundleContent = null;
                    try {
                        bundleContent = new String(bnd_dec_data, "UTF-8");
                    } catch (UnsupportedEncodingException e2) {
                        String className = new Throwable().getStackTrace()[0].getClassName();
                        Log.e(className, e2.getMessage());
                    }
                    bundleCsv.setRows(bundleContent);
                    if (bundleCsv.getRows().size() == 0) {
                        code = 16;
                    } else {
                        // bundleファイルの復号化。
                        int row_cnt = bundleCsv.getRows().size();
                        for (int i = 0; i < row_cnt; i++) {
                            ArrayList assetFile = ((ArrayList) bundleCsv.getRows().get(i));
                            String fileName = (String) assetFile.get(0);
                            String className = new Throwable().getStackTrace()[0].getClassName();
                            Log.i(className, String.format("fileCheck %s....\n", fileName));

                            // A listed name passes only if FileUtil.findAssetFile returns non-null
                            // for it and the bundle directory holds it as .txt or, failing that,
                            // .csv. A dot is always added, so row "data" is looked for as data.txt
                            // and then data.csv.
                            String filePath = FileUtil.findAssetFile(fileName);

                            if (filePath == null) {

                                logError("DEncrypt AnyPath File:", 18 + i);
                                className = new Throwable().getStackTrace()[0].getClassName();
                                Log.e(className, String.format("Not found Bundle Data File:%s\n", fileName));
                                return failProcess();
                            } else {
                                // found filename
                                filePath = FileUtil.findExistingFile(anyWithBundlePath, String.format("%s.%s",
                                        fileName, "txt"));
                                if (filePath == null) {
                                    filePath = FileUtil.findExistingFile(anyWithBundlePath, String.format("%s.%s",
                                            fileName, "csv"));
                                }

                                if (filePath == null) {
                                    // The code is 18 + i + 1, one above the asset-check code for
                                    // the same row; for the second row that is 20.
                                    logError("DEncrypt AnyPath File:", 18 + i + 1);
                                    className = new Throwable().getStackTrace()[0].getClassName();
                                    Log.e(className, String.format("Not found AnyPath Data File:%s\n", fileName));
                                    return failProcess();
                                }
                                className = new Throwable().getStackTrace()[0].getClassName();
                                Log.i(className, "SUCESS!!!\n");

                            }
                        }
                        for (int i = 0; i < row_cnt; i++) {
                            ArrayList assetFile = ((ArrayList) bundleCsv.getRows().get(i));
                            String fileName = (String) assetFile.get(0);

                            // The lookup is repeated because the first pass kept no paths; that
                            // pass has already confirmed a .txt or .csv copy exists.
                            String filePath = FileUtil.findExistingFile(anyWithBundlePath, String.format("%s.%s",
                                    fileName, "txt"));
                            if (filePath == null) {
                                filePath = FileUtil.findExistingFile(anyWithBundlePath, String.format("%s.%s",
                                        fileName, "csv"));
                            }
                            enc_file_name = (new File(filePath)).getName();

                            file_data = readFileBytes(filePath);
                            fileData_dec = decryptor.decrypt(file_data, masterKeyText);

                            // Each file is written under the found file's own name, such as
                            // data.csv, into DEncryptFile/<bundle> under directoryType. A failed
                            // write deletes DEncryptFile there and logs 19 + i + row_cnt.
                            writeFilePath = FileUtil.writeFile(fileData_dec, String.format("%s/%s", "DEncryptFile", bundleName), enc_file_name, directoryType);
                            if (writeFilePath == null) {
                                cleanDirectory(FileUtil.getDirectoryPath("DEncryptFile", directoryType));
                                logError("DEncrypt AnyPath File:", 19 + i + row_cnt);
                                return failProcess();
                            }
                        }
                        return true;
                    }
                }
            }
        }
        // Reached only after an early step set code, since the success path returns from inside
        // the nested blocks.
        logError("DEncrypt AnyPath File:", code);
        return failProcess();
    }

    /**
     * The array length comes from File.length, cast to int, and a missing or unreadable file gives
     * null.
     */
    public static byte[] readFileBytes (String fileName) {
        if(fileName == null) return null;
        File file = new File(fileName);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream dataStream = new FileInputStream(file))
        {
            dataStream.read(data, 0, (int) file.length());
        }
        catch (IOException e)
        {
            return  null;
        }
        return data;
    }

    /**
     * Decodes the output of readFileBytes as UTF-8 and passes a null through unchanged.
     */
    public static String readFileText (String fileName) {
        byte[] data = readFileBytes(fileName);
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
