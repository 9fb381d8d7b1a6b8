// Stands in for commons-io FileUtils (scrambled name): copyFile, forceDelete and forceMkdir on plain java.io files.
package an;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class a_2 {
    private a_2() {}

    /** copyFile: makes the target's folder and overwrites the target. */
    public static void b(File src, File dest) throws IOException {
        if (dest.getParentFile() != null) g(dest.getParentFile());
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** forceDelete: a file or a whole folder; a missing one is an error. */
    public static void f(File file) throws IOException {
        if (!file.exists()) throw new IOException("File does not exist: " + file);
        File[] children = file.listFiles();
        if (children != null) for (File child : children) f(child);
        if (!file.delete()) throw new IOException("Unable to delete: " + file);
    }

    /** forceMkdir */
    public static void g(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) throw new IOException("Unable to create directory " + dir);
    }
}
