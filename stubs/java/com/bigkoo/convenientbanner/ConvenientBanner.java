// Stand-in for ConvenientBanner: a horizontal RecyclerView that pages (snaps) through the items, binds
// each page through the app's holder, turns pages on a timer and reports page changes and clicks.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner extends FrameLayout {
    private final RecyclerView pages;
    private final LinearLayoutManager layoutManager;
    private CBViewHolderCreator creator;
    private List<?> items = new ArrayList<>();
    private OnPageChangeListener pageListener;
    private OnItemClickListener itemClickListener;
    private boolean turning;
    private long interval;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!turning || items.isEmpty()) return;
            // There are no endlessly looping pages in this stub, unlike ConvenientBanner with
            // looping on. After the last page the timer scrolls back across every page to the
            // first.
            pages.smoothScrollToPosition((current + 1) % items.size());
            postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pages.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pages);
        pages.setAdapter(new PageAdapter());
        pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (pageListener != null) pageListener.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (pageListener != null) pageListener.onScrollStateChanged(rv, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int p = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (p != RecyclerView.NO_POSITION) select(p);
                }
            }
        });
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner setPages(CBViewHolderCreator creator, List<?> datas) {
        this.creator = creator;
        this.items = datas == null ? new ArrayList<>() : datas;
        current = 0;
        pages.getAdapter().notifyDataSetChanged();
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public boolean isTurning() {
        return turning;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        interval = autoTurningTime;
        turning = true;
        postDelayed(turn, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    public ConvenientBanner setCurrentItem(int position, boolean smoothScroll) {
        if (smoothScroll) {
            pages.smoothScrollToPosition(position);
        } else {
            pages.scrollToPosition(position);
            select(position);
        }
        return this;
    }

    private void select(int position) {
        if (position == current) return;
        current = position;
        if (pageListener != null) pageListener.onPageSelected(position);
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder<Object>> {
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Holder<Object> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Holder<Object> holder = (Holder<Object>) creator.createHolder(view);
            holder.initView(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder<Object> holder, final int position) {
            holder.updateUI(items.get(position));
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(position);
            });
        }

        @Override
        public int getItemCount() {
            return creator == null ? 0 : items.size();
        }
    }
}
