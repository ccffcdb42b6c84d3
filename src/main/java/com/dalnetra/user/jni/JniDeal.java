/*
 * Loads a native library when the class initializes and exposes one native method over int request
 * and response arrays.
 */
package com.dalnetra.user.jni;

/**
 * 健康评估算法接口
 */
@SuppressWarnings("unused")
public class JniDeal {

    static {
        System.loadLibrary("hellofit_cyf_jni");
    }

    /**
     * 测量结果算法
     */
    public native int diseaseDiagnose(int requestParam[], int requestCount, int respondParam[], int respondCount[]);

}
