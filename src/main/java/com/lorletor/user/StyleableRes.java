package com.lorletor.user;

/**
 * 按下标读取的自定义属性
 */
public final class StyleableRes {

    public static final class styleable {
        /** 0 是否显示签到按钮, 1 类型 */
        public static final int[] SignView = R.styleable.SignView;
        /** 0 中间文字颜色, 1 上方文字颜色, 2 中间文字, 3 上方文字, 4 是否显示文字, 5 圆环宽度, 6 中间文字大小, 7 上方文字大小 */
        public static final int[] oval = R.styleable.oval;
        /** 0 标题颜色, 1 标题大小, 2 内容颜色, 3 内容大小, 4 标题, 5 内容, 6 排列方向 */
        public static final int[] infoTextView = R.styleable.infoTextView;
    }
}
