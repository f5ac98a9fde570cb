/*
 * Holds a lesson list and a map from lesson id to learn status, and works out the current lesson
 * as the one whose id is the largest key in the map, caching it once found.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TLessonsResult {
    private List<TLesson> lessons;
    private Map<Long, String> learnStatuses;
    private TLesson currentLesson;

    public List<TLesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<TLesson> lessons) {
        this.lessons = lessons;
    }

    public Map<Long, String> getLearnStatuses() {
        return learnStatuses;
    }

    public void setLearnStatuses(Map<Long, String> learnStatuses) {
        this.learnStatuses = learnStatuses;
    }

    /**
     * learnStatuses must be non-null, and any -1 key makes this false; the null and size checks on
     * lessons run before getCurrentLesson, which iterates the list.
     */
    public boolean hasBeganLearning() {
        return !learnStatuses.keySet().contains((long) -1) && lessons != null && lessons.size() > 0 && getCurrentLesson() != null;
    }

    /**
     * max starts at 0, so keys {3, 7} select the lesson with id 7, while only negative keys leave
     * max at 0; if no lesson matches, the cache stays null and the scan repeats on the next call.
     */
    public TLesson getCurrentLesson() {
        if (currentLesson == null) {
            long max = 0;
            Set<Long> keys = learnStatuses.keySet();
            for (Long key : keys) {
                if (key > max) {
                    max = key;
                }
            }

            for (TLesson lesson : lessons) {
                if (lesson.getId() == max) {
                    currentLesson = lesson; // 当前课程
                }
            }
        }

        return currentLesson;
    }
}
