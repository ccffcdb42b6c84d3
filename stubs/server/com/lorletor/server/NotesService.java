// Part of the stand-in for the platform server (see PlatformServer): module notesService (health education notes).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The notes of data/notes.json, newest first, a page {"count", "list": [jujk model.Note]}:
 * getMcNotesByTagTypeCode those carrying the tag type; getUserHealthMcNotes those for the user:
 * the platform's own and those of the hospital of the user's service team (the account's teamId).
 */
public class NotesService implements ModuleHandler {
    private final Store store;
    private final Orgs orgs;

    public NotesService(Store store) {
        this.store = store;
        orgs = new Orgs(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getMcNotesByTagTypeCode": {
                String type = call.str("typeCode");
                if (type == null) {
                    return Reply.fail("PARAM_ERROR", "标签类型不能为空");
                }
                return Reply.ok(Orgs.page(call, notes(type, null)));
            }
            case "getUserHealthMcNotes": {
                ObjectNode account = store.findAccount("userId", call.str("userId"));
                if (account == null) {
                    return Reply.fail("USER_NOT_EXISTS", "用户不存在");
                }
                JsonNode team = orgs.teamById(account.path("teamId").asText());
                return Reply.ok(Orgs.page(call, notes(null, team == null ? "" : team.path("orgId").asText())));
            }
            default: return Reply.noMethod(call);
        }
    }

    /** The notes with the tag type (any when null) of the platform or the hospital (any when null). */
    private List<ObjectNode> notes(String type, String orgId) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode note : store.catalogue("notes.json").path("notes")) {
            boolean tagged = type == null;
            for (JsonNode t : note.path("typeCodes")) {
                tagged |= t.asText().equals(type);
            }
            String org = note.path("orgId").asText();
            if (tagged && (orgId == null || org.isEmpty() || org.equals(orgId))) {
                ObjectNode copy = note.deepCopy();
                copy.remove("typeCodes");
                list.add(copy);
            }
        }
        list.sort(Comparator.comparing((ObjectNode n) -> n.path("publishDate").asText()).reversed());
        return list;
    }
}
