package melroria.com.contactrecovery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows the restored files, the ones in RESTORE_DIR, as a grid of thumbnails.
 */
public class azba_VideoActivityView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azba_activity_main_screen);
        GridView gridView = findViewById(R.id.listimages);
        // Opened only after a restore copied something, so the folder exists.
        gridView.setAdapter(new ArrayAdapter<File>(this, 0, new File(azba_Scanner.RESTORE_DIR).listFiles()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                Glide.with(getContext()).load(getItem(position)).placeholder(R.drawable.logomain2).fitCenter().into(imageView);
                return imageView;
            }
        });
    }
}
