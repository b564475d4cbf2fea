/*
 * Shows the device's videos as a grid of thumbnails, lets the user tick them, and returns the
 * chosen paths to the host PickerActivity. The user can also record a new clip with the camera
 * app. The video list comes from VideoHelper's callback, which posts setData to the UI thread to
 * install the GridAdapter. Selection state lives in the static VideoController (count,
 * videoItemMap, realPathList). The adapter reads it for check marks, setCount reads it for the
 * confirm button, and finishActivity reads it for the result. The recording path survives activity
 * recreation through the saved-instance bundle.
 */
package com.ralnodor.multimediapicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnodor.multimediapicker.utils.VideoController;
import com.ralnodor.multimediapicker.utils.VideoHelper;
import com.ralnodor.multimediapicker.utils.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGridFragment extends Fragment{

   
    /**
     * Replaced wholesale by the list the VideoHelper callback delivers; the adapter reads whatever
     * list this field holds at bind time.
     */
    private List<VideoItem> dataList = new ArrayList<>();

    private GridView gridView;          // 视频列表
    private TextView tv_camera;          // 调用摄像头
    private Button btn_sure;            // 提交
    private Context context;           // context
    private GridAdapter gridAdapter;    // adapter
    /**
     * Thumbnail side in pixels, set in onCreateView as (screen width − 25 × scale) / 4 with
     * integer division; e.g. width 1080 and scale 3 give (1080 − 75) / 4 = 251.
     */
    private int imgWidth = 0;          // 图片宽度
    /**
     * File the camera is asked to write to; saved and restored with the instance state so
     * onActivityResult can still register it after the activity is recreated.
     */
    private String path = "";          // 视频保存路径
   

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity; onCreateView casts it to PickerActivity and the load callback casts
        // it to Activity, so this fragment must be hosted by PickerActivity.
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the value written under "path" in onSaveInstanceState, with "" when absent.
            path = savedInstanceState.getString("path", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_videogrid, container, false);

        gridView = (GridView) view.findViewById(R.id.gridview);
        tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        btn_sure = (Button) view.findViewById(R.id.btn_sure);

        // 图片宽度
        imgWidth = (int) (((PickerActivity) context).getPhoneW() - 25 * (((PickerActivity) context).getScale())) / 4;

        // The list arrives through a callback, and the result is posted to the UI thread before
        // setData touches the GridView; until then the grid has no adapter.
        VideoHelper.getInstance(context).getVideoItemList(new VideoHelper.onVideoItemListGetListener() {
            @Override
            public void onFinish(List<VideoItem> data) {
                dataList = data;

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData();
                    }
                });
            }
        });
        // Click listeners are attached right away, whether or not the video list has arrived yet.
        listener();

        return view;
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Transparent selector so a tapped cell shows no highlight; selection is shown only by the
        // check icon.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
    }

    /**
     * 监听事件
     */
    private void listener() {
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing while no video is selected.
                if (VideoController.count != 0) {
                    finishActivity();
                }
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeVideoByCamera();
            }
        });
    }

    /**
     * 数量控制
     */
    private void setCount() {
        // btn_sure is assigned only in onCreateView, so calls made before that are skipped.
        if (btn_sure != null) {
            // With none selected the button gets the disabled drawable and the bare label;
            // otherwise the label gets "(count/1)" appended, e.g. count 1 adds "(1/1)".
            if (VideoController.count == 0) {
                btn_sure.setBackgroundResource(R.drawable.picker_btn_disable);
                btn_sure.setText(context.getString(R.string.picker_OK));
            } else {
                btn_sure.setBackgroundResource(R.drawable.picker_btn_enable);
                btn_sure.setText(context.getString(R.string.picker_OK) + "(" + VideoController.count + "/1)");
            }
        }
    }

    /**
     * 从相机录制视频
     */
    private void takeVideoByCamera() {
        // 存放视频的目录
        String dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        // The file name is the current time in milliseconds plus ".mp4", placed in the app's
        // external Pictures directory.
        File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".mp4");

        // Stored before launching the camera so the result handler knows which file was written.
        path = file.getPath();
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        // The file is registered in MediaStore first; the returned URI is handed to the camera as
        // EXTRA_OUTPUT.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // MediaStore.EXTRA_DURATION_LIMIT  10
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Limits the recording to 10 seconds; the size cap below is 10485760 × 2 = 20971520 bytes.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10485760L * 2);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 250 is matched in onActivityResult.
        startActivityForResult(intent, 250);
    }

   

    /**
     * 完成
     */
    public void finishActivity() {
        Intent intent = new Intent();
        // takeRealPathList runs before realPathList is read, and the list is returned under the
        // "VideoList" key with RESULT_OK.
        VideoController.takeRealPathList();
        intent.putStringArrayListExtra("VideoList", VideoController.realPathList);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful recording for request 250 is handled; the recorded path is added to
        // the selection and the picker closes at once, so a cancelled recording changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 250) {
            VideoController.addOrRemoveVideoItem(context, path);
            finishActivity();
        }
    }

    /**
     * Binds dataList to grid cells, taking each cell's check state from the static VideoController
     * rather than from the item.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        GridAdapter() {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since items have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Views are recycled through a Holder tag; a new cell is inflated and its thumbnail
            // sized to imgWidth square only when no recycled view is offered.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.picker_fragment_videogrid_item, parent, false);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.rl_check = (RelativeLayout) convertView.findViewById(R.id.rl_check);
                holder.tv_error = (TextView) convertView.findViewById(R.id.tv_error);
                holder.tv_suffix = (TextView) convertView.findViewById(R.id.tv_suffix);

                ViewGroup.LayoutParams layoutParams = holder.iv_img.getLayoutParams();
                layoutParams.height = imgWidth;
                layoutParams.width = imgWidth;
                holder.iv_img.setLayoutParams(layoutParams);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final VideoItem item = dataList.get(position);
            // Clears the previous bitmap so a recycled cell does not show a stale thumbnail while
            // Glide loads.
            holder.iv_img.setImageBitmap(null);
                // Check state is re-derived from videoItemMap, keyed by videoPath, on every bind
                // because cells are reused for other positions.
                if (VideoController.videoItemMap.get(item.videoPath) != null) {
                    holder.iv_check.setBackgroundResource(R.drawable.picker_check_enable);
                    holder.iv_check.setImageResource(R.mipmap.picker_check);
                } else {
                    holder.iv_check.setBackgroundResource(R.drawable.picker_check_disable);
                    holder.iv_check.setImageDrawable(null);
                }
                holder.tv_suffix.setText(item.videoDuration);
                // The listener is replaced on each bind so it toggles the item now bound to this
                // cell.
                holder.rl_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check ImageView is taken as the first child of rl_check.
                        View view = ((RelativeLayout) v).getChildAt(0);
                        // A true result from addOrRemoveVideoItem means the item is now selected;
                        // only this cell's icon is updated, then setCount refreshes the confirm
                        // button.
                        if (VideoController.addOrRemoveVideoItem(context, item)) {
                            ((ImageView) view).setImageResource(R.mipmap.picker_check);
                            view.setBackgroundResource(R.drawable.picker_check_enable);
                        } else {
                            ((ImageView) view).setImageDrawable(null);
                            view.setBackgroundResource(R.drawable.picker_check_disable);
                        }
                        setCount();
                    }
                });
                // Glide decodes a frame from the video path as a bitmap for the thumbnail.
                Glide.with(context).load(item.videoPath).asBitmap().into(holder.iv_img);

            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            return convertView;
        }

        class Holder {
            public ImageView iv_img;
            public ImageView iv_check;
            public RelativeLayout rl_check;
            public TextView tv_error;
            public TextView tv_suffix;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button and rebinds the cells so they match any VideoController changes
        // made while this fragment was not resumed.
        setCount();
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
