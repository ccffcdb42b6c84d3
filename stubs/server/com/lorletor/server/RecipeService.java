// Part of the stand-in for the platform server (see PlatformServer): module recipeService (the patient's
// prescriptions from the archive that hospital staff keep, and the doses taken, kept in the table "drugUses").
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * getUserRecipeMonths answers the months ["yyyy-MM"] of the user's prescriptions, getUserRecipeByMonth
 * the prescriptions of a month (record.bean.DrugBean), getUserRecipeRecord the drugs of the prescriptions
 * in force on a date (healthcenter.bean.MedicineBean) with their doses (DrugItemBean): a daily drug has one
 * dose a use period (frequencyType "day", userDrugsId "recipeDetId-n"), a weekly one a count of the week
 * (frequencyType "week"); status "1" is a dose still to take, "2" one taken. useDrug marks a dose taken.
 */
public class RecipeService implements ModuleHandler {
    static final String[] RECIPE_FIELDS = {"userRecipeId", "recipeCode", "status", "createTime", "beginTime", "endTime",
            "staffDesc", "orgName", "orgGroupCode"};
    static final String[] DRUG_FIELDS = {"recipeDetId", "drugName", "drugCompany", "drugsUsageName", "singleDosage",
            "singleUnit", "drugsFrequencyCode", "drugsFrequencyName", "remarks"};

    private final Store store;

    public RecipeService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getUserRecipeMonths": return Reply.ok(PatientArchive.months(recipes(call), "createTime"));
            case "getUserRecipeByMonth": return byMonth(call);
            case "getUserRecipeRecord": return record(call);
            case "useDrug": return useDrug(call);
            default: return Reply.noMethod(call);
        }
    }

    private List<JsonNode> recipes(Call call) {
        return PatientArchive.rows(store, call.str("userId"), "recipes", "createTime");
    }

    private Reply byMonth(Call call) {
        ArrayNode list = (ArrayNode) PatientArchive.monthPage(recipes(call), "createTime", call.str("month"), RECIPE_FIELDS)
                .get("list");
        list.forEach(r -> ((ObjectNode) r).put("userId", call.str("userId")));
        return Reply.ok(list);
    }

    private static LocalDate date(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private Reply record(Call call) {
        LocalDate day = date(call.str("date"));
        if (day == null) {
            return Reply.fail("PARAM_ERROR", "日期格式错误");
        }
        ArrayNode medicines = Store.JSON.createArrayNode();
        for (JsonNode recipe : recipes(call)) {
            LocalDate begin = date(recipe.path("beginTime").asText());
            LocalDate end = date(recipe.path("endTime").asText());
            if ((begin != null && day.isBefore(begin)) || (end != null && day.isAfter(end))) {
                continue;
            }
            for (JsonNode drug : recipe.path("drugs")) {
                ObjectNode medicine = PatientArchive.pick(drug, DRUG_FIELDS);
                medicine.put("status", "1");
                medicine.put("sortNo", String.valueOf(medicines.size() + 1));
                ArrayNode doses = medicine.putArray("useDrugList");
                String recipeDetId = drug.path("recipeDetId").asText();
                if (drug.has("timesPerWeek")) {
                    int taken = weekUses(recipeDetId, day);
                    ObjectNode dose = doses.addObject();
                    dose.put("frequencyType", "week");
                    dose.put("recipeDetId", recipeDetId);
                    dose.put("count", String.valueOf(taken));
                    dose.put("status", taken < drug.path("timesPerWeek").asInt() ? "1" : "2");
                } else {
                    int n = 0;
                    for (JsonNode period : drug.path("usePeriods")) {
                        String userDrugsId = recipeDetId + "-" + (++n);
                        ObjectNode dose = doses.addObject();
                        dose.put("frequencyType", "day");
                        dose.put("userDrugsId", userDrugsId);
                        dose.put("usePeriod", period.asText());
                        dose.put("count", drug.path("singleDosage").asText());
                        dose.put("status", dayUse(userDrugsId, day) == null ? "1" : "2");
                    }
                }
                medicines.add(medicine);
            }
        }
        return Reply.ok(medicines);
    }

    private ObjectNode dayUse(String userDrugsId, LocalDate day) {
        for (ObjectNode use : store.table("drugUses")) {
            if (userDrugsId.equals(use.path("userDrugsId").asText()) && day.toString().equals(use.path("drugDate").asText())) {
                return use;
            }
        }
        return null;
    }

    private int weekUses(String recipeDetId, LocalDate day) {
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        int n = 0;
        for (ObjectNode use : store.table("drugUses")) {
            LocalDate used = date(use.path("drugDate").asText());
            if (recipeDetId.equals(use.path("recipeDetId").asText()) && used != null
                    && !used.isBefore(monday) && used.isBefore(monday.plusDays(7))) {
                n++;
            }
        }
        return n;
    }

    /** The drug of a prescription whose recipeDetId is given, of any patient. */
    private JsonNode drug(String recipeDetId) {
        for (JsonNode patient : store.catalogue("archives.json").path("patients")) {
            for (JsonNode recipe : patient.path("recipes")) {
                for (JsonNode drug : recipe.path("drugs")) {
                    if (drug.path("recipeDetId").asText().equals(recipeDetId)) {
                        return drug;
                    }
                }
            }
        }
        return null;
    }

    private Reply useDrug(Call call) {
        LocalDate day = date(call.str("drugDate"));
        if (day == null) {
            return Reply.fail("PARAM_ERROR", "日期格式错误");
        }
        ObjectNode use = Store.JSON.createObjectNode();
        use.put("drugDate", day.toString());
        if ("day".equals(call.str("frequencyType"))) {
            String userDrugsId = String.valueOf(call.str("userDrugsId"));
            JsonNode drug = drug(userDrugsId.replaceFirst("-\\d+$", ""));
            int slot = userDrugsId.matches(".+-\\d+") ? Integer.parseInt(userDrugsId.replaceFirst(".+-", "")) : 0;
            if (drug == null || slot < 1 || slot > drug.path("usePeriods").size()) {
                return Reply.fail("NOT_EXISTS", "用药记录不存在");
            }
            if (dayUse(userDrugsId, day) != null) {
                return Reply.fail("ALREADY_USED", "这次的药已服用");
            }
            use.put("userDrugsId", userDrugsId);
        } else if ("week".equals(call.str("frequencyType"))) {
            JsonNode drug = drug(call.str("recipeDetId"));
            if (drug == null || !drug.has("timesPerWeek")) {
                return Reply.fail("NOT_EXISTS", "用药记录不存在");
            }
            if (weekUses(call.str("recipeDetId"), day) >= drug.path("timesPerWeek").asInt()) {
                return Reply.fail("ALREADY_USED", "本周的药已服完");
            }
            use.put("recipeDetId", call.str("recipeDetId"));
        } else {
            return Reply.fail("PARAM_ERROR", "用药频率错误");
        }
        use.put("opTime", Store.now());
        store.table("drugUses").add(use);
        return Reply.ok("已服用", null);
    }
}
