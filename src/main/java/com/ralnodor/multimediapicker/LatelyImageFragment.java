/*
 * Shows a bottom panel with a horizontal strip of recent images, where the user can tick images,
 * open the album view, take a photo, switch original-size output on or off, confirm, or cancel.
 * onCreateView binds the views, then setData fills the strip and listener wires the buttons.
 * Selection state lives in static fields of ImageController, which other fragments also change, so
 * onResume reads it again to refresh the confirm button, the original toggle and the list.
 * Confirming in TAKE mode returns a list of paths through setResult, while CROP mode pushes
 * ImageCropFragment through the host PickerActivity. Each cell sizes itself from the image's pixel
 * dimensions and loads its thumbnail through Glide, backed by an ImageCacheUtils file cache.
 */
package com.ralnodor.multimediapicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ralnodor.multimediapicker.utils.AlbumHelper;
import com.ralnodor.multimediapicker.utils.HorizontalListView;
import com.ralnodor.multimediapicker.utils.ImageCacheUtils;
import com.ralnodor.multimediapicker.utils.ImageController;
import com.ralnodor.multimediapicker.utils.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LatelyImageFragment extends Fragment {
    /**
     * Set in onAttach and cast to PickerActivity in many places, so this fragment only works
     * inside a PickerActivity host; any other host throws ClassCastException on those casts.
     */
    private Context context;
    //话框控制点击和滑动
    private PointF eventStart = new PointF();
    /**
     * The end point of a touch on a thumbnail. It is paired with eventStart, and together they
     * decide whether a finger-up was a tap. Both points are shared by every cell's listener.
     */
    private PointF eventEnd = new PointF();
    /**
     * Replaced in setData by the helper's recent-image list before the adapter is created.
     * ListAdapter reads this field directly, so the list must not be reassigned without calling
     * notifyDataSetChanged.
     */
    private List<ImageItem> latelyImgList = new ArrayList<>();
    private ImageCacheUtils imageCacheUtils;
    /**
     * File path of the photo being taken, written by takePhotoByCamera and read back in
     * onActivityResult to add that photo to the selection.
     */
    private String path = "";
    private ListAdapter listAdapter;
    //UI控件
    private LinearLayout ll_root, ll_child;
    private TextView tv_album, tv_camera, tv_original, tv_cancel;
    private ImageView iv_original;
    private Button btn_sure;
    private HorizontalListView hl_list;

    public LatelyImageFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be created before setData runs, because the adapter's setImage uses it to look up
        // and write cached thumbnails.
        imageCacheUtils = new ImageCacheUtils(context);
        View rootView = inflater.inflate(R.layout.picker_fragment_latelyimage, container, false);
        tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        tv_album = (TextView) rootView.findViewById(R.id.tv_album);
        tv_camera = (TextView) rootView.findViewById(R.id.tv_camera);
        tv_original = (TextView) rootView.findViewById(R.id.tv_original);
        iv_original = (ImageView) rootView.findViewById(R.id.iv_original);
        btn_sure = (Button) rootView.findViewById(R.id.btn_sure);
        hl_list = (HorizontalListView) rootView.findViewById(R.id.list);
        ll_root = (LinearLayout) rootView.findViewById(R.id.ll_root);
        ll_child = (LinearLayout) rootView.findViewById(R.id.ll_child);
        // Slides the panel up from the bottom; tv_cancel and finishActivity play the matching
        // push_bottom_out animation before finishing.
        ll_child.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));

        // setData has to run before listener only in the sense that both need the views bound
        // above; the list is filled here so the strip has data when first drawn.
        setData();
        listener();
        return rootView;
    }

    private void setData() {
        //显示拍摄按钮
        if (!ImageController.showCameraOption) {
            tv_camera.setVisibility(View.INVISIBLE);
            tv_camera.setClickable(false);
        }
        //显示原图按钮
        if (!ImageController.showOriginalOption) {
            iv_original.setVisibility(View.INVISIBLE);
            tv_original.setVisibility(View.INVISIBLE);
            tv_original.setClickable(false);
        }
        //初始化数据
        latelyImgList = AlbumHelper.getInstance(context).getLatelyImage(100);
        AlbumHelper.getInstance(context).getImagesBucketList(null);
        //初始化显示器
        listAdapter = new ListAdapter();
        hl_list.setAdapter(listAdapter);

        // Consumes ACTION_MOVE, so move events never reach the list's own touch handling; every
        // other action returns false and passes through, so taps on cells still work.
        hl_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    private void listener() {
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while nothing is selected, which matches the disabled look that
                // setCount gives the button when count is 0. Modes other than TAKE and CROP do
                // nothing.
                if (ImageController.count != 0) {
                    if (ImageController.Mode == ImageController.TAKE) {
                        finishActivity();
                    } else if (ImageController.Mode == ImageController.CROP) {
                        ((PickerActivity) context).fragmentTabAdapter.addFragment(new ImageCropFragment(), null);
                    }
                }
            }
        });

        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PickerActivity) context).fragmentTabAdapter.addFragment(new ImageFolderFragment(), null);
            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoByCamera();
            }
        });

        tv_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the static flag shared with the rest of the picker; setOriginal then
                // redraws the tick and the size label from it.
                ImageController.isOriginal = !ImageController.isOriginal;
                setOriginal();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_root.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_outs));
                ll_child.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
                // The 200 ms delay lets the fade and slide-out animations play before the activity
                // closes. No result is set, so the caller sees the activity's default result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 200);
            }
        });
    }

    //设置是否原图按钮数据
    private void setOriginal() {
        // Guards against a call before onCreateView has bound the views.
        if (iv_original != null) {
            if (!ImageController.isOriginal) {
                iv_original.setImageDrawable(null);
                tv_original.setText(context.getResources().getString(R.string.picker_original));
            } else {
                iv_original.setImageResource(R.drawable.picker_iv_enable);
                // When original mode is on, the label is the string resource followed by
                // ImageController.getImageSize().
                tv_original.setText(context.getResources().getString(R.string.picker_original) + ImageController.getImageSize());
            }
        }
    }

    //设置选中总张数按钮
    private void setCount() {
        if (btn_sure != null) {
            // With no selection, the button shows the disabled background and the plain label.
            // Otherwise, for example with count 2 and maxCount 9, it shows the label followed by
            // "(2/9)".
            if (ImageController.count == 0) {
                btn_sure.setBackgroundResource(R.drawable.picker_btn_disable);
                btn_sure.setText(context.getString(R.string.picker_OK));
            } else {
                btn_sure.setBackgroundResource(R.drawable.picker_btn_enable);
                btn_sure.setText(context.getString(R.string.picker_OK) + "(" + ImageController.count + "/" + ImageController.maxCount + ")");
            }
            // The total size depends on what is selected, so the original label is refreshed here
            // too whenever the count changes.
            if (ImageController.isOriginal) {
                tv_original.setText(context.getResources().getString(R.string.picker_original) + ImageController.getImageSize());
            }
        }
    }

    //相机拍摄
    private void takePhotoByCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String dirPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        // The file name is the current time in milliseconds plus ".jpg", inside the app's external
        // Pictures directory. The path is kept in the field for onActivityResult.
        File photoFile = new File(dirPath, String.valueOf(System.currentTimeMillis()) + ".jpg");
        path = photoFile.getPath();
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
        //生成uri
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The request code 250 must match the check in onActivityResult.
        startActivityForResult(intent, 250);
    }

    /**
     * 关闭页面并带回数据
     */
    public void finishActivity() {
        ll_root.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_outs));
        ll_child.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
        // In original mode, real paths are collected after the exit animation and returned under
        // "ImageList". Otherwise takeZoomPathList works first, and only when its listener fires,
        // plus the same 200 ms delay, is zoomPathList returned under the same key.
        if (ImageController.isOriginal) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //获取真实路径
                    ImageController.takeRealPathList();
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("ImageList", ImageController.realPathList);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }, 200);
        } else {
            // The finish waits for this callback, so the activity stays open until the helper
            // reports that it is done.
            ImageController.takeZoomPathList(context, new ImageController.OnAllDecodeListener() {
                @Override
                public void onResult() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //获取真实路径
                            ImageController.takeRealPathList();
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("ImageList", ImageController.zoomPathList);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }, 200);
                }
            });
        }
    }

    //相机拍照成功
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 250 is handled. A cancelled camera leaves the
        // selection unchanged, and the stored path is simply overwritten by the next capture.
        if (resultCode == Activity.RESULT_OK && requestCode == 250) {
            // Adds the new photo to the shared selection by path, then goes straight to finishing
            // or cropping without another tap on confirm.
            ImageController.addOrRemoveImageItem(context, path);
            if (ImageController.Mode == ImageController.TAKE) {
                finishActivity();
            } else if (ImageController.Mode == ImageController.CROP) {
                ((PickerActivity) context).fragmentTabAdapter.addFragment(new ImageCropFragment(), null);
            }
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
        // Runs after returning from the album, viewer or crop fragments. Those may have changed
        // the shared ImageController state, so the count button, the original label and the tick
        // marks in the list are all rebuilt from it.
        super.onResume();
        //设置顶端总张数
        setCount();
        //设置是否原图按钮数据
        setOriginal();
        //刷新列表
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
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

    /**
     * Binds latelyImgList to the horizontal strip. Each cell shows a thumbnail, a tick box, a GIF
     * tag and an error text.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        ListAdapter() {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return latelyImgList.size();
        }

        @Override
        public Object getItem(int position) {
            return latelyImgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, since items have no stable key of their own.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ListAdapter.Holder holder;
            // A recycled view reuses its Holder from the tag, so every state is reset below for
            // the new item and nothing from the earlier item leaks through.
            if (view == null) {
                holder = new ListAdapter.Holder();
                view = mInflater.inflate(R.layout.picker_fragment_latelyimage_item, parent, false);
                holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
                holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
                holder.rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
                holder.tv_error = (TextView) view.findViewById(R.id.tv_error);
                holder.tv_suffix = (TextView) view.findViewById(R.id.tv_suffix);
                view.setTag(holder);
            } else {
                holder = (ListAdapter.Holder) view.getTag();
            }
            final ImageItem item = latelyImgList.get(position);

            //初始化状态
            holder.iv_img.setImageBitmap(null);

            // Case-insensitive, so "GIF" also shows the tag.
            if (item.imageSuffix.equalsIgnoreCase("gif")) {
                holder.tv_suffix.setVisibility(View.VISIBLE);
            } else {
                holder.tv_suffix.setVisibility(View.GONE);
            }

            //判断选中
            if (ImageController.imageItemMap.get(item.imagePath) != null) {
                holder.iv_check.setBackgroundResource(R.drawable.picker_check_enable);
                holder.iv_check.setImageResource(R.mipmap.picker_check);
            } else {
                holder.iv_check.setBackgroundResource(R.drawable.picker_check_disable);
                holder.iv_check.setImageDrawable(null);
            }

            //响应点击选中事件
            holder.rl_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects the tick ImageView to be the first child of rl_check.
                    // addOrRemoveImageItem returns true when the item is now selected and false
                    // when it was removed.
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    View childAt = relativeLayout.getChildAt(0);
                    if (ImageController.addOrRemoveImageItem(context, item)) {
                        ((ImageView) childAt).setImageResource(R.mipmap.picker_check);
                        childAt.setBackgroundResource(R.drawable.picker_check_enable);
                    } else {
                        ((ImageView) childAt).setImageDrawable(null);
                        childAt.setBackgroundResource(R.drawable.picker_check_disable);
                    }
                    // Updates the confirm button text and original size right after each toggle.
                    setCount();
                }
            });

            //响应拖动范围不变图片查看
            holder.iv_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Masking with ACTION_MASK drops the pointer-index bits, so multi-touch
                    // variants map to the base actions.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            eventStart.set(event.getX(), event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            eventEnd.set(event.getX(), event.getY());
                            // A tap counts when the finger moves less than 3 px on both axes. For
                            // example, down at (10,10) and up at (12,11) gives differences 2 and 1
                            // and opens ImageVisitFragment at this position with folderIndex 0,
                            // while up at (14,10) gives 4 on x and does nothing.
                            if (Math.abs(eventEnd.x - eventStart.x) < 3 && Math.abs(eventEnd.y - eventStart.y) < 3) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("checkIndex", position);
                                bundle.putInt("folderIndex", 0);
                                ((PickerActivity) context).fragmentTabAdapter.addFragment(new ImageVisitFragment(), bundle);
                            }
                            break;
                    }
                    // Returning true for every action is what makes sure ACTION_UP is delivered
                    // after ACTION_DOWN.
                    return true;
                }
            });

            // The item's size fields act as a state. 0 on either side shows the error text; -1
            // means the size is still unknown, so the header is read now; any other value means a
            // known size, and the image is drawn directly.
            if (item.outHeight == 0 || item.outWidth == 0) {
                //如果依旧未加载则为隐藏
                holder.iv_img.setVisibility(View.INVISIBLE);
                holder.iv_check.setVisibility(View.INVISIBLE);
                //显示错误图片
                holder.tv_error.setVisibility(View.VISIBLE);
            } else if (item.outHeight == -1 || item.outWidth == -1) {
                //尚未获取尺寸则读取图片尺寸
                try {
                    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(new File(item.imagePath)));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is decoded, giving outWidth and outHeight without allocating
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    // A failed decode leaves the size below 1. The item keeps -1 in that case, so
                    // the header is read again on every later bind of this cell.
                    if (options.outWidth < 1 || options.outHeight < 1) {
                        //如果依旧未加载则为隐藏
                        holder.iv_img.setVisibility(View.INVISIBLE);
                        holder.iv_check.setVisibility(View.INVISIBLE);
                        //显示错误图片
                        holder.tv_error.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams lp = holder.iv_img.getLayoutParams();
                        // The error cell gets the standard 148×146 box times the activity scale,
                        // because setImage is not called to size it.
                        lp.height = (int) (((PickerActivity) context).getScale() * 146);
                        lp.width = (int) (((PickerActivity) context).getScale() * 148);
                        holder.iv_img.setLayoutParams(lp);
                    } else {
                        //设置最新数据
                        item.outHeight = options.outHeight;
                        item.outWidth = options.outWidth;
                        holder.iv_check.setVisibility(View.VISIBLE);
                        holder.tv_error.setVisibility(View.GONE);
                        setImage(holder.iv_img, item);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A missing file is shown like an unreadable one. An IOException from close
                    // only logs and leaves the views as they are.
                    holder.iv_img.setVisibility(View.INVISIBLE);
                    holder.iv_check.setVisibility(View.INVISIBLE);
                    holder.tv_error.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                holder.iv_check.setVisibility(View.VISIBLE);
                holder.tv_error.setVisibility(View.GONE);
                setImage(holder.iv_img, item);
            }

            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            return view;
        }

        /**
         * 动态调整ImageView的大小
         *
         * @param img
         * @param item
         */
        private void setImage(final ImageView img, final ImageItem item) {
            // Height is fixed at 146 times scale, and width keeps the aspect ratio. With scale 1.0
            // and a 4000×3000 image, the width is 148*4000/3000, which gives 197, so the cell is
            // 197×146.
            img.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = img.getLayoutParams();
            lp.height = (int) (((PickerActivity) context).getScale() * 146);
            lp.width = (int) (((PickerActivity) context).getScale() * 148 * item.outWidth / item.outHeight);
            img.setLayoutParams(lp);

            // Without a cache entry, Glide decodes the original at the same cell size using
            // integer math (4000*148/3000 = 197 by 146). The bitmap is written to the cache, with
            // 70 passed along, before it is shown. With a cache entry, the cached file is loaded
            // instead.
            String cachePath = imageCacheUtils.getCachePath(item.imagePath);
            if (cachePath == null) {
                Glide.with(context)
                        .load(item.imagePath)
                        .asBitmap()
                        .override(item.outWidth * 148 / item.outHeight, 146)
                        .into(new BitmapImageViewTarget(img) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Writing to the cache here means the next bind of this path takes
                                // the cachePath branch.
                                imageCacheUtils.addBitmapToFile(item.imagePath, 70, resource);
                                img.setImageBitmap(resource);
                            }
                        });
            } else {
                Glide.with((Activity) context)
                        .load(cachePath)
                        .asBitmap()
                        .into(img);
            }
        }

        /**
         * Caches the cell's child views in the tag so getView does not call findViewById again for
         * recycled cells.
         */
        class Holder {
            public ImageView iv_img, iv_check;
            public TextView tv_error, tv_suffix;
            public RelativeLayout rl_check;
        }
    }
}
