/*
 * Replaces each link in a switch preference's summary with a clickable span that opens the link in
 * a viewer, and makes the summary text outside the links act like tapping the preference row. The
 * rework runs on every bind, after the parent preference has put its summary text into the view.
 * Only URLSpans already present in the summary are converted; a summary without any is left
 * exactly as the parent bound it.
 */
package com.velnenor.xperiaweather.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Special kind of switch where the summary can contain HTML code.
 */
public class SwitchWithHtmlSummary extends SwitchPreference {

    /**
     * Constructor
     *
     * @param context current context
     * @param attrs class attributes
     */
    public SwitchWithHtmlSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The parent binds the summary first; this code then replaces its text when links are
        // present.
        super.onBindViewHolder(holder);
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        setTextViewHTML(summary, this.getSummary(), holder);
    }

    /**
     * Set the summary with the passed string and make the separate links clickable
     * @param text Text to show in to the summary of the preference
     */
    void setTextViewHTML(final TextView text, CharSequence sequence, final PreferenceViewHolder holder) {
        // A copy of the summary is edited, so the preference's stored summary keeps its original
        // spans.
        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        //Get all the URLSpans within the text
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        Arrays.sort(urls, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan a, URLSpan b) {
                return strBuilder.getSpanStart(a) - strBuilder.getSpanStart(b);
            }
        });
        int prevEnd = 0;
        for (final URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            // Opens the link's URL with an ACTION_VIEW intent started from the summary view's
            // context.
            final ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(span.getURL()));
                    text.getContext().startActivity(intent);
                }
            };
            // Make the whole text clickable except the links
            if (start > prevEnd) {
                // Example: a link spanning 10 to 20 gets a row-click span over the text between
                // the previous link's end (or 0) and 10; text after the last link is added below.
                strBuilder.setSpan(newRowClickSpan(text, holder), prevEnd, start, flags);
            }
            //Make each link clickable
            strBuilder.setSpan(clickable, start, end, flags);
            prevEnd = Math.max(prevEnd, end);
            // Remove the old one
            strBuilder.removeSpan(span);

        }
        if (urls.length > 0) {
            if (prevEnd < strBuilder.length()) {
                strBuilder.setSpan(newRowClickSpan(text, holder), prevEnd, strBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(strBuilder);
            // LinkMovementMethod is needed for the TextView to route taps to the clickable spans.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Text outside the links is drawn in the tab indicator text colour without underline, and a
     * tap forwards to the preference's own click handling on its row view.
     */
    private ClickableSpan newRowClickSpan(final TextView text, final PreferenceViewHolder holder) {
        return new ClickableSpan() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                performClick(holder.itemView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(text.getResources().getColor(android.R.color.tab_indicator_text));
                ds.setUnderlineText(false);
            }
        };
    }
}
