/*
 * A RecyclerView adapter for a photo picker grid, with an optional camera tile at position 0
 * followed by one square cell per image path. Selection lives in a LinkedHashMap owned by the
 * hosting PhotoPickerActivity, so the adapter and the activity read and change the same map. Each
 * bind rebuilds the cell's click listeners for that path. In multiple mode a checkbox toggles
 * paths up to maxSelectCount. In single mode a tap replaces the selection and opens the activity's
 * preview. The camera tile asks the activity to open the camera.
 */
package cc.garbelix.widgets.photo;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import cc.garbelix.widgets.R;

import java.util.LinkedHashMap;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTIPLE = 1;


    /**
     * Static, so each new adapter overwrites it; holders created afterwards all share this one
     * instance.
     */
    public static RecyclerView.LayoutParams itemLayoutParams;
    public static int TYPE_IMAGE = 10;
    public static int TYPE_CAMERA = 11;
    /**
     * Upper bound on selected paths in multiple mode; the checkbox and the camera tile both
     * enforce it.
     */
    public int maxSelectCount = 9;
    Context context;
    int screenWidth;
    String folder;
    List<String> imagePaths;
    LayoutInflater inflater;
    //选择的项目
    LinkedHashMap selectedItems;
    /**
     * When true, every image position is shifted by one to make room for the camera tile.
     */
    boolean showCamera = true;
    public int selectMode;

    public PhotoAdapter(Context context, List<String> imagePaths, int selectMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.imagePaths = imagePaths;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Three square cells per row, e.g. a 1080 px wide screen gives 360 x 360 cells.
        itemLayoutParams = new RecyclerView.LayoutParams(screenWidth / 3, screenWidth / 3);
        int margin = dpToPx(context, 1);
        itemLayoutParams.setMargins(margin, margin, margin, margin);
        this.selectMode = selectMode;
        // The context must be a PhotoPickerActivity or this cast throws; the map is the activity's
        // own, not a copy made here.
        selectedItems = ((PhotoPickerActivity) context).getSelectedPhotos();
    }


    public LinkedHashMap getSelectedItems() {
        return selectedItems;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * setFolder must have been called before binding, since folder is dereferenced here; "DCIM"
     * gives "DCIM/" and an empty folder gives no prefix.
     */
    public String getFolderPrefix() {
        return folder.equals("") ? "" : folder + "/";
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 1 dp at density 2.75 is
        // 3.25, which becomes 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_CAMERA ?
                new CameraViewHolder(inflater.inflate(R.layout.item_photo_camera_layout, parent, false)) :
                new ImageViewHolder(inflater.inflate(R.layout.item_photo_image_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_IMAGE) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // Removes the camera offset, e.g. position 3 reads imagePaths index 2 when the camera
            // is shown.
            final String path = getFolderPrefix() + imagePaths.get(showCamera ? position - 1 : position);
            loadImage(path, imageHolder.imageView);
            if (selectMode == MODE_MULTIPLE) {
                imageHolder.checkBox.setVisibility(View.VISIBLE);
                //增加多选checkBox事件监听
                imageHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The map is used as an ordered set keyed and valued by the same path, so
                        // insertion order is the selection order.
                        if (selectedItems.containsKey(path)) {
                            selectedItems.remove(path);
                            imageHolder.alphaView.setVisibility(View.GONE);
                            imageHolder.checkBox.setSelected(false);
                        } else {
                            // At the limit the toast returns early, so neither the cell nor the
                            // options menu changes.
                            if (selectedItems.size() >= maxSelectCount) {
                                Toast.makeText(context, "你最多只能选择" + maxSelectCount + "张照片", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            selectedItems.put(path, path);
                            imageHolder.alphaView.setVisibility(View.VISIBLE);
                            imageHolder.checkBox.setSelected(true);
                        }
                        ((Activity) context).invalidateOptionsMenu();
                    }
                });
                // Holders are recycled, so the overlay and checkbox state must be reset from the
                // map on every bind.
                if (selectedItems.containsKey(path)) {
                    imageHolder.alphaView.setVisibility(View.VISIBLE);
                    imageHolder.checkBox.setSelected(true);
                } else {
                    imageHolder.alphaView.setVisibility(View.GONE);
                    imageHolder.checkBox.setSelected(false);
                }
                // The overlay is visible only on selected cells, so this preview opens only from a
                // selected photo, passing the whole selection.
                imageHolder.alphaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((PhotoPickerActivity) context).previewPhoto(getSelectedItems(), path);
                    }
                });
            } else {
                imageHolder.checkBox.setVisibility(View.GONE);
                imageHolder.alphaView.setVisibility(View.GONE);
                imageHolder.imageView.setClickable(true);
                //增加点击事件
                imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Single mode keeps at most one entry, the tapped path, before previewing
                        // it.
                        getSelectedItems().clear();
                        getSelectedItems().put(path, path);
                        ((PhotoPickerActivity) context).previewPhoto(getSelectedItems(), path);
                    }
                });
            }
        } else {
            ((CameraViewHolder) holder).cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectMode == MODE_MULTIPLE) {
                        // Refuses to open the camera once the selection is full, since a captured
                        // photo would exceed the limit.
                        if (getSelectedItems().size() < maxSelectCount) {
                            ((PhotoPickerActivity) context).openCamera();
                        } else {
                            Toast.makeText(context, "你最多只能选择" + maxSelectCount + "张照片", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // In single mode the camera replaces any existing selection.
                        if (getSelectedItems().size() > 0) {
                            getSelectedItems().clear();
                        }
                        ((PhotoPickerActivity) context).openCamera();
                    }
                }
            });
        }
    }


    public void loadImage(String path, ImageView view) {
        // Decodes at cell size rather than full resolution, showing the placeholder drawable until
        // loading finishes.
        Picasso.with(context).load("file://" + path).resize(screenWidth / 3, screenWidth / 3).placeholder(R.drawable.loadfaild).centerCrop().into(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the camera, and only while showCamera is true.
        return (position == 0 && showCamera) ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        // The camera tile, when shown, adds one cell ahead of the images.
        return imagePaths.size() + (showCamera ? 1 : 0);
    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View alphaView;
        ImageButton checkBox;

        public ImageViewHolder(View v) {
            super(v);
            // Applies the adapter's square cell size and margins, which must already be set by a
            // constructor.
            v.setLayoutParams(itemLayoutParams);
            imageView = (ImageView) v.findViewById(R.id.iv_image);
            alphaView = v.findViewById(R.id.alpha_view);
            checkBox = (ImageButton) v.findViewById(R.id.checkimages);
        }
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cameraLayout;

        public CameraViewHolder(View v) {
            super(v);
            v.setLayoutParams(itemLayoutParams);
            cameraLayout = (LinearLayout) v.findViewById(R.id.camera_lin);
        }
    }


}
