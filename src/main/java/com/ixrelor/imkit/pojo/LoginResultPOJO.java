package com.ixrelor.imkit.pojo;

/**
 * /api/login 的应答: IM的 userToken
 */
public class LoginResultPOJO extends BasePOJO {

    private String userToken;

    public String getUserToken() {
        return userToken;
    }
}
