/*
 * Loads every image path from the media store into a list at creation and shows it in a
 * three-column grid driven by PhotoAdapter, whose callbacks reach this activity for the selection
 * map, previews and the camera. openCamera stores the target file before starting the capture, and
 * onActivityResult relies on that field to put the new photo at the head of the grid and into the
 * selection.
 */
package cc.garbelix.widgets.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择照片: the gallery's photos in a grid (PhotoAdapter) with a camera cell; a photo is previewed in the
 * system viewer.
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    /**
     * Raw map keyed by path, and the camera path maps to itself; getSelectedPhotos hands out this
     * same instance, so its callers and this activity share it.
     */
    private final LinkedHashMap selectedPhotos = new LinkedHashMap();
    private final List<String> paths = new ArrayList<>();
    private PhotoAdapter adapter;
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null selection and sort order ask for all external images in the provider's default
        // order; a null cursor leaves paths empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoAdapter(this, paths, PhotoAdapter.MODE_MULTIPLE);
        // The gallery gives whole paths, so no folder goes before them.
        adapter.setFolder("");
        grid.setAdapter(adapter);
        setContentView(grid);
    }

    public LinkedHashMap getSelectedPhotos() {
        return selectedPhotos;
    }

    public void previewPhoto(LinkedHashMap selected, String path) {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "image/*"));
    }

    public void openCamera() {
        // Named from the current time in milliseconds at the root of external storage, so each
        // shot gets a fresh file name.
        captureFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile)), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the photo taken joins the grid and the selection
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            String path = captureFile.getAbsolutePath();
            // Inserted at index 0 so the newest photo shows first, and notifyDataSetChanged
            // redraws the whole grid.
            paths.add(0, path);
            selectedPhotos.put(path, path);
            adapter.notifyDataSetChanged();
        }
    }
}
