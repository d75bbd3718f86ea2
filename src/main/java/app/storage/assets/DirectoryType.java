/*
 * Names the storage locations a directory path can be resolved against.
 */
package app.storage.assets;

/**
 * [概要]
 * ディレクトリタイプ
 */
public enum DirectoryType  {
    DIRECTORY_TYPE_HOME,
    DIRECTORY_TYPE_DOCUMENTS,
    DIRECTORY_TYPE_LIBRARY,
    DIRECTORY_TYPE_CACHES,
    DIRECTORY_TYPE_TMP,
    DIRECTORY_TYPE_SDCARD,
}
