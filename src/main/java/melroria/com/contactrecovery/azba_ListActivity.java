/*
 * Shows the scanner's audio folders as a two-column grid of tiles and lets the user delete or
 * restore every file in them. Each onResume rebuilds the shared lists from
 * azba_Scanner.folderImage. image_path gets the non-empty folder lists, largest first.
 * thumbnail_list gets each folder's first path, and folder gets that path's file name, with paths
 * in deleted_images left out. The adapter reads thumbnail_list and image_path at the same
 * position, and the delete and restore buttons act on all of image_path. deleteAll runs on the UI
 * thread, while RestoreBackground copies through copy, copyDirectory and copyFile off it and
 * reports back on the UI thread.
 */
package melroria.com.contactrecovery;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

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

public class azba_ListActivity extends AppCompatActivity {
	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private int count_copied = 0, count_error = 0;

	/**
	 * Paths removed by deleteAll. Because this is an instance field, they are kept only as long as
	 * this activity object lives.
	 */
	private ArrayList<String> deleted_images = new ArrayList<>();
	/**
	 * Static, so it is shared across instances. It is cleared and refilled on every resume and
	 * cleared again by deleteAll.
	 */
	public static ArrayList<String> folder = new ArrayList<>();
	/**
	 * Holds the lists stored in azba_Scanner.folderImage themselves, not copies, so removals made
	 * through it also change the scanner's map.
	 */
	public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
	private ArrayList<String> image_full_list = new ArrayList<>();

	private HashMap<String, ArrayList<String>> list = new HashMap<>();
	private int position_a = 0, progress = 0;

	/**
	 * Registered for "Deleted Paths" broadcasts on each resume, but onReceive does nothing with
	 * them.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Set by the select-all and deselect-all buttons. onBindViewHolder reads it to draw the check
	 * mark and tint on every tile.
	 */
	private boolean selected = false;
	private String selected_folder;
	private LinearLayout select_all_btn, deselect_all_btn, back_btn,
			btn_layout, delete_btn, restore_btn, loading_layout;
	private SimpleStringRecyclerViewAdapter rec_adapter;
	private int size = 0;
	private ArrayList<String> thumbnail_list = new ArrayList<>();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private boolean isAdLoaded=false;
	private RelativeLayout layout_ads_main_screen;

	@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.azba_list_activity);
		recyclerView = findViewById(R.id.recyclerview);
		// Two columns scrolling vertically. onResume installs the same layout manager again.
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

		select_all_btn = findViewById(R.id.select_all_btn);
		deselect_all_btn = findViewById(R.id.deselect_all_btn);
		btn_layout = findViewById(R.id.btn_layout);
		delete_btn = findViewById(R.id.delete_btn);
		restore_btn = findViewById(R.id.restore_btn);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(azba_ListActivity.this);
		editor = sharedPreferences.edit();
		// The delete/restore bar stays hidden until select-all is pressed.
		btn_layout.setVisibility(View.GONE);

	}

	private void showGBannerAds(final ViewGroup layout_ads_main_screen) {
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception from here on is swallowed by the outer catch, so the steps after it,
		// including the adapter and the button listeners, are not set.
		try {
			// onBindViewHolder draws the count and selection state only while this is 0.
			position_a = 0;

			LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
					new IntentFilter("Deleted Paths"));

			// A missing "size" extra reads as 0 and shows the empty message.
			size = getIntent().getIntExtra("size", 0);

			if (size == 0)
				Toast.makeText(azba_ListActivity.this, "No Audio Found",
						Toast.LENGTH_SHORT).show();

			if (size > 0)
				Toast.makeText(azba_ListActivity.this, size + " Audio Found",
						Toast.LENGTH_SHORT).show();

			list = azba_Scanner.folderImage;

			// Both static lists are rebuilt from scratch, so tiles are not duplicated when the
			// screen resumes again.
			folder.clear();
			image_path.clear();
			thumbnail_list.clear();

			Iterator<String> keyIterator = list.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				// Folders with no paths are skipped here.
				if (list.get(key).size() > 0)
					image_path.add(list.get(key));
			}
			Collections.sort(image_path, new Comparator<ArrayList<String>>() {

				@Override
				public int compare(ArrayList<String> lhs,
								   ArrayList<String> rhs) {
					// Sorts descending by size, so folders of 3, 7 and 1 files come out as 7, 3,
					// 1. The sort runs before deleted paths are removed below.
					return rhs.size() - lhs.size();
				}
			});

			for (Iterator<ArrayList<String>> iterator = image_path.iterator(); iterator
					.hasNext(); /* empty */) {
				ArrayList<String> arrayList = iterator.next();
				try {
					Iterator<String> iterator1 = deleted_images.iterator();
					while (iterator1.hasNext()) {
						String deleted_image = iterator1.next();
						// This removes from the scanner's own list, since image_path shares it.
						arrayList.remove(deleted_image);
					}

					// A folder emptied by the removal gets no thumbnail or name, but it stays in
					// image_path.
					if (arrayList.size() > 0) {
						thumbnail_list.add(arrayList.get(0));

						// Stores the file name of the folder's first entry
						String[] fname = arrayList.get(0).split("/");
						// For "/sdcard/Music/a.mp3" the last segment "a.mp3" has length 5, so
						// taking the substring from the full length minus 5 yields "a.mp3".
						folder.add(arrayList.get(0).substring(
								arrayList.get(0).length()
										- fname[fname.length - 1].length()));
					}
				} catch (Exception e) {
				}

			}

			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
			// The adapter keeps thumbnail_list itself, so clearing or refilling that list and then
			// calling notifyDataSetChanged changes the grid.
			rec_adapter = new SimpleStringRecyclerViewAdapter(
					azba_ListActivity.this, thumbnail_list);

			recyclerView.setAdapter(rec_adapter);

			// Listeners are set again on every resume, replacing the ones from the previous pass.
			select_all_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selected = true;
					// Rebinding every tile is what shows the check marks, since the flag is read
					// only in onBindViewHolder.
					rec_adapter.notifyDataSetChanged();
					btn_layout.setVisibility(View.VISIBLE);
				}
			});
			deselect_all_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selected = false;
					rec_adapter.notifyDataSetChanged();
					btn_layout.setVisibility(View.GONE);

				}
			});

			delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {



					loadScreen=1;
					deleteAll();


				}
			});
			restore_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {



					loadScreen=2;
					// Copying runs off the UI thread, and the result toast comes from
					// onPostExecute.
					new RestoreBackground().execute();



				}
			});

		} catch (Exception e) {

		}
	}
	int loadScreen=0;

	/**
	 * Deletes the files of every list in image_path and records them in deleted_images, so they
	 * stay off the tiles on the next resume. It then clears all three lists, so every tile
	 * disappears.
	 */
	private void deleteAll() {
		int count = 0;
		Iterator<ArrayList<String>> iterator = image_path.iterator();
		while (iterator.hasNext()) {
			// count counts only the files that were deleted.
			for (Iterator<String> iterator2 = iterator.next().iterator(); iterator2.hasNext(); ) {

				String path = iterator2.next();
				if (new File(path).delete())
					count++;
				// The path is recorded even when delete returns false, so it is hidden on the next
				// resume either way.
				deleted_images.add(path);
				// Asks the media scanner to rescan the path so the media index drops the removed
				// file.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(new File(path))));
			}

		}

		folder.clear();
		image_path.clear();
		thumbnail_list.clear();
		Toast.makeText(azba_ListActivity.this,
				count + " file(s) deleted", Toast.LENGTH_SHORT).show();
		// thumbnail_list is the adapter's own list, so it now reports zero items.
		rec_adapter.notifyDataSetChanged();

	}

	/**
	 * Copies every file of every folder into RESTORE_DIR off the UI thread. Each copy is named by
	 * the current time in milliseconds, its number in this restore and ".mp3", so no two copies
	 * share a name.
	 */
	private class RestoreBackground extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Reset on each run, because these fields outlive each task and onPostExecute reports
			// them.
			count_copied = 0;
			count_error = 0;
			for (int i = 0; i < image_path.size(); i++) {

				ArrayList<String> temp = image_path.get(i);

				for (int j = 0; j < temp.size(); j++) {

					File in = new File(temp.get(j));
					// The restore folder is created on demand, and the check is repeated for every
					// file.
					File dir = new File(azba_Scanner.RESTORE_DIR);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					File out = new File(
							azba_Scanner.RESTORE_DIR
									+ System.currentTimeMillis() + "_" + count_copied + ".mp3");

					try {
						// Failures per file are counted so one bad file does not stop the rest.
						copy(in, out);
						count_copied++;
					} catch (Exception e) {
						count_error++;
					}

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// For 5 copied and 1 failed, this reads "Restore 5 file(s) to", then the restore
			// folder, then a new line with "    1 error(s)".
			Toast.makeText(
					azba_ListActivity.this,
					String.format("Restore %1$s file(s) to %2$s error(s)",
							count_copied, azba_Scanner.RESTORE_DIR + "\n    "
									+ count_error), Toast.LENGTH_SHORT).show();
			btn_layout.setVisibility(View.GONE);
			rec_adapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Dispatches on the source: a directory is copied recursively, and anything else is copied as
	 * a single file.
	 */
	public void copy(File in, File out) throws IOException {
		if (in.isDirectory())
			copyDirectory(in, out);
		else
			copyFile(in, out);
	}

	private void copyDirectory(File in, File out) throws IOException {
		// mkdir creates only the last level, so the parent of out must already exist. Child names
		// are kept as they are.
		if (!out.exists())
			out.mkdir();

		String[] children = in.list();
		for (int i = 0; i < children.length; i++) {

			copy(new File(in, children[i]), new File(out, children[i]));
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of stream. Errors are printed and
	 * thrown on to the caller.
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
			// The copy is announced to the media scanner only after all bytes are written.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(out)));
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrowing lets RestoreBackground count the file as an error instead of a copy.
			throw ex;
		}
	}

	public class SimpleStringRecyclerViewAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Never assigned in this class, so it stays 0, and setBackgroundResource(0) leaves the
		 * item with no background.
		 */
		private int mBackground;
		private final TypedValue mTypedValue = new TypedValue();
		/**
		 * The same list object as thumbnail_list, not a copy.
		 */
		private List<String> mValues;
		private final Context mContext;

		public SimpleStringRecyclerViewAdapter(Context context,
											   List<String> items) {

			mValues = items;
			mContext = context;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public String mBoundString;
			public final View mView;
			public final ImageView mImageView, check_img;
			public final TextView countTextView;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				mImageView = view.findViewById(R.id.image);
				countTextView = view
						.findViewById(R.id.folder_count);
				check_img = view.findViewById(R.id.check_img);
				// The check mark starts hidden. onBindViewHolder shows it only while selected is
				// true.
				check_img.setVisibility(View.GONE);
			}

			@Override
			public String toString() {
				return super.toString();
			}
		}

		@Override
		public int getItemCount() {
			// A null list yields zero items instead of a crash.
			int size = 0;
			try {
				size = mValues.size();
			} catch (NullPointerException e) {

			}
			return size;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder2,
									 final int position) {

			ViewHolder holder = (ViewHolder) holder2;

			// Both branches set the check mark and the tint, because a recycled holder keeps
			// whatever state the previous tile gave it.
			if (image_path.get(position).size() != 0
					&& position_a == 0) {
				holder.countTextView.setText(image_path.get(position).size()
						+ " File");

				if (selected) {
					holder.check_img.setVisibility(View.VISIBLE);
					// An alpha of 65 out of 255 lays a light translucent tint over the thumbnail.
					holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
				}

				else {
					holder.check_img.setVisibility(View.GONE);
					holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
				}
			}

			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Any exception, such as a position past the end of image_path, is swallowed,
					// so the tap does nothing.
					try {
						Intent intent = new Intent(azba_ListActivity.this,
								azba_FolderActivity.class);
						// Opens the folder screen only for a non-empty list, passing its index
						// into the static image_path.
						if (image_path.get(position).size() != 0) {

							intent.putExtra("position", position);
							startActivity(intent);
						}
					} catch (Exception e) {
					}

				}
			});

			// Glide loads the folder's first path, showing the placeholder drawable until the
			// image arrives.
			Glide.with(holder.mImageView.getContext())
					.load(mValues.get(position))
					.placeholder(R.drawable.logomain2).fitCenter()
					.into(holder.mImageView);

			// The count is set again outside the position_a check, so every tile shows it.
			holder.countTextView.setText(image_path.get(position).size()
					+ " File");
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			// attachToRoot is false because RecyclerView adds the view itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.azba_item_image, parent, false);
			view.setBackgroundResource(mBackground);
			return new ViewHolder(view);
		}
	}
}
