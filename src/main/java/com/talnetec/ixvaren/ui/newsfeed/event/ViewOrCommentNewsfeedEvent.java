/*
 * Event that carries an updated Newsfeed; NewsfeedListFragment uses its id and comment count to
 * update matching list items.
 */
package com.talnetec.ixvaren.ui.newsfeed.event;

import com.talnetec.ixvaren.ui.newsfeed.model.Newsfeed;

/**
 * 浏览或评论了一条资讯，带着更新后的资讯（评论数等）
 */
public class ViewOrCommentNewsfeedEvent {
    private Newsfeed newsfeed;

    public ViewOrCommentNewsfeedEvent(Newsfeed newsfeed) {
        this.newsfeed = newsfeed;
    }

    public Newsfeed getNewsfeed() {
        return newsfeed;
    }
}
