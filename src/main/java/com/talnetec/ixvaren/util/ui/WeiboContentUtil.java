/*
 * Turns weibo, comment and message text into spans on a TextView. setMessageContent first rewrites
 * each "@name(uid)" mention to "@name" with a span that opens that user. It then scans the
 * rewritten text for topics and urls, so their spans use final positions. Every clickable span is
 * a MyClickableSpan, which colours the text and sets a shared flag briefly after a tap.
 * setWeiboContentOnEdit only colours mentions and topics, leaving the mention syntax in place.
 */
package com.talnetec.ixvaren.util.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微博、评论等文字内容的显示：@某人（写作 "@名字(uid)"，显示为 "@名字"）打开其资料，
 * #话题# 打开话题的微博，网址打开网页
 */
public class WeiboContentUtil {
    private static final Pattern AT_PATTERN = Pattern.compile("@([^@\\s():：]+)\\((\\d+)\\)");
    /**
     * Two hash marks with no hash or whitespace between: "#news#" matches, "#big news#" does not.
     */
    private static final Pattern TOPIC_PATTERN = Pattern.compile("#[^#\\s]+#");
    private static final String URL_REGEX = "(http://|https://)[\\w\\-./?%&=:#;~+]+";

    /**
     * 显示微博的内容；被转发的微博前面加上其作者
     */
    public static void setWeiboDetailContent(Context context, Weibo weibo, TextView textView, boolean isTranspond) {
        String content = weibo.getContent() == null ? "" : weibo.getContent();
        if (isTranspond) {
            // Written in mention syntax so the author becomes a clickable "@name" prefix once
            // processed.
            content = "@" + weibo.getUsername() + "(" + weibo.getUid() + "): " + content;
        }
        setMessageContent(context, content, textView);
    }

    public static void setCommentContet(Context context, Comment comment, Weibo weibo, TextView textView) {
        setMessageContent(context, comment.getContent(), textView);
    }

    public static void setMessageContent(String content, TextView textView) {
        setMessageContent(textView.getContext(), content, textView);
    }

    public static void setMessageContent(Context context, String content, TextView textView) {
        // Null content shows as empty text.
        SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
        // @名字(uid) 换成 @名字，从后往前替换，前面的位置不变
        List<MatchResult> ats = new ArrayList<MatchResult>();
        // All matches are collected from the unchanged text before any replacement.
        Matcher at = AT_PATTERN.matcher(builder.toString());
        while (at.find()) {
            ats.add(at.toMatchResult());
        }
        // Going from last to first keeps earlier offsets valid, and spans already set move with
        // the text. Example: "@Ann(12) hi @Bo(3)" becomes "@Ann hi @Bo", with spans ending at 0 to
        // 4 and 8 to 11.
        for (int i = ats.size() - 1; i >= 0; i--) {
            MatchResult m = ats.get(i);
            String name = "@" + m.group(1);
            final int uid;
            try {
                uid = Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
                continue;
            }
            // The new text and its span start at the same offset.
            builder.replace(m.start(), m.end(), name);
            builder.setSpan(new MyClickableSpan(context) {
                @Override
                protected void onClickWord(Context context) {
                    CommonOperation.showUserInfo(context, uid);
                }
            }, m.start(), m.start() + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Scanned after the rewrite so topic offsets match the final text.
        Matcher topic = TOPIC_PATTERN.matcher(builder.toString());
        while (topic.find()) {
            final String topicText = topic.group();
            builder.setSpan(new MyClickableSpan(context) {
                @Override
                protected void onClickWord(Context context) {
                    Intent intent = new Intent(context, TopicWeiboActivity.class);
                    // The extra keeps the hash marks, as in "#news#".
                    intent.putExtra("topic", topicText);
                    context.startActivity(intent);
                }
            }, topic.start(), topic.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        addUrlSpans(context, builder, URL_REGEX);
        textView.setText(builder);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 文字中与 regex 匹配的网址可点击，在网页中打开
     */
    public static void setSpanContent(Context context, TextView textView, String text, String regex) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        addUrlSpans(context, builder, regex);
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void addUrlSpans(Context context, SpannableStringBuilder builder, String regex) {
        // The regex is compiled anew on every call.
        Matcher url = Pattern.compile(regex).matcher(builder.toString());
        while (url.find()) {
            final String urlText = url.group();
            builder.setSpan(new MyClickableSpan(context) {
                @Override
                protected void onClickWord(Context context) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", urlText);
                    context.startActivity(intent);
                }
            }, url.start(), url.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 输入时给 @某人 和 #话题# 着色
     */
    public static CharSequence setWeiboContentOnEdit(CharSequence source, Context context) {
        // Spans go on a copy; the source is only read.
        SpannableString text = new SpannableString(source);
        int color = context.getResources().getColor(R.color.weibo_content_highlight);
        // Colours the whole raw "@name(uid)" match, since nothing is rewritten here.
        Matcher at = AT_PATTERN.matcher(source);
        while (at.find()) {
            text.setSpan(new ForegroundColorSpan(color), at.start(), at.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher topic = TOPIC_PATTERN.matcher(source);
        while (topic.find()) {
            text.setSpan(new ForegroundColorSpan(color), topic.start(), topic.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * 文字中可点击的一段。点击后 isWordClicked 在短时间内为 true，所在视图自己的点击以此忽略这次点击
     */
    public abstract static class MyClickableSpan extends ClickableSpan {
        /**
         * Static, so shared by all spans and views; host click handlers can read it to skip a tap
         * that already hit a word.
         */
        public static boolean isWordClicked;
        private Context context;

        public MyClickableSpan(Context context) {
            this.context = context;
        }

        protected abstract void onClickWord(Context context);

        @Override
        public void onClick(View widget) {
            isWordClicked = true;
            // Cleared 500 ms later through the widget's message queue, so the view's own click
            // that follows still reads it as set.
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWordClicked = false;
                }
            }, 500);
            // Uses the context given at construction, not the widget's.
            onClickWord(context);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link look with the highlight colour and no underline.
            ds.setColor(context.getResources().getColor(R.color.weibo_content_highlight));
            ds.setUnderlineText(false);
        }
    }
}
