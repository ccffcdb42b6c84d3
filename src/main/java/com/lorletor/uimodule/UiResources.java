package com.lorletor.uimodule;

/**
 * 本模块的资源
 */
public final class UiResources {

    public static final class styleable {
        /** 轮播: 0 选中指示点, 1 未选中指示点, 2 轮播间隔 (毫秒) */
        public static final int[] rotationPager = R.styleable.rotationPager;
    }
}
