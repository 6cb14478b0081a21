/*
 * Stand-in for the app's backend (not served): the state behind StubServer and the endpoints of
 * works.vlog.net.request.*, each answer computed from that state. Users, videos, follows, likes and
 * comments are seeded from seed.json beside this file; the seed's events are replayed through the
 * same code as requests, so they also make the seed's notifications. URLs are kept as paths and
 * made absolute with the server's base URL when answered.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Each API call goes through call to answer, which switches on the endpoint name, checks fields
 * with need and present, finds the caller with me or viewer, and builds the reply from
 * LinkedHashMaps so the JSON keeps the key order written here. All state lives in the in-memory
 * maps and lists below, and one counter, nextId, numbers comments, notification ids and their
 * ordering seq, and avatar files alike. The constructor loads users before replaying events,
 * because note drops any notification whose recipient is not yet in byName. Refusals are thrown as
 * ApiError, and call counts a change only when answer returns.
 */
final class Backend {

    /**
     * A refused call: the envelope carries code as Status and the message as ErrMsg.
     */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    // Codes of works.vlog.net.base.ErrorCode
    static final String MISSING = "005", BAD_DATA = "025", NOT_FOUND = "-3006", RE_LOGIN = "-4008",
            NAME_FORMAT = "-4010", NAME_SET = "-4011", NAME_TAKEN = "-4013";
    /**
     * Read-only endpoints whose names lack the get/ prefix; call skips its change count for these
     * and for every get/ name.
     */
    static final Set<String> GETS = new HashSet<>(Arrays.asList("following", "get/notification_config", "video", "export"));
    /**
     * Exactly the names answer has a case for; any other name reaches its default and fails with
     * NOT_FOUND.
     */
    static final Set<String> ENDPOINTS = new HashSet<>(Arrays.asList("oauth_login", "set/username", "get/profile",
            "set/bio", "set/avatar", "set/follow", "get/follows_list", "get/following_list", "get/user_video_list",
            "get/other_video_list", "get/follows_video_list", "set/video_like", "set/comment", "get/comment",
            "get/notification_history", "get/notification_config", "set/notification_config",
            "set/notification_firebase_token", "video/actions/new", "following", "video", "export"));
    /**
     * The order matches the indexes of User.config and the keys get/notification_config returns.
     */
    private static final String[] SWITCHES = {"Like", "Follow", "Comment", "CommentReply", "At"};
    /**
     * Prefixes joined with the URL an upload gives, forming the stored path that url later makes
     * absolute.
     */
    private static final String VIDEO_BUCKET = "/storage/vlog-works-videos/", THUMB_BUCKET = "/storage/vlog-works-video-thumbnails/";

    /**
     * The same object sits in byOpenId from its first login, in byToken under its current refresh
     * token, and in byName only once it has a name.
     */
    private static final class User {
        String openId, refreshToken, name, nick, bio = "", oathType, avatar180, avatar1024;
        // Like, Follow, Comment, CommentReply, At as NotificationConfig reads them
        final int[] config = {1, 1, 1, 1, 1};
        /**
         * Keyed by device id, so a new token for the same device replaces the old one.
         */
        final Map<String, String> pushTokens = new HashMap<>();
    }

    private static final class Media {
        final String quantity, path;
        final int width, height;

        Media(String quantity, int width, int height, String path) {
            this.quantity = quantity;
            this.width = width;
            this.height = height;
            this.path = path;
        }
    }

    /**
     * uploaded is epoch milliseconds; shortId is the first eight hex digits of the SHA-1 of id.
     */
    private static final class Video {
        String id, shortId, owner, title;
        long duration, uploaded;
        int views;
        final List<Media> thumbs = new ArrayList<>(), addresses = new ArrayList<>();
        /**
         * A set, so a second like by the same user adds nothing and makes no second notification.
         */
        final Set<String> likers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private static final class Comment {
        long id, time;
        /**
         * replyTo holds NoticeTo as sent, which may be empty.
         */
        String user, content, replyTo;
    }

    /**
     * One notification; likes of a video and follows are gathered per recipient and day, newest
     * user first, and move to the top (a new seq) when they grow.
     */
    private static final class Note {
        /**
         * msgId is fixed when the note is made, while seq is renewed each time a user is added;
         * day is the UTC date in yyyy-MM-dd form.
         */
        long msgId, seq, time;
        String to, type, day, videoId;
        Comment comment;
        /**
         * count and version both rise by one for every user added.
         */
        int count, version;
        final LinkedList<String> users = new LinkedList<>();
    }

    private final String base;
    /**
     * Three indexes over the same User objects, so identity comparisons such as other == u hold
     * across them.
     */
    private final Map<String, User> byOpenId = new HashMap<>(), byName = new HashMap<>(), byToken = new HashMap<>();
    /**
     * Insertion order; every listing sorts its own copy.
     */
    private final Map<String, Video> videos = new LinkedHashMap<>();
    // [follower, followed], oldest first
    private final List<String[]> follows = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    // [playlist id, title, tag]
    private final List<String[]> topics = new ArrayList<>();
    /**
     * Shared by comments, notes and avatar files, so no two of them get the same number.
     */
    private long nextId = 1;
    /**
     * Calls answered without error that were not reads; export reports it as Version 1.<changes>.
     */
    private int changes;

    Backend(String base) throws IOException {
        this.base = base;
        JsonObject seed;
        // Read from the classpath beside this class.
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("Users")) {
            JsonObject o = e.getAsJsonObject();
            // Logging in with the seed's AccessToken makes the OpenId derive from it, exactly as a
            // live oauth_login would.
            User u = login(o.get("AccessToken").getAsString(), o.get("OAthType").getAsString());
            // The random token login stored is dropped before the seed's token is keyed, so only
            // the known token signs in as this user.
            byToken.remove(u.refreshToken);
            u.refreshToken = o.get("RefreshToken").getAsString();
            byToken.put(u.refreshToken, u);
            u.name = o.get("UserName").getAsString();
            u.bio = o.get("Bio").getAsString();
            u.avatar180 = "/img/" + o.get("Color").getAsString() + "-180x180.png";
            u.avatar1024 = "/img/" + o.get("Color").getAsString() + "-1024x1024.png";
            byName.put(u.name, u);
        }
        for (JsonElement e : seed.getAsJsonArray("Videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.id = o.get("VideoID").getAsString();
            v.shortId = sha1(v.id).substring(0, 8);
            v.owner = o.get("UserName").getAsString();
            v.title = o.get("Title").getAsString();
            v.duration = o.get("Duration").getAsLong();
            // MinutesAgo of 90 gives now minus 5,400,000 ms.
            v.uploaded = now - o.get("MinutesAgo").getAsLong() * 60000;
            v.views = o.get("ViewCount").getAsInt();
            String color = o.get("Color").getAsString();
            v.thumbs.add(new Media("LOW", 320, 180, "/img/" + color + "-320x180.png"));
            v.thumbs.add(new Media("MEDIUM", 640, 360, "/img/" + color + "-640x360.png"));
            v.thumbs.add(new Media("HIGH", 1280, 720, "/img/" + color + "-1280x720.png"));
            // Each seeded video gets one HIGH address.
            v.addresses.add(new Media("HIGH", 1280, 720, "/media/" + v.id + ".mp4"));
            videos.put(v.id, v);
        }
        for (JsonElement e : seed.getAsJsonArray("Topics")) {
            JsonObject o = e.getAsJsonObject();
            topics.add(new String[]{o.get("ID").getAsString(), o.get("Title").getAsString(), o.get("Tag").getAsString()});
        }
        List<JsonArray> events = new ArrayList<>();
        seed.getAsJsonArray("Events").forEach(e -> events.add(e.getAsJsonArray()));
        // Largest MinutesAgo first, so the oldest event replays first; events 120 and 30 minutes
        // ago run in that order, keeping follows oldest first, comments in time order and note seq
        // rising with time.
        events.sort(Comparator.comparingLong((JsonArray a) -> -a.get(3).getAsLong()));
        for (JsonArray a : events) {
            String kind = a.get(0).getAsString(), user = a.get(1).getAsString(), target = a.get(2).getAsString();
            long time = now - a.get(3).getAsLong() * 60000;
            if (kind.equals("follow")) {
                follow(user, target, time);
            } else if (kind.equals("like")) {
                like(user, videos.get(target), time);
            } else {
                // An empty NoticeTo means only the owner is notified, since note ignores an empty
                // recipient.
                comment(user, videos.get(target), a.get(4).getAsString(), "", time);
            }
        }
    }

    boolean isVideo(String id) {
        return videos.containsKey(id);
    }

    Map<String, String> pushTokens(String name) {
        return new HashMap<>(byName.get(name).pushTokens);
    }

    byte[] avatar(String file) {
        return avatars.get(file);
    }

    /**
     * Answers one API call: the returned object becomes the envelope's Data.
     */
    Object call(String endpoint, Map<String, String> p, String body) {
        // A call that throws never reaches the count below, so refused calls leave export's
        // Version unchanged.
        Object data = answer(endpoint, p, body);
        if (!GETS.contains(endpoint) && !endpoint.startsWith("get/")) {
            changes++;
        }
        return data;
    }

    private Object answer(String endpoint, Map<String, String> p, String body) {
        long now = System.currentTimeMillis();
        switch (endpoint) {
            case "oauth_login": {
                User u = login(need(p, "AccessToken"), need(p, "OAthType"));
                // A user who has not chosen a name yet gets a null UserName and the generated nick
                // as NickName.
                return map("RefreshToken", u.refreshToken, "OpenId", u.openId, "UserName", u.name, "OAthType", need(p, "OAthType"),
                        "NickName", u.name != null ? u.name : u.nick, "Avatar", url(u.avatar180));
            }
            case "set/username":
                return setUserName(p);
            case "get/profile":
                // userInfo adds RefreshToken only when the viewer is the profile's own user.
                return userInfo(target(need(p, "UserName")), viewer(p));
            case "set/bio":
                // Bio must be sent but may be empty, which clears it.
                me(p).bio = present(p, "Bio");
                return "";
            case "set/avatar":
                return setAvatar(me(p), need(p, "AvatarBase64"));
            case "set/follow": {
                User u = me(p);
                User other = target(need(p, "FollowName"));
                // Identity comparison works because byName and byToken hold the same objects.
                if (other == u) {
                    throw new ApiError(BAD_DATA, "a user cannot follow themself");
                }
                // Any value other than true, in any case, counts as a follow; cancelling removes
                // the edge but keeps any notification it made.
                if (Boolean.parseBoolean(need(p, "IsCancel"))) {
                    follows.removeIf(f -> f[0].equals(u.name) && f[1].equals(other.name));
                } else {
                    follow(u.name, other.name, now);
                }
                return "";
            }
            case "get/follows_list":
                return authors(names(need(p, "UserName"), true), viewer(p), p);
            case "get/following_list":
                return authors(names(need(p, "UserName"), false), viewer(p), p);
            case "get/user_video_list": {
                String name = target(need(p, "UserName")).name;
                return videoPage(name::equals, viewer(p), p);
            }
            case "get/other_video_list": {
                String name = target(need(p, "OtherName")).name;
                // The viewer comes from MyName without a token; a name that is not a user gives a
                // null viewer, so every IsLike is false.
                return videoPage(name::equals, byName.get(present(p, "MyName")), p);
            }
            case "get/follows_video_list": {
                User u = me(p);
                // Videos owned by anyone u follows.
                List<String> followed = names(u.name, false);
                return videoPage(followed::contains, u, p);
            }
            case "set/video_like": {
                User u = me(p);
                Video v = video(need(p, "VideoId"));
                // Unliking removes the like but leaves its notification.
                if (Boolean.parseBoolean(need(p, "IsLike"))) {
                    like(u.name, v, now);
                } else {
                    v.likers.remove(u.name);
                }
                return "";
            }
            case "set/comment": {
                User u = me(p);
                Video v = video(need(p, "VideoId"));
                // NoticeTo must be sent; when it is empty or the owner, only the owner is
                // notified.
                return commentJson(comment(u.name, v, need(p, "Content"), present(p, "NoticeTo"), now));
            }
            case "get/comment":
                return comments(video(need(p, "VideoId")), p);
            case "get/notification_history":
                return notifications(me(p), p, now);
            case "get/notification_config": {
                int[] c = me(p).config;
                // The same order as SWITCHES.
                return map("Like", c[0], "Follow", c[1], "Comment", c[2], "CommentReply", c[3], "At", c[4]);
            }
            case "set/notification_config":
                return setConfig(me(p), p);
            case "set/notification_firebase_token":
                me(p).pushTokens.put(need(p, "DeviceId"), need(p, "Token"));
                return "";
            case "video/actions/new":
                return newVideo(body, now);
            // username must be sent, but an unknown one gives a null u, so every named user is
            // recommended; otherwise u and everyone u follows are left out.
            case "following": {
                User u = byName.get(need(p, "username"));
                List<Object> items = new ArrayList<>();
                for (User a : sortedUsers()) {
                    if (a != u && (u == null || !follows(u.name, a.name))) {
                        items.add(author(a, u));
                    }
                }
                return map("ID", "PL.RECOMMEND.02", "Title", "People you may like", "Items", items);
            }
            case "video":
                // An unknown username gives a null viewer rather than an error.
                return videoJson(video(need(p, "id")), byName.get(need(p, "username")));
            case "export":
                return export(byName.get(need(p, "username")));
            default:
                throw new ApiError(NOT_FOUND, "no endpoint " + endpoint);
        }
    }

    // ---- users and follows

    /**
     * The OpenId is a digest of the access token, so the same token always finds the same user;
     * the first login with a token makes a user that has no name yet.
     */
    private User login(String accessToken, String oathType) {
        // oid- plus the first 16 hex digits of the digest of the access token.
        String openId = "oid-" + sha1(accessToken).substring(0, 16);
        User u = byOpenId.get(openId);
        if (u == null) {
            u = new User();
            u.openId = openId;
            // oathType is set only here and in setUserName; later logins with another type keep
            // it.
            u.oathType = oathType;
            // The nick uses the first four hex digits of the digest, characters 4 to 7 of the
            // OpenId.
            u.nick = "vlogger_" + openId.substring(4, 8);
            u.refreshToken = "rt-" + UUID.randomUUID();
            u.avatar180 = "/img/" + openId.substring(10, 16) + "-180x180.png";
            u.avatar1024 = "/img/" + openId.substring(10, 16) + "-1024x1024.png";
            byOpenId.put(openId, u);
            byToken.put(u.refreshToken, u);
        }
        return u;
    }

    private Object setUserName(Map<String, String> p) {
        // A user without a name cannot pass me, so RefreshToken and OpenId together prove who is
        // asking.
        User u = byToken.get(need(p, "RefreshToken"));
        if (u == null || !u.openId.equals(need(p, "OpenId"))) {
            throw new ApiError(RE_LOGIN, "unknown RefreshToken for this OpenId");
        }
        String name = need(p, "UserName");
        // For example, ab is too short and fails, while a.b_c passes.
        if (!name.matches("[A-Za-z0-9_.]{3,20}")) {
            throw new ApiError(NAME_FORMAT, "a user name has 3 to 20 letters, digits, '_' or '.'");
        }
        // Sending the same name again is allowed and just returns the profile.
        if (u.name != null && !u.name.equals(name)) {
            throw new ApiError(NAME_SET, "this user is already named " + u.name);
        }
        if (u.name == null) {
            // The clash check ignores case, so Alice is refused when alice exists, and anonymous
            // is refused in any case.
            if (name.equalsIgnoreCase("anonymous") || byName.keySet().stream().anyMatch(name::equalsIgnoreCase)) {
                throw new ApiError(NAME_TAKEN, "user name " + name + " is taken");
            }
            u.name = name;
            // Bio and OAthType are taken only when the name is first set; the OAthType replaces
            // the one login stored.
            u.bio = present(p, "Bio");
            u.oathType = need(p, "OAthType");
            byName.put(name, u);
        }
        // Passing u as viewer puts the RefreshToken in the reply.
        return userInfo(u, u);
    }

    /**
     * The user that RefreshToken signs in as, who must be UserName.
     */
    private User me(Map<String, String> p) {
        User u = byToken.get(need(p, "RefreshToken"));
        // The token must belong to the named user, so one user's token cannot act under another's
        // name.
        if (u == null || u.name == null || !u.name.equals(need(p, "UserName"))) {
            throw new ApiError(RE_LOGIN, "unknown RefreshToken for user " + p.get("UserName"));
        }
        return u;
    }

    /**
     * The asking user of a read, or null (anonymous) when RefreshToken is empty or unknown.
     */
    private User viewer(Map<String, String> p) {
        // A missing RefreshToken gives a null key, which HashMap.get answers with null; users
        // without a name count as anonymous.
        User u = byToken.get(p.get("RefreshToken"));
        return u != null && u.name != null ? u : null;
    }

    private User target(String name) {
        User u = byName.get(name);
        if (u == null) {
            throw new ApiError(NOT_FOUND, "no user " + name);
        }
        return u;
    }

    private Object setAvatar(User u, String base64) {
        byte[] image;
        try {
            // The MIME decoder tolerates line breaks in the sent base64.
            image = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ApiError(BAD_DATA, "AvatarBase64 is not base64");
        }
        if (StubServer.imageType(image) == null) {
            throw new ApiError(BAD_DATA, "AvatarBase64 is not a PNG or JPEG image");
        }
        // nextId makes each file name new, so an upload never overwrites an earlier avatar still
        // in avatars.
        String file = u.name + "-" + nextId++ + ".png";
        avatars.put(file, image);
        // Both sizes point to the same uploaded file.
        u.avatar180 = u.avatar1024 = "/avatars/" + file;
        return avatarJson(u);
    }

    private void follow(String from, String to, long time) {
        // A follow that already exists changes nothing and makes no second notification.
        if (!follows(from, to)) {
            follows.add(new String[]{from, to});
            note(to, "follow", from, null, null, time);
        }
    }

    private boolean follows(String from, String to) {
        return follows.stream().anyMatch(f -> f[0].equals(from) && f[1].equals(to));
    }

    /**
     * Followers of name (fans) or the users name follows, latest follow first.
     */
    private List<String> names(String name, boolean followers) {
        // Fails with NOT_FOUND for an unknown name before any list is built.
        target(name);
        List<String> result = new ArrayList<>();
        // Walking from the end gives the latest follow first.
        for (int i = follows.size() - 1; i >= 0; i--) {
            String[] f = follows.get(i);
            // For followers, name must be the followed side [1] and the follower [0] is returned;
            // otherwise the reverse.
            if (f[followers ? 1 : 0].equals(name)) {
                result.add(f[followers ? 0 : 1]);
            }
        }
        return result;
    }

    /**
     * side 1 counts followers of name, side 0 the users name follows.
     */
    private int count(String name, int side) {
        return (int) follows.stream().filter(f -> f[side].equals(name)).count();
    }

    /**
     * Only named users, most followers first, ties by name.
     */
    private List<User> sortedUsers() {
        return byName.values().stream()
                .sorted(Comparator.comparingInt((User u) -> -count(u.name, 1)).thenComparing(u -> u.name))
                .collect(Collectors.toList());
    }

    private Object setConfig(User u, Map<String, String> p) {
        boolean any = false;
        for (int i = 0; i < SWITCHES.length; i++) {
            String value = p.get(SWITCHES[i]);
            // Switches not sent keep their value.
            if (value != null) {
                if (!value.matches("[01]")) {
                    throw new ApiError(BAD_DATA, SWITCHES[i] + " must be 0 or 1");
                }
                u.config[i] = Integer.parseInt(value);
                any = true;
            }
        }
        // At least one switch must be sent.
        if (!any) {
            throw new ApiError(MISSING, "missing field Like, Follow or Comment");
        }
        return "";
    }

    // ---- videos, likes and comments

    private Video video(String id) {
        Video v = videos.get(id);
        if (v == null) {
            throw new ApiError(NOT_FOUND, "no video " + id);
        }
        return v;
    }

    private void like(String user, Video v, long time) {
        // LinkedHashSet.add returns false for a repeat like, so the owner is notified only once
        // per user.
        if (v.likers.add(user)) {
            note(v.owner, "like", user, v, null, time);
        }
    }

    private Comment comment(String user, Video v, String content, String noticeTo, long time) {
        Comment c = new Comment();
        // Ids rise in list order, which the cursor in comments relies on.
        c.id = nextId++;
        c.time = time;
        c.user = user;
        c.content = content;
        c.replyTo = noticeTo;
        v.comments.add(c);
        // note skips this when the commenter is the owner.
        note(v.owner, "comment", user, v, c, time);
        // The reply target gets its own note unless it is the owner, who was notified just above.
        if (!noticeTo.equals(v.owner)) {
            note(noticeTo, "comment", user, v, c, time);
        }
        return c;
    }

    /**
     * Registers a VideoUploadParam whose files the Firebase Storage stand-in keeps in the video
     * and thumbnail buckets under the names the upload gives.
     */
    private Object newVideo(String body, long now) {
        JsonObject o;
        try {
            o = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_DATA, "the body is not a VideoUploadParam");
        }
        // A key that is absent or JSON null is refused before anything is stored.
        for (String key : new String[]{"VideoID", "Username", "Title", "Duration", "Addresses", "StaticThumbnails"}) {
            if (o.get(key) == null || o.get(key).isJsonNull()) {
                throw new ApiError(MISSING, "missing field " + key);
            }
        }
        User u = target(o.get("Username").getAsString());
        String id = o.get("VideoID").getAsString();
        Video v = videos.get(id);
        // Posting an existing VideoID again by its owner succeeds and changes nothing.
        if (v != null && !v.owner.equals(u.name)) {
            throw new ApiError(BAD_DATA, "video " + id + " belongs to " + v.owner);
        }
        if (v == null) {
            v = new Video();
            v.id = id;
            v.shortId = sha1(id).substring(0, 8);
            v.owner = u.name;
            v.title = o.get("Title").getAsString();
            v.duration = o.get("Duration").getAsLong();
            v.uploaded = now;
            for (JsonElement e : o.getAsJsonArray("Addresses")) {
                // Every address is labelled HIGH and every thumbnail MEDIUM.
                v.addresses.add(fileInfo("HIGH", e.getAsJsonObject(), VIDEO_BUCKET));
            }
            for (JsonElement e : o.getAsJsonArray("StaticThumbnails")) {
                v.thumbs.add(fileInfo("MEDIUM", e.getAsJsonObject(), THUMB_BUCKET));
            }
            // Checked before put, so a video with no addresses is never stored.
            if (v.addresses.isEmpty()) {
                throw new ApiError(MISSING, "missing field Addresses");
            }
            videos.put(id, v);
        }
        return map("Username", u.name, "VideoID", id);
    }

    private static Media fileInfo(String quantity, JsonObject o, String bucket) {
        // URL is the file's name inside the bucket.
        return new Media(quantity, o.get("Width").getAsInt(), o.get("Height").getAsInt(), bucket + o.get("URL").getAsString());
    }

    /**
     * Videos whose owner passes, newest first, a Start/Length page with the total as Count.
     */
    private Object videoPage(Predicate<String> owner, User viewer, Map<String, String> p) {
        // Newest upload first, then cut to the requested page.
        List<Video> all = videos.values().stream().filter(v -> owner.test(v.owner))
                .sorted(Comparator.comparingLong((Video v) -> -v.uploaded)).collect(Collectors.toList());
        List<Object> items = new ArrayList<>();
        for (Video v : page(all, p)) {
            items.add(videoJson(v, viewer));
        }
        return map("Count", all.size(), "Items", items);
    }

    private Object comments(Video v, Map<String, String> p) {
        long cursor = cursor(p);
        List<Object> items = new ArrayList<>();
        String next = present(p, "Cursor");
        // Walks from the newest comment, keeping those below the cursor until Length is reached;
        // with ids 3, 7, 9, Cursor 9 and Length 1 it returns comment 7 and NextCursor 7. When
        // nothing matches, NextCursor echoes the Cursor sent.
        for (int i = v.comments.size() - 1; i >= 0 && items.size() < length(p); i--) {
            Comment c = v.comments.get(i);
            if (c.id < cursor) {
                items.add(commentJson(c));
                next = String.valueOf(c.id);
            }
        }
        return map("Items", items, "NextCursor", next);
    }

    /**
     * The explore playlists formatExplorerJson reads; a playlist with no items is left out.
     */
    private Object export(User viewer) {
        List<Object> lists = new ArrayList<>();
        long now = System.currentTimeMillis();
        Comparator<Video> newest = Comparator.comparingLong(v -> -v.uploaded);
        // Most likes first, then most views.
        playlist(lists, "PL.MAIN.01", "Popular", v -> true,
                Comparator.comparingInt((Video v) -> -v.likers.size()).thenComparingInt(v -> -v.views), viewer);
        // Likes and comments weighed down by age in hours
        playlist(lists, "PL.MAIN.02", "Trending", v -> true, Comparator.comparingDouble(
                (Video v) -> -(v.likers.size() + 2.0 * v.comments.size() + 1) / ((now - v.uploaded) / 3600000.0 + 2)), viewer);
        playlist(lists, "PL.MAIN.03", "Recently", v -> true, newest, viewer);
        // A signed-in viewer is not shown their own videos or ones they already like.
        playlist(lists, "PL.RECOMMEND.01", "You may like",
                v -> viewer == null || !v.owner.equals(viewer.name) && !v.likers.contains(viewer.name),
                Comparator.comparingInt((Video v) -> -v.views).thenComparing(newest), viewer);
        // Every named user but the viewer, including users the viewer already follows, unlike the
        // following endpoint.
        List<Object> people = new ArrayList<>();
        for (User u : sortedUsers()) {
            if (u != viewer) {
                people.add(author(u, viewer));
            }
        }
        if (!people.isEmpty()) {
            lists.add(map("ID", "PL.RECOMMEND.02", "Title", "People", "Items", people));
        }
        for (String[] t : topics) {
            // Matching ignores case, so a tag Cats matches a title containing #cats.
            String tag = "#" + t[2].toLowerCase(Locale.ROOT);
            playlist(lists, t[0], t[1], v -> v.title.toLowerCase(Locale.ROOT).contains(tag), newest, viewer);
        }
        return map("Version", "1." + changes, "Playlists", lists);
    }

    private void playlist(List<Object> lists, String id, String title, Predicate<Video> filter, Comparator<Video> order, User viewer) {
        // At most ten videos per playlist.
        List<Object> items = videos.values().stream().filter(filter).sorted(order).limit(10)
                .map(v -> videoJson(v, viewer)).collect(Collectors.toList());
        if (!items.isEmpty()) {
            lists.add(map("ID", id, "Title", title, "Items", items));
        }
    }

    // ---- notifications

    private void note(String to, String type, String from, Video v, Comment c, long time) {
        // No note for an empty recipient, for acting on oneself, or for a name that is not a user.
        if (to.isEmpty() || to.equals(from) || !byName.containsKey(to)) {
            return;
        }
        // The first ten characters of the UTC timestamp, so grouping is by UTC day.
        String day = time(time).substring(0, 10);
        Note n = null;
        for (Note x : notes) {
            // Only follows and likes merge, since comments pass a non-null c; for likes the video
            // must match too.
            if (c == null && x.to.equals(to) && x.type.equals(type) && x.day.equals(day)
                    && Objects.equals(x.videoId, v == null ? null : v.id)) {
                n = x;
            }
        }
        // The same user again in the same group changes nothing, so unliking and liking again that
        // day does not bump the note.
        if (n != null && n.users.contains(from)) {
            return;
        }
        if (n == null) {
            n = new Note();
            n.msgId = nextId++;
            n.to = to;
            n.type = type;
            n.day = day;
            n.videoId = v == null ? null : v.id;
            n.comment = c;
            notes.add(n);
        }
        // For example, bob likes a video and a new note starts with count 1; carol likes it the
        // same UTC day, so the same note becomes [carol, bob], count 2, and gets a new seq that
        // puts it first.
        n.users.addFirst(from);
        n.count++;
        n.version++;
        n.time = time;
        n.seq = nextId++;
    }

    private Object notifications(User u, Map<String, String> p, long now) {
        long cursor = cursor(p);
        // Notes below the cursor seq, highest seq first, so a note that just grew comes first.
        List<Note> mine = notes.stream().filter(n -> n.to.equals(u.name) && n.seq < cursor)
                .sorted(Comparator.comparingLong((Note n) -> -n.seq)).limit(length(p)).collect(Collectors.toList());
        List<Object> items = new ArrayList<>();
        for (Note n : mine) {
            Object body;
            if (n.type.equals("follow")) {
                body = map("FollowNumOfDate", n.count, "Users", messageUsers(n));
            } else if (n.type.equals("like")) {
                body = map("LikeNumOfDate", n.count, "Video", messageVideo(videos.get(n.videoId)), "Users", messageUsers(n));
            } else {
                User from = byName.get(n.comment.user);
                body = map("Video", messageVideo(videos.get(n.videoId)), "Comment", map("UserName", from.name,
                        "ReplyTo", n.comment.replyTo, "Avatar", avatarJson(from), "Content", n.comment.content));
            }
            items.add(map("MsgId", String.valueOf(n.msgId), "UserName", n.to, "Type", n.type, "Version", n.version,
                    "JsonBody", StubServer.GSON.toJson(body), "UpdateTime", time(n.time)));
        }
        // The last returned seq is the next cursor; an empty page echoes the Cursor sent.
        String next = mine.isEmpty() ? present(p, "Cursor") : String.valueOf(mine.get(mine.size() - 1).seq);
        return map("Count", items.size(), "NextCursor", next, "ServerTime", time(now), "Items", items);
    }

    private List<Object> messageUsers(Note n) {
        List<Object> users = new ArrayList<>();
        // At most the three newest users of the note.
        for (String name : n.users.subList(0, Math.min(3, n.users.size()))) {
            users.add(map("UserName", name, "Avatar", avatarJson(byName.get(name))));
        }
        return users;
    }

    private Object messageVideo(Video v) {
        return map("VideoId", v.id, "VideoTitle", v.title, "StaticThumbnails", media(v.thumbs));
    }

    // ---- JSON of the POJOs

    private Object userInfo(User u, User viewer) {
        Map<String, Object> info = map("OpenId", u.openId, "UserName", u.name, "Bio", u.bio, "Avatar", avatarJson(u),
                "NumOfVideos", numOfVideos(u.name), "NumOfFollowers", count(u.name, 1), "NumOfFollowing", count(u.name, 0));
        if (u == viewer) {
            info.put("RefreshToken", u.refreshToken);
        }
        return info;
    }

    private Object author(User u, User viewer) {
        return map("UserName", u.name, "Bio", u.bio, "OpenId", u.openId, "Avatar", avatarJson(u),
                "NumOfVideos", numOfVideos(u.name), "NumOfFollowers", count(u.name, 1), "NumOfFollowing", count(u.name, 0),
                "IsFollowed", viewer != null && follows(viewer.name, u.name));
    }

    private Object authors(List<String> names, User viewer, Map<String, String> p) {
        List<Object> users = new ArrayList<>();
        for (String name : page(names, p)) {
            users.add(author(byName.get(name), viewer));
        }
        // Count is the total before paging.
        return map("Users", users, "Count", names.size());
    }

    private Object videoJson(Video v, User viewer) {
        return map("VideoID", v.id, "Title", v.title, "IsLike", viewer != null && v.likers.contains(viewer.name),
                "LikeCount", v.likers.size(), "CommentCount", v.comments.size(), "ViewCount", v.views,
                "Duration", v.duration, "ShortID", v.shortId, "UploadTime", time(v.uploaded),
                "StaticThumbnails", media(v.thumbs), "Addresses", media(v.addresses), "Author", author(byName.get(v.owner), viewer));
    }

    private Object commentJson(Comment c) {
        // Only the 180 size is sent for a comment's avatar.
        return map("UserName", c.user, "Avatar", url(byName.get(c.user).avatar180), "Content", c.content, "CreateTime", time(c.time));
    }

    private List<Object> media(List<Media> list) {
        List<Object> result = new ArrayList<>();
        for (Media m : list) {
            result.add(map("Quantity", m.quantity, "Width", m.width, "Height", m.height, "URL", url(m.path)));
        }
        return result;
    }

    private Map<String, Object> avatarJson(User u) {
        return map("W_H_180_180", url(u.avatar180), "W_H_1024_1024", url(u.avatar1024));
    }

    private int numOfVideos(String name) {
        return (int) videos.values().stream().filter(v -> v.owner.equals(name)).count();
    }

    // ---- helpers

    private String url(String path) {
        // A null path stays null instead of becoming the base alone.
        return path == null ? null : base + path;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value; the LinkedHashMap keeps them in the order given.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        // A value of only whitespace counts as missing.
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(MISSING, "missing field " + key);
        }
        return value;
    }

    /**
     * A field that must be sent but may be empty.
     */
    private static String present(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null) {
            throw new ApiError(MISSING, "missing field " + key);
        }
        return value;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        // Start is clamped to the list; with 5 items, Start 4 and Length 20 the page is the one
        // item at index 4. Start must be sent and numeric.
        int start = Math.min(all.size(), Math.max(0, number(p, "Start")));
        return all.subList(start, Math.min(all.size(), start + length(p)));
    }

    private static int length(Map<String, String> p) {
        int length = number(p, "Length");
        // Zero or less gives 20 and anything above 100 gives 100.
        return length > 0 ? Math.min(length, 100) : 20;
    }

    /**
     * An empty Cursor is the newest end; otherwise items older than the cursor follow.
     */
    private static long cursor(Map<String, String> p) {
        String cursor = present(p, "Cursor");
        // Long.MAX_VALUE lets every id or seq pass the below-cursor test.
        return cursor.isEmpty() ? Long.MAX_VALUE : number(p, "Cursor");
    }

    private static int number(Map<String, String> p, String key) {
        try {
            // Surrounding spaces are trimmed before parsing.
            return Integer.parseInt(present(p, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_DATA, key + " is not a number");
        }
    }

    static String time(long millis) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, 40 characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
