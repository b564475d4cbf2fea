/*
 * Shows one ImageItem as a pager page: GIFs play through Glide, other images go to a
 * SubsamplingScaleImageView, and an error label appears when the stored width or height is zero.
 * setImageItem must be called before the view is created. The item is saved to the state bundle
 * and restored from it only when none was set. Taps are forwarded to the optional
 * OnImageClickListener.
 */
package com.ralnodor.multimediapicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralnodor.multimediapicker.utils.ImageItem;

public class ViewPagerFragment extends Fragment {

    private static final String BUNDLE_URI = "uri";

    private ImageItem imageItem;
    private OnImageClickListener onClick;

    public ViewPagerFragment() {

    }

    /**
     * Fragments recreated by the system use the no-argument constructor, so onClick is then null
     * and taps do nothing.
     */
    public ViewPagerFragment(OnImageClickListener onClick) {
        this.onClick = onClick;
    }

    public void setImageItem(ImageItem imageItem) {
        this.imageItem = imageItem;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_visit_item, container, false);

        // 恢复保存的状态
        if (savedInstanceState != null && imageItem == null && savedInstanceState.containsKey(BUNDLE_URI)) {
            // Only fills in a missing item, so an item set before recreation takes precedence over
            // the saved one.
            imageItem = (ImageItem) savedInstanceState.getSerializable(BUNDLE_URI);
        }

        // imageItem must be non-null by now; a null path leaves the page empty.
        if (imageItem.imagePath != null) {
            // The suffix is compared case-insensitively, so "GIF" and "gif" both play as
            // animations.
            if (imageItem.imageSuffix.equalsIgnoreCase("gif")) {
                ImageView gifView = (ImageView) view.findViewById(R.id.ImageView);
                // DiskCacheStrategy.NONE keeps the GIF out of Glide's disk cache.
                Glide.with(getActivity()).load(imageItem.imagePath).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(gifView);
                gifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClick != null) {
                            onClick.onClick();
                        }
                    }
                });
            } else {
                // A zero width or height is treated as a damaged image, and the error text is
                // shown instead of the image.
                if (imageItem.outHeight == 0 || imageItem.outWidth == 0) {       // 图片损坏
                    view.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                } else {
                    SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) view.findViewById(R.id.SubsamplingScaleImageView);
                    scaleImageView.setImage(ImageSource.uri(imageItem.imagePath));
                    scaleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClick != null) {
                                onClick.onClick();
                            }
                        }
                    });
                }
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 保存状态
        if (imageItem != null) {
            // Saved whenever an item is set, also after the view was destroyed.
            outState.putSerializable(BUNDLE_URI, imageItem);
        }
    }

    /**
     * Lets the pager's owner react to a tap on the shown image.
     */
    public interface OnImageClickListener {
        void onClick();
    }
}
