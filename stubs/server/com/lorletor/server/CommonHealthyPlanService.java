// Part of the stand-in for the platform server (see PlatformServer): module commonHealthyPlanService (the health plan's parts and what the user records of them).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The plan's parts come from data/healthPlan.json (see HealthPlan2Service); what the user records
 * is kept in the tables
 * "userDiets" {"userDietId", "userId", "date", "dietType" (1 breakfast .. 4 extra meal), "dietDesc",
 * "foodPicUrls", "foodId", "foodNum" (grams), "createTime"},
 * "userMoods" {"userMoodId", "userId", "moodType" (1..4), "userMood" (its name), "createTime"} and
 * "userSports" {"userSportsId", "userId", "sportsTypeId", "sportsName", "sportTimes" (minutes),
 * "dateStr", "createTime"}.
 * A record marks the plan's task of its day done (a sport once the day's minutes reach the target).
 * Answers in the shapes of healthcenter.bean: NutritionBean, LiveBean, MealBean, DietListBean,
 * FoodBean, MoodItemBean, SportBean, UserSportBean, FlupPlan, MonitorPlan.
 */
public class CommonHealthyPlanService implements ModuleHandler {
    private static final String DIETS = "userDiets";
    private static final String MOODS = "userMoods";
    private static final String SPORTS = "userSports";
    /** "60克米饭" in a meal's description: grams and food. */
    private static final Pattern PORTION = Pattern.compile("(\\d+)克([^,，、\\d]+)");

    private final Store store;

    public CommonHealthyPlanService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        boolean catalogue = "getFoodsList".equals(call.method) || "getSportsType".equals(call.method);
        if (!catalogue && account(call) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        switch (call.method) {
            case "addUserDietRecord4New": return addDiet(call, true);
            case "addUserDietRecord": return addDiet(call, false);
            case "getUserDietBean": return getUserDietBean(call);
            case "getUserDietRecord": return getUserDietRecord(call);
            case "getFoodsList": return getFoodsList(call);
            case "getUserNurition": return getUserNurition(call);
            case "getUserLive": return planPart(call, "live");
            case "getUserMentality": return getUserMentality(call);
            case "addUserMoodRecord": return addUserMoodRecord(call);
            case "getUserMoodRecord": return getUserMoodRecord(call);
            case "getSportsType": return Reply.ok(plan().path("sportsTypes").deepCopy());
            case "addUserSportsRecord": return addUserSportsRecord(call);
            case "getUserSports": return getUserSports(call);
            case "getSurveyPlan": return plans(call, "surveyPlans");
            case "getUserTest": return plans(call, "monitorPlans");
            default: return Reply.noMethod(call);
        }
    }

    private JsonNode plan() {
        return store.catalogue(HealthPlan2Service.PLAN);
    }

    private ObjectNode account(Call call) {
        return store.findAccount("userId", call.str("userId"));
    }

    /** The rows of the user's table, kept order, whose field has this value (any when value is null). */
    private List<ObjectNode> rows(String table, String userId, String field, String value) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table(table)) {
            if (row.path("userId").asText().equals(userId) && (value == null || value.equals(row.path(field).asText()))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A day of the request that is not after today, or null. */
    private static LocalDate pastDay(String text) {
        LocalDate day = HealthPlan2Service.day(text);
        return day == null || day.isAfter(HealthPlan2Service.today()) ? null : day;
    }

    // ---- 饮食 ----

    /**
     * 4New keeps one record a meal of a day (a description and photos; a second save replaces it);
     * the older form keeps one record a food eaten (foodId, foodNum grams).
     */
    private Reply addDiet(Call call, boolean perMeal) {
        String userId = call.str("userId");
        String dietType = call.str("dietType");
        String desc = call.str("dietDesc");
        LocalDate day = pastDay(call.str("date"));
        if (dietType == null || !plan().path("diets").has(dietType)) {
            return Reply.fail("PARAM_ERROR", "餐次不正确");
        }
        if (day == null) {
            return Reply.fail("PARAM_ERROR", "日期不能晚于今天");
        }
        if (perMeal ? desc == null : desc == null && food(call.str("foodId")) == null) {
            return Reply.fail("PARAM_ERROR", "请输入或选择饮食信息");
        }
        if (desc != null && desc.length() > 150) {
            return Reply.fail("PARAM_ERROR", "描述字数不能超过150个字");
        }
        ObjectNode row = null;
        if (perMeal) {
            for (ObjectNode diet : rows(DIETS, userId, "date", day.toString())) {
                String id = call.str("userDietId");
                if (id != null ? id.equals(diet.path("userDietId").asText()) : dietType.equals(diet.path("dietType").asText())) {
                    row = diet;
                }
            }
        }
        if (row == null) {
            row = Store.JSON.createObjectNode();
            row.put("userDietId", String.valueOf(store.nextId(DIETS)));
            row.put("userId", userId);
            row.put("date", day.toString());
            row.put("createTime", Store.now());
            store.table(DIETS).add(row);
        }
        row.put("dietType", dietType);
        row.put("dietDesc", desc);
        row.set("foodPicUrls", call.params.has("foodPicUrls") ? call.params.get("foodPicUrls") : Store.JSON.createArrayNode());
        row.put("foodId", call.str("foodId"));
        row.put("foodNum", call.params.path("foodNum").asInt(0));
        HealthPlan2Service.complete(store, account(call), day, "NUTRITION");
        return Reply.ok("保存成功", Store.JSON.createObjectNode().put("userDietId", row.get("userDietId").asText()));
    }

    private JsonNode food(String id) {
        for (JsonNode food : plan().path("foods")) {
            if (food.path("id").asText().equals(id)) {
                return food;
            }
        }
        return null;
    }

    /** The meal of the day as MealBean, or no result when it is not recorded. */
    private Reply getUserDietBean(Call call) {
        LocalDate day = HealthPlan2Service.day(call.str("date"));
        for (ObjectNode diet : rows(DIETS, call.str("userId"), "date", day == null ? "" : day.toString())) {
            if (diet.path("dietType").asText().equals(call.str("dietTime"))) {
                ObjectNode meal = Store.JSON.createObjectNode();
                meal.put("userDietId", diet.path("userDietId").asText());
                meal.put("dietDesc", diet.path("dietDesc").asText(""));
                meal.put("createTimeStr", diet.path("createTime").asText());
                meal.set("foodPicUrls", diet.get("foodPicUrls"));
                return Reply.ok(meal);
            }
        }
        return Reply.ok(null);
    }

    /** The day's records by meal: DietListBean rows. */
    private Reply getUserDietRecord(Call call) {
        LocalDate day = HealthPlan2Service.day(call.str("dateStr"));
        List<ObjectNode> diets = rows(DIETS, call.str("userId"), "date", day == null ? "" : day.toString());
        ArrayNode list = Store.JSON.createArrayNode();
        plan().path("diets").fields().forEachRemaining(meal -> {
            ArrayNode beans = Store.JSON.createArrayNode();
            for (ObjectNode diet : diets) {
                if (diet.path("dietType").asText().equals(meal.getKey())) {
                    beans.add(dietBean(diet));
                }
            }
            if (beans.size() > 0) {
                list.addObject().put("dietName", meal.getValue().asText()).set("userDiets", beans);
            }
        });
        return Reply.ok(list);
    }

    /** A record as DietBean; its calories from the catalogue's kcal a 100 grams of each food named. */
    private ObjectNode dietBean(ObjectNode diet) {
        ObjectNode bean = Store.JSON.createObjectNode();
        JsonNode food = food(diet.path("foodId").asText());
        int kcal = 0;
        if (food != null) {
            bean.put("foodName", food.path("name").asText());
            bean.put("foodNum", diet.path("foodNum").asInt());
            bean.put("foodUnitStr", "克");
            kcal = food.path("kcal").asInt() * diet.path("foodNum").asInt() / 100;
        } else {
            bean.put("foodName", diet.path("dietDesc").asText());
            Matcher m = PORTION.matcher(diet.path("dietDesc").asText());
            while (m.find()) {
                for (JsonNode f : plan().path("foods")) {
                    if (f.path("name").asText().equals(m.group(2).trim())) {
                        kcal += f.path("kcal").asInt() * Integer.parseInt(m.group(1)) / 100;
                    }
                }
            }
        }
        bean.put("allKcal", kcal);
        for (String key : new String[]{"userId", "userDietId", "foodId", "createTime"}) {
            bean.put(key, diet.path(key).asText());
        }
        bean.put("dietTime", plan().path("diets").path(diet.path("dietType").asText()).asText());
        bean.set("foodPicUrls", diet.get("foodPicUrls"));
        return bean;
    }

    /** Foods whose name holds the name asked for: {"count", "list"} from row startRow. */
    private Reply getFoodsList(Call call) {
        String name = call.str("name");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode food : plan().path("foods")) {
            if (name == null || food.path("name").asText().contains(name)) {
                found.add(food);
            }
        }
        return Reply.ok(Store.page(found, call, 10));
    }

    // ---- 营养、起居 ----

    private Reply getUserNurition(Call call) {
        ObjectNode result = (ObjectNode) planPart(call, "nutrition").result;
        result.set("nutrition", result.remove("target"));
        ArrayNode diets = result.putArray("userDiets");
        for (ObjectNode diet : rows(DIETS, call.str("userId"), "date", HealthPlan2Service.today().toString())) {
            diets.add(dietBean(diet));
        }
        return Reply.ok(result);
    }

    /** {"target": the plan's part, "notes": []} (LiveBean). */
    private Reply planPart(Call call, String part) {
        ObjectNode result = Store.JSON.createObjectNode();
        ObjectNode target = result.putObject("target");
        plan().path(part).fields().forEachRemaining(e -> target.put(e.getKey(), e.getValue().asText()));
        target.put("planId", "1");
        result.putArray("notes");
        return Reply.ok(result);
    }

    // ---- 心情 ----

    /** Today's mood (or null) and the notes. */
    private Reply getUserMentality(Call call) {
        ObjectNode result = Store.JSON.createObjectNode();
        result.set("userMood", todayMood(call.str("userId")));
        result.putArray("notes");
        return Reply.ok(result);
    }

    private ObjectNode todayMood(String userId) {
        for (ObjectNode mood : rows(MOODS, userId, null, null)) {
            if (mood.path("createTime").asText().startsWith(HealthPlan2Service.today().toString())) {
                return mood.deepCopy();
            }
        }
        return null;
    }

    /** One mood a day. */
    private Reply addUserMoodRecord(Call call) {
        String moodType = call.str("moodType");
        if (moodType == null || !plan().path("moods").has(moodType)) {
            return Reply.fail("PARAM_ERROR", "请选择心情");
        }
        if (todayMood(call.str("userId")) != null) {
            return Reply.fail("MOOD_EXISTS", "今天已经记录过心情了");
        }
        ObjectNode mood = Store.JSON.createObjectNode();
        mood.put("userMoodId", String.valueOf(store.nextId(MOODS)));
        mood.put("userId", call.str("userId"));
        mood.put("moodType", Integer.parseInt(moodType));
        mood.put("userMood", plan().path("moods").path(moodType).asText());
        mood.put("createTime", Store.now());
        store.table(MOODS).add(mood);
        HealthPlan2Service.complete(store, account(call), HealthPlan2Service.today(), "MENTALITY");
        return Reply.ok("记录成功", null);
    }

    /** The user's moods, newest first: {"count", "list"} from row startRow. */
    private Reply getUserMoodRecord(Call call) {
        List<JsonNode> all = new ArrayList<>();
        for (ObjectNode mood : rows(MOODS, call.str("userId"), null, null)) {
            all.add(0, mood);
        }
        return Reply.ok(Store.page(all, call, 10));
    }

    // ---- 运动 ----

    private Reply addUserSportsRecord(Call call) {
        JsonNode type = null;
        for (JsonNode t : plan().path("sportsTypes")) {
            if (t.path("sportsTypeId").asText().equals(call.str("sportsTypeId"))) {
                type = t;
            }
        }
        if (type == null) {
            return Reply.fail("PARAM_ERROR", "请选择运动");
        }
        String times = call.str("sportTimes");
        if (times == null || !times.matches("[1-9]\\d{0,3}") || Integer.parseInt(times) > 1440) {
            return Reply.fail("PARAM_ERROR", "运动时间不正确");
        }
        LocalDate day = pastDay(call.str("date"));
        if (day == null) {
            return Reply.fail("PARAM_ERROR", "日期不能晚于今天");
        }
        ObjectNode sport = Store.JSON.createObjectNode();
        sport.put("userSportsId", String.valueOf(store.nextId(SPORTS)));
        sport.put("userId", call.str("userId"));
        sport.put("sportsTypeId", type.path("sportsTypeId").asText());
        sport.put("sportsName", type.path("sportsName").asText());
        sport.put("sportTimes", Integer.parseInt(times));
        sport.put("dateStr", day.toString());
        sport.put("createTime", Store.now());
        store.table(SPORTS).add(sport);
        if (sportMinutes(call.str("userId"), day) >= plan().path("sport").path("target").asInt()) {
            HealthPlan2Service.complete(store, account(call), day, "SPORTS");
        }
        return Reply.ok("保存成功", null);
    }

    private int sportMinutes(String userId, LocalDate day) {
        int total = 0;
        for (ObjectNode sport : rows(SPORTS, userId, "dateStr", day.toString())) {
            total += sport.path("sportTimes").asInt();
        }
        return total;
    }

    /** The day's sports against the target, and the recommended sports (UserSportBean). */
    private Reply getUserSports(Call call) {
        LocalDate day = HealthPlan2Service.day(call.str("date"));
        if (day == null) {
            return Reply.fail("PARAM_ERROR", "日期格式不正确");
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("target", plan().path("sport").path("target").asInt());
        result.put("userSportsTotalTimes", sportMinutes(call.str("userId"), day));
        ArrayNode each = result.putArray("userSportsEachTimes");
        for (ObjectNode sport : rows(SPORTS, call.str("userId"), "dateStr", day.toString())) {
            each.addObject().put("sportsTypeId", sport.path("sportsTypeId").asText())
                    .put("sportsName", sport.path("sportsName").asText())
                    .put("sportTimes", sport.path("sportTimes").asText())
                    .put("dateStr", day.toString());
        }
        ArrayNode recommend = result.putArray("sportType");
        for (JsonNode id : plan().path("sport").path("recommend")) {
            for (JsonNode t : plan().path("sportsTypes")) {
                if (t.path("sportsTypeId").asText().equals(id.asText())) {
                    recommend.add(t);
                }
            }
        }
        result.putArray("notes");
        return Reply.ok(result);
    }

    // ---- 随访、监测计划 ----

    /**
     * The follow-up or monitoring plans from the day the user's plan began. A monitoring plan's rate
     * is its measuring tasks done of those due so far; a follow-up plan's is its days gone by.
     */
    private Reply plans(Call call, String kind) {
        ObjectNode account = account(call);
        LocalDate start = HealthPlan2Service.planStart(account);
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode p : plan().path(kind)) {
            ObjectNode item = p.deepCopy();
            int period = p.path("periodDays").asInt(1);
            item.put("userId", call.str("userId"));
            item.put("planTime", start.toString());
            item.put("periodTime", period + "天");
            long rate = Math.min(100, (ChronoUnit.DAYS.between(start, HealthPlan2Service.today()) + 1) * 100 / period);
            if (p.has("kpiCode")) {
                int due = 0;
                int done = 0;
                for (ObjectNode task : rows(HealthPlan2Service.TASKS, call.str("userId"), "kpiCode", p.path("kpiCode").asText())) {
                    if (task.path("excTime").asText().compareTo(HealthPlan2Service.today() + " 24") > 0) {
                        continue;
                    }
                    due++;
                    done += "2".equals(task.path("status").asText()) ? 1 : 0;
                }
                rate = due == 0 ? 0 : done * 100L / due;
            }
            item.put("planRate", rate + "%");
            list.add(item);
        }
        return Reply.ok(list);
    }
}
