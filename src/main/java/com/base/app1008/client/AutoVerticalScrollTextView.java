/*
 * A TextSwitcher that cycles through a list of strings on the main thread. setList replaces the
 * texts and shows the first. startAutoScroll posts scrollRunnable, which moves index forward
 * modulo the list size and posts itself again after stillTime. The in and out TranslateAnimations
 * slide each new text up from below while the old one leaves upward. Attaching restarts the
 * posting when autoScroll is set, detaching cancels it, and a tap reports the index currently
 * shown.
 */
package com.base.app1008.client;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line ticker: shows one text of its list at a time and scrolls up to the next one after
 * a pause, round and round.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public interface ItemClickLisener {
        void onClick(int position);
    }

    /**
     * The handler runs on the main looper, so the runnable's setText calls happen on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> list = new ArrayList<>();
    private long stillTime = 3000;
    /**
     * Position of the text on screen, which is also what a tap reports.
     */
    private int index;
    /**
     * Only startAutoScroll sets this, and nothing here clears it; once set, setList and
     * reattaching both restart the cycle.
     */
    private boolean autoScroll;
    private ItemClickLisener clickLisener;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With one text or none, the chain stops without posting again.
            if (list.size() > 1) {
                // Wraps to 0 after the last text: with 3 texts, 0→1→2→0.
                index = (index + 1) % list.size();
                setText(list.get(index));
                handler.postDelayed(this, stillTime);
            }
        }
    };

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory must be set before any text is shown, because TextSwitcher builds its two
        // TextViews through makeView.
        setFactory(this);
        setAnimTime(300);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list shows nothing, so no position is reported.
                if (clickLisener != null && !list.isEmpty()) {
                    clickLisener.onClick(index);
                }
            }
        });
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Shows the first text at once; the scrolling restarts from it.
     */
    public void setList(List<String> texts) {
        list.clear();
        if (texts != null) {
            list.addAll(texts);
        }
        index = 0;
        // setCurrentText swaps the text without the animation, unlike setText in the runnable.
        setCurrentText(list.isEmpty() ? "" : list.get(0));
        if (autoScroll) {
            startAutoScroll();
        }
    }

    /**
     * How long each text stays, in ms.
     */
    public void setTextStillTime(long stillTime) {
        // Takes effect at the next post; a delay already queued keeps its old time.
        this.stillTime = stillTime;
    }

    /**
     * How long a text takes to scroll in or out, in ms.
     */
    public void setAnimTime(long animTime) {
        // The incoming text starts one full own height below (y goes from 1 to 0). The outgoing
        // text moves from 0 to one height above (-1).
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animTime);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        out.setDuration(animTime);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps at most one post pending, so repeated calls don't speed up the
        // cycle.
        handler.removeCallbacks(scrollRunnable);
        if (list.size() > 1) {
            handler.postDelayed(scrollRunnable, stillTime);
        }
    }

    public void setClickLisener(ItemClickLisener clickLisener) {
        this.clickLisener = clickLisener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending post so the handler stops changing a detached view.
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
