/*
 * Shows the audio files of one scanned folder in a two-column grid, lets the user check some or
 * all of them, and then either deletes the checked files or copies them into the restore directory
 * on a background task. The folder's path list comes from static lists in azba_ListActivity, at
 * the index passed in the intent, and each path is wrapped in an ImageObject that carries its
 * checked flag. Selection lives in two parallel lists, selected_path and selected_position. The
 * tile click handler, the select-all and deselect-all buttons, deleteAll and the restore task all
 * read or reset these lists. On back, the paths deleted during this visit are sent out by local
 * broadcast together with the folder name.
 */
package melroria.com.contactrecovery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class azba_FolderActivity extends AppCompatActivity {
    private LinearLayout back_btn;
    private LinearLayout btn_layout;
    private LinearLayout delete_btn;
    private LinearLayout deselect_all_btn;
    Dialog dialog;
    private String folder_name;
    private LinearLayout loading_layout;
    private ProgressBar progressBar;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    private LinearLayout restore_btn;
    private LinearLayout select_all_btn;
    private Toolbar toolbar;
    private boolean clicked = false;
    private int count_copied = 0;
    private int count_error = 0;
    /**
     * Holds the same list object as the entry in azba_ListActivity.image_path, so removals in
     * deleteAll change that shared list too; its order matches images, which lets one grid
     * position index both.
     */
    private ArrayList<String> folder = new ArrayList<>();
    private int folder_size = 0;
    /**
     * One entry per path of folder, in the same order; the adapter is always handed this list, so
     * its check flags decide how each tile is drawn.
     */
    private ArrayList<ImageObject> images = new ArrayList<>();
    private int progress = 0;
    /**
     * Gathers every path deleted during this visit; it is only added to here and is sent back in
     * onBackPressed.
     */
    private ArrayList<String> saved_selected_path = new ArrayList<>();
    /**
     * Paths of the checked tiles in the order they were checked; selected_position holds their
     * grid indexes, and the two lists are filled and cleared together.
     */
    private ArrayList<String> selected_path = new ArrayList<>();
    private ArrayList<Integer> selected_position = new ArrayList<>();
    private boolean isAdLoaded = false;
    int loadScreen = 0;

    /**
     * Copies every selected path into azba_Scanner.RESTORE_DIR off the main thread, then resets
     * the selection and offers a dialog to view the results.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            // Reset on each run so the toast shows only this restore's count; e.g. picking three
            // files where one copy fails gives 2.
            count_copied = 0;
            for (int i = 0; i < selected_path.size(); i++) {
                File src = new File(selected_path.get(i));
                File dir = new File(azba_Scanner.RESTORE_DIR);
                // The directory is made on demand inside the loop; mkdirs also creates any missing
                // parents.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Each copy is named by the current time in milliseconds, its number in this restore
                // and ".mp3", so no two copies share a name; the source name and extension are not
                // kept.
                File dst = new File(azba_Scanner.RESTORE_DIR + System.currentTimeMillis() + "_" + count_copied + ".mp3");
                try {
                    copy(src, dst);
                    // A failed copy throws past this, so only finished copies are counted.
                    count_copied++;
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the copies finish, so it may touch views; clearing both
         * selection lists and unchecking every item returns the grid to its unselected state.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Toast.makeText(azba_FolderActivity.this, count_copied + " Audios Restored to " + azba_Scanner.RESTORE_DIR, Toast.LENGTH_SHORT).show();
            selected_path.clear();
            selected_position.clear();
            btn_layout.setVisibility(View.GONE);
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setCheck(false);
            }
            rec_adapter.setItems(images);
            // The dialog is offered only when at least one copy succeeded.
            if (count_copied > 0) {
                dialog = new Dialog(azba_FolderActivity.this);
                dialog.setTitle("View Restored Files");
                dialog.setContentView(R.layout.azba_view_alert);
                // The dialog appears one second later, but its buttons are wired right away
                // because the content view is already set.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.show();

                    }
                }, 1000);
                Button bt_yes = dialog.findViewById(R.id.show_vid);
                Button bt_no = dialog.findViewById(R.id.cancl_video);
                bt_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The yes button opens azba_VideoActivityView and closes the dialog; the
                        // no button only closes it.
                        Intent intent = new Intent(azba_FolderActivity.this, azba_VideoActivityView.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                bt_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });
            }
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    public void onBackPressed() {
        if (!clicked) {
            selected_path.clear();
        }
        // Receivers of the "Deleted Paths" action get every path deleted here along with the
        // folder they came from.
        Intent restore = new Intent("Deleted Paths");
        restore.putExtra("Deleted List", saved_selected_path);
        restore.putExtra("folder_name", folder_name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(restore);
        finish();
        super.onBackPressed();
    }

    @SuppressLint({"ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azba_folder_activity);
        this.delete_btn = findViewById(R.id.delete_btn);
        this.restore_btn = findViewById(R.id.restore_btn);
        btn_layout = findViewById(R.id.btn_layout);
        btn_layout.setVisibility(View.GONE);
        this.select_all_btn = findViewById(R.id.select_all_btn);
        this.deselect_all_btn = findViewById(R.id.deselect_all_btn);
        this.recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The index defaults to 0 when the intent carries none, and it picks the same entry from
        // both azba_ListActivity.image_path and azba_ListActivity.folder.
        int position = getIntent().getIntExtra("position", 0);
        folder = azba_ListActivity.image_path.get(position);
        Iterator<String> it = folder.iterator();
        while (it.hasNext()) {
            images.add(new ImageObject(it.next(), false));
        }
        folder_name = azba_ListActivity.folder.get(position);
        rec_adapter = new SimpleStringRecyclerViewAdapter(this, images);
        folder_size = images.size();
        // An empty folder still leaves an empty grid on screen after the toast.
        if (images.size() == 0) {
            Toast.makeText(this, "No Audio found!", Toast.LENGTH_LONG).show();
        }
        recyclerView.setAdapter(rec_adapter);
        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps a path from being listed twice when some tiles were already
                // checked; after the loop both lists cover every item in grid order, e.g.
                // positions 0, 1, 2 for three items.
                selected_path.clear();
                selected_position.clear();
                for (int i = 0; i < images.size(); i++) {
                    images.get(i).setCheck(true);
                    selected_path.add(images.get(i).getPath());
                    selected_position.add(i);
                }
                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.VISIBLE);
            }
        });
        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_path.clear();
                selected_position.clear();
                for (int i = 0; i < images.size(); i++) {
                    images.get(i).setCheck(false);
                }
                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.GONE);
            }
        });
        // Delete runs on the main thread at once, while restore below goes through
        // RestoreBackground.
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreen = 1;
                deleteAll();
            }
        });
        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreen = 2;
                new RestoreBackground().execute();
            }
        });
    }

    /**
     * Deletes each selected file, asks the media scanner to rescan its path, and removes it from
     * folder and images so the grid and the shared list shrink together; each deleted path is also
     * kept for onBackPressed.
     */
    private void deleteAll() {
        int del = 0;
        // For selected positions 4 and 1, sorting gives 1, 4; removing index 1 and then index 4 -
        // 1 = 3 takes out the two items that sat at 1 and 4.
        Collections.sort(selected_position);
        for (String path : selected_path) {
            new File(path).delete();
            // The scan request is sent for the path of the file just removed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            folder.remove(path);
            // positions are sorted ascending, so each earlier removal shifts the next index down by one
            images.remove(selected_position.get(del) - del);
            saved_selected_path.add(path);
            del++;
        }
        rec_adapter.setItems(images);
        // del ends equal to the number of selected paths, whatever each File.delete call returned.
        Toast.makeText(this, del + " file(s) deleted", Toast.LENGTH_SHORT).show();
        selected_position.clear();
        selected_path.clear();
        btn_layout.setVisibility(View.GONE);
    }

    /**
     * Chooses by source kind: directories are copied recursively through copyDirectory, anything
     * else byte for byte through copyFile; an IOException from any file ends the whole copy.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(File src, File dst) throws IOException {
        // mkdir makes only the last level, so dst's parent must already exist; each recursion
        // level creates its own directory before descending.
        if (!dst.exists()) {
            dst.mkdir();
        }
        for (String file : src.list()) {
            copy(new File(src, file), new File(dst, file));
        }
    }

    /**
     * Streams src into dst in 1024-byte chunks; try-with-resources closes both streams even when a
     * read or write throws.
     */
    private void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            while (true) {
                int len = in.read(buf);
                // read returns -1 at end of file, which ends the loop.
                if (len <= 0) {
                    break;
                }
                out.write(buf, 0, len);
            }
            // The media scanner is told about each finished copy so it can index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Binds each ImageObject to a grid tile, drawing the check mark and tint from its flag and
     * toggling the selection on tap.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final TypedValue mTypedValue = new TypedValue();
        private final Context mContext;
        private int mBackground;
        private List<ImageObject> mValues;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView check_img;
            public final LinearLayout des_layout;
            public final ImageView mImageView;
            public final View mView;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = view.findViewById(R.id.image);
                this.des_layout = view.findViewById(R.id.des_layout);
                // The description row and check mark start hidden; onBindViewHolder shows the
                // check mark only for checked items.
                this.des_layout.setVisibility(View.GONE);
                this.check_img = view.findViewById(R.id.check_img);
                this.check_img.setVisibility(View.GONE);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<ImageObject> items) {
            mValues = items;
            mContext = context;
        }

        /**
         * Always called with the activity's images list, so it keeps the same list and redraws
         * every tile.
         */
        public void setItems(List<ImageObject> newItems) {
            mValues = newItems;
            notifyDataSetChanged();
        }

        public int getItemCount() {
            // A null list counts as zero items instead of failing.
            try {
                return mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // The check state is read from images rather than mValues; they are one list, since
            // the constructor and setItems both receive images.
            if (images.get(position).isCheck()) {
                viewHolder.check_img.setVisibility(View.VISIBLE);
                // A light tint (alpha 65 of 255) marks a selected tile; an alpha of 0 removes it.
                viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                viewHolder.check_img.setVisibility(View.GONE);
                viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
            }
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mValues.get(position).isCheck()) {
                        mValues.get(position).setCheck(true);
                        viewHolder.check_img.setVisibility(View.VISIBLE);
                        viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                        // The path is taken from folder at the tile's index, which relies on
                        // folder and images keeping the same order.
                        selected_path.add(folder.get(position));
                        selected_position.add(position);
                        if (selected_path.size() != 0) {
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // Hiding the buttons first and showing them again only if something is still
                    // checked keeps them visible just while a selection exists; e.g. unchecking
                    // the only checked tile leaves them hidden.
                    btn_layout.setVisibility(View.GONE);
                    mValues.get(position).setCheck(false);
                    viewHolder.check_img.setVisibility(View.GONE);
                    viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                    selected_path.remove(folder.get(position));
                    // Integer.valueOf makes remove delete the matching value instead of the
                    // element at that index; e.g. unchecking tile 5 when the list is [2, 5]
                    // removes the 5 rather than reaching for index 5.
                    selected_position.remove(Integer.valueOf(position));
                    if (selected_path.size() != 0) {
                        btn_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Glide loads the file path into the tile, showing the logo drawable until the image
            // is ready and scaling it to fit inside the view.
            Glide.with(viewHolder.mImageView.getContext()).load(mValues.get(position).getPath()).placeholder(R.drawable.logomain2).fitCenter().into(viewHolder.mImageView);
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to parent, because RecyclerView attaches the view itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.azba_item_image, parent, false));
        }
    }
}
