/*
 * Turns comma-separated text into a list of rows, each an ArrayList of String fields, taken either
 * from a file on disk or from a string already in memory. The constructor fills rows from a file
 * path, and setRows replaces them by parsing given text, which is how callers load decrypted
 * content.
 */
package app.storage.assets;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CsvTable {
    /**
     * Holds ArrayList<String> rows; it is null when the constructor's file could not be opened or
     * read.
     */
    public ArrayList rows;

    public CsvTable (String path_name) {
        this.rows = readCsvFile(path_name);
    }

    // csvファイルを解析してrowsを取得する
    public static ArrayList parseCsv(String source) {
        ArrayList rowsX = new ArrayList();

        // Both line-ending styles become a single \r so that one tokenizer splits every row;
        // StringTokenizer skips empty tokens, so blank lines vanish and "a,,b" yields [a, b].
        source = source.replaceAll("\r\n", "\r");
        source = source.replaceAll("\n", "\r");

        StringTokenizer tokenRow = new StringTokenizer(source, "\r");
        while (tokenRow.hasMoreTokens()) {
            String row = tokenRow.nextToken();

            StringTokenizer colTokens = new StringTokenizer(row, ",");
            ArrayList<String> cols = new ArrayList<String>();
            while (colTokens.hasMoreTokens()) {
                cols.add(colTokens.nextToken());
            }
            rowsX.add(cols);
        }
        return  rowsX;
    }

    public ArrayList getRows() {
        return  rows;
    }

    public void setRows(String content) {
        this.rows = parseCsv(content);
    }

    // read csv file
    public ArrayList readCsvFile(String filename) {
        ArrayList rowsX = new ArrayList();
        File csvFile = new File(filename);
        FileReader fr;
        BufferedReader br = null;

        // The first stack frame is this method, so the log tag is this class's name.
        String className = new Throwable().getStackTrace()[0].getClassName();
        Log.i(className, String.format("No data csv : %s\n",filename));

        // CSVファイルを開く
        try {
            fr = new FileReader(csvFile);
            br = new BufferedReader(fr);
        } catch (FileNotFoundException e) {
            return  null;
        }

        // レコード（カンマで分割する）を取得してrowsXに保存する
        try {
            String lineCSV;
            while (true) {
                // 1つのレコードを読み込む
                lineCSV = br.readLine();

                //  ファイルから読んだ1レコードを分解してtokenListにセットする
                if (lineCSV == null) {
                    break;
                }
                ArrayList tokenList = new ArrayList();
                StringTokenizer st = new StringTokenizer(lineCSV, ",");

                //  1レコードを分割して配列に保存する
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    tokenList.add(token);
                }
                // Lines with no fields, such as blank lines or lines made only of commas, are left
                // out.
                if(tokenList.size() > 0){
                    rowsX.add(tokenList);
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
        }
        return rowsX;
    }
}
