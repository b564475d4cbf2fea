/*
 * A general RecyclerView holder that finds child views by id on demand and caches them. Its
 * helpers set text, an image resource, a click listener or visibility on a child in one call. The
 * create factories either inflate a layout against parent without attaching it or wrap an existing
 * view.
 */
package com.pelledor.JS12379.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolders extends RecyclerView.ViewHolder{

    private View mView;
    private SparseArray<View> viewList;
    private Context mContext;

    public ViewHolders(View itemView) {
        super(itemView);
        mView=itemView;
        viewList=new SparseArray<>();
    }

    public ViewHolders(Context context,View itemView){
        super(itemView);
        mView=itemView;
        mContext=context;
        viewList=new SparseArray<>();
    }

    /**
     * Uses the one-argument constructor, so mContext stays null for holders made here.
     */
    public static ViewHolders create(Context context, int layoutId, ViewGroup parent){
        View view= LayoutInflater.from(context).inflate(layoutId,parent,false);
        return new ViewHolders(view);
    }

    public static ViewHolders create(Context context,View view){
        return new ViewHolders(context,view);
    }

    public static ViewHolders create(View itemView){
        return new ViewHolders(itemView);
    }

    /**
     * Caches each lookup in a SparseArray keyed by id. An id that is not found stores null, so
     * that id is searched again on every call. The cast is unchecked, so asking for the wrong type
     * fails with ClassCastException where the caller assigns the result.
     */
    public <T extends View> T getView(int viewId){
        View view=viewList.get(viewId);
        if(view==null){
            view=mView.findViewById(viewId);
            viewList.put(viewId,view);
        }

        return (T)view;
    }

    public void setText(int viewId,String text){
        TextView tv=getView(viewId);
        tv.setText(text);
    }

    public void setImageResources(int viewId,int id){
        ImageView iv=getView(viewId);
        iv.setImageResource(id);
    }

    public void setOnclickListener(int viewId,View.OnClickListener listener){
        View v=getView(viewId);
        v.setOnClickListener(listener);
    }

    /**
     * false maps to GONE, which also removes the view from layout, rather than INVISIBLE.
     */
    public void setVisible(int viewId,boolean isVisible){
        View v=getView(viewId);
        v.setVisibility(isVisible? View.VISIBLE:View.GONE);
    }
}
