/*
 * Binds InteractionInfo records to RecyclerView rows inflated from item_interaction, each showing
 * a type label, date, title, content, place and a grid of pictures. onBindViewHolder turns the
 * record's comma-separated file names into full picture URLs under ClientConfig.BASE_PIC_URL and
 * the record path, then hands them to an ImageGridAdapter. Tapping a picture opens
 * ImagePagerActivity with the whole URL list and the tapped index. The list given to the
 * constructor is held by reference and read directly, so the caller's list defines the rows.
 */
package com.pelledor.JS12379.adapter;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.JS12379.R;
import com.pelledor.JS12379.model.InteractionInfo;
import com.pelledor.JS12379.ui.ImagePagerActivity;
import com.pelledor.JS12379.view.NoScrollGridView2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class InteractionAdapter extends RecyclerView.Adapter{

    private List<InteractionInfo> dataList;
    private Context mContext;

    public InteractionAdapter(Context context,List<InteractionInfo> dataList){
        this.dataList=dataList;
        this.mContext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent but not attached, so the RecyclerView can apply
        // its layout params and add the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_interaction,parent,false);
        return new InteractionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final InteractionInfo item=dataList.get(position);
        InteractionViewHolder vh=(InteractionViewHolder)holder;
        vh.itemView.setTag(position + "");

        // Only "report" and "push" set a label and the three visibilities. Any other type leaves
        // the label empty and keeps whatever visibility the recycled holder last had. getTYPE()
        // must not be null.
        String typeLabel="";
        if(item.getTYPE().equals("report")){
            typeLabel="分享";
            vh.tv_city.setVisibility(View.VISIBLE);
            vh.interaction_img_icon.setVisibility(View.VISIBLE);
            vh.imageLayout.setVisibility(View.VISIBLE);
        }else if(item.getTYPE().equals("push")){
            typeLabel="通知";
            vh.tv_city.setVisibility(View.GONE);
            vh.interaction_img_icon.setVisibility(View.GONE);
            vh.imageLayout.setVisibility(View.GONE);
        }

        // Builds one URL per file name as BASE_PIC_URL + PATH + "/" + name, so PATH "a" with names
        // "x.jpg,y.jpg" gives two URLs ending in a/x.jpg and a/y.jpg. An empty FILENAMELIST still
        // splits into one empty piece and yields one URL ending in "/". String.split drops
        // trailing empty pieces, so only a value made of commas alone gives zero pieces and
        // reaches the else branch.
        final ArrayList<String> imgUrls;
        if(item.getFILENAMELIST().split(",").length>0){
            imgUrls=new ArrayList<>();
            String[] fileNames=item.getFILENAMELIST().split(",");
            for (int j =0;j<fileNames.length;j++) {
                imgUrls.add(ClientConfig.BASE_PIC_URL +item.getPATH()+"/"+fileNames[j]);
            }
        }else{
            imgUrls=new ArrayList<>();
            imgUrls.add(ClientConfig.BASE_PIC_URL +item.getPATH()+"/"+item.getFILENAMELIST());
        }
        // A new grid adapter is set on every bind, so a recycled row never keeps the previous
        // record's pictures.
        vh.gridView.setAdapter(new ImageGridAdapter(mContext,imgUrls));
        vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the tapped cell in the grid, which shadows the row position;
                // the pager receives the full URL list plus this index.
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_urls",imgUrls);
                intent.putExtra("image_index",position);
                mContext.startActivity(intent);
            }
        });

        vh.tv_type.setText(typeLabel);
        vh.tv_date.setText(item.getCREATE_DATE());
        vh.tv_title.setText(item.getTITLE());
        vh.tv_content.setText(item.getCONTENT());
        vh.tv_city.setText(item.getLOCATIONNAME());

        // The children of imageLayout serve as picture slots, and each fileList URL is loaded by
        // Picasso into the child with the same index. The layout must therefore hold at least as
        // many ImageView children as fileList has entries. An empty fileList hides every child,
        // while a null fileList leaves the slots as the recycled holder had them.
        if(item.getFileList()!=null) {
            if (item.getFileList().size()>0) {
                for (int i = 0; i < item.getFileList().size(); i++) {
                    ImageView imageView = (ImageView) vh.imageLayout.getChildAt(i);
                    Picasso.with(mContext).load(item.getFileList().get(i)).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                }
            }else{
                for (int i = 0; i < vh.imageLayout.getChildCount(); i++) {
                    ImageView imageView = (ImageView) vh.imageLayout.getChildAt(i);
                    imageView.setVisibility(View.GONE);
                }

                if(item.getFileList().size()==1){
                    final String path = item.getFileList().get(0);
                    final String type = path.split("/.")[path.split("/.").length - 1];
                    if (type.equals("mp4")) {
                        Observable.create(new ObservableOnSubscribe<Bitmap>() {
                            @Override
                            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                                e.onNext(getVideoThumbnail(path));
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                // 缩略图暂未使用
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each row view once, when the row is created, so binding only sets values.
     */
    private class InteractionViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_type;
        private TextView tv_date;
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_city;
        private ImageView img_01;
        private ImageView img_02;
        private ImageView img_03;
        private NoScrollGridView2 gridView;
        private ImageView interaction_img_icon;
        private LinearLayout imageLayout;

        public InteractionViewHolder(View itemView) {
            super(itemView);
            this.tv_type=(TextView) itemView.findViewById(R.id.interaction_tv_type);
            this.tv_date=(TextView) itemView.findViewById(R.id.interaction_tv_time);
            this.tv_title=(TextView)itemView.findViewById(R.id.interaction_tv_title);
            this.tv_content=(TextView)itemView.findViewById(R.id.interaction_tv_content);
            this.tv_city=(TextView)itemView.findViewById(R.id.interaction_tv_city);
            this.gridView=(NoScrollGridView2)itemView.findViewById(R.id.gridview);
            this.interaction_img_icon=(ImageView)itemView.findViewById(R.id.interaction_img_icon);
            this.imageLayout=(LinearLayout)itemView.findViewById(R.id.interaction_imagelayout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Reads a video frame with FFmpegMediaMetadataRetriever and returns it. It returns null when
     * the source cannot be opened, no frame is found or any exception occurs. The retriever is
     * released in finally on every path. The call blocks while decoding, which is why
     * onBindViewHolder calls it on the io scheduler.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            //检索帧。如果无效，则返回null
            bitmap = retriever.getFrameAtTime();
        } catch (Exception ex) {
            bitmap = null;
        } finally {
            retriever.release();
        }
        return bitmap;
    }
}
