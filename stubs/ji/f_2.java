// Stands in for FileDownloader's FileDownloadUtils (scrambled): generateFilePath only.
package ji;

import java.io.File;

public class f_2 {
    public static String q(String directory, String fileName) {
        if (directory == null || fileName == null) throw new IllegalStateException("can't generate real path, the file name or directory is null");
        return directory + File.separator + fileName;
    }
}
