/*
 * Wraps another RecyclerView adapter and lays its rows out in order: head views, then the inner
 * rows, then foot views, then one status row whose text follows the load state. getItemViewType
 * maps each position to a head or foot key, the status type or the inner adapter's type.
 * onCreateViewHolder and onBindViewHolder route by the same order, passing inner rows on with the
 * head count subtracted. Until setState is first called, the adapter reports a single row.
 * setOnLoaddingListener adds a scroll listener that moves the state to loading at the list's end,
 * and the outcome comes back through setState.
 */
package com.pelledor.JS12379.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.pelledor.JS12379.R;

public class AdapterExtend<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Head view types count up from this key and foot view types count down from ITEM_TYPE_FOOT.
     * onCreateViewHolder tests these keys before asking the inner adapter, so the inner adapter's
     * own view types must not fall on them.
     */
    final int ITEM_TYPE_HEAD=100000;
    final int ITEM_TYPE_FOOT=200000;
    final int ITEM_TYPE_LOADDING=300000;
    final int STATUS_ROW_NUM=1;
    public static final int STATE_EMPTY=0,STATE_LOADDING=1,STATE_ERROR=2,STATE_END=3;
    /**
     * Current load state, one of the STATE_ constants; bindLoaddingViewHolder picks the status row
     * text from it.
     */
    int state=0;
    /**
     * Set while a load runs and after STATE_END; the scroll listener starts no load while it is
     * true.
     */
    boolean isLoadding=false;
    /**
     * Start-up mode: getItemCount reports one row and the status row hides its text. setState
     * clears it, and nothing in this class sets it again.
     */
    boolean showLoadding=true;

    SparseArray<View>  headViews=new SparseArray<>();
    SparseArray<View> footViews=new SparseArray<>();
    private RecyclerView.Adapter innerAdapter;
    OnLoaddingListener listener;
    public AdapterExtend(RecyclerView.Adapter adapter) {
        innerAdapter=adapter;
    }
    public boolean isHeadViewPos(int pos){
        return pos<getHeadViewCount();
    }
    public boolean isFootViewPos(int pos){
        // Real items fill positions H..H+R-1, so foot views take H+R..H+R+F-1, before the status
        // row. With 2 heads and 5 items, foot views start at 7.
        return pos>=getHeadViewCount()+getRealItemCount()&&pos<getHeadViewCount()+getRealItemCount()+getFootViewCount();
    }
    public boolean isLoaddingPos(int pos){
        // The status row sits at getItemCount()-1, which in start-up mode is position 0.
        return pos==getItemCount()-1;
    }

    public int getHeadViewCount(){
        return headViews.size();
    }
    public int getFootViewCount(){
        return footViews.size();
    }

    public int getRealItemCount(){
        return innerAdapter.getItemCount();
    }
    /**
     * Keys grow with each add (100000, 100001, ...), and SparseArray keeps its keys in ascending
     * order, so keyAt in getItemViewType shows head views in the order they were added.
     */
    public void addHeadView(View view){
        headViews.put(ITEM_TYPE_HEAD+headViews.size(),view);
    }
    public void addFootView(View view){
        // Keys shrink with each add (200000, then 199999), and SparseArray keeps keys ascending,
        // so keyAt(0) is the last foot view added: adding A then B shows B above A.
        footViews.put(ITEM_TYPE_FOOT-footViews.size(),view);
    }


    /**
     * Only STATE_END leaves isLoadding set, which keeps the scroll listener from asking for more.
     * Every other state allows the next load. The first call also ends the single-row start-up
     * mode permanently, and then every row is redrawn, as the row count changes.
     */
    public  void  setState(int state){
        if(state!=STATE_END){
            isLoadding=false;
        }else{
            isLoadding=true;
        }
        boolean startUp=showLoadding;
        showLoadding=false;
        this.state=state;
        if(startUp){
            notifyDataSetChanged();
        }else{
            notifyItemChanged(getItemCount()-1);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Head and foot view types are their SparseArray keys, so a lookup by viewType finds the
        // stored view, which is wrapped rather than inflated.
        if(headViews.get(viewType)!=null){
            return ViewHolders.create(parent.getContext(),headViews.get(viewType));
        }
        if(footViews.get(viewType)!=null){
            return ViewHolders.create(parent.getContext(),footViews.get(viewType));
        }
        if(viewType==ITEM_TYPE_LOADDING){
            return ViewHolders.create(parent.getContext(), R.layout.view_loadding,parent);
        }
        // Any other type came from the inner adapter's getItemViewType.
        return  innerAdapter.onCreateViewHolder(parent,viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the same order as in onBindViewHolder: heads, foot views, status row, then
        // inner rows.
        if (isHeadViewPos(position)){
            return headViews.keyAt(position);
        }
        if (isFootViewPos(position)){
            // With 2 heads and 5 items, the first foot view is at position 7, which maps to index
            // 0 here.
            int pos=position-getHeadViewCount()-getRealItemCount();
            return footViews.keyAt(pos);
        }
           if(isLoaddingPos(position)){
               return ITEM_TYPE_LOADDING;
           }
        // With 2 heads, position 2 is inner row 0.
        return  innerAdapter.getItemViewType(position-getHeadViewCount());

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Head and foot views are shown as they were given; nothing is bound to them.
        if (isHeadViewPos(position)){
            return;
        }
        if (isFootViewPos(position)){
            return;
        }
        if(isLoaddingPos(position)){
            bindLoaddingViewHolder(holder);
            return;
        }else{
            innerAdapter.onBindViewHolder(holder,position-getHeadViewCount());
        }


    }

    @Override
    public int getItemCount() {
        // With 5 items, 2 heads and 1 foot view, this gives 9 rows, and the status row is at 8.
        int count= getRealItemCount()+getHeadViewCount()+getFootViewCount()+STATUS_ROW_NUM;
     return showLoadding?1:count;
    }
    private  void  bindLoaddingViewHolder(RecyclerView.ViewHolder holder){

        // The cast relies on the status holder having come from ViewHolders.create in
        // onCreateViewHolder.
        ViewHolders viewHolders=(ViewHolders)holder;
        if(showLoadding){
            viewHolders.setVisible(R.id.loadding_tv,false);
            return;
        }
        viewHolders.setVisible(R.id.loadding_tv,true);
        // STATE_EMPTY leaves the text empty but keeps the row visible.
        String text="";
        switch (state) {
            case STATE_EMPTY:
                break;
            case STATE_LOADDING:
                text = "-----正在加载-----";
                break;
            case STATE_ERROR:
                text = "-----加载失败，点击重新获取-----";
                break;
            case STATE_END:
                text = "----没有内容了----";
                break;
        }
        // A retry happens only in STATE_ERROR with a listener set. Switching to STATE_LOADDING
        // right after stops repeated clicks from retrying again, and isLoadding stops scrolling
        // from loading while the retry runs.
        viewHolders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state==STATE_ERROR){
                    if(listener!=null){
                        listener.onErrorClick();
                        setState(STATE_LOADDING);
                        isLoadding=true;
                    }
                }
            }
        });

        viewHolders.setText(R.id.loadding_tv,text);

    }
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only foot views are stretched across all columns of a staggered grid; head views and the
        // status row keep one column.
        if(isFootViewPos(holder.getPosition())){
            ViewGroup.LayoutParams params=holder.itemView.getLayoutParams();
            if(params!=null&&params instanceof StaggeredGridLayoutManager.LayoutParams){
                StaggeredGridLayoutManager.LayoutParams layoutParams=(StaggeredGridLayoutManager.LayoutParams)params;
                layoutParams.setFullSpan(true);

            }
        }

    }
private void  bindShowLoaddingViewHolder(RecyclerView.ViewHolder holder){


}

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached.
        RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridManager=(GridLayoutManager)layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Foot views fill a whole grid row; head views, inner rows and the status row
                    // take one span each.
                    if(isFootViewPos(position)){
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }

    }
   /**
    * Each call adds another scroll listener to the view and replaces the listener used by both the
    * scroll check and the error row.
    */
   public void setOnLoaddingListener(OnLoaddingListener listener, RecyclerView view){
        this.listener=listener;
       view.addOnScrollListener(new RecyclerView.OnScrollListener() {
           @Override
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);
               RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();
               // GridLayoutManager extends LinearLayoutManager, so grids are handled too; a
               // StaggeredGridLayoutManager never starts a load here.
               if(layoutManager instanceof   LinearLayoutManager){
                   LinearLayoutManager     mLayoutManager=(LinearLayoutManager)layoutManager;
                   int count=  mLayoutManager.getItemCount();
                   int lastPos=mLayoutManager.findLastVisibleItemPosition();
                   // Loading starts once the last row is visible, with more than two rows laid
                   // out. isLoadding is set after setState, which clears it, and before the
                   // callback, so further scroll events do not fire it again.
                   if(lastPos>1&&!isLoadding){
                       if(lastPos>=count-1){
                           ((AdapterExtend)recyclerView.getAdapter()).setState(STATE_LOADDING);
                           isLoadding=true;
                           listener.onLoadding();
                       }
                   }
               }
           }
       });

    }

 /**
  * onLoadding fires when scrolling reaches the last row; onErrorClick fires when the status row is
  * tapped in STATE_ERROR.
  */
 public interface OnLoaddingListener{
         void  onLoadding();
       public void  onErrorClick();
 }
}
