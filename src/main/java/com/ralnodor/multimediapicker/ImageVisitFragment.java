/*
 * A full-screen viewer that pages through images, lets the user select or unselect each one in the
 * shared ImageController state, and confirms the selection. onStart loads the image list once,
 * either from an album folder fetched by AlbumHelper or from the items already selected, and
 * setData then builds the pager and syncs the title, the check mark and the confirm button. Each
 * page change updates checkIndex, which the check button and the title both read. Confirming
 * either returns image paths to the calling activity, or opens a crop screen, depending on the
 * controller mode.
 */
package com.ralnodor.multimediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnodor.multimediapicker.utils.AlbumHelper;
import com.ralnodor.multimediapicker.utils.ImageBucket;
import com.ralnodor.multimediapicker.utils.ImageController;
import com.ralnodor.multimediapicker.utils.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageVisitFragment extends Fragment {

    private Context context;
    private List<ImageItem> dataList = new ArrayList<>();
    /**
     * -99 means the list has not been loaded yet; onStart reads the arguments only while
     * checkIndex is still -99, so a later restart keeps the current page. -1 is the default when
     * an argument is missing.
     */
    private int folderIndex = -99, checkIndex = -99;

    private RelativeLayout rl_left, rl_check, rl_top;
    private LinearLayout ll_bottom;
    private TextView tv_title, tv_original;
    private ViewPager page;
    private ImageView iv_check, iv_original;
    private Button btn_sure;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds the host activity; the click handlers later cast it to PickerActivity or Activity,
        // so the fragment assumes it is hosted by a PickerActivity.
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_visit, container, false);
        rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
        rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        btn_sure = (Button) view.findViewById(R.id.btn_sure);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);
        iv_original = (ImageView) view.findViewById(R.id.iv_original);
        tv_original = (TextView) view.findViewById(R.id.tv_original);
        page = (ViewPager) view.findViewById(R.id.viewpager);

        // When the controller hides the original option, the toggle is made invisible and its text
        // stops taking clicks, though setOriginal and setCount still update it.
        if (!ImageController.showOriginalOption) {
            iv_original.setVisibility(View.INVISIBLE);
            tv_original.setVisibility(View.INVISIBLE);
            tv_original.setClickable(false);
        }
        listener();
        return view;
    }

    /**
     * Must run only after dataList is filled, because setCheck indexes into it with checkIndex.
     * For checkIndex 2 in a list of 10, the pager opens on the third image and the title reads
     * "3/10".
     */
    private void setData() {
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        page.setAdapter(adapter);
        page.setCurrentItem(checkIndex);
        tv_title.setText((checkIndex + 1) + "/" + dataList.size());
        setCheck(checkIndex);
        setCount();
    }

    private void listener() {
        // The back area pops this fragment from the activity's tab adapter.
        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PickerActivity) context).fragmentTabAdapter.removeFragment();
            }
        });
        rl_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first child of rl_check is taken as the check image. The return value of
                // addOrRemoveImageItem is used as the current image's new selected state, and the
                // icon and background are set to match before the button count is refreshed.
                View view = ((RelativeLayout) v).getChildAt(0);
                if (ImageController.addOrRemoveImageItem(context, dataList.get(checkIndex))) {
                    ((ImageView) view).setImageResource(R.mipmap.picker_check);
                    view.setBackgroundResource(R.drawable.picker_check_enable);
                } else {
                    ((ImageView) view).setImageDrawable(null);
                    view.setBackgroundResource(R.drawable.picker_check_disable);
                }
                setCount();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming does nothing while no image is selected; TAKE mode returns the result
                // at once, while CROP mode pushes an ImageCropFragment instead.
                if (ImageController.count != 0) {
                    if (ImageController.Mode == ImageController.TAKE) {
                        finishActivity();
                    } else if (ImageController.Mode == ImageController.CROP) {
                        ((PickerActivity) context).fragmentTabAdapter
                                .addFragment(new ImageCropFragment(), null);
                    }
                }
            }
        });

        tv_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared original flag, then redraws the toggle and the size text.
                ImageController.isOriginal = !ImageController.isOriginal;
                setOriginal();
            }
        });

        page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The current page is read on every scroll state change, so by the time scrolling
                // goes idle, checkIndex, the title and the check mark match the page being shown.
                checkIndex = page.getCurrentItem();
                tv_title.setText((checkIndex + 1) + "/" + dataList.size());
                setCheck(checkIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Creates one ViewPagerFragment per dataList entry. As a FragmentStatePagerAdapter, it may
     * destroy off-screen pages and rebuild them later through getItem.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A tap on an image toggles the top and bottom bars together: if the bottom bar is
            // gone, both are shown with a fade-in; otherwise the fade-out is started and both are
            // hidden. The top bar's state always follows the bottom bar's.
            ViewPagerFragment fragment = new ViewPagerFragment(new ViewPagerFragment.OnImageClickListener() {
                @Override
                public void onClick() {
                    if (ll_bottom.getVisibility() == View.GONE) {
                        ll_bottom.setVisibility(View.VISIBLE);
                        rl_top.setVisibility(View.VISIBLE);
                        ll_bottom.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
                        rl_top.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
                    } else {
                        ll_bottom.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_outs));
                        rl_top.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_outs));
                        ll_bottom.setVisibility(View.GONE);
                        rl_top.setVisibility(View.GONE);
                    }
                }
            });
            fragment.setImageItem(dataList.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }
    }

    private void setCheck(int position) {
        // An image counts as selected when imageItemMap holds a non-null entry for its path.
        if (ImageController.imageItemMap.get(dataList.get(position).imagePath) != null) {
            iv_check.setBackgroundResource(R.drawable.picker_check_enable);
            iv_check.setImageResource(R.mipmap.picker_check);
        } else {
            iv_check.setBackgroundResource(R.drawable.picker_check_disable);
            iv_check.setImageDrawable(null);
        }
    }

    /**
     * With no selection the button shows the plain OK text on a disabled background. With 3 of a
     * maximum of 9 selected, it shows the OK text followed by "(3/9)".
     */
    private void setCount() {
        if (btn_sure != null) {
            if (ImageController.count == 0) {
                btn_sure.setBackgroundResource(R.drawable.picker_btn_disable);
                btn_sure.setText(context.getString(R.string.picker_OK));
            } else {
                btn_sure.setBackgroundResource(R.drawable.picker_btn_enable);
                btn_sure.setText(context.getString(R.string.picker_OK) + "(" + ImageController.count + "/" + ImageController.maxCount + ")");
            }
            // The size suffix is refreshed only while original mode is on, so it tracks changes to
            // the selection.
            if (ImageController.isOriginal) {
                tv_original.setText(context.getResources().getString(R.string.picker_original) + ImageController.getImageSize());
            }
        }
    }

    /**
     * Sets the toggle icon and text from the shared flag; the size suffix is shown only in
     * original mode.
     */
    private void setOriginal() {
        if (iv_original != null) {
            if (!ImageController.isOriginal) {
                iv_original.setImageDrawable(null);
                tv_original.setText(context.getResources().getString(R.string.picker_original));
            } else {
                iv_original.setImageResource(R.drawable.picker_iv_enable);
                tv_original.setText(context.getResources().getString(R.string.picker_original) + ImageController.getImageSize());
            }
        }
    }

    /**
     * Both branches return the list under the "ImageList" extra with RESULT_OK and then close the
     * activity. In original mode the real paths are gathered and returned straight away; otherwise
     * the result is sent only from the callback that takeZoomPathList invokes.
     */
    public void finishActivity() {
        if (ImageController.isOriginal) {
            ImageController.takeRealPathList();
            Intent intent = new Intent();
            intent.putStringArrayListExtra("ImageList", ImageController.realPathList);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ImageController.takeZoomPathList(context, new ImageController.OnAllDecodeListener() {
                @Override
                public void onResult() {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("ImageList", ImageController.zoomPathList);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isAdded check together with the sentinel makes the arguments load only once per
        // fragment instance.
        if (isAdded() && checkIndex == -99) {
            checkIndex = getArguments().getInt("checkIndex", -1);
            folderIndex = getArguments().getInt("folderIndex", -1);
            // A folderIndex of -1 means no folder was given, so the viewer shows only the
            // currently selected images.
            if (folderIndex != -1) {
                AlbumHelper.getInstance(context).getImagesBucketList(new AlbumHelper.onImagesBucketListGetListener() {
                    @Override
                    public void onFinish(List<ImageBucket> folderList) {
                        // The folder's image list replaces dataList. setData is posted through
                        // runOnUiThread so that the views are touched on the UI thread whichever
                        // thread the listener runs on.
                        dataList = folderList.get(folderIndex).imageList;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setData();
                            }
                        });
                    }
                });
            } else {
                // Appends each selected item in the map's iteration order; the checkIndex argument
                // is then an index into that order.
                for (ImageItem imageItem : ImageController.imageItemMap.values())
                    Collections.addAll(dataList, imageItem);
                setData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the original toggle with the shared flag each time the fragment resumes.
        setOriginal();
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
