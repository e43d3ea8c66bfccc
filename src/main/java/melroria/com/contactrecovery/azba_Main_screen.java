/*
 * Entry screen that needs write access to external storage before azba_Scanner can search. On
 * Android 6.0 and later it asks at runtime and starts the scan from the permission callback; older
 * versions start the scan at once. If the user refuses, no scan starts.
 */
package melroria.com.contactrecovery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ImageView;

public class azba_Main_screen extends AppCompatActivity {

    private static final int REQUEST_WRITE_PERMISSION = 786;


    GridView listView;
    ImageView imgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.azba_activity_main_screen);

        listView = findViewById(R.id.listimages);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else {
            azba_Scanner scan = new azba_Scanner(this,listView);
            scan.execute();
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, is treated like a refusal.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            azba_Scanner scan = new azba_Scanner(this, listView);
            scan.execute();
        }
    }
}
