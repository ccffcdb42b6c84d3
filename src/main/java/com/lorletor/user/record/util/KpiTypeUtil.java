package com.lorletor.user.record.util;

public class KpiTypeUtil {

	/**
	 * 根据指标序号返回类型代码
	 *  指标 1 血压 XY
	 *  指标 2 心率 XL
	 *  指标 3 血糖 XT
	 *  指标 4 血脂 XZ
	 *  指标 5 体重 TZ
	 *  指标 6 NL
	 *  指标 7 血氧 OXY
	 *  指标 8 呼吸 HX
	 *  指标 9 体温 TEM
	 *  指标 10 FLSZ
	 *  指标 11 心电 XD
	 *  其它返回空串
	 */
	public static String getKpiType(int type) {
		// Any index outside 1..11 returns the empty string.
		String typeName = "";
		switch (type) {
		case 1:
			typeName = "XY";
			break;
		case 2:
			typeName = "XL";
			break;
		case 3:
			typeName = "XT";
			break;
		case 4:
			typeName = "XZ";
		
			break;
		case 5:
			typeName = "TZ";
			break;
		case 6:
			typeName = "NL";
			break;	
		case 7:
			typeName = "OXY";
			break;
		case 8:
			typeName = "HX";
			break;
		case 9:
			typeName = "TEM";
			break;
		case 10:
			typeName = "FLSZ";
			break;
		case 11:
			typeName = "XD";
			break;	
		default:
			break;
		}
		return typeName;
	}
	/**
	 * 根据类型代码返回指标序号，与getKpiType(int)相对应
	 *  SSY、SZY 也返回 1
	 *  未知代码返回 -1
	 */
	public static int getKpiType(String type) {
		int index = -1;
		// type must not be null because equals is called on it. SSY and SZY also map to 1, so
		// getKpiType(getKpiType("SSY")) returns "XY", not "SSY".
		if(type.equals("XY")||type.equals("SSY")||type.equals("SZY"))
		{
			index = 1;
		} else if(type.equals("XL"))
        {
        	index = 2;
        } else if(type.equals("XT"))
        {
        	index = 3;
        } else if(type.equals("XZ"))
        {
        	index = 4;
        } else if(type.equals("TZ"))
        {
        	index = 5;
        } else if(type.equals("NL"))
        {
        	index = 6;
        } else if(type.equals("OXY"))
        {
        	index = 7;
        }else if(type.equals("HX"))
        {
        	index = 8;
        }else if(type.equals("TEM"))
        {
        	index = 9;
        }else if(type.equals("FLSZ"))
        {
        	index = 10;
        }else if(type.equals("XD"))
        {
        	index = 11;
        }
		return index;
	}
}
