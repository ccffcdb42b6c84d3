/*
 * A RecyclerView for the chat list that requires a LinearLayoutManager and reports which rows are
 * visible. When scrolling stops, and 500 ms after the adapter reports a full change or an insert,
 * it passes the first and last visible positions to the scroll-stop listener. Starting a drag
 * hides the soft keyboard. All three constructors share init, so the layout manager and scroll
 * listener exist however the view is created.
 */
package com.talbetix.imdemo.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

public class ChatRecyclerView extends RecyclerView
{
    /**
     * Kept as a field for the visible-range lookups. setLayoutManager refuses any other kind of
     * manager.
     */
    private LinearLayoutManager linearLayoutManager;
    private OnScrollStopListener onScrollStopListener;

    public interface OnScrollStopListener
    {
        void onScrollStop(int firstVisibleItemPosition, int lastVisibleItemPosition);
    }

    public ChatRecyclerView(Context context)
    {
        super(context);
        init(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // An IndexOutOfBoundsException thrown during layout is caught and printed, so that layout
        // pass ends early instead of throwing out of the layout call.
        linearLayoutManager = new LinearLayoutManager(context)
        {
            @Override
            public void onLayoutChildren(Recycler recycler, State state)
            {
                try
                {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }

            }
        };
        // Goes through the override below, which accepts it because it is a LinearLayoutManager.
        setLayoutManager(linearLayoutManager);

        addOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // 停止滚动回调
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // Nothing is reported until a scroll-stop listener is set.
                    if (linearLayoutManager != null && onScrollStopListener != null)
                        onScrollStopListener.onScrollStop(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
                }
                // 隐藏键盘
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    // Hides the keyboard as soon as a drag starts, if the input method is active.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void setLayoutManager(LayoutManager layout)
    {
        // Anything that is not a LinearLayoutManager is rejected with a RuntimeException.
        if (!(layout instanceof LinearLayoutManager))
            throw new RuntimeException("ChatRecyclerView LayoutManager is not LinearLayoutManager");
        super.setLayoutManager(layout);
    }

    @Override
    public void setAdapter(Adapter adapter)
    {
        super.setAdapter(adapter);

        // An observer is registered on each adapter passed in. Only full changes and insertions
        // trigger a report; removals and item changes do not.
        getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {

            @Override
            public void onChanged()
            {
                setMsgReaded();
                super.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                setMsgReaded();
                super.onItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    public void setOnScrollStopListener(OnScrollStopListener onScrollStopListener)
    {
        this.onScrollStopListener = onScrollStopListener;
    }

    /**
     * Posts a visible-range report to run 500 ms later. If no listener is set at call time,
     * nothing is posted, and the posted run reads the listener field again when it fires.
     */
    public void setMsgReaded()
    {
        if (linearLayoutManager != null && onScrollStopListener != null)
        {
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onScrollStopListener.onScrollStop(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
                }
            }, 500);
        }
    }

}
