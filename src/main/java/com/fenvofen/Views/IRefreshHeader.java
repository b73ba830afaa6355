package com.fenvofen.Views;

/**
 * rv header 接口，所有的自定义的header都必须实现该接口
 */
public interface IRefreshHeader {

    //未刷新时滑动position
    void pull();

    //加载中
    void refreshing();

    /**
     * 更新RefreshView的位置
     */
    void onPositionChange(float fraction, float offset, float rate, boolean isTouching, State leftState);

    //加载完成
    void complete();

    /**
     * 重置
     */
    void reset();
}
