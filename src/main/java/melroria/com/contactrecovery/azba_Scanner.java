/*
 * Searches external storage in the background for image files inside hidden directories, meaning
 * any directory whose path contains "/.". A progress dialog shows while doInBackground walks the
 * tree. Matches go into the static folderImage map, keyed by directory path, which the list screen
 * reads; the static restore paths serve that screen as copy targets. When the walk ends, the
 * dialog is dismissed and azba_ListActivity starts with the image count as the "size" extra.
 */
package melroria.com.contactrecovery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

public class azba_Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {

    private Activity activity;
    private ProgressDialog dialog;
    /**
     * Static, so it outlives this task and is shared with the list screen. Nothing here removes
     * entries; a rescan replaces a directory's list under the same key.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap();
    /**
     * Built once when the class loads. The trailing "/" lets callers append a file name directly.
     */
    public static String RESTORE_DIR = Environment.getExternalStorageDirectory().toString() + "/Restored Photos/";
    public static String RESTORE_DIRFiles = Environment.getExternalStorageDirectory().toString() + "/Restored Files/";
    public static ArrayList<String> folder = new ArrayList();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList();
    private ArrayList<String> thumbnail_list = new ArrayList();
    private ArrayList<String> deleted_images =  new ArrayList();
    GridView listView;

    /**
     * Both totals grow on the worker thread and are read in onProgressUpdate and onPostExecute.
     */
    int count = 0;
    long total_size = 0;


    public azba_Scanner(Activity activity) {
        this.activity = activity;
        count = 0;
    }

    public azba_Scanner(Activity activity,GridView listView) {
        this.activity = activity;
        this.listView = listView;
        count = 0;
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the background work starts, and dismissed in
        // onPostExecute.
        dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Processing images");
        dialog.show();
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {

        // An explicit stack gives a depth-first walk without recursion, so deep directory trees do
        // not grow the call stack.
        Stack<String> stack = new Stack<>();

        // Only the direct children of each mount root seed the stack. A null or empty result
        // leaves the stack empty, and the walk ends at once.
        HashSet<String> strings = Utils.getExternalMounts();
        if (strings != null && strings.size() > 0) {
            for (String mounts : strings) {
                File file = new File(mounts);
                File[] fileArray = file.listFiles();
                if (fileArray != null && fileArray.length >= 1) {
                    for (File file1 : fileArray) {
                        String path = file1.getAbsolutePath();

                        stack.push(path);
                    }
                }
            }
        }




        // Walk the storage tree, collecting images that sit inside hidden folders
        while (!stack.isEmpty()) {


            String currentpath = stack.pop();

            File file = new File(currentpath);
            // Files pushed straight from the mount roots are skipped; only directories are listed.
            if (!file.isFile()) {
                File[] files = file.listFiles();
                if (files != null && files.length >= 1) {

                    ArrayList<String> listImage = new ArrayList();
                    for (File path : files) {
                        if (path.isDirectory()) {
                            String path_nested = path.getAbsolutePath();
                            stack.push(path_nested);
                        } else {
                            // The test is on the whole directory path, so images under any hidden
                            // ancestor count. "/storage/emulated/0/.thumbs/a" matches;
                            // "/storage/emulated/0/DCIM" does not.
                            if ((currentpath.contains("/."))){
                                if (Utils.isImageFile(path)) {
                                    Log.e("currentpath",""+currentpath);
                                    Log.e("currentpath2",""+path.getAbsolutePath());
                                    String path_nested = path.getAbsolutePath();
                                    thumbnail_list.add(path.getAbsolutePath());
                                    listImage.add(path_nested);
                                    total_size += path.length();
                                    count += 1;

                                    Log.e("size", "" + listImage.size());
                                }
                            }

                        }
                    }
                    // Only directories holding at least one match are stored. Each one is
                    // published so progress can be logged while the walk continues.
                    if (listImage.size() > 0) {
                        folderImage.put(currentpath, listImage);
                        publishProgress(folderImage);
                    }
                }
            }
        }


        return null;
    }

    @Override
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);

        if (count != 0) {
            Log.e("detect", "" + count + " Picture (" + convertStorage(total_size) + ")");
        } else {
            Log.e("no image ", "found");
        }

    }

    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);

        if (dialog.isShowing()) {
            dialog.dismiss();
        }



        Log.e("size", "" + thumbnail_list.size());
        // Sorts the collected paths in reverse string order.
        Collections.sort(thumbnail_list, Collections.reverseOrder());

           // The list screen gets only the count; it reads the images from the static folderImage.
           Intent myIntent = new Intent(activity,azba_ListActivity.class);
        myIntent.putExtra("size",count);
       activity.startActivity(myIntent);


    }

    class EmptyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }
    /**
     * Picks the largest unit the size reaches and shows one decimal, or none above 100. For
     * example, 1536 gives "1.5 KB", 157286400 gives "150 MB", 500 gives "500 B", and 3221225472
     * gives "3.0 GB". Formatting uses the default locale, so the decimal mark may be a comma.
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / (kb * mb));
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size < kb) {
            return String.format("%d B", size);
        } else {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        }
    }
}
