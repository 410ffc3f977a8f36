// Stand-in for the gathering API (the app's api_url, base /api/gatherings/<gid>/): a user's social
// objects (GET <userKind>/<userId>/social_objects, each record with its comments), new comments
// (POST <resource>/<id>/comments: 201 saved, or 200 held for moderation when the data file says
// "moderate_comments": true), likes (POST likes) and new posts (POST social_objects).
// Everything posted is kept in its JSON data file, which also holds the sample records and the
// "visitor" author given to what is posted.
// Run: java stubs/servers/api/ApiServer.java [port, default 8089] [data file, default stubs/servers/api/data.json]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ApiServer {
    static final String BASE = "/api/gatherings/";
    static Path file;
    static Map<String, Object> data;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        file = Path.of(args.length > 1 ? args[1] : "stubs/servers/api/data.json");
        data = (Map<String, Object>) new Json(Files.readString(file)).value();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, ApiServer::handle);
        server.start();
        System.out.println("Gathering API stand-in on http://localhost:" + port + BASE + "<gid>/, data in " + file);
    }

    /** Runs on the server's one dispatcher thread, so requests never overlap. */
    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
        int status = 404;
        Object reply = Map.of("error", "not found");
        try {
            Map<String, Object> gathering = child(child(data, "gatherings", true), path[0], true);
            List<Map<String, Object>> objects = child(gathering, "social_objects", false);
            String last = path[path.length - 1];
            if (method.equals("GET") && path.length == 4 && last.equals("social_objects")) {
                List<Object> records = new ArrayList<>();
                for (Map<String, Object> record : objects) {
                    Map author = (Map) record.get("author");
                    if (author != null && path[1].equals(author.get("kind")) && path[2].equals(String.valueOf(author.get("id")))) {
                        records.add(withComments(record, objects));
                    }
                }
                status = 200;
                reply = records;
            } else if (method.equals("POST") && path.length == 4 && last.equals("comments")) {
                boolean held = Boolean.TRUE.equals(data.get("moderate_comments"));
                Map<String, Object> comment = newRecord("comment", body(exchange).get("text"));
                comment.put("resource_type", path[1].replaceAll("s$", ""));
                comment.put("resource_id", Long.parseLong(path[2]));
                comment.put("approved", !held);
                objects.add(comment);
                status = held ? 200 : 201;
                reply = comment;
            } else if (method.equals("POST") && path.length == 2 && last.equals("likes")) {
                Map<String, Object> like = body(exchange);
                List<Map<String, Object>> likes = child(gathering, "likes", false);
                // One like per (entity_id, kind): a later one replaces it.
                likes.removeIf(l -> l.get("entity_id").equals(like.get("entity_id")) && l.get("kind").equals(like.get("kind")));
                likes.add(like);
                status = 201;
                reply = like;
            } else if (method.equals("POST") && path.length == 2 && last.equals("social_objects")) {
                Map<String, Object> body = body(exchange);
                Map<String, Object> post = newRecord((String) body.get("kind"), body.get("text"));
                post.put("feature_id", body.get("feature_id"));
                post.put("approved", true);
                post.put("like_count", 0);
                Map<String, Object> media = (Map) body.get("media");
                if (media != null) {
                    Map<String, Object> mediaObject = new LinkedHashMap<>(Map.of("id", nextId()));
                    if (media.get("image_url") != null) mediaObject.put("image", Map.of("url", media.get("image_url"), "small_url", media.get("image_url")));
                    if (media.get("video_url") != null) mediaObject.put("video", Map.of("url", media.get("video_url")));
                    post.put("media_objects", List.of(mediaObject));
                }
                objects.add(post);
                status = 201;
                reply = post;
            }
            if (status != 404 && method.equals("POST")) {
                Files.writeString(file, write(data, "") + "\n");
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = Map.of("error", String.valueOf(e));
        }
        byte[] bytes = write(reply, "").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static <T> T child(Map<String, Object> map, String key, boolean isMap) {
        return (T) map.computeIfAbsent(key, k -> isMap ? new LinkedHashMap<>() : new ArrayList<>());
    }

    static Map<String, Object> body(HttpExchange exchange) throws IOException {
        return (Map) new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
    }

    static long nextId() {
        long id = (Long) data.getOrDefault("next_id", 1000L);
        data.put("next_id", id + 1);
        return id;
    }

    static Map<String, Object> newRecord(String kind, Object text) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", nextId());
        record.put("kind", kind);
        record.put("text", text);
        record.put("short_text", text instanceof String && ((String) text).length() > 80 ? ((String) text).substring(0, 80) + "…" : text);
        record.put("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        record.put("author", data.get("visitor"));
        return record;
    }

    /** A copy of the record with the comments kept for it (resource_type = its kind, resource_id = its id). */
    static Map<String, Object> withComments(Map<String, Object> record, List<Map<String, Object>> objects) {
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> other : objects) {
            if ("comment".equals(other.get("kind")) && record.get("kind").equals(other.get("resource_type"))
                    && record.get("id").equals(other.get("resource_id"))) {
                comments.add(other);
            }
        }
        Map<String, Object> copy = new LinkedHashMap<>(record);
        copy.put("comments", comments);
        copy.put("comment_count", comments.size());
        return copy;
    }

    /** JSON text; maps and lists are laid out one entry a line down to the records, which take one line each. */
    static String write(Object value, String indent) {
        boolean open = indent.length() < 8;
        String sep = open ? ",\n" + indent + "  " : ",";
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.append(out.length() == 0 ? "" : sep).append(quote(e.getKey())).append(open ? ": " : ":").append(write(e.getValue(), indent + "  "));
            }
            return out.length() == 0 ? "{}" : open ? "{\n" + indent + "  " + out + "\n" + indent + "}" : "{" + out + "}";
        }
        if (value instanceof List) {
            for (Object item : (List) value) {
                out.append(out.length() == 0 ? "" : sep).append(write(item, indent + "  "));
            }
            return out.length() == 0 ? "[]" : open ? "[\n" + indent + "  " + out + "\n" + indent + "]" : "[" + out + "]";
        }
        return value instanceof String ? quote((String) value) : String.valueOf(value);
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    /** A small JSON reader: maps, lists, strings, Long or Double numbers, booleans and null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        skip();
                        if (c == '{') {
                            String key = string();
                            skip();
                            i++; // the ':'
                            map.put(key, value());
                        } else {
                            list.add(value());
                        }
                        skip();
                    } while (s.charAt(i++) == ',');
                }
                return c == '{' ? map : list;
            }
            if (c == '"') return string();
            for (Object literal : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(literal), i)) {
                    i += String.valueOf(literal).length();
                    return literal;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        String string() {
            StringBuilder out = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
