/*
 * Checkbox preference whose summary may contain URLSpans. On bind, setTextViewHTML builds a copy
 * of the summary in which each URLSpan is swapped for a ClickableSpan that opens its URL, and the
 * text before it gets a span that toggles the checkbox. After the first layout with a Layout
 * available, it places an empty View over each link's on-screen area inside the summary's parent.
 * Each View forwards taps to the original URLSpan. The layout listener then removes itself.
 */
package com.velnenor.xperiaweather.provider.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Class to manage html texts in location permissions window.
 *
 */

public class ComboBoxWithHtmlSummary extends CheckBoxPreference {

    public ComboBoxWithHtmlSummary(Context context, AttributeSet attrs) {
        // attrs may be null; AccessActivity passes null.
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        TextView summaryTextView = (TextView) view.findViewById(android.R.id.summary);
        // Runs after super so the summary view is already bound to the current summary text.
        setTextViewHTML(summaryTextView, this.getSummary());
    }

    /**
     * Set html buttons on textview
     * @param text TextView
     * @param html CharSequence
     */
    @SuppressLint("ClickableViewAccessibility")
    void setTextViewHTML(final TextView text, CharSequence html) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(html);
        // The URLSpans are collected before any change. The layout listener later searches for
        // these same objects in the TextView's own text.
        final URLSpan[] urls = strBuilder.getSpans(0, html.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent link = new Intent(Intent.ACTION_VIEW);
                    link.setData(Uri.parse(span.getURL()));
                    text.getContext().startActivity(link);
                }
            };

            // The text from 0 to start-1 becomes a span that toggles the checkbox and is drawn in
            // tab_indicator_text without underline. Example: a link at offsets 10 to 20 gives a
            // span over 0 to 9; a link starting at 0 or 1 gets none. With several links, each one
            // adds its own span from 0.
            if (start > 1) strBuilder.setSpan(new ClickableSpan() {
                @Override
                @SuppressLint("RestrictedApi")
                public void onClick(View widget) {
                    ComboBoxWithHtmlSummary.this.onClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(text.getResources().getColor(android.R.color.tab_indicator_text));
                    ds.setUnderlineText(false);
                }
            }, 0, start - 1, flags);

            // Replaces the URLSpan over the same range with the same flags, then removes it from
            // the copy. The urls array still holds the removed objects.
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }
        // Waits for layout because getLayout() is null until the view is measured.
        text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (final URLSpan us : urls) {
                    int start;
                    int end;
                    double left;
                    double right;
                    TextView t = text;
                    Rect bounds = new Rect();
                    start = ((SpannedString)text.getText()).getSpanStart(us);
                    end = ((SpannedString)text.getText()).getSpanEnd(us);
                    Layout layout = t.getLayout();
                    if (layout == null) {
                        // Returning here skips removing the listener, so it runs again on the next
                        // layout pass.
                        return;
                    }
                    // Pixel offsets of the link's start and end within the layout, measured from
                    // the text's left edge.
                    left = layout.getPrimaryHorizontal(start);
                    right = layout.getPrimaryHorizontal(end);
                    int lineStart = layout.getLineForOffset(start);
                    int lineEnd = layout.getLineForOffset(end);
                    Boolean multiline = lineStart != lineEnd;
                    layout.getLineBounds(lineStart, bounds);
                    int[] location = new int[]{0, 0};
                    t.getLocationOnScreen(location);
                    // Adding scroll and top compound padding turns the line bounds from layout
                    // coordinates into view coordinates.
                    double scrollY = t.getScrollY() + t.getCompoundPaddingTop();
                    bounds.top = (int)(bounds.top + scrollY);
                    bounds.bottom = (int)(bounds.bottom + scrollY);

                    if (multiline) {
                        //handles case when multiple lines is used and textView go outside
                        // window. This means there is a possibility that links possible
                        // manipulation does not reach accuracy
                        WindowManager wm = (WindowManager)getContext().getSystemService(
                                Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        // Keeps the first line when the space above the link's first line is
                        // larger than the space below it. Example: display height 1920 with a top
                        // of 1200 and a bottom of 1260 gives 1200 > 660, so the area runs from
                        // left to that line's right end. Otherwise the last line's bounds are
                        // used, from its left edge to the end offset.
                        Boolean takeFirstLine = bounds.top > display.getHeight() - bounds.bottom;
                        if (takeFirstLine) {
                            right = layout.getLineRight(lineStart);
                        } else {
                            bounds = new Rect();
                            layout.getLineBounds(lineEnd, bounds);
                            bounds.top = (int)(bounds.top + scrollY);
                            bounds.bottom = (int)(bounds.bottom + scrollY);
                            left = layout.getLineLeft(lineEnd);
                        }
                    }
                    // Moves the left edge to a screen x position: view screen x, plus glyph
                    // offset, plus left padding, minus horizontal scroll. The right edge keeps the
                    // link's width.
                    bounds.left = (int)(bounds.left + location[0] + left + t
                            .getCompoundPaddingLeft() - t.getScrollX());
                    bounds.right = (int)(bounds.left + right - left);

                    // The parent must be a ViewGroup whose LayoutParams are
                    // RelativeLayout.LayoutParams, or these casts throw.
                    View button = new View(getContext());
                    ((ViewGroup)t.getParent()).addView(button);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)button
                            .getLayoutParams();
                    // Offsets and enlarges the overlay by the average line height, that is the
                    // view height divided by the line count. Example: height 120 with 3 lines
                    // gives 40, so the top margin is bounds.top+40, the height grows by 10 and the
                    // width by 40.
                    lp.setMargins((int)(bounds.left / 2.5), bounds.top + t.getHeight() / t
                            .getLineCount(), 0, 0);
                    lp.height = bounds.bottom - bounds.top + t.getHeight() / t.getLineCount() / 4;
                    lp.width = bounds.right - bounds.left + t.getHeight() / t.getLineCount();
                    button.setLayoutParams(lp);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Forwards the tap to the original URLSpan, which opens its URL with
                            // ACTION_VIEW.
                            us.onClick(view);
                        }
                    });
                }
                // Removed after one full pass, so each listener adds its overlays once.
                text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
