/*
 * Base RecyclerView adapter for a list of T. Subclasses supply a row layout id through bindItemId
 * and fill each row through bindItemValue, receiving the item and its position. The list is held
 * by reference, so callers edit it and then notify.
 */
package com.dorroro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsano.activity.adapter.BaseViewHolder;

import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    //上下文
    protected Context mContext;
    //加载布局要用
    protected  LayoutInflater mInflater;
    //数据源
    protected List<T> mDatas;

    public CommonRecyclerAdapter(Context context, List<T> datas) {
        this.mContext= context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas=datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A layout id of 0 is treated as "no layout", and no view is inflated. Subclasses need a
        // real id for rows to appear.
        if(bindItemId() != 0){
            View view = LayoutInflater.from(this.mContext).inflate(bindItemId(), parent, false);
            return new BaseViewHolder(view, mContext);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {

        bindItemValue(holder,mDatas.get(position),position);

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the list must be non-null from
        // construction on.
        return mDatas.size();
    }

    protected abstract int bindItemId();

    protected abstract void bindItemValue(BaseViewHolder holder, T data, int position);

}
