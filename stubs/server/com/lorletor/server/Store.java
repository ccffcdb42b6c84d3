// Part of the stand-in for the platform server (see PlatformServer): the in-memory state its handlers share.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the server holds while it runs: tables of JSON rows (one per kind of record, named by the
 * module that keeps it), confirmation codes per mobile, uploaded files, and the catalogue data
 * files that the platform's staff would enter (data/*.json beside this class).
 * Accounts live in the table "users", one row a user:
 * {"user": model.User fields, "password": ..., "userPermission": {...}, "hasService", "hasDispatchService", "teamId"}.
 */
public class Store {
    public static final ObjectMapper JSON = new ObjectMapper();
    /** How many confirmation codes one mobile may get a day. */
    static final int CODES_PER_DAY = 10;

    private final Map<String, List<ObjectNode>> tables = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, String> confirmCodes = new HashMap<>();
    private final Map<String, Integer> codesSent = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonNode> catalogues = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The rows of a table, created empty on first use. */
    public synchronized List<ObjectNode> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The next id of a table: 1, 2, 3, ... */
    public synchronized long nextId(String table) {
        long id = ids.getOrDefault(table, 0L) + 1;
        ids.put(table, id);
        return id;
    }

    /** The first row of the table whose field (a path such as "user/mobile") has this value as text. */
    public synchronized ObjectNode find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (ObjectNode row : table(table)) {
            JsonNode v = row.at("/" + field);
            if (!v.isMissingNode() && !v.isNull() && value.equals(v.asText())) {
                return row;
            }
        }
        return null;
    }

    /** The account whose user field (userId, mobile, idCard, logonAcct) has this value. */
    public synchronized ObjectNode findAccount(String userField, String value) {
        return find("users", "user/" + userField, value);
    }

    /** The confirmation code last sent to the mobile and not yet used, or null. */
    public synchronized String confirmCode(String mobile) {
        return confirmCodes.get(mobile);
    }

    /** Makes and remembers a new code for the mobile; null when today's codes are used up. */
    synchronized String issueConfirmCode(String mobile) {
        String key = mobile + "@" + now().substring(0, 10);
        int sent = codesSent.getOrDefault(key, 0);
        if (sent >= CODES_PER_DAY) {
            return null;
        }
        codesSent.put(key, sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        confirmCodes.put(mobile, code);
        return code;
    }

    /** True when the code is the one sent to the mobile; a matching code is used up. */
    synchronized boolean useConfirmCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(confirmCodes.get(mobile))) {
            return false;
        }
        confirmCodes.remove(mobile);
        return true;
    }

    synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** An uploaded file, else a catalogue file under data/files/, else null. */
    public synchronized byte[] file(String name) {
        byte[] data = files.get(name);
        return data != null ? data : dataFile("files/" + name);
    }

    /** A catalogue data file (data/NAME) parsed as JSON; an empty object when there is none. */
    public synchronized JsonNode catalogue(String name) {
        return catalogues.computeIfAbsent(name, k -> {
            try {
                byte[] data = dataFile(k);
                return data == null ? JSON.createObjectNode() : JSON.readTree(data);
            } catch (Exception e) {
                throw new IllegalStateException("bad catalogue data/" + k, e);
            }
        });
    }

    /** The row of one list of a catalogue file whose field has this value, or null. */
    public synchronized JsonNode catalogueRow(String name, String list, String field, String value) {
        for (JsonNode row : catalogue(name).path(list)) {
            if (row.path(field).asText().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Reads data/NAME from the class path, else from the source folder (the working directory is the project). */
    private static byte[] dataFile(String name) {
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = Store.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
            Path p = Paths.get("stubs/server/com/lorletor/server/data", name);
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {"count": all rows, "list": copies of the rows from startRow, "rows" of them at most
     * (defaultRows when the call sends none)}.
     */
    static ObjectNode page(List<? extends JsonNode> rows, Call call, int defaultRows) {
        int start = Math.max(0, Orgs.parseInt(call.str("startRow"), 0));
        int size = Orgs.parseInt(call.str("rows"), defaultRows);
        ObjectNode page = JSON.createObjectNode();
        page.put("count", rows.size());
        ArrayNode list = page.putArray("list");
        for (int i = start; i < rows.size() && i < start + size; i++) {
            list.add(rows.get(i).deepCopy());
        }
        return page;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
