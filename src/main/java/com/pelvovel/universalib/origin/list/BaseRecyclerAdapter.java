package com.pelvovel.universalib.origin.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * One adapter for a list with an optional header (data H), items (E), an empty row and an
 * optional footer. The rows are, in order: the header (when getHeaderLayoutRes() is set and not
 * hidden), the items, or the empty row instead of them (when data was set, the list is empty and
 * getEmptyLayoutRes() is set), then the footer (when getFooterLayoutRes() is set and not hidden).
 * Positions given to the item hooks, getItem, refreshItem and removeItem are item indexes.
 * Java, so callers can write both {@code dataList} and {@code getDataList()} (likewise headerData).
 */
public abstract class BaseRecyclerAdapter<H, E> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    /**
     * These are negative so they stay apart from the item types that getViewType returns.
     * getViewType must never return these three values.
     */
    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;
    private static final int TYPE_EMPTY = -1003;
    /**
     * Only a marker: any non-empty payload list on the header goes to
     * headerViewChangeWithPlayLoads. The object itself is never read.
     */
    private static final Object HEADER_PAYLOAD = new Object();

    protected Context mContext;

    /**
     * Never null, because setDataList swaps null for an empty list.
     */
    private ArrayList<E> mDataList = new ArrayList<>();
    private H mHeaderData;
    private Object mFooterData;
    private boolean mHeaderHidden;
    private boolean mFooterHidden;
    /**
     * Stays false until setDataToAdapter or addData is called, so no empty row shows before the
     * first data arrives.
     */
    private boolean mDataSet;
    private boolean mEmptyHidden;
    private boolean mNeedLongClickShake = true;
    private Function2<E, Integer, Unit> mOnItemClick;
    private Function0<Unit> mOnFooterClick;

    public BaseRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    // ------------------------------------------------------------------ hooks

    public abstract int getItemLayoutRes();

    /** Item layout per view type (see getViewType); by default getItemLayoutRes(). */
    public int getItemLayoutRes(int viewType) {
        return getItemLayoutRes();
    }

    public abstract void itemViewChange(BaseRecyclerViewHolder holder, int position);

    /** Partial rebind of an item (notifyItemChanged with a payload); by default a full one. */
    public void itemViewChangeWithPlayLoads(BaseRecyclerViewHolder holder, int position, List<Object> payloads) {
        itemViewChange(holder, position);
    }

    /** View type of the item at this index (0 when the list has one kind of item). */
    public int getViewType(int position) {
        return 0;
    }

    public BaseRecyclerViewHolder getViewHolder(View itemView) {
        return new BaseRecyclerViewHolder(itemView);
    }

    public BaseRecyclerViewHolder getViewHolder(View itemView, int viewType) {
        return getViewHolder(itemView);
    }

    /** 0: no header. */
    public int getHeaderLayoutRes() {
        return 0;
    }

    protected BaseRecyclerViewHolder getHeaderHolder(View itemView) {
        return new BaseRecyclerViewHolder(itemView);
    }

    public void headerViewChange(BaseRecyclerViewHolder holder) {
    }

    /** Partial rebind of the header (setHeaderDataToAdapterWithPlayLoads); by default a full one. */
    public void headerViewChangeWithPlayLoads(BaseRecyclerViewHolder holder) {
        headerViewChange(holder);
    }

    /** 0: no footer. */
    public int getFooterLayoutRes() {
        return 0;
    }

    public void footerViewChange(BaseRecyclerViewHolder holder) {
    }

    /** 0: no empty row. */
    public int getEmptyLayoutRes() {
        return 0;
    }

    public void emptyViewChange(BaseRecyclerViewHolder holder) {
    }

    /** The layout of a failed load; shown by the list's state view, not as a row here. */
    public int getErrorLayoutRes() {
        return 0;
    }

    // ------------------------------------------------------------------ data

    public Context getContext() {
        return mContext;
    }

    public E getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * This is the live list. Changes made through it show only after the caller notifies.
     */
    public ArrayList<E> getDataList() {
        return mDataList;
    }

    /** Replaces the list object without redrawing (the caller notifies). */
    public void setDataList(ArrayList<E> dataList) {
        // Neither marks data as set nor notifies.
        mDataList = dataList == null ? new ArrayList<>() : dataList;
    }

    /** Replaces the items (a first page). */
    public void setDataToAdapter(List<E> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        mDataSet = true;
        // A new first page brings back an empty row that hideEmpty had hidden.
        mEmptyHidden = false;
        notifyDataSetChanged();
    }

    /** Appends items (a next page). */
    public void addData(List<E> data) {
        if (data != null) {
            mDataList.addAll(data);
        }
        mDataSet = true;
        notifyDataSetChanged();
    }

    public void addData(E item) {
        mDataList.add(item);
        mDataSet = true;
        notifyDataSetChanged();
    }

    /**
     * mDataSet stays true, so with an empty layout the empty row appears.
     */
    public void clearDataList() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mDataList.size()) {
            mDataList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void refreshItem(int position) {
        // Turns the item index into an adapter position. With a header, item 2 is row 3. No bounds
        // check here.
        notifyItemChanged(position + getHeadViewSize());
    }

    public void refreshItem(E item, int position) {
        if (position >= 0 && position < mDataList.size()) {
            mDataList.set(position, item);
            notifyItemChanged(position + getHeadViewSize());
        }
    }

    public void refreshAllItem() {
        notifyDataSetChanged();
    }

    /** Hides the empty row until the next setDataToAdapter. */
    public void hideEmpty() {
        mEmptyHidden = true;
        notifyDataSetChanged();
    }

    // ------------------------------------------------------------------ header and footer

    public H getHeaderData() {
        return mHeaderData;
    }

    public void setHeaderDataToAdapter(H headerData) {
        mHeaderData = headerData;
        if (getHeadViewSize() > 0) {
            // The header is always adapter position 0 while shown. Nothing is redrawn while it is
            // hidden.
            notifyItemChanged(0);
        }
    }

    /** Sets the header data and redraws the header through headerViewChangeWithPlayLoads. */
    public void setHeaderDataToAdapterWithPlayLoads(H headerData) {
        mHeaderData = headerData;
        if (getHeadViewSize() > 0) {
            notifyItemChanged(0, HEADER_PAYLOAD);
        }
    }

    public void hideHeader() {
        if (!mHeaderHidden) {
            mHeaderHidden = true;
            notifyDataSetChanged();
        }
    }

    /** 1 while a header row is shown, else 0. */
    public int getHeadViewSize() {
        // Resource ids are positive, so a value above 0 means a header layout is set.
        return getHeaderLayoutRes() > 0 && !mHeaderHidden ? 1 : 0;
    }

    public Object getFooterData() {
        return mFooterData;
    }

    public void setFooterData(Object footerData) {
        mFooterData = footerData;
    }

    public void hideFooter() {
        if (!mFooterHidden) {
            mFooterHidden = true;
            notifyDataSetChanged();
        }
    }

    public void showFooter() {
        if (mFooterHidden) {
            mFooterHidden = false;
            notifyDataSetChanged();
        }
    }

    /** 1 while a footer row is shown, else 0. */
    public int getFootViewSize() {
        return getFooterLayoutRes() != 0 && !mFooterHidden ? 1 : 0;
    }

    public void setOnFooterClick(Function0<Unit> onFooterClick) {
        mOnFooterClick = onFooterClick;
    }

    // ------------------------------------------------------------------ clicks

    public Function2<E, Integer, Unit> getOnItemClick() {
        return mOnItemClick;
    }

    public void setOnItemClick(Function2<E, Integer, Unit> onItemClick) {
        mOnItemClick = onItemClick;
    }

    public boolean getNeedLongClickShake() {
        return mNeedLongClickShake;
    }

    /** Whether a long press on an item gives haptic feedback. */
    public void setNeedLongClickShake(boolean needLongClickShake) {
        mNeedLongClickShake = needLongClickShake;
    }

    // ------------------------------------------------------------------ RecyclerView.Adapter

    private boolean showEmptyRow() {
        // All four must hold: data was set, the row is not hidden, the list is empty and an empty
        // layout exists.
        return mDataSet && !mEmptyHidden && mDataList.isEmpty() && getEmptyLayoutRes() != 0;
    }

    private int bodySize() {
        // The empty row stands in for the items: the body is 1 row instead of 0.
        return showEmptyRow() ? 1 : mDataList.size();
    }

    @Override
    public int getItemCount() {
        // For example, a header, 3 items and a footer give 5 rows. A header, a set but empty list
        // with an empty layout, and a footer give 3.
        return getHeadViewSize() + bodySize() + getFootViewSize();
    }

    @Override
    public int getItemViewType(int position) {
        int head = getHeadViewSize();
        if (position < head) {
            return TYPE_HEADER;
        }
        if (position >= head + bodySize()) {
            return TYPE_FOOTER;
        }
        if (showEmptyRow()) {
            return TYPE_EMPTY;
        }
        // getViewType receives the item index, not the adapter position.
        return getViewType(position - head);
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                // Passing false takes the parent's layout params without attaching; RecyclerView
                // attaches the row itself.
                return getHeaderHolder(inflater.inflate(getHeaderLayoutRes(), parent, false));
            case TYPE_FOOTER:
                return new BaseRecyclerViewHolder(inflater.inflate(getFooterLayoutRes(), parent, false));
            case TYPE_EMPTY:
                return new BaseRecyclerViewHolder(inflater.inflate(getEmptyLayoutRes(), parent, false));
            default:
                return getViewHolder(inflater.inflate(getItemLayoutRes(viewType), parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                headerViewChange(holder);
                break;
            case TYPE_FOOTER:
                holder.itemView.setOnClickListener(v -> {
                    // mOnFooterClick is read at click time, so a later setOnFooterClick also
                    // reaches footers already bound.
                    if (mOnFooterClick != null) {
                        mOnFooterClick.invoke();
                    }
                });
                footerViewChange(holder);
                break;
            case TYPE_EMPTY:
                emptyViewChange(holder);
                break;
            default:
                bindItem(holder);
                itemViewChange(holder, position - getHeadViewSize());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes an empty list for a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        int type = holder.getItemViewType();
        if (type == TYPE_HEADER) {
            headerViewChangeWithPlayLoads(holder);
        } else if (type == TYPE_FOOTER || type == TYPE_EMPTY) {
            // Footer and empty rows have no partial hook, so they get a full bind.
            onBindViewHolder(holder, position);
        } else {
            bindItem(holder);
            itemViewChangeWithPlayLoads(holder, position - getHeadViewSize(), payloads);
        }
    }

    private void bindItem(BaseRecyclerViewHolder holder) {
        // Controls the haptic feedback given on a long press.
        holder.itemView.setHapticFeedbackEnabled(mNeedLongClickShake);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so a row moved after binding still maps to its
            // current item. NO_POSITION (-1) yields a negative index, and the check skips it.
            int at = holder.getAdapterPosition() - getHeadViewSize();
            if (mOnItemClick != null && at >= 0 && at < mDataList.size()) {
                mOnItemClick.invoke(mDataList.get(at), at);
            }
        });
    }
}
