/*
 * Checks the two file screens, azba_ListActivity_files and azba_ListActivity_files1, against files
 * that a real scan found. Setup lays two images in separate hidden folders, runs the launcher flow
 * through ScanFlow.start with permission granted and keeps the size extra the scan passed on. host
 * then starts either screen with that count. Tests press buttons through ScanFlow.click, which
 * idles the main looper so posted work has run, then check files on disk, toasts and dialogs.
 */
package melroria.com.contactrecovery;

import static melroria.com.contactrecovery.ScanFlow.click;
import static melroria.com.contactrecovery.ScanFlow.lay;
import static melroria.com.contactrecovery.ScanFlow.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aditya.filebrowser.FileBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The two file screens, started by the host with the scan's count after a scan of two hidden
 * folders of one file each.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    /**
     * The two laid files, kept so tests can look for their copies by name or check that they were
     * deleted.
     */
    private File first;
    private File second;
    /**
     * The number of image files the scan reported, two here, one per laid file; host hands it to
     * each screen.
     */
    private int size;

    @Before
    public void scan() throws Exception {
        first = lay(".a/x1.jpg");
        second = lay(".b/x2.jpg");
        // getIntExtra falls back to 0 if the scan passed no count.
        size = ScanFlow.start(PackageManager.PERMISSION_GRANTED).getIntExtra("size", 0);
    }

    /**
     * Builds the screen from an intent that carries only the size extra; setup takes it through
     * create, start and resume before returning it.
     */
    private <T extends Activity> T host(Class<T> type) {
        return ScanFlow.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("size", size)).get();
    }

    /**
     * Shared check for both restore paths: each source file has a same-named copy in
     * RESTORE_DIRFiles, and ScanFlow.held finds no descriptor of this process still open under
     * that folder.
     */
    private void assertRestored() throws Exception {
        assertTrue(new File(azba_Scanner.RESTORE_DIRFiles, first.getName()).exists());
        assertTrue(new File(azba_Scanner.RESTORE_DIRFiles, second.getName()).exists());
        assertFalse(ScanFlow.held(azba_Scanner.RESTORE_DIRFiles));
    }

    @Test
    public void restoreFilesCopiesEveryListedFile() throws Exception {
        azba_ListActivity_files files = host(azba_ListActivity_files.class);
        // The toast shown on opening reports two files, one per laid file.
        assertEquals("2 files Found", ShadowToast.getTextOfLatestToast());
        // On this screen one button restores every listed file, with no selection step first.
        click(files, R.id.btn_resfile);
        assertRestored();
    }

    @Test
    public void restoreCopiesUnderOwnNamesThenShowsTheFolder() throws Exception {
        azba_ListActivity_files1 files1 = host(azba_ListActivity_files1.class);
        // Tiles start picked: the second tile's mark shows before any tap, so restore acts on both
        // files.
        assertEquals(View.VISIBLE, tile(files1, 1).findViewById(R.id.check_img).getVisibility());
        click(files1, R.id.restore_btn);
        assertRestored();
        assertEquals("2 Files Restored to " + azba_Scanner.RESTORE_DIRFiles, ShadowToast.getTextOfLatestToast());
        // Runs three seconds of queued main-looper work, after which the dialog naming the restore
        // folder is expected to be showing.
        ScanFlow.idle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(azba_Scanner.RESTORE_DIRFiles, ((TextView) dialog.findViewById(R.id.textViewpath)).getText().toString());
        dialog.findViewById(R.id.cancl_video).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deselectSelectAllThenDeleteRemovesEveryListedFile() {
        azba_ListActivity_files1 files1 = host(azba_ListActivity_files1.class);
        // Deselect all hides the action bar and each tile's mark; select all brings the bar back,
        // and delete then removes both laid files from disk.
        click(files1, R.id.deselect_all_btn);
        assertEquals(View.GONE, files1.findViewById(R.id.btn_layout).getVisibility());
        assertEquals(View.GONE, tile(files1, 0).findViewById(R.id.check_img).getVisibility());
        click(files1, R.id.select_all_btn);
        assertEquals(View.VISIBLE, files1.findViewById(R.id.btn_layout).getVisibility());
        click(files1, R.id.delete_btn);
        assertEquals("2 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    @Test
    public void browserListsTheContactFilesAlone() throws Exception {
        // Three files share ContactsRecovered; the .txt one checks that only the csv and vcf
        // extensions get listed.
        lay("ContactsRecovered/a.csv");
        lay("ContactsRecovered/b.vcf");
        lay("ContactsRecovered/c.txt");
        azba_ListActivity_files1 files1 = host(azba_ListActivity_files1.class);
        // openbrowse only starts FileBrowser, so its intent is run as an activity of its own, and
        // the directory and extension extras it carries decide what is listed.
        files1.openbrowse();
        FileBrowser browser = ScanFlow.open(FileBrowser.class, shadowOf(files1).getNextStartedActivity()).get();
        ListAdapter names = browser.getListAdapter();
        assertEquals(2, names.getCount());
        // Compared as sets because listFiles returns names in no fixed order.
        assertEquals(new HashSet<>(Arrays.asList("a.csv", "b.vcf")), new HashSet<>(Arrays.asList(names.getItem(0), names.getItem(1))));
    }

    @Test
    public void systemRequestsAndTheirResult() {
        azba_ListActivity_files1 files1 = host(azba_ListActivity_files1.class);
        // openFolder and openFolder1 only start system intents, which are read back from the
        // shadow rather than launched.
        files1.openFolder("/sdcard/x");
        Intent document = shadowOf(files1).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.getAction());
        assertEquals(Uri.parse("file:///sdcard/x"), document.getData());
        files1.openFolder1();
        Intent chooser = shadowOf(files1).getNextStartedActivity();
        // openFolder1 wraps ACTION_GET_CONTENT in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result is passed in directly; with request code 7 and RESULT_OK the screen toasts
        // the returned Uri's path.
        files1.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/y.vcf")));
        assertEquals("/sdcard/y.vcf", ShadowToast.getTextOfLatestToast());
    }
}
