/*
 * Checks azba_FolderActivity reached the way a user reaches it. Four images are laid in one hidden
 * folder and the scan runs. The folder list then opens, and a tap on its only tile starts the
 * folder screen from the intent the list sent. The list's controller is kept so that, after the
 * folder screen changes files, a test can pause and resume the list and check that it recounts.
 * Tests pick tiles by tapping their image, then use the bar of delete, restore and select buttons.
 */
package melroria.com.contactrecovery;

import static melroria.com.contactrecovery.ScanFlow.click;
import static melroria.com.contactrecovery.ScanFlow.count;
import static melroria.com.contactrecovery.ScanFlow.lay;
import static melroria.com.contactrecovery.ScanFlow.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder screen, opened from the only tile of a scanned hidden folder of four files.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    /**
     * All four laid files in lay order, so a test can delete one in advance or count the
     * survivors.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Kept as a controller rather than an activity so its lifecycle can be driven after the folder
     * screen returns.
     */
    private ActivityController<azba_ListActivity> list;
    private azba_FolderActivity folder;

    @Before
    public void openFolder() throws Exception {
        for (String path : new String[]{".pics/p1.jpg", ".pics/p2.jpg", ".pics/p3.jpg", ".pics/p4.jpg"}) {
            files.add(lay(path));
        }
        list = ScanFlow.open(azba_ListActivity.class, ScanFlow.start(PackageManager.PERMISSION_GRANTED));
        tile(list.get(), 0).findViewById(R.id.image).performClick();
        // The folder screen is built from the intent the tile tap started, so it gets whatever
        // extras the list put in it.
        folder = ScanFlow.open(azba_FolderActivity.class, shadowOf(list.get()).getNextStartedActivity()).get();
    }

    /**
     * Taps the first two tiles, then checks that the action bar is showing now that something is
     * picked.
     */
    private void pickTwo() {
        tile(folder, 0).findViewById(R.id.image).performClick();
        tile(folder, 1).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.btn_layout).getVisibility());
    }

    @Test
    public void deletePickedFilesThenBackShowsWhatIsLeft() {
        pickTwo();
        click(folder, R.id.delete_btn);
        assertEquals("2 file(s) deleted", ShadowToast.getTextOfLatestToast());
        // Which two files go is not checked, only how many survive on disk.
        int left = 0;
        for (File file : files) {
            left += file.exists() ? 1 : 0;
        }
        assertEquals(2, left);
        assertEquals(2, ((RecyclerView) folder.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        folder.onBackPressed();
        // Pausing and resuming the list makes it show the new count, so the list reads the folder
        // data again on resume.
        list.pause().resume();
        assertEquals("2 File", ((TextView) tile(list.get(), 0).findViewById(R.id.folder_count)).getText().toString());
    }

    @Test
    public void restoreSelectedFilesAndViewThem() {
        click(folder, R.id.select_all_btn);
        // Four selected files give four copies in RESTORE_DIR and a toast with the same count.
        click(folder, R.id.restore_btn);
        assertEquals(4, count(azba_Scanner.RESTORE_DIR));
        assertEquals("4 Audios Restored to " + azba_Scanner.RESTORE_DIR, ShadowToast.getTextOfLatestToast());
        // One second of looper time brings up the dialog that offers to show the restored files.
        ScanFlow.idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // show_vid closes the dialog and starts azba_VideoActivityView, whose grid lists
        // RESTORE_DIR and so holds the four copies.
        dialog.findViewById(R.id.show_vid).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(folder).getNextStartedActivity();
        azba_VideoActivityView view = ScanFlow.open(azba_VideoActivityView.class, next).get();
        assertEquals(4, ((GridView) view.findViewById(R.id.listimages)).getAdapter().getCount());
    }

    @Test
    public void restoreLeavesAFileGoneSinceTheScanUncounted() {
        // Deleted after the scan, so the screen still lists four files, yet restore reports only
        // the three that exist, with no error line.
        files.get(0).delete();
        click(folder, R.id.select_all_btn);
        click(folder, R.id.restore_btn);
        assertEquals("3 Audios Restored to " + azba_Scanner.RESTORE_DIR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deselectAllAfterSelectAllHidesTheBar() {
        // Select all shows the bar and each tile's mark; deselect all hides both, checked here on
        // the second tile.
        click(folder, R.id.select_all_btn);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.btn_layout).getVisibility());
        assertEquals(View.VISIBLE, tile(folder, 1).findViewById(R.id.check_img).getVisibility());
        click(folder, R.id.deselect_all_btn);
        assertEquals(View.GONE, folder.findViewById(R.id.btn_layout).getVisibility());
        assertEquals(View.GONE, tile(folder, 1).findViewById(R.id.check_img).getVisibility());
    }
}
