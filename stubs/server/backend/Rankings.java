/*
 * Part of the backend stand-in (see Backend.java): reading-time rankings. Stands in for
 * pcRankList, pcAuthorTimes, pcPublisherTimes, pcMyReads, pcSyncInfo and authorReaderCount,
 * counted from the table "read_times" (rows {email, name, bookId, month "YYYY-MM", ms}) that
 * reading-time syncs fill; books, writers and publishers come from the catalogue seed.
 */
package backend;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class Rankings {
    static final long EVERY_MS = 60 * 60_000L;

    private Rankings() {}

    static void register() {
        Backend.ACTIONS.put("pcRankList", r -> rankList(r.param("period", "all")));
        Backend.ACTIONS.put("pcAuthorTimes", r -> new JSONObject().put("ok", true)
                .put("authors", totals(rows("all"), "writerId", "writerId")));
        Backend.ACTIONS.put("pcPublisherTimes", r -> new JSONObject().put("ok", true)
                .put("publishers", totals(rows("all"), "publisherId", "publisherId")));
        Backend.ACTIONS.put("pcMyReads", Rankings::myReads);
        Backend.ACTIONS.put("pcSyncInfo", r -> syncInfo());
        Backend.ACTIONS.put("authorReaderCount", Rankings::authorReaderCount);
    }

    /** The read_times rows of a period: this month, this year, or all. */
    static List<JSONObject> rows(String period) throws Exception {
        String month = YearMonth.now(ZoneId.of("Asia/Dhaka")).toString();
        JSONArray t = Backend.store.table("read_times");
        List<JSONObject> out = new ArrayList<>();
        synchronized (t) {
            for (int i = 0; i < t.length(); i++) {
                JSONObject row = t.getJSONObject(i);
                String m = row.optString("month");
                boolean in = "month".equals(period) ? m.equals(month)
                        : "year".equals(period) ? m.startsWith(month.substring(0, 4)) : true;
                if (in && row.optLong("ms") > 0) out.add(row);
            }
        }
        return out;
    }

    private static int bookField(int bookId, String field) throws Exception {
        JSONObject b = Catalogue.book(bookId);
        return b == null ? 0 : b.optInt(field);
    }

    /** Sums ms by the book's field (bookId, writerId, publisherId), largest first. */
    static JSONArray totals(List<JSONObject> rows, String field, String outKey) throws Exception {
        Map<Integer, Long> sum = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            int bookId = row.getInt("bookId");
            int key = "bookId".equals(field) ? bookId : bookField(bookId, field);
            if (key > 0) sum.merge(key, row.optLong("ms"), Long::sum);
        }
        List<Map.Entry<Integer, Long>> list = new ArrayList<>(sum.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, Long> e : list) out.put(new JSONObject().put(outKey, e.getKey()).put("totalMs", e.getValue()));
        return out;
    }

    static JSONArray readers(List<JSONObject> rows) throws Exception {
        Map<String, Long> ms = new LinkedHashMap<>();
        Map<String, Set<Integer>> books = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            String email = row.optString("email").trim().toLowerCase();
            if (email.isEmpty()) continue;
            ms.merge(email, row.optLong("ms"), Long::sum);
            books.computeIfAbsent(email, k -> new HashSet<>()).add(row.getInt("bookId"));
            if (!row.optString("name").isEmpty()) names.put(email, row.optString("name"));
        }
        List<String> order = new ArrayList<>(ms.keySet());
        order.sort((a, b) -> Long.compare(ms.get(b), ms.get(a)));
        JSONArray out = new JSONArray();
        for (String email : order) {
            out.put(new JSONObject().put("email", email).put("name", names.getOrDefault(email, ""))
                    .put("photo", "").put("bookCount", books.get(email).size()).put("totalMs", ms.get(email)));
        }
        return out;
    }

    static JSONObject rankList(String period) throws Exception {
        List<JSONObject> rows = rows(period);
        return new JSONObject().put("ok", true).put("period", period).put("readers", readers(rows))
                .put("books", totals(rows, "bookId", "bookId")).put("authors", totals(rows, "writerId", "writerId"));
    }

    static Object myReads(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject row : rows(r.param("period", "all"))) {
            if (row.optString("email").equalsIgnoreCase(email)) mine.add(row);
        }
        return new JSONObject().put("ok", true).put("books", totals(mine, "bookId", "bookId"));
    }

    static JSONObject syncInfo() throws Exception {
        JSONObject board = new JSONObject();
        for (String period : new String[] {"month", "year", "all"}) {
            List<JSONObject> rows = rows(period);
            JSONArray readers = new JSONArray();
            JSONArray all = readers(rows);
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                readers.put(new JSONObject().put("name", o.getString("name")).put("email", o.getString("email"))
                        .put("totalMs", o.getLong("totalMs")));
            }
            JSONArray authors = new JSONArray();
            JSONArray byWriter = totals(rows, "writerId", "writerId");
            for (int i = 0; i < byWriter.length(); i++) {
                JSONObject o = byWriter.getJSONObject(i);
                authors.put(new JSONObject().put("name", writerName(o.getInt("writerId"))).put("totalMs", o.getLong("totalMs")));
            }
            board.put(period, new JSONObject().put("readers", readers)
                    .put("books", totals(rows, "bookId", "bookId")).put("authors", authors));
        }
        return new JSONObject().put("ok", true).put("everyMs", EVERY_MS).put("board", board);
    }

    private static String writerName(int writerId) throws Exception {
        JSONArray books = Backend.store.seedArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            if (b.optInt("writerId") == writerId) return b.optString("writerName_bn");
        }
        return "";
    }

    /** How many distinct readers read any book of the writer. */
    static Object authorReaderCount(Request r) throws Exception {
        int writerId = r.intParam("writerId", 0);
        if (writerId <= 0) return new JSONObject().put("ok", false);
        Set<String> readers = new HashSet<>();
        for (JSONObject row : rows("all")) {
            if (bookField(row.getInt("bookId"), "writerId") == writerId) readers.add(row.optString("email").toLowerCase());
        }
        return new JSONObject().put("ok", true).put("count", readers.size());
    }
}
