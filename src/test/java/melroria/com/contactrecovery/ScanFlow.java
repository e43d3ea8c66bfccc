package melroria.com.contactrecovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Lays image files in the external storage that Robolectric gives, starts the app from its
 * launcher and runs its scan, as the tests of every screen need.
 */
final class ScanFlow {

    static File lay(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/logomain2.png"), file.toPath());
        return file;
    }

    /**
     * Starts the launcher as a fresh process would, answers its permission request with grant and
     * runs what follows; returns the intent that the app starts next, or null.
     */
    static Intent start(int grant) {
        azba_Scanner.folderImage.clear();
        empty(azba_Scanner.RESTORE_DIR);
        empty(azba_Scanner.RESTORE_DIRFiles);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        azba_Main_screen main = Robolectric.buildActivity(azba_Main_screen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
        idle(0);
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static View tile(Activity activity, int position) {
        idle(0);
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerview);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static int count(String dir) {
        String[] names = new File(dir).list();
        return names == null ? 0 : names.length;
    }

    /**
     * Whether this process still holds a file under dir open.
     */
    static boolean held(String dir) throws IOException {
        String folder = new File(dir).getCanonicalPath();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                if (descriptor.toFile().getCanonicalPath().startsWith(folder)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void empty(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
