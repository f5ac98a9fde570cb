/*
 * Carries the course space that was added, together with the lesson whose study added it.
 * BaseLearnLessonFragment posts it the first time a course that has not been joined is studied.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TLesson1;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;

/**
 * 开始学习一门课程（学习了它的一个课件），该课程空间随之添加
 */
public class AddSpaceEvent1 {
    private TSpace1 tSpace;
    private TLesson1 tLesson;

    public AddSpaceEvent1(TSpace1 tSpace, TLesson1 tLesson) {
        this.tSpace = tSpace;
        this.tLesson = tLesson;
    }

    public TSpace1 gettSpace() {
        return tSpace;
    }

    public TLesson1 gettLesson() {
        return tLesson;
    }
}
