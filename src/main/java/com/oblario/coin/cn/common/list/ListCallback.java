/*
 * Single no-argument callback for telling a listener that a list was updated.
 */
package com.oblario.coin.cn.common.list;

/**
 *
 * 列表回调事件
 */
public interface ListCallback {

    void onUpdate();

}
