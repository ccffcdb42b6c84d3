// Part of the stand-in for the platform server (see PlatformServer): module orgTeamService (care teams of data/orgs.json).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * getOrgTeams: a page {"count", "list": [model.Team]} of the teams, of one hospital (orgId) and
 * department (depId) when given, recommended ones first; getOrgTeamByTeamId: one model.TeamDetail;
 * getStaffTeams: the teams of the doctor whose platform account is userId; getUserServiceTeamByUserId:
 * the team serving the user (the account's "teamId", set when the user takes up a service).
 */
public class OrgTeamService implements ModuleHandler {
    private final Store store;
    private final Orgs orgs;

    public OrgTeamService(Store store) {
        this.store = store;
        orgs = new Orgs(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getOrgTeams": return getOrgTeams(call);
            case "getOrgTeamByTeamId": return teamDetail(call.str("teamId"));
            case "getStaffTeams": return getStaffTeams(call);
            case "getUserServiceTeamByUserId": return getUserServiceTeam(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply getOrgTeams(Call call) {
        String orgId = call.str("orgId");
        String depId = call.str("depId");
        List<JsonNode> teams = new ArrayList<>();
        for (JsonNode team : orgs.list("teams")) {
            if ((orgId == null || orgId.equals(team.path("orgId").asText()))
                    && (depId == null || depId.equals(team.path("depId").asText()))) {
                teams.add(orgs.team(team));
            }
        }
        teams.sort(Comparator.comparing((JsonNode t) -> !"1".equals(t.path("isRecommend").asText())));
        return Reply.ok(Orgs.page(call, teams));
    }

    private Reply teamDetail(String teamId) {
        JsonNode team = orgs.teamById(teamId);
        return team == null ? Reply.fail("TEAM_NOT_EXISTS", "团队不存在") : Reply.ok(orgs.teamDetail(team));
    }

    private Reply getStaffTeams(Call call) {
        JsonNode staff = orgs.byField("staff", "userId", call.str("userId"));
        ArrayNode list = Store.JSON.createArrayNode();
        if (staff == null) {
            return Reply.ok(list);
        }
        for (JsonNode team : orgs.list("teams")) {
            for (JsonNode member : team.path("members")) {
                if (member.path("staffId").asText().equals(staff.path("staffId").asText())) {
                    list.add(orgs.team(team));
                }
            }
        }
        return Reply.ok(list);
    }

    private Reply getUserServiceTeam(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        String teamId = account.path("teamId").asText();
        if (teamId.isEmpty()) {
            return Reply.fail("NO_TEAM", "您还没有服务团队");
        }
        return teamDetail(teamId);
    }
}
