/*
 * Category record whose JSON keys productTypeId, name and imgUrl fill categoryId, categoryName and
 * categoryIcon, plus package and team counts.
 */
package com.lorletor.user.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ServiceCategory implements Serializable {
    @JsonProperty("productTypeId")
    public String categoryId;
    @JsonProperty("name")
    public String categoryName;
    @JsonProperty("imgUrl")
    public String categoryIcon;
    public int packCount;
    public int teamCount;
}
