/*
 * Shows the image groups found by azba_Scanner as a two-column grid and lets the user delete or
 * copy all of them. Each onResume rebuilds the static folder, image_path and thumbnail_list from
 * azba_Scanner.folderImage, removes paths already deleted by this activity instance, and orders
 * the groups largest first. The adapter takes its item count from thumbnail_list and its count
 * text from image_path at the same position. Delete runs on the UI thread and then clears the
 * lists. Restore runs in an AsyncTask that copies every listed file into RESTORE_DIRFiles and then
 * offers a dialog. The select and deselect buttons only toggle a flag that the adapter reads to
 * draw a check overlay.
 */
package melroria.com.contactrecovery;

import static melroria.com.contactrecovery.azba_Scanner.RESTORE_DIRFiles;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aditya.filebrowser.FileBrowser;
import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class azba_ListActivity_files1 extends AppCompatActivity {
    /**
     * Built by RestoreBackground.onPostExecute only after at least one file was copied, shown
     * after a delay, and closed by its cancel button.
     */
    Dialog dialog;
    private LinearLayout back_btn, delete_btn, btn_layout, restore_btn, select_all_btn, deselect_all_btn;
    private LinearLayout loading_layout;
    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private String selected_folder;
    private Toolbar toolbar;
    /**
     * count_copied is reset at the start of each restore run and counts only copies that returned
     * without an exception. It is written on the worker thread and read afterwards in
     * onPostExecute on the UI thread.
     */
    private int count_copied = 0, count_error = 0;
    /**
     * Every path handed to deleteAll is added, whether or not the delete succeeded. onResume
     * strips these paths from the groups so they do not reappear, but the list lives only as long
     * as this activity instance.
     */
    private ArrayList<String> deleted_images = new ArrayList<String>();
    private ArrayList<String> image_full_list = new ArrayList<>();
    /**
     * Static and rebuilt on every onResume. image_path holds the very list objects stored in
     * azba_Scanner.folderImage, because list is that map itself. Removing paths from these lists
     * therefore also changes the scanner's map.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    /**
     * Keyed by the directory path whose image files the value list holds.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    /**
     * Reset to 0 on every resume. onBindViewHolder applies the count text and selection overlay
     * only while it is 0.
     */
    private int position_a = 0;
    private int progress = 0;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Registered for the local "Deleted Paths" action in onResume and unregistered in onDestroy.
     * Its onReceive does nothing, so the registration has no effect on the grid.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Read by onBindViewHolder to decide whether every cell gets the check icon and tint. onResume
     * sets it to true, so the grid opens with all cells marked.
     */
    private boolean selected = false;
    /**
     * One entry per non-empty group: the group's first path. This same list object is the
     * adapter's data, so clearing it empties the grid at the next notifyDataSetChanged.
     */
    private ArrayList<String> thumbnail_list = new ArrayList<String>();
    private LinearLayout adView;
    private RelativeLayout layout_ads_main_screen;
    private InterstitialAd interstitialAd;
    private boolean isAdLoaded = false;
    int loadScreen = 0;
    private void showGBannerAds(ViewGroup adviewGroup) {
    }
    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.azba_list_activity);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);
        btn_layout = findViewById(R.id.btn_layout);
        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        // The scanner passes its image count under "size". A missing extra reads as 0, which shows
        // "No file Found" and hides the action buttons.
        size = getIntent().getIntExtra("size", 0);

        if (this.size == 0) {
            Toast.makeText(this, "No file Found", Toast.LENGTH_LONG).show();
            btn_layout.setVisibility(View.GONE);
        }
        if (this.size > 0) {
            Toast.makeText(this, this.size + " files Found", Toast.LENGTH_LONG).show();
            btn_layout.setVisibility(View.VISIBLE);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onResume before the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            this.position_a = 0;
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Deleted Paths"));
            list = azba_Scanner.folderImage;
            // The shared lists are emptied before refilling, so repeated resumes do not pile up
            // duplicate groups.
            folder.clear();
            image_path.clear();
            thumbnail_list.clear();

            for (String key : list.keySet()) {
                ArrayList<String> paths = list.get(key);

                // Empty lists are skipped. The scanner only stores non-empty ones, but removals of
                // deleted paths in an earlier resume can empty a shared list.
                if (paths.size() > 0) {
                    image_path.add(list.get(key));
                }

            }

            // Folders with the most files first
            Collections.sort(image_path, new Comparator<ArrayList<String>>() {
                // Returns a positive value when f2 is larger, so lists sort by size, largest
                // first. For sizes 3 and 7, compare(3-list, 7-list) gives 4, and the 7-file list
                // goes first.
                public int compare(ArrayList<String> f1, ArrayList<String> f2) {

                    return f2.size() - f1.size();
                }
            });

            // Deleted paths are removed only after sorting, so a group that shrinks here keeps the
            // place it got from its earlier size.
            for (ArrayList<String> paths : image_path) {
                try {
                    Iterator<String> itr = deleted_images.iterator();
                    while (itr.hasNext()) {
                        // remove(Object) drops the first equal string and changes nothing when the
                        // path is not in this group.
                        paths.remove(itr.next());
                    }
                    // A group emptied by these removals gets no thumbnail and no name entry.
                    if (paths.size() > 0) {
                        String first = paths.get(0);
                        thumbnail_list.add(first);
                        String[] parts = first.split("/");
                        // Takes as many trailing characters as the last "/"-separated part has,
                        // which is the file name. For "/sdcard/.x/a.jpg" the last part is "a.jpg"
                        // (5 characters), so "a.jpg" is added.
                        folder.add(first.substring(first.length() - parts[parts.length - 1].length(), first.length()));
                    }
                }
                catch(Exception e){

                }
            }

            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // The adapter keeps thumbnail_list by reference, so the clears done later by deleteAll
            // show up at the next notify.
            rec_adapter = new SimpleStringRecyclerViewAdapter(this, this.thumbnail_list);
            recyclerView.setAdapter(this.rec_adapter);

            this.selected = true;
            rec_adapter.notifyDataSetChanged();

            // Select and deselect only flip the flag, rebind every cell, and show or hide the
            // action buttons. Delete and restore act on all of image_path either way.
            select_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = true;
                    rec_adapter.notifyDataSetChanged();
                    btn_layout.setVisibility(View.VISIBLE);
                }
            });

            deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = false;
                    rec_adapter.notifyDataSetChanged();
                    btn_layout.setVisibility(View.GONE);
                }
            });

            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAll();
                }
            });


            restore_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loadScreen is set to 2 before the copy starts. The copy itself then runs off
                    // the UI thread.
                    loadScreen = 2;
                    new RestoreBackground().execute();
                }
            });
        } catch (Exception e) {
        }

        }

    /**
     * Deletes the files of every folder list, records them in deleted_images so they stay off the
     * grid on the next resume, asks the media scanner to rescan each path so galleries drop it,
     * then empties the shared lists and refreshes the grid.
     */
    private void deleteAll() {
        int count=0;
        Iterator<ArrayList<String>> iterator = image_path.iterator();
        Iterator<String> iterator1;
        while (iterator.hasNext()) {
            iterator1 = iterator.next().iterator();
            while (iterator1.hasNext()) {
                String path = iterator1.next();
                // count rises only when File.delete returns true, so the toast reports actual
                // deletions, while deleted_images still gets every path.
                if (new File(path).delete())
                    count +=1;
                deleted_images.add(path);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            }
        }
        folder.clear();
        image_path.clear();
        thumbnail_list.clear();
        Toast.makeText(this, count + " file(s) deleted", Toast.LENGTH_SHORT).show();
        // With thumbnail_list now empty, getItemCount returns 0 and the grid shows nothing.
        rec_adapter.notifyDataSetChanged();
    }


    /**
     * Dispatches on the source. A directory is rebuilt recursively through copyDirectory; anything
     * else is copied byte for byte through copyFile. Exceptions reach the caller.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory())
            copyDirectory(src, dst);
        else
            copyFile(src, dst);
    }

    /**
     * mkdir creates only the last level of dst, so its parent has to exist already. Each child
     * goes back through copy, which recurses into subdirectories.
     */
    private void copyDirectory(File src, File dst) throws IOException {
        if (!dst.exists()) {
            dst.mkdir();
        }
        String[] files = src.list();
        for (String file : files) {
            copy(new File(src, file), new File(dst, file));
        }
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream. Errors are printed here and passed
     * on to the caller.
     */
    private void copyFile(File src, File dst) throws IOException {
        // Try-with-resources closes both streams even when a read or write throws. Opening the
        // output stream truncates any existing file at dst.
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int length;
            // Only length bytes are written each round. A short final chunk of, say, 300 bytes
            // does not carry the rest of the previous 1024-byte chunk with it.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // The media scan request is sent only after the last write, so a copy that throws is
            // never announced.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 7 is handled. A successful result shows the path of the returned URI
        // in a toast.
        switch (requestCode) {
            case 7:
                if (resultCode == RESULT_OK) {
                    String path = data.getData().getPath();
                    Toast.makeText(this, path, Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    public void openFolder(String path) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        Uri mydir = Uri.parse("file://" + path);
        intent.setDataAndType(mydir, "*/*");
        startActivity(intent);
    }

    /**
     * Opens a chooser for apps that handle GET_CONTENT. It points at the ContactsRecovered folder
     * on primary external storage, with the text/vcf type.
     */
    public void openFolder1() {
        Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri mydir = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/ContactsRecovered/");
        myIntent.setDataAndType(mydir, "text/vcf");
        startActivity(Intent.createChooser(myIntent, "Open folder"));
    }

    /**
     * Starts the FileBrowser library activity at ContactsRecovered. Files are limited to csv and
     * vcf, given as a semicolon-separated list.
     */
    public void openbrowse() {
        Intent intent = new Intent(getApplicationContext(), FileBrowser.class);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ContactsRecovered");

        intent.putExtra("INITIAL_DIRECTORY", dir.getAbsolutePath());
        intent.putExtra("ALLOWED_FILE_EXTENSIONS", "csv;vcf");

        startActivity(intent);

    }

    /**
     * Copies every path in image_path to RESTORE_DIRFiles on a worker thread, then reports on the
     * UI thread in onPostExecute.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            count_copied = 0;
            for (int j = 0; j < image_path.size(); j++) {
                ArrayList<String> image_array = image_path.get(j);
                for (int i = 0; i < image_array.size(); i++) {
                    File src = new File(image_array.get(i));
                    // The target directory is checked for every file. mkdirs also creates any
                    // missing parent directories.
                    File dir = new File(RESTORE_DIRFiles);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // Joined by plain concatenation, which relies on RESTORE_DIRFiles ending in
                    // "/". Files with the same name from different groups map to the same target,
                    // so the later copy overwrites the earlier one.
                    File dst = new File(RESTORE_DIRFiles + src.getName());
                    try {
                        // count_copied rises only when copy returns normally. Any exception skips
                        // this file and the loop moves on.
                        copy(src, dst);
                        count_copied++;
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground finishes, so touching views here is
            // allowed.
            Toast.makeText(azba_ListActivity_files1.this, count_copied + " Files Restored to " + RESTORE_DIRFiles, Toast.LENGTH_SHORT).show();

            // Hides the buttons but leaves the shared lists unchanged, so the same files stay
            // listed in the grid.
            btn_layout.setVisibility(View.GONE);
            rec_adapter.notifyDataSetChanged();
            if (count_copied>0){

                        dialog = new Dialog(azba_ListActivity_files1.this);
                        dialog.setTitle("View Restored Contacts");
                        dialog.setContentView(R.layout.azba_view_alert);


                    // The dialog appears 3000 ms after the toast. A Handler built with no
                    // arguments posts to the current thread's looper, which here is the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    }, 3000);

                        // The button handlers are attached now, before the delayed show, using
                        // views from the layout set on the dialog just above.
                        final Button btn_yes = dialog.findViewById(R.id.show_vid);
                        final Button btn_no = dialog.findViewById(R.id.cancl_video);
                        final TextView pathtext = dialog.findViewById(R.id.textViewpath);
                       pathtext.setText(RESTORE_DIRFiles);
                            btn_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirm button only repeats the target path in a toast
                                    // and leaves the dialog open.
                                    Toast.makeText(azba_ListActivity_files1.this," Files Restored to " + RESTORE_DIRFiles, Toast.LENGTH_SHORT).show();
                                }
                            });




                        btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Filled from the "size" extra in onCreate and used only there, for the startup toast and the
     * visibility of the buttons.
     */
    private int size = 0;
    /**
     * Binds one cell per thumbnail path and takes the count text from image_path at the same
     * position, so the two lists have to stay in step.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final TypedValue mTypedValue = new TypedValue();
        /**
         * Never assigned, so onCreateViewHolder passes 0, which removes the inflated view's
         * background.
         */
        private int mBackground;
        private List<String> mValues;
        private final Context mContext;

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            mValues = items;
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the view itself.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.azba_item_image, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
            final ViewHolder holder = (ViewHolder) holder1;

            // The count and overlay are applied only for non-empty groups, and only while
            // position_a is 0.
            if (image_path.get(position).size() != 0) {
                if (azba_ListActivity_files1.this.position_a == 0) {
                    holder.countTextView.setText(image_path.get(position).size() + " File");
                    if (selected) {
                        holder.check_img.setVisibility(View.VISIBLE);
                        // Alpha 65 of 255 gives a light tint that marks the cell. The else branch
                        // clears it with a fully transparent filter, which is needed because
                        // recycled views keep their last filter.
                        holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                    } else {
                        holder.check_img.setVisibility(View.GONE);
                        holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }

            }

            // Glide loads the path asynchronously, shows the placeholder drawable until the image
            // arrives, and scales it with fitCenter.
            Glide.with(holder.mImageView.getContext())
                    .load(mValues.get(position))
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(holder.mImageView);


            // Set again outside the branches, so every cell gets a count. An empty group reads "0
            // File".
            holder.countTextView.setText(image_path.get(position).size() + " File");
        }

        @Override
        public int getItemCount() {
            try {
                return mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        /**
         * Looks up the cell's views once so binding does not search the hierarchy again. The check
         * icon starts hidden until a bind with selected set shows it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView countTextView;
            public final ImageView check_img;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                check_img = view.findViewById(R.id.check_img);
                check_img.setVisibility(View.GONE);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }


    }

    private final String TAG = azba_ListActivity_files1.class.getSimpleName();
}
