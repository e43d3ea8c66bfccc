package melroria.com.contactrecovery;

import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

/**
 * Storage helpers for azba_Scanner.
 */
public class Utils {

    /**
     * The primary external storage, plus each further mount that the system names in
     * SECONDARY_STORAGE (paths separated by ':').
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<>();
        mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                if (!path.isEmpty()) {
                    mounts.add(path);
                }
            }
        }
        return mounts;
    }

    /**
     * Told by the name's extension alone, in any case: "a.JPG" is an image, "a.txt" is not.
     */
    public static boolean isImageFile(File file) {
        return file.getName().toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
    }
}
