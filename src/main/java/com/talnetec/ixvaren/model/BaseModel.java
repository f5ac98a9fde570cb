/*
 * compareTo hands every comparison to getCompareVal. The default returns 0, so all models compare
 * equal and a stable sort such as Collections.sort keeps their input order.
 */
package com.talnetec.ixvaren.model;

import java.io.Serializable;

/**
 * 所有数据模型的基类：可序列化（在 Intent 中传递），可按 getCompareVal 排序。
 */
public class BaseModel implements Serializable, Comparable<BaseModel> {
    private static final long serialVersionUID = 1L;

    @Override
    public int compareTo(BaseModel another) {
        return getCompareVal(another);
    }

    /**
     * 子类按需给出排序规则，默认不改变顺序
     */
    protected int getCompareVal(BaseModel another) {
        return 0;
    }
}
