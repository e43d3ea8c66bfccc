/*
 * Copies every file found by the scan into azba_Scanner.RESTORE_DIRFiles when the restore button
 * is pressed. onCreate toasts the found count and takes the folder lists from
 * azba_Scanner.folderImage into the static image_path. It then wires the button to
 * RestoreBackground. That task walks each list off the UI thread and hands each path to copy,
 * which recurses into directories and streams files through copyFile. Nothing is shown to the user
 * when the task ends.
 */
package melroria.com.contactrecovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class azba_ListActivity_files extends AppCompatActivity {
    Button Restorefiles;
    private int size = 0;
    /**
     * Static, and replaced on every onCreate. The outer list is new each time, but its elements
     * are the scanner's own lists.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<ArrayList<String>>();
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azba_layouttst);
        // A missing "size" extra reads as 0 and shows the not-found message.
        size = getIntent().getIntExtra("size", 0);

        if (size == 0)
            Toast.makeText(azba_ListActivity_files.this, "No file Found",
                    Toast.LENGTH_SHORT).show();

        if (size > 0)
            Toast.makeText(azba_ListActivity_files.this, size + " files Found",
                    Toast.LENGTH_SHORT).show();

        list = azba_Scanner.folderImage;
        // The restore copies the scan's folder lists.
        image_path = new ArrayList<>(list.values());

        Restorefiles=findViewById(R.id.btn_resfile);
        Restorefiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts another task over the whole list.
                new RestoreBackground().execute();

            }

        });


    }


    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < image_path.size(); i++) {

                ArrayList<String> temp = image_path.get(i);

                for (int j = 0; j < temp.size(); j++) {

                    File in = new File(temp.get(j));
                    File dir = new File(azba_Scanner.RESTORE_DIRFiles);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Other files keep their own name; .txt and .log files get time-stamped ones.
                    File out = new File(dir, in.getName());
                    if(in.getAbsolutePath().endsWith(".txt"))
                    {
                        // The name is the current millisecond time, the file's folder and place in
                        // it, and the original extension, so no two copies share a name.
                        out = new File(azba_Scanner.RESTORE_DIRFiles
                                + System.currentTimeMillis() + "_" + i + "_" + j + ".txt");
                    }
                    else if(in.getAbsolutePath().endsWith(".log"))
                    {
                         out = new File(azba_Scanner.RESTORE_DIRFiles
                                + System.currentTimeMillis() + "_" + i + "_" + j + ".log");
                    }

                    try {
                        // copyFile catches its own errors, so this catch sees only failures raised
                        // while walking a directory.
                        copy(in, out);
                    } catch (Exception e) {
                    }

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);



        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    public void copy(File in, File out) throws IOException {
        // Dispatches on the source: a directory is copied recursively, and anything else is copied
        // as a single file.
        if (in.isDirectory())
            copyDirectory(in, out);
        else
            copyFile(in, out);
    }

    private void copyDirectory(File in, File out) throws IOException {
        // mkdir creates only the last level. Child names are kept in the copy.
        if (!out.exists())
            out.mkdir();

        String[] children = in.list();
        for (int i = 0; i < children.length; i++) {

            copy(new File(in, children[i]), new File(out, children[i]));
        }
    }

    /**
     * Copies in 1024-byte chunks. Errors are only printed.
     */
    private void copyFile(File in, File out) throws IOException {
        // try-with-resources closes both streams even when a read or write fails.
        try (FileInputStream fis = new FileInputStream(in);
             FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
            // The copy is announced to the media scanner after the write loop finishes.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(out)));


        } catch (Exception ex) {
            // The error is not rethrown, so copy returns normally after a failed file.
            ex.printStackTrace();
        }
    }
}
