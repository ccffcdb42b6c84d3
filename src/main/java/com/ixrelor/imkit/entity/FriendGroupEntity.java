package com.ixrelor.imkit.entity;

/**
 * FriendGroupPOJO 的 data 元素; 目前只作为类型使用, 不含字段
 */
public class FriendGroupEntity {
}
