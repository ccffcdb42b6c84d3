/*
 * Empty common supertype that every model class here extends; it adds no fields or behavior.
 */
package com.melsavia.android_melsavia_ble.model;

public class BaseModel {
}
