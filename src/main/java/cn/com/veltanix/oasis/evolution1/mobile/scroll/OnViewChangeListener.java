package cn.com.veltanix.oasis.evolution1.mobile.scroll;

/**
 * 滑动屏幕时触发监听事件
 */
public interface OnViewChangeListener {
    /**
     * 滑动屏幕时触发监听事件
     * 
     * @param viewIndex
     *            页面索引
     */
    void OnViewChange(int viewIndex);
}
