// Stand-in for BannerViewPager's BaseBannerAdapter: a ViewPager2 adapter that inflates
// getLayoutId(viewType) as a full page and binds each item through its BaseViewHolder.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    protected List<T> mList = new ArrayList<>();

    void setData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View page = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        page.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        page.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        return createViewHolder(page, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBind(holder, mList.get(position), position, mList.size());
    }

    /**
     * Always the exact list size. The library's adapter reports a much larger count in loop mode
     * so pages can wrap.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected void onBind(VH holder, T data, int position, int pageSize) {
        holder.bindData(data, position, pageSize);
    }

    public abstract VH createViewHolder(View itemView, int viewType);

    public abstract int getLayoutId(int viewType);
}
