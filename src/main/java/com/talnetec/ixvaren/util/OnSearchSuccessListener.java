/*
 * Called after a keyword search has refreshed a list successfully.
 */
package com.talnetec.ixvaren.util;

/**
 * 列表按关键字刷新成功后的回调
 */
public interface OnSearchSuccessListener {
    void onSearchSuccess();
}
