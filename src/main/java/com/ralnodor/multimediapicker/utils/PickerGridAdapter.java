/*
 * Backs a grid of selected image or video thumbnails, with an extra add cell at the end while
 * below the selection limit. A setter supplies the path list and sets mode, which picks whose
 * limit and static selection state apply. getCount appends the add cell, and getView binds square
 * cells through a recycled holder. A cell's delete button removes the entry from this list and
 * from the matching controller's map, path list and count before refreshing.
 */
package com.ralnodor.multimediapicker.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralnodor.multimediapicker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 自定义GridView适配器
 * 
 *
 */
public class PickerGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The setters keep the caller's list object itself, so deletions made here also change the
	 * caller's list.
	 */
	private List<String> imageList = new ArrayList<>();
	private LayoutInflater inflater;
	/**
	 * mode 0 means images and 1 means videos, set only by the two setters; imageWidth is the side
	 * length given to every cell's image.
	 */
	private int mode = 0, imageWidth;

	public PickerGridAdapter(Context context, int imageWidth) {
		this.context = context;
		this.imageWidth = imageWidth;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置图像路径
	 * 
	 * @param list
	 */
	public void setImagePathList(List<String> list) {
		this.imageList = list;
		mode = 0;
		notifyDataSetChanged();
	}

	/**
	 * 视屏路径
	 * 
	 * @param list
	 */
	public void setVideoPathList(List<String> list) {
		this.imageList = list;
		mode = 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With VideoController.maxCount of 1, an empty list yields 1 cell (just the add cell) and
		// a list with one video yields 1 cell with no add cell.
		if (imageList.size() < (mode == 0 ? ImageController.maxCount : VideoController.maxCount)) {
			return imageList.size() + 1;
		} else {
			return imageList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// ---------------------------------------------------------------------
		// ☆构造view和holder☆
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picker_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.item_image);
			holder.deleteItem = convertView.findViewById(R.id.item_delete);
			final ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			// 实现正方形
			params.height = params.width = imageWidth;
			holder.image.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// ---------------------------------------------------------------------
		// ☆初始化姿态☆
		holder.deleteItem.setTag(position);

		// The position equal to the list size is the trailing add cell, which exists only when
		// getCount counted it.
		if (position == imageList.size()) {
			holder.deleteItem.setVisibility(View.GONE);
			Glide.with(context).load(R.mipmap.ic_addpic).dontAnimate().into(holder.image);
			if (position == ImageController.maxCount) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			holder.deleteItem.setVisibility(View.VISIBLE);
			Glide.with(context).load(imageList.get(position)).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image);
		}

		// ---------------------------------------------------------------------
		// ☆点击删除按钮方法☆
		holder.deleteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tag stored when this cell was bound, shadowing the
				// outer parameter.
				int position = (int) v.getTag();
				// Controller state is only changed when its path list still has an entry at this
				// index that maps to a selected item, so both lists stay index-aligned.
				imageList.remove(position);

				// 传递过来的是图片
				if (mode == 0 && ImageController.realPathList.size() > position && ImageController.imageItemMap.get(ImageController.realPathList.get(position)) != null) {
					ImageController.imageItemMap.remove(ImageController.realPathList.get(position));
					// zoomPathList is shortened only when it runs parallel to realPathList entry
					// for entry.
					if (ImageController.zoomPathList.size() == ImageController.realPathList.size()) {
						ImageController.zoomPathList.remove(position);
					}
					ImageController.realPathList.remove(position);
					ImageController.count--;
				}

				// 否则按视屏处理
				else if (mode == 1 && VideoController.realPathList.size() > position && VideoController.videoItemMap.get(VideoController.realPathList.get(position)) != null) {
					VideoController.videoItemMap.remove(VideoController.realPathList.get(position));
					VideoController.realPathList.remove(position);
					VideoController.count--;
				}

				// 刷新
				notifyDataSetChanged();
			}
		});
		((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Blocking descendant focus lets the grid still get item clicks even though the cell
		// contains a clickable delete view.
		return convertView;
	}

	/**
	 * ViewHolder控件
	 */
	public class ViewHolder {
		ImageView image;
		RelativeLayout deleteItem;
	}
}
