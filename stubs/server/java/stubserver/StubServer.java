/*
 * A small replacement of the app's server for runs and tests. It computes its answers from
 * stubdata/videos.json (on the class path) and from what is posted or uploaded, keeping every
 * change in memory, and serves the picture and video files under /media/.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * One instance holds a mutable copy of the data file. answer() and the public readers are
 * synchronized on the instance, so request threads from the cached pool and a test thread calling
 * tokens(), uploads() or video() see changes one at a time.
 */
public class StubServer {

    /**
     * The number of items on one page of every list answer built by page().
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Ids are compared as integers, so "10" comes before "9". An id that is not a number makes the
     * sort throw NumberFormatException.
     */
    private static final Comparator<Video> NEWEST =
            Comparator.comparingInt((Video v) -> Integer.parseInt(v.id)).reversed();
    /**
     * Sorts by view count, highest first, and breaks ties by newest. For example, two videos with
     * 5 views and ids 3 and 7 are ordered 7, then 3.
     */
    private static final Comparator<Video> POPULAR =
            Comparator.comparingInt((Video v) -> v.viewCount).reversed().thenComparing(NEWEST);

    /** The data file. Group items and apps are kept as read; their image gets the media URL on output. */
    private static class Data {
        /**
         * The thumbnail file name given to every uploaded video.
         */
        String defaultThumb;
        /**
         * Gson fills these fields from the JSON keys of the same names. Each map must have an
         * "image" key for withImages to use.
         */
        List<Map<String, String>> categories, languages, celebrities, customs, apps;
        List<Video> videos;
    }

    /** One video; thumb and video are file names under /media/, cats the ids of its groups. */
    private static class Video {
        /**
         * id must be an integer string: NEWEST parses it, and upload derives new ids from it.
         */
        String id, title, thumb, video;
        int likes, unlikes, favorites, viewCount;
        /**
         * Gson builds Video through its implicit no-argument constructor, so a record without
         * "cats" keeps this empty list. Uploaded videos also start with an empty list, so they
         * appear in no category.
         */
        List<String> cats = new ArrayList<>();
    }

    /** One part of a multipart body; fileName is null for a text part. */
    private static class Part {
        String fileName;
        byte[] content;
    }

    private final Gson gson = new Gson();
    private final Data data;
    /**
     * FCM tokens in the order they arrived, duplicates included.
     */
    private final List<String> tokens = new ArrayList<>();
    private final List<Map<String, String>> uploads = new ArrayList<>();
    /**
     * Volatile because handle reads it outside the lock, from request threads.
     */
    private volatile boolean failing;
    /**
     * Set by start(), which makes a new temporary directory each time. Uploads are stored there
     * and serveMedia looks there first.
     */
    private Path uploadDir;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer() {
        // The data file is read once. Every later change lives only in this instance and is never
        // written back.
        try (Reader reader = new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubdata/videos.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts serving on the loopback address; port 0 picks a free one. Returns the port. */
    public synchronized int start(int port) throws IOException {
        uploadDir = Files.createTempDirectory("stubserver");
        // A backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context catches every path; handle splits /media/ from the API names.
        server.createContext("/", this::handle);
        // A cached pool gives each exchange its own thread. This is why answer() is synchronized.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        // With port 0, this is the port the system actually chose.
        return server.getAddress().getPort();
    }

    public synchronized String baseUrl() {
        // Valid only after start(). It names the same loopback address the server is bound to.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        // A delay of 0 stops at once, without waiting for exchanges that are still open.
        // shutdownNow then interrupts handler threads that are still running.
        server.stop(0);
        executor.shutdownNow();
    }

    /** While true, every endpoint except /media answers HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized List<String> tokens() {
        // A new list on each call, so callers can neither change the stored tokens nor see later
        // additions through it.
        return new ArrayList<>(tokens);
    }

    /** One map per accepted upload: name, email, title, lang, file_name and file_size. */
    public synchronized List<Map<String, String>> uploads() {
        // The list is a copy, but the maps inside it are the stored objects themselves.
        return new ArrayList<>(uploads);
    }

    /** The video's current record (file names, counts and category ids), or null. */
    public synchronized Map<String, Object> video(String id) {
        Video v = find(id);
        if (v == null) {
            return null;
        }
        // An empty media prefix leaves thumb and video as bare file names.
        Map<String, Object> record = item(v, "");
        record.put("cats", new ArrayList<>(v.cats));
        return record;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer();
        // Defaults to port 8089 when no argument is given.
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(stub.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // Media is checked before failing, so setFailing(true) never blocks pictures or
            // videos.
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
                return;
            }
            if (failing) {
                send(ex, 500, null, null);
                return;
            }
            // The body is read in full on every request, GET included, and only upload.php uses
            // it.
            byte[] body = ex.getRequestBody().readAllBytes();
            String media = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/";
            // Only the last segment selects the endpoint, so "/api/vid_default.php" and
            // "/x/y/vid_default.php" give the same answer.
            String name = path.substring(path.lastIndexOf('/') + 1);
            Object answer = answer(name, query(ex.getRequestURI().getRawQuery()), media,
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            // An Integer answer is sent as a bare status with no body. Anything else is serialized
            // to JSON with status 200.
            if (answer instanceof Integer) {
                send(ex, (Integer) answer, null, null);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            // Closes the exchange even when answering throws. The exception still propagates to
            // HttpServer.
            ex.close();
        }
    }

    /** The JSON answer of an endpoint, or an Integer status code for an answer without body. */
    private synchronized Object answer(String name, Map<String, String> q, String media,
                                       String contentType, byte[] body) throws IOException {
        switch (name) {
            case "vid_default.php":
                // Lists every video, newest first. The page comes from the "page" query parameter.
                return page(data.videos.stream(), NEWEST, q, media);
            case "vid_trend.php":
                return page(data.videos.stream(), POPULAR, q, media);
            case "category_list.php": {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("success", "true");
                // The group lists are sent as copies with image URLs. The stored maps keep their
                // bare file names.
                answer.put("categories", withImages(data.categories, media));
                answer.put("languages", withImages(data.languages, media));
                answer.put("celebrities", withImages(data.celebrities, media));
                answer.put("customs", withImages(data.customs, media));
                return answer;
            }
            case "category_videos.php": {
                String cat = q.get("cat_id");
                // Any sort_by other than "popular", including a missing one, sorts newest first.
                Comparator<Video> order = "popular".equals(q.get("sort_by")) ? POPULAR : NEWEST;
                // Without cat_id, cat is null and no video's list contains it, so the page is
                // empty with total 0.
                return page(data.videos.stream().filter(v -> v.cats.contains(cat)), order, q, media);
            }
            case "related_videos.php": {
                String id = q.get("id");
                Video video = find(id);
                // Only the first category of the video counts. An unknown id, or a video with no
                // categories, gives null and so an empty page. The video itself is always left
                // out.
                String cat = video == null || video.cats.isEmpty() ? null : video.cats.get(0);
                return page(data.videos.stream().filter(v -> !v.id.equals(id) && v.cats.contains(cat)),
                        NEWEST, q, media);
            }
            case "video_view.php": {
                Video video = find(q.get("vid_id"));
                if (video == null) {
                    // An unknown or missing vid_id gives 400 and leaves the counts unchanged.
                    return 400;
                }
                // The new count changes POPULAR order on every later trending or "popular"
                // category list.
                video.viewCount++;
                return 200;
            }
            case "video_action.php": {
                Video video = find(q.get("vid_id"));
                // String.valueOf turns a missing type into "null", which falls to act's default
                // branch and gives 400. Switching on the null itself would throw.
                return video != null && act(String.valueOf(q.get("type")), video) ? 200 : 400;
            }
            case "fcm_register.php":
                // A missing token is stored as null and still answered with 200.
                tokens.add(q.get("token"));
                return 200;
            case "upload.php":
                // The result is a map, so a failed upload is still HTTP 200, with success "false"
                // in the body.
                return upload(contentType, body);
            case "apps_list.php":
                return withImages(data.apps, media);
            default:
                return 404;
        }
    }

    /** Applies a like / unlike / favorite action; false for an unknown type. */
    private static boolean act(String type, Video v) {
        // The "_remove" types floor at zero: like_remove on 0 likes leaves 0.
        switch (type) {
            case "like": v.likes++; break;
            case "unlike": v.unlikes++; break;
            case "favorite": v.favorites++; break;
            case "like_remove": v.likes = Math.max(0, v.likes - 1); break;
            case "unlike_remove": v.unlikes = Math.max(0, v.unlikes - 1); break;
            case "favorite_remove": v.favorites = Math.max(0, v.favorites - 1); break;
            default: return false;
        }
        return true;
    }

    /** Stores an uploaded video and adds it to the list; success "false" when a part is missing or empty. */
    private Map<String, String> upload(String contentType, byte[] body) throws IOException {
        // Not synchronized itself; it is called only from answer(), which already holds the lock.
        Map<String, Part> parts = multipart(contentType, body);
        Map<String, String> answer = new HashMap<>();
        for (String key : new String[]{"name", "email", "title", "lang", "vid_file"}) {
            // All five parts must be present and non-empty, so an empty title fails just as a
            // missing file does.
            if (!parts.containsKey(key) || parts.get(key).content.length == 0) {
                answer.put("success", "false");
                return answer;
            }
        }
        Part file = parts.get("vid_file");
        // The new id is one more than the highest existing id: ids 1 to 12 give 13, and an empty
        // list gives 1. An earlier upload raises the maximum, so ids never repeat within one
        // instance.
        int id = data.videos.stream().mapToInt(v -> Integer.parseInt(v.id)).max().orElse(0) + 1;
        String fileName = file.fileName == null ? "" : file.fileName;
        // Keeps the client's extension from the last dot, so "clip.MOV" becomes "upload13.MOV". A
        // file name without a dot, or no file name at all, becomes "upload13.mp4".
        String stored = "upload" + id + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".mp4");
        // Written under the stored name, which is also the name serveMedia finds it by.
        Files.write(uploadDir.resolve(stored), file.content);

        Map<String, String> upload = new LinkedHashMap<>();
        for (String key : new String[]{"name", "email", "title", "lang"}) {
            // Text parts are decoded as UTF-8.
            upload.put(key, new String(parts.get(key).content, StandardCharsets.UTF_8));
        }
        upload.put("file_name", fileName);
        // The size in bytes, kept as a string like the other fields.
        upload.put("file_size", String.valueOf(file.content.length));
        uploads.add(upload);

        Video video = new Video();
        video.id = String.valueOf(id);
        video.title = upload.get("title");
        video.thumb = data.defaultThumb;
        video.video = stored;
        // Added to the shared list, so with the highest id it leads the next newest-first list.
        // Its counts start at 0.
        data.videos.add(video);
        answer.put("success", "true");
        return answer;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        // Matches a boundary with or without quotes, ending at a quote or semicolon:
        // "multipart/form-data; boundary=XyZ" gives XyZ. With no boundary the map is empty, so
        // upload answers success "false".
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        // Every delimiter is CRLF "--" boundary; the body's first one has no CRLF, so add it.
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The copy, two bytes longer, makes the first delimiter look like all the others, so one
        // search finds them all.
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        // ISO-8859-1 turns each ASCII character into exactly one byte, so these patterns match the
        // raw body bytes.
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The \b keeps this from matching the "name=" inside "filename=".
        Pattern namePattern = Pattern.compile("\\bname=\"([^\"]*)\"");
        Pattern fileNamePattern = Pattern.compile("filename=\"([^\"]*)\"");

        int pos = indexOf(b, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(b, delimiter, start);
            int headersEnd = indexOf(b, headerEnd, start);
            // Ends at the closing delimiter: after it there is no further delimiter, or no blank
            // line before one. Parts after a malformed part are dropped.
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            // Part headers are decoded as UTF-8, so non-ASCII field or file names are read as
            // sent.
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = namePattern.matcher(headers);
            if (name.find()) {
                Part part = new Part();
                Matcher fileName = fileNamePattern.matcher(headers);
                part.fileName = fileName.find() ? fileName.group(1) : null;
                // The content runs from after the blank line up to the next delimiter, which
                // starts with CRLF. The line break that ends the content is therefore not part of
                // it.
                part.content = Arrays.copyOfRange(b, headersEnd + headerEnd.length, next);
                // A part without a name is skipped. When two parts share a name, the later one
                // replaces the earlier.
                parts.put(name.group(1), part);
            }
            pos = next;
        }
        return parts;
    }

    /**
     * A plain byte-by-byte search that returns the first index at or after from, or -1. It also
     * returns -1 when the needle is longer than what remains.
     */
    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A list answer: the matching videos in order, page (1-based, default 1) of PAGE_SIZE, and the total. */
    private Map<String, Object> page(Stream<Video> videos, Comparator<Video> order, Map<String, String> q, String media) {
        List<Video> all = videos.sorted(order).collect(Collectors.toList());
        // Page p starts at (p - 1) * 10, clamped to the list. With 23 matches, page 3 gives 20 to
        // 23. Page 0 or a negative page acts as page 1, and a page past the end gives an empty
        // data list. A non-numeric page throws NumberFormatException.
        int from = Math.max(0, Math.min(all.size(), (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * PAGE_SIZE));
        int to = Math.min(all.size(), from + PAGE_SIZE);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", "true");
        // The total counts every match, not only the page sent.
        answer.put("total", all.size());
        // The page is mapped at once, so the answer holds no view into the sorted list.
        answer.put("data", all.subList(from, to).stream().map(v -> item(v, media)).collect(Collectors.toList()));
        return answer;
    }

    /** A VideoItem as the app reads it, file names prefixed with media. */
    private static Map<String, Object> item(Video v, String media) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", v.id);
        item.put("title", v.title);
        item.put("thumb", media + v.thumb);
        item.put("video", media + v.video);
        item.put("likes", v.likes);
        item.put("unlikes", v.unlikes);
        item.put("favorites", v.favorites);
        // Counts are sent as JSON numbers, while the id stays a string.
        item.put("viewCount", v.viewCount);
        return item;
    }

    /** Copies of the items with their image file name turned into a media URL. */
    private static List<Map<String, String>> withImages(List<Map<String, String>> items, String media) {
        List<Map<String, String>> copies = new ArrayList<>();
        for (Map<String, String> item : items) {
            // Each request gets a fresh copy carrying its own host in the URL, while the stored
            // map keeps only the file name.
            Map<String, String> copy = new LinkedHashMap<>(item);
            copy.put("image", media + item.get("image"));
            copies.add(copy);
        }
        return copies;
    }

    private Video find(String id) {
        for (Video v : data.videos) {
            // A linear search. A null or unknown id matches nothing and gives null.
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    /** Serves stubdata/media/name or an uploaded file; 404 when there is none. */
    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        // An empty name, or one containing "/", gets 404, so lookups stay at one directory level.
        if (!name.isEmpty() && !name.contains("/")) {
            Path uploaded = uploadDir.resolve(name);
            // Uploads are checked first, so an uploaded file hides a resource that has the same
            // name.
            if (Files.isRegularFile(uploaded)) {
                bytes = Files.readAllBytes(uploaded);
            } else {
                try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/media/" + name)) {
                    // A missing resource gives a null stream. Try-with-resources skips closing it,
                    // and the null bytes lead to 404.
                    bytes = in == null ? null : in.readAllBytes();
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, null, null);
            return;
        }
        // Only .png and .mp4 get their own type; every other file is sent as octet-stream.
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    /**
     * Splits on "&" and decodes keys and values, where "+" becomes a space. "a=1&b" gives a=1 and
     * b=""; a repeated key keeps its last value.
     */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** Sends the status with the body, or with no body when body is null. */
    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        // A length of -1 tells HttpExchange that there is no body. A length of 0 would mean a
        // chunked body of any size.
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
    }
}
