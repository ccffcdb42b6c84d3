/*
 * Serializable test record holding tg, tc, hdlC and ldlC strings, each with a matching Symbol
 * string, plus tcDivisionHdlC, ids, time and module name.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class XZBean implements Serializable {
	public String surveyId;
	public String testId;
	public String testTime;
	public String tg;
	public String tgSymbol;
	public String tc;
	public String tcSymbol;
	public String hdlC;
	public String hdlCSymbol;
	public String ldlC;
	public String ldlCSymbol;
	public String tcDivisionHdlC;
	public String surveyMoudleName;
}
