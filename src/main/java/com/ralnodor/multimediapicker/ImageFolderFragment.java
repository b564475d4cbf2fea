/*
 * Lists the device's image folders. An empty adapter is attached at once and filled when
 * AlbumHelper delivers the folder list, which replaces folderList on the UI thread. A tap pushes a
 * new ImageVisitFragment onto PickerActivity's fragment stack, passing the row position as
 * folderIndex and 0 as checkIndex. The back area pops this fragment.
 */
package com.ralnodor.multimediapicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnodor.multimediapicker.utils.AlbumHelper;
import com.ralnodor.multimediapicker.utils.ImageBucket;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums (image folders), the first being the recent images. A tap opens that folder's
 * images full screen in ImageVisitFragment, starting at its first image.
 */
public class ImageFolderFragment extends Fragment {
    private Context context;
    /**
     * Starts empty so the adapter can draw at once; once the folders arrive it is replaced as a
     * whole, not changed in place.
     */
    private List<ImageBucket> folderList = new ArrayList<>();
    /**
     * Reads folderList directly, so notifyDataSetChanged after each swap is what redraws the list.
     */
    private FolderAdapter folderAdapter;

    private RelativeLayout rl_left;
    private ListView lv_folder;

    public ImageFolderFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept because the handlers cast it to PickerActivity and to
        // Activity.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_folder, container, false);
        rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
        lv_folder = (ListView) view.findViewById(R.id.lv_folder);
        folderAdapter = new FolderAdapter();
        lv_folder.setAdapter(folderAdapter);

        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PickerActivity) context).fragmentTabAdapter.removeFragment();
            }
        });
        lv_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty folder opens nothing, since it has no first image to show.
                if (folderList.get(position).imageList.size() == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("checkIndex", 0);
                // The row position is passed as it is, so it indexes folders in the order
                // AlbumHelper returned them.
                bundle.putInt("folderIndex", position);
                ((PickerActivity) context).fragmentTabAdapter.addFragment(new ImageVisitFragment(), bundle);
            }
        });

        // The folders are read on a worker thread; the list is shown on the UI thread.
        AlbumHelper.getInstance(context).getImagesBucketList(new AlbumHelper.onImagesBucketListGetListener() {
            @Override
            public void onFinish(final List<ImageBucket> imagesBucketList) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Copying the list means later changes to the list AlbumHelper passed do
                        // not reach the adapter.
                        folderList = new ArrayList<>(imagesBucketList);
                        folderAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return view;
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Object getItem(int position) {
            return folderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only a fresh row is inflated; a recycled row is reused and all its fields are set
            // again below.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.picker_fragment_folder_item, parent, false);
            }
            ImageBucket bucket = folderList.get(position);
            ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
            ((TextView) view.findViewById(R.id.tv_name)).setText(bucket.bucketName);
            ((TextView) view.findViewById(R.id.tv_count)).setText(String.valueOf(bucket.count));
            // The cover is the folder's newest image.
            iv_img.setImageBitmap(null);
            // The image view was just cleared, so a recycled row whose folder is empty shows no
            // cover rather than an earlier one.
            if (bucket.imageList.size() != 0) {
                // asBitmap asks Glide for a still bitmap decoded from the file path, loaded into
                // this row's image view.
                Glide.with(context).load(bucket.imageList.get(0).imagePath).asBitmap().into(iv_img);
            }
            return view;
        }
    }
}
