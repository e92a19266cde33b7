package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The stand-in server's paths, one per task the app registers (see ApiServer).
 */
class ServerRoutes {

    static void register(final ApiServer s) {
        // 1001008: resume stat; counts the user's returns to the foreground
        s.route("sys/resume", r -> {
            String uid = r.session.containsKey("uid") ? (String) r.session.get("uid") : r.param("uId");
            Map<String, Integer> counts = s.resumeCounts();
            int count = counts.containsKey(uid) ? counts.get(uid) + 1 : 1;
            counts.put(uid, count);
            return new JSONObject().put("counter", count);
        });

        // 1003010: the logged-in user's profile
        s.route("u/info", r -> new JSONObject().put("user", s.user(ApiServer.uid(r))));
    }
}
