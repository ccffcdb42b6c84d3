/*
 * Serializable holder for an account's details: number, name, status, balance, client name,
 * contact fields and two underscore-prefixed strings, all kept as strings. Apart from plain
 * getters and setters, it turns the account status code into a display label.
 */
package com.pingan.bank.apps.epay.model;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Fixed serialization id; it must stay unchanged for objects serialized earlier to be read
     * back.
     */
    private static final long serialVersionUID = 7597989299651547361L;

    // Actual balance
    private String actual_bal;
    private String acct_name; // 开户名称
    private String _dataMap;
    private String acct_no;
    /**
     * Read by getAcct_status_Text, which recognises only the codes "1" to "5".
     */
    private String acct_status;
    private String _tokenName;
    private String client_name;

    private String name;
    private String email;
    private String mobile;

    public String getAcct_status() {
        return acct_status;
    }

    public void setAcct_status(String acct_status) {
        this.acct_status = acct_status;
    }

    /**
     * Maps codes "1" through "5" to fixed labels; for example "3" gives 正常 and "5" gives 已销户. Null
     * or any other code returns the empty string, because equalsIgnoreCase(null) is false and
     * statusText starts out empty. The case-insensitive compare makes no difference for these
     * digit codes.
     */
    public String getAcct_status_Text() {
        String statusText = "";
        if ("1".equalsIgnoreCase(acct_status)) {
            statusText = "待激活";
        } else if ("2".equalsIgnoreCase(acct_status)) {
            statusText = "激活未设置密码";
        } else if ("3".equalsIgnoreCase(acct_status)) {
            statusText = "正常";
        } else if ("4".equalsIgnoreCase(acct_status)) {
            statusText = "（永久冻结）黑名单";
        } else if ("5".equalsIgnoreCase(acct_status)) {
            statusText = "已销户";
        }

        return statusText;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAcct_no() {
        return acct_no;
    }

    public void setAcct_no(String acct_no) {
        this.acct_no = acct_no;
    }

    /**
     * Returns the balance as the raw string; nothing in this class parses or formats it as a
     * number.
     */
    public String getActual_bal() {
        return actual_bal;
    }

    public void setActual_bal(String actual_bal) {
        this.actual_bal = actual_bal;
    }

    public String getAcct_name() {
        return acct_name;
    }

    public void setAcct_name(String acct_name) {
        this.acct_name = acct_name;
    }

    public String get_dataMap() {
        return _dataMap;
    }

    public void set_dataMap(String _dataMap) {
        this._dataMap = _dataMap;
    }

    public String get_tokenName() {
        return _tokenName;
    }

    public void set_tokenName(String _tokenName) {
        this._tokenName = _tokenName;
    }
}
