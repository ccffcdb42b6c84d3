// Part of the stand-in for the platform server (see PlatformServer): module weatherService, which stands in
// for the outside weather service the platform asks (data/weather.json).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * getWeatherData: the live weather of the city cityCode (an adcode), or, without one, of the city
 * the asking device is in by its address (the request's "ip"): {"adcode", "city", "lives": [weather]}.
 */
public class WeatherService implements ModuleHandler {
    private final Store store;

    public WeatherService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        if (!"getWeatherData".equals(call.method)) {
            return Reply.noMethod(call);
        }
        JsonNode data = store.catalogue("weather.json");
        String adcode = call.str("cityCode");
        if (adcode == null) {
            String ip = call.str("ip") == null ? "" : call.str("ip");
            adcode = data.path("defaultAdcode").asText();
            for (JsonNode range : data.path("ips")) {
                if (ip.startsWith(range.path("prefix").asText())) {
                    adcode = range.path("adcode").asText();
                }
            }
        }
        for (JsonNode city : data.path("cities")) {
            if (city.path("adcode").asText().equals(adcode)) {
                ObjectNode result = Store.JSON.createObjectNode();
                result.put("adcode", adcode);
                result.put("city", city.path("city").asText());
                result.putArray("lives").add(city.deepCopy());
                return Reply.ok(result);
            }
        }
        return Reply.fail("CITY_NOT_EXISTS", "没有此城市的天气");
    }
}
