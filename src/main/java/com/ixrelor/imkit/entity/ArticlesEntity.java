/*
 * Holds an article's title, description, picture URL and page URL, exposed through getters only.
 */
package com.ixrelor.imkit.entity;

/**
 * News 消息的 content: 一篇文章(健康宣教/公告)
 */
public class ArticlesEntity {

    private String title;
    private String description;
    private String picUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUrl() {
        return url;
    }
}
