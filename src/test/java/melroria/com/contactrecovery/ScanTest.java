/*
 * Checks the scan that the launcher starts once the permission request is answered. When
 * permission is granted, image files in hidden, dot-named folders, top-level or nested like
 * DCIM/.thumbs, are grouped by folder in azba_Scanner.folderImage, with extensions matched in any
 * case. Visible folders and non-image files are skipped, and the list screen is started with the
 * image count. When permission is denied, no scan runs and no screen starts.
 */
package melroria.com.contactrecovery;

import static melroria.com.contactrecovery.ScanFlow.lay;
import static melroria.com.contactrecovery.ScanFlow.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void grantedStartScansHiddenFoldersAndOpensTheList() throws Exception {
        File a = lay(".cache/a.jpg");
        File b = lay(".cache/b.PNG");
        File c = lay("DCIM/.thumbs/c.webp");
        lay("DCIM/visible.jpg");
        lay(".cache/notes.txt");

        Intent next = start(PackageManager.PERMISSION_GRANTED);

        assertEquals(azba_ListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("size", -1));
        assertEquals(2, azba_Scanner.folderImage.size());
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())),
                new HashSet<>(azba_Scanner.folderImage.get(a.getParent())));
        assertEquals(Arrays.asList(c.getPath()), azba_Scanner.folderImage.get(c.getParent()));
        // The progress dialog carried this message during the scan and is closed once it ends.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Processing images", org.robolectric.Shadows.shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
    }

    @Test
    public void deniedPermissionStartsNoScan() throws Exception {
        lay(".cache/a.jpg");

        assertNull(start(PackageManager.PERMISSION_DENIED));
        assertTrue(azba_Scanner.folderImage.isEmpty());
    }
}
