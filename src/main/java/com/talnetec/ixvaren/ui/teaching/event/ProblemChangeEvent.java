/*
 * Carries the newly asked TProblem to EventBus subscribers; gettProblem returns it as passed to
 * the constructor.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TProblem;

/**
 * 新提了一个问题
 */
public class ProblemChangeEvent {
    private TProblem tProblem;

    public ProblemChangeEvent(TProblem tProblem) {
        this.tProblem = tProblem;
    }

    public TProblem gettProblem() {
        return tProblem;
    }
}
