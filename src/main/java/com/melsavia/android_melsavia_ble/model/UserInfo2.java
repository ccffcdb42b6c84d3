/*
 * Plain holder for a user's height, weight, gender, age and target as integers, with accessors and
 * a readable string. It does no validation or unit conversion, so any range checks belong to the
 * callers that fill or read it.
 */
package com.melsavia.android_melsavia_ble.model;

public class UserInfo2 extends BaseModel {
    /**身高
     */
    private int height;
    /**
     体重
     */
    private int weight;
    /**
     *性别
     */
    private int gender;
    /**
     年龄
     */
    private int age;
    /**
     目标
     */
    private int target;


    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getWeight() {
        return weight;
    }
    public void setWeight(int weight) {
        this.weight = weight;
    }
    public int getGender() {
        return gender;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
    public int getAge() {
        return age;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public int getTarget() {
        return target;
    }
    public void setTarget(int target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // The label reads UserInfo, not the class name, in logs.
        return "UserInfo [height=" + height
                + ", weight=" + weight + ", gender=" + gender
                + ", age=" + age + ", target=" + target + "]";
    }
}
