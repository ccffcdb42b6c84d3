/*
 * String constants that name service categories such as tests, surveys, nutrition, drugs and ward
 * rounds. Each value is the upper-case word in its constant's name, for example typeSports holds
 * "SPORTS".
 */
package com.lorletor.user.constant;

/**
 * Every member is a static final String, so callers read the values through the class name.
 */
public class ServiceTypes {
    /**
     * 医学测试
     */
    public final static String typeTest = "TEST";

    /**
     * 调查问卷
     */
    public final static String typeSurvey = "SURVEY";

    /**
     * 饮食看护
     */
    public final static String typeNutrition = "NUTRITION";
    /**
     * 心理管理
     */
    public final static String typeMentality = "MENTALITY";
    /**
     * 运动管理
     */
    public final static String typeSports = "SPORTS";
    /**
     *用药指导
     */
    public final static String typeDrugs="DRUGS";

    /**
     * 统一查看
     */
    public final static String typeAssessment = "ASSESSMENT";

    /**
     * 测评申请
     */
    public final static String typeReview = "REVIEW";

    /**
     * 病区查房
     */
    public final static String typeWards = "WARDS";
}
