/*
 * Sort keys for the elective list: by credits or by enrolled count, each either ascending or
 * descending.
 */
package com.talnetec.ixvaren.ui.home.app.education.model;

/**
 * 选修课列表的排序方式
 */
public enum ElectiveCourseOrder {
    CREDIT_ASC, CREDIT_DESC, ELECTIVED_COUNT_ASC, ELECTIVED_COUNT_DESC
}
