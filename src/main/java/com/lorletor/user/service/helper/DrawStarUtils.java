/*
 * Turns a numeric rating into full, half and empty star icons, five in total for ratings from 0 to
 * 10, and replaces any icons already in the layout.
 */
package com.lorletor.user.service.helper;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorletor.user.R;
import com.lorletor.user.common.util.AppUtils;

public class DrawStarUtils {

	public static void caculateStar(double rank, LinearLayout llRank) {
		llRank.removeAllViews();
		// 满星个数
		int rankInt = (int) Math.floor(rank / 2);
		// For example, rank 7 gives 3.5, which is 3 full stars and a fraction of 0.5, while rank
		// 6.8 gives 3.4, which is 3 full stars and a fraction of 0.4.
		double rankDouble = rank / 2 - rankInt;

		// 半星个数
		int halfRank = 0;
		Double double1 = new Double(rankDouble);
		Double double2 = new Double(0.5);
		// A fraction of 0.5 or more adds one half star and a smaller fraction is dropped, so 6.8
		// ends as 3 full stars and 2 empty ones.
		if (double1.compareTo(double2) >= 0) {
			halfRank = 1;
		}
		// 0星个数
		int emptyRank = 5 - halfRank - rankInt;
		drawStar(llRank,rankInt,R.drawable.icon_38);
		drawStar(llRank,halfRank,R.drawable.icon_36);
		drawStar(llRank,emptyRank,R.drawable.icon_37);

	}
	private static void drawStar(LinearLayout llRank, int rankInt,int imgResId) {
		// Each icon is 16dp square, and every icon after the first in this call gets a 3dp left
		// gap.
		for (int i = 0; i < rankInt; i++) {
			ImageView imageView = new ImageView(AppUtils.getAppContext());
			imageView.setImageResource(imgResId);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					AppUtils.dpToPx(16), AppUtils.dpToPx(16));
			if (i != 0) {
				params.leftMargin=AppUtils.dpToPx(3);
			}
			llRank.addView(imageView, params);
		}
		
	}

}
