package com.velsadex.slib.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velsadex.slib.platform.SFont;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of typed items, each type with its layout and updater, loaded page by page
 * (setDataCallback) and ended by a tail margin item. A subclass registers its types in init().
 */
public class SListView extends ListView {
    private static final String TAG = "SListView";
    private static final boolean DEBUG = false;

    private static final int TYPE_DEFAULT = Integer.MIN_VALUE;
    private static final int TYPE_TAIL = Integer.MIN_VALUE + 1;

    public static class Item {
        private final int mType;
        private final Object mData;

        public Item(int type, Object data) {
            mType = type;
            mData = data;
        }

        /** An item of the default type. */
        public Item(Object data) {
            this(TYPE_DEFAULT, data);
        }

        public boolean typeIs(int type) {
            return mType == type;
        }

        /** The data, or null when it is not a cls. */
        public <T> T getData(Class<T> cls) {
            return cls.isInstance(mData) ? cls.cast(mData) : null;
        }
    }

    public interface DataCallback {
        void onDataLoad(List<Item> items);
    }

    /** Fills view for item; cmd is null for a full update, else what to refresh (notify()). */
    public interface ItemUpdater {
        void onUpdate(View view, Item item, String cmd);
    }

    /** Loads limit items from offset and hands them to callback. */
    public interface DataLoader {
        void load(int offset, int limit, DataCallback callback);
    }

    /** How many data slots a loaded page took (the next page's offset moves on by that); -1 for none. */
    public interface PreloadCounter {
        int count(List<Item> items);
    }

    public interface ItemClickCallback {
        void onItemClick(int index, Item item);
    }

    public interface ScrollStateCallback {
        void onScrollStateChanged(boolean scrolling);
    }

    public interface ScrollPositionCallback {
        void onScrollPositionChanged(int firstVisibleItem, int visibleItemCount);
    }

    public interface ItemVisitor {
        void visit(Item item);
    }

    private final List<Item> mItems = new ArrayList<>();
    private final Item mTail = new Item(TYPE_TAIL, null);
    private final List<Integer> mTypes = new ArrayList<>();
    private final SparseIntArray mLayouts = new SparseIntArray();
    private final SparseArray<ItemUpdater> mUpdaters = new SparseArray<>();
    private final List<Integer> mFontIds = new ArrayList<>();

    private DataLoader mLoader;
    private PreloadCounter mCounter;
    private int mPageSize;
    private int mPreloadDistance;
    private int mNextOffset;
    private int mGeneration;
    private boolean mLoading;
    private boolean mHasMore;

    private boolean mScrolling;
    private OnClickListener mBlankListener;
    private ScrollStateCallback mScrollStateCallback;
    private ScrollPositionCallback mScrollPositionCallback;

    public SListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        init();
        setAdapter(mAdapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean scrolling = scrollState != SCROLL_STATE_IDLE;
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrollStateCallback != null) mScrollStateCallback.onScrollStateChanged(scrolling);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollPositionCallback != null)
                    mScrollPositionCallback.onScrollPositionChanged(firstVisibleItem, visibleItemCount);
                loadMore();
            }
        });
    }

    /** Registers the item types; called once, from the constructor. */
    protected void init() {
    }

    protected void itemViewOnUpdate(View view, Item item, String cmd) {
    }

    protected void tailMarginItemViewOnUpdate(View view, Item item) {
    }

    public void setDefaultItemType(int layoutRes) {
        addItemType(TYPE_DEFAULT, layoutRes, this::itemViewOnUpdate);
    }

    public void setTailMarginItemType(int layoutRes) {
        addItemType(TYPE_TAIL, layoutRes, (view, item, cmd) -> tailMarginItemViewOnUpdate(view, item));
    }

    public void addItemType(int type, int layoutRes, ItemUpdater updater) {
        mTypes.add(type);
        mLayouts.put(type, layoutRes);
        mUpdaters.put(type, updater);
    }

    /** Views viewId of the items follow the font size the user picks (SFont). */
    public void addResizableFontItem(int viewId) {
        mFontIds.add(viewId);
    }

    /**
     * Starts loading from the top: pages of pageSize, the next asked for when the last visible
     * item comes within preloadDistance of the end. The items shown stay until the first page
     * comes.
     */
    public void setDataCallback(int pageSize, int preloadDistance, DataLoader loader, PreloadCounter counter) {
        mPageSize = pageSize;
        mPreloadDistance = preloadDistance;
        mLoader = loader;
        mCounter = counter;
        mNextOffset = 0;
        mGeneration++;
        load();
    }

    private void load() {
        int generation = mGeneration;
        int offset = mNextOffset;
        mLoading = true;
        mLoader.load(offset, mPageSize, items -> {
            if (generation != mGeneration) return;
            mLoading = false;
            if (offset == 0) mItems.clear();
            if (items != null) mItems.addAll(items);
            int count = mCounter.count(items);
            mHasMore = count >= mPageSize;
            mNextOffset += Math.max(count, 0);
            if (DEBUG) Log.i(TAG, "loaded " + offset + " +" + count + ", items " + mItems.size());
            mAdapter.notifyDataSetChanged();
            loadMore();
        });
    }

    private void loadMore() {
        if (mLoader != null && !mLoading && mHasMore
                && getLastVisiblePosition() >= mItems.size() - mPreloadDistance)
            load();
    }

    /** The number of items, the tail margin item not counted. */
    public int getItemListSize() {
        return mItems.size();
    }

    public Item getItem(int pos) {
        return pos >= 0 && pos < mItems.size() ? mItems.get(pos) : null;
    }

    public int getPosition(Item item) {
        return mItems.indexOf(item);
    }

    /** Visits the items from the last to the first. */
    public void forEachItems(ItemVisitor visitor) {
        for (int i = mItems.size() - 1; i >= 0; i--)
            visitor.visit(mItems.get(i));
    }

    /** Updates the item at pos, if it is on screen, with cmd. */
    public void notify(int pos, String cmd) {
        View view = getChildAt(pos - getFirstVisiblePosition());
        Item item = getItem(pos);
        if (view != null && item != null)
            update(view, item, cmd);
    }

    /** How far the list is scrolled from its top, in px (an estimate past the first item). */
    public int getLastScrollPosY() {
        View first = getChildAt(0);
        return first == null ? 0 : getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    /** The first item on screen, -1 when there is none. */
    public int getFirstPosition() {
        return getChildCount() == 0 ? -1 : getFirstVisiblePosition();
    }

    /** The item at (x, y) of the list, -1 when there is none. */
    public int getFirstPosition(float x, float y) {
        return pointToPosition((int) x, (int) y);
    }

    /** The top of the item at pos in the list, 0 when it is not on screen. */
    public float getY(int pos) {
        View view = getChildAt(pos - getFirstVisiblePosition());
        return view == null ? 0 : view.getTop();
    }

    public void scrollToPosition(int pos) {
        setSelectionFromTop(pos, 0);
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        setOnItemClickListener((parent, view, position, id) -> {
            Item item = getItem(position);
            if (item != null)
                callback.onItemClick(position, item);
            else if (mBlankListener != null)
                mBlankListener.onClick(this);
        });
    }

    /** Taps on the list outside any item (or on the tail margin). */
    public void setOnBlankClickListener(OnClickListener listener) {
        mBlankListener = listener;
    }

    public void setScrollStateCallback(ScrollStateCallback callback) {
        mScrollStateCallback = callback;
    }

    public void setScrollPositionCallback(ScrollPositionCallback callback) {
        mScrollPositionCallback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mBlankListener != null && !mScrolling
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION)
            mBlankListener.onClick(this);
        return super.onTouchEvent(ev);
    }

    private void update(View view, Item item, String cmd) {
        ItemUpdater updater = mUpdaters.get(item.mType);
        if (updater != null) updater.onUpdate(view, item, cmd);
        for (int id : mFontIds)
            SFont.apply(view.findViewById(id));
    }

    private Item itemAt(int pos) {
        return pos < mItems.size() ? mItems.get(pos) : mTail;
    }

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mItems.size() + (mTypes.contains(TYPE_TAIL) ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return Math.max(1, mTypes.size());
        }

        @Override
        public int getItemViewType(int position) {
            return mTypes.indexOf(itemAt(position).mType);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = itemAt(position);
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(mLayouts.get(item.mType), parent, false);
            update(view, item, null);
            return view;
        }
    };
}
