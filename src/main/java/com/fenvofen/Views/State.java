package com.fenvofen.Views;

/**
 * 头部加载状态
 */
public enum State {
    /**
     * 初始
     */
    RESET,

    /**
     * 超过刷新长度后，放开即可刷新
     */
    PULL,

    /**
     * 正在刷新
     */
    LOADING,

    /**
     * 刷新完成
     */
    COMPLETE,
}
