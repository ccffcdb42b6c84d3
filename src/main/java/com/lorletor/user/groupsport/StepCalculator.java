/*
 * Turns a StepDiagram's step count into display figures: a distance in kilometres, a calorie
 * count, a fat-loss figure, a food comparison and a fat-burn text. Every method is static, keeps
 * no state and starts from getDistanceKm, so each figure builds on the distance already rounded to
 * two decimals. getFoodEquivalent and getFatBurnText repeat the calorie formula inline instead of
 * calling getCalories, so they work with the unrounded calorie value.
 */
package com.lorletor.user.groupsport;

import com.lorletor.user.groupsport.bean.StepDiagram;

import java.math.BigDecimal;

public class StepCalculator {
    public static double getDistanceKm(StepDiagram stepDiagram) {
        // Multiplies the step count by 0.6 and divides by 1000, then rounds half-up to two
        // decimals; 12345 steps gives 7.407, returned as 7.41, and fewer than 9 steps round to
        // 0.0.
        double step = stepDiagram.getStepCount() * 0.6 / 1000.0;
        BigDecimal big = new BigDecimal(step);
        big = big.setScale(2, BigDecimal.ROUND_HALF_UP);
        return big.doubleValue();
    }

    /**
     * 运动消耗的卡路里
     */
    public static String getCalories(StepDiagram stepDiagram) {
        double d = getDistanceKm(stepDiagram);
        // Trace: 7.41 / 3 * 186 = 459.42, rounded half-up to whole units and returned as "459".
        double c = d / 3 * 186;
        BigDecimal big = new BigDecimal(c);
        big = big.setScale(0, BigDecimal.ROUND_HALF_UP);
        return big.toString();
    }

    /**
     * 减少脂肪(kg)
     * <p/>
     * 脂肪(kg) = 距离 * 0.1
     */
    public static String getWeightLoss(StepDiagram stepDiagram) {
        double fat = getDistanceKm(stepDiagram) * 0.1;
        BigDecimal big = new BigDecimal(fat);
        // With 7.41 km this is 0.741, returned as "0.7"; toString keeps the one-decimal scale, so
        // zero prints as "0.0".
        big = big.setScale(1, BigDecimal.ROUND_HALF_UP);
        return big.toString();
    }

    /**
     * 运动消耗热量相当于消耗多少食物
     *
     * @return 食物名称
     */
    public static String getFoodEquivalent(StepDiagram stepDiagram) {
        String fooName = "";
        // The value is not rounded, so the bands compare against the exact figure; 459.42 falls in
        // the 450 to 500 band.
        double calories = getDistanceKm(stepDiagram) / 3 * 186;
        // Zero distance, reached with fewer than 9 steps, returns early without the "约" prefix, as
        // does the 0 to 25 band.
        if (calories == 0) {
            return "暂无消耗";
        } else if (0 < calories && calories < 25) {
            return "聊胜于无";
        } else if (25 <= calories && calories < 50) {
            fooName = "半个苹果";
        } else if (50 <= calories && calories < 100) {
            fooName = "1个苹果";
        } else if (100 <= calories && calories < 150) {
            fooName = "1盒鲜奶";
        } else if (150 <= calories && calories < 200) {
            fooName = "1个甜筒";
        } else if (200 <= calories && calories < 250) {
            fooName = "1块黑椒牛排";
        } else if (250 <= calories && calories < 300) {
            fooName = "3盒米饭";
        } else if (300 <= calories && calories < 350) {
            fooName = "1个炸鸡腿";
        } else if (350 <= calories && calories < 400) {
            fooName = "1包麦当劳中薯";
        } else if (400 <= calories && calories < 450) {
            fooName = "1盘蛋炒饭";
        } else if (450 <= calories && calories < 500) {
            fooName = "1盘鱼香肉丝";
        } else if (500 <= calories && calories < 550) {
            fooName = "1盘红焖肘子";
        } else if (550 <= calories && calories < 600) {
            fooName = "1桶康师傅红烧牛肉面";
        } else if (600 <= calories && calories < 650) {
            fooName = "2个炸鸡腿";
        } else if (650 <= calories && calories < 700) {
            fooName = "3块黑椒牛排";
        } else if (700 <= calories && calories < 750) {
            fooName = "2包麦当劳中薯";
        } else if (750 <= calories && calories < 800) {
            fooName = "4个甜筒";
        } else if (800 <= calories && calories < 850) {
            fooName = "2盘蛋炒饭";
        } else if (850 <= calories && calories < 900) {
            fooName = "3个炸鸡腿";
        } else if (900 <= calories && calories < 950) {
            fooName = "2桶康师傅红烧牛肉面";
        } else if (950 <= calories && calories < 1000) {
            fooName = "1盘回锅肉";
        } else if (1000 <= calories && calories < 1050) {
            fooName = "5个甜筒";
        } else if (1050 <= calories && calories < 1100) {
            fooName = "4块黑椒牛排";
        } else if (1100 <= calories && calories < 1200) {
            fooName = "3盘蛋炒饭";
        } else if (1200 <= calories && calories < 1500) {
            fooName = "3桶康师傅红烧牛肉面";
        } else if (1500 <= calories && calories < 2000) {
            fooName = "4包麦当劳中薯";
        } else if (2000 <= calories && calories < 2500) {
            fooName = "4盘蛋炒饭";
        } else if (2500 <= calories && calories < 3000) {
            fooName = "4桶康师傅红烧牛肉面";
        } else if (3000 <= calories && calories < 3500) {
            fooName = "3盘回锅肉";
        } else if (3500 <= calories && calories < 4000) {
            fooName = "10盘蛋炒饭";
        } else if (4000 <= calories && calories < 4500) {
            fooName = "10盘鱼香肉丝";
        } else if (calories >= 4500) {
            fooName = calories / 500 + "盘鱼香肉丝";
        }

        // fooName stays empty only when no band matched, which a negative step count causes; that
        // case gets the same text as zero.
        if (fooName.length() > 0) {
            fooName = "约" + fooName;
        } else {
            fooName = "暂无消耗";
        }
        return fooName;
    }

    /**
     * 燃烧脂肪
     * 一般来说7700kcal的卡路里消耗可以分解一公斤的脂肪量。
     * <p/>
     * 减少脂肪(kg)：1kg=2斤
     */
    public static String getFatBurnText(StepDiagram stepDiagram, String type) {
        double calories = getDistanceKm(stepDiagram) / 3 * 186;
        String rText;
        boolean readyShow = false;
        // Any other type, including null, takes the second branch.
        if ("day".equals(type)) {
            // At 7700 per kilogram, dividing by 7.7 gives grams; 459.42 calories gives 59.66,
            // shown as 60.
            double burnGram = calories / 7.7;
            BigDecimal bigGram = new BigDecimal(burnGram);
            bigGram = bigGram.setScale(0, BigDecimal.ROUND_HALF_UP);
            rText = bigGram.toString() + "克";
            // readyShow is tested on the truncated grams, so anything under 1 g skips the prefix
            // even when the text rounds to 1.
            readyShow = (int) burnGram == 0;
        } else {
            // Times 2 converts kilograms to the unit named in the doc comment; 459.42 calories
            // gives 0.1193, shown as 0.12.
            double burnKg = 2 * calories / 7700;
            BigDecimal bigKg = new BigDecimal(burnKg);
            bigKg = bigKg.setScale(2, BigDecimal.ROUND_HALF_UP);
            rText = bigKg.toString() + "斤";
            readyShow = bigKg.doubleValue() == 0;
        }
        // readyShow true means a zero result, returned without the "约" prefix.
        if (!readyShow) {
            rText = "约" + rText;
        }
        return rText;
    }
}
