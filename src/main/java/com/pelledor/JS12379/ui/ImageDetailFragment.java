/*
 * Shows one image from a URL. newInstance stores the URL in the fragment's arguments and onCreate
 * reads it back. onCreateView finds the ImageView, and onActivityCreated starts the Picasso load
 * once both the URL and the view are ready. Keeping the URL in the arguments lets it survive the
 * fragment being recreated.
 */
package com.pelledor.JS12379.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelledor.JS12379.R;
import com.squareup.picasso.Picasso;

/**
 * 单张图片详情页，图片按 URL 加载。
 */
public class ImageDetailFragment extends Fragment {

    /**
     * The key under which newInstance stores the URL and onCreate reads it.
     */
    private static final String ARG_URL = "url";

    private String imageUrl;
    private ImageView imageView;

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, so the URL stays null and no
        // load starts.
        imageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        imageView = (ImageView) view.findViewById(R.id.image_detail_image);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picasso refuses an empty path, so a missing URL leaves the page empty.
        if (imageUrl != null && imageUrl.length() != 0) {
            Picasso.with(getActivity()).load(imageUrl).into(imageView);
        }
    }
}
