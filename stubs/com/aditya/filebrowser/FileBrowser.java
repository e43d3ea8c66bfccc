package com.aditya.filebrowser;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for a file-browser library that no registry here serves: lists the names of the files
 * in the INITIAL_DIRECTORY extra whose extension is one of the ALLOWED_FILE_EXTENSIONS extra
 * (separated by ';', as "csv;vcf").
 */
public class FileBrowser extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> allowed = Arrays.asList(getIntent().getStringExtra("ALLOWED_FILE_EXTENSIONS").split(";"));
        List<String> names = new ArrayList<>();
        File[] files = new File(getIntent().getStringExtra("INITIAL_DIRECTORY")).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && allowed.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))) {
                    names.add(name);
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
