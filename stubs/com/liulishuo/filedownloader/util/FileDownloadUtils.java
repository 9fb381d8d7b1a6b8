// Stands in for FileDownloader's FileDownloadUtils: generateFilePath only.
package com.liulishuo.filedownloader.util;

import java.io.File;

public class FileDownloadUtils {
    public static String generateFilePath(String directory, String fileName) {
        if (directory == null || fileName == null) throw new IllegalStateException("can't generate real path, the file name or directory is null");
        return directory + File.separator + fileName;
    }
}
