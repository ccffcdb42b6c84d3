/*
 * Wraps a list of TaskItem tasks. @JsonProperty tells Jackson to map the JSON key data onto that
 * field.
 */
package com.lorletor.user.healthcenter.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class HealthyTaskBean implements Serializable{

	public String	alertExecute;
    public String taskCount;
    @JsonProperty("data")
	public ArrayList<TaskItem> data;
}
