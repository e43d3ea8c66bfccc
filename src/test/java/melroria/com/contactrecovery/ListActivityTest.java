/*
 * Checks azba_ListActivity as the scan opens it, with five images laid in two hidden folders of
 * different sizes. Setup runs the scan and opens the list from the intent the scan started. It
 * keeps the controller so tests can pause and resume the screen. Tests cover tile order and
 * counts, thumbnails, select and deselect, delete and restore across all tiles, and that a tile
 * tap starts the folder screen with the tile's position.
 */
package melroria.com.contactrecovery;

import static melroria.com.contactrecovery.ScanFlow.click;
import static melroria.com.contactrecovery.ScanFlow.count;
import static melroria.com.contactrecovery.ScanFlow.lay;
import static melroria.com.contactrecovery.ScanFlow.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder list as the scan opens it: two hidden folders, of three files and two.
 */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * In lay order: the first two belong to .two and the last three to .three, so files.get(0) is
     * a .two file.
     */
    private final List<File> files = new ArrayList<>();
    private ActivityController<azba_ListActivity> controller;
    private azba_ListActivity list;

    @Before
    public void scan() throws Exception {
        for (String path : new String[]{".two/b1.jpg", ".two/b2.jpg", ".three/a1.jpg", ".three/a2.jpg", ".three/a3.jpg"}) {
            files.add(lay(path));
        }
        controller = ScanFlow.open(azba_ListActivity.class, ScanFlow.start(PackageManager.PERMISSION_GRANTED));
        list = controller.get();
    }

    /**
     * The count label of the tile at the given adapter position.
     */
    private TextView countOf(int position) {
        return tile(list, position).findViewById(R.id.folder_count);
    }

    @Test
    public void tilesCountFilesLargestFirstWithThumbnails() throws Exception {
        // The scan's toast counts all five files across both folders.
        assertEquals("5 Audio Found", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Tile 0 is the three-file folder although it was laid second, so tiles are ordered by
        // file count, largest first.
        assertEquals("3 File", countOf(0).getText().toString());
        assertEquals("2 File", countOf(1).getText().toString());
        ImageView thumbnail = tile(list, 0).findViewById(R.id.image);
        // The thumbnail loads asynchronously, so the test polls up to 100 times, 50 ms apart and
        // idling the looper each time (about five seconds in all), until the logomain2 placeholder
        // is replaced.
        for (int tries = 0; tries < 100 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.logomain2; tries++) {
            Thread.sleep(50);
            ScanFlow.idle(0);
        }
        assertNotEquals(R.drawable.logomain2, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void selectAllMarksEveryTileAndDeselectAllClearsThem() {
        View bar = list.findViewById(R.id.btn_layout);
        // The action bar stays hidden until something is picked.
        assertEquals(View.GONE, bar.getVisibility());
        click(list, R.id.select_all_btn);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, tile(list, 0).findViewById(R.id.check_img).getVisibility());
        assertEquals(View.VISIBLE, tile(list, 1).findViewById(R.id.check_img).getVisibility());
        click(list, R.id.deselect_all_btn);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, tile(list, 0).findViewById(R.id.check_img).getVisibility());
        assertEquals(View.GONE, tile(list, 1).findViewById(R.id.check_img).getVisibility());
    }

    @Test
    public void deleteRemovesEveryListedFileAndClearsTheTiles() {
        click(list, R.id.select_all_btn);
        click(list, R.id.delete_btn);
        assertEquals("5 file(s) deleted", ShadowToast.getTextOfLatestToast());
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
        RecyclerView recyclerView = list.findViewById(R.id.recyclerview);
        // Delete empties the adapter at once, and a pause and resume brings no tiles back, so the
        // stored folder data was cleared too.
        assertEquals(0, recyclerView.getAdapter().getItemCount());
        controller.pause().resume();
        assertEquals(0, recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void restoreCopiesEveryListedFile() throws Exception {
        click(list, R.id.select_all_btn);
        click(list, R.id.restore_btn);
        assertEquals(5, count(azba_Scanner.RESTORE_DIR));
        // startsWith is used because the toast can carry an error line after the count, as the
        // next test shows; held confirms the copies left no descriptor open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restore 5 file(s) to " + azba_Scanner.RESTORE_DIR));
        assertFalse(ScanFlow.held(azba_Scanner.RESTORE_DIR));
    }

    @Test
    public void restoreCountsAFileGoneSinceTheScanAsAnError() {
        // One file is removed after the scan: restore copies the other four and the toast adds a
        // line reporting one error.
        files.get(0).delete();
        click(list, R.id.select_all_btn);
        click(list, R.id.restore_btn);
        assertEquals(4, count(azba_Scanner.RESTORE_DIR));
        assertEquals("Restore 4 file(s) to " + azba_Scanner.RESTORE_DIR + "\n    1 error(s)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tileTapOpensItsFolder() {
        tile(list, 1).findViewById(R.id.image).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(azba_FolderActivity.class.getName(), next.getComponent().getClassName());
        // The extra is the tapped tile's position, 1; the -1 default applies only if the extra is
        // missing.
        assertEquals(1, next.getIntExtra("position", -1));
    }
}
