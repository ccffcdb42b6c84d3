/*
 * Holds an adapter callback that reports whether the tag at an index is checked.
 */
package com.lorletor.uimodule.view;

/**
 * 流式标签
 */
public class FlowTag {

    /** 标签适配器, 标明哪些标签选中 */
    public interface CheckableAdapter {
        boolean isChecked(int index);
    }
}
