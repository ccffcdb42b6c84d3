/*
 * Fills fields annotated with ViewId by calling findViewById on the given root with the
 * annotation's id. It walks from the target's class up through its superclasses.
 */
package com.lorletor.core.annotation;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 控件注入: 按 {@link ViewId} 从根视图中查找控件并赋给字段
 */
public class Injector {

    /**
     * 为 target 所在类及其父类中所有带 @ViewId 的字段赋值
     */
    public static void inject(Object target, View root) {
        Class<?> clazz = target.getClass();
        // The walk stops at Object or at the first class whose name starts with android. or java.,
        // so annotated fields above that point are not injected.
        while (clazz != null && clazz != Object.class) {
            String name = clazz.getName();
            // 系统和支持库的类中没有 @ViewId 字段
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : clazz.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id that is not found stores null. A view whose type does not fit the
                    // field makes Field.set throw IllegalArgumentException, which is not caught
                    // here.
                    field.set(target, root.findViewById(viewId.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
