package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for ImagePicker's picker screen (not the real library): lists the image files in the
 * folder named by the system property "stub.images.dir" (else the app's files folder). In single
 * mode a tap returns that image; in multi mode up to the limit are checked and "完成" returns them.
 */
public class ImageGridActivity extends Activity {
    private ListView listView;
    private final ArrayList<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePicker imagePicker = ImagePicker.getInstance();
        // Files are listed in name order from one folder, not read from the device's media store
        // as the library does, where images are grouped into albums, newest first.
        String dir = System.getProperty("stub.images.dir");
        File[] all = (dir != null ? new File(dir) : getFilesDir()).listFiles();
        ArrayList<String> names = new ArrayList<String>();
        if (all != null) {
            Arrays.sort(all);
            for (File file : all) {
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, imagePicker.isMultiMode()
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (imagePicker.isMultiMode()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button bt_ok = new Button(this);
            bt_ok.setText("完成");
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing checked this returns an empty list, whereas the library keeps
                    // its complete button disabled until an image is selected.
                    ArrayList<File> picked = new ArrayList<File>();
                    for (int i = 0; i < files.size(); i++) {
                        if (listView.isItemChecked(i)) {
                            picked.add(files.get(i));
                        }
                    }
                    finishWith(picked);
                }
            });
            layout.addView(bt_ok);
        }
        setContentView(layout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!imagePicker.isMultiMode()) {
                    finishWith(files.subList(position, position + 1));
                } else if (listView.getCheckedItemCount() > imagePicker.getSelectLimit()) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImageGridActivity.this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void finishWith(List<File> picked) {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        for (File file : picked) {
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            items.add(item);
        }
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
