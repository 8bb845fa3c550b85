// Stand-in for the app's backend server (it can't be had): the opinion questions ("declare") with answers, tags,
// matches and comments, and the videos users upload (lists, info, thumbs, unlock by key, share rewards).
package backend;

import backend.BackendServer.Req;
import backend.State.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.State.err;
import static backend.State.m;

final class ContentApi {
    private ContentApi() {}

    static final String[] DEFAULT_TAGS = {"真诚", "开朗", "温柔", "善良", "有趣"};

    static void register(BackendServer b) {
        State s = b.state;
        b.on("attTags", q -> tags(s, q), "list");
        b.on("tabAttitudes", q -> tabAttitudes(s, q), "attitudes");
        b.on("makeMyAttitude", q -> vote(s, q));
        b.on("userAttitudes", q -> userAttitudes(s, q), "list");
        b.on("attitude", q -> attitude(s, q));
        b.on("attComments", q -> comments(s, q.me(), q.needNum("attId"), q.num("lastId", 0), q.num("pageSize", 20)), "comments");
        b.on("attComment", q -> addComment(s, q));
        b.on("videoList", q -> videoList(s, q), "videoList");
        b.on("videoInfo", q -> videoInfo(s, q));
        b.on("thumbs", q -> thumbs(s, q));
        b.on("unlockFile", q -> unlockFile(s, q));
        b.on("sharedCallback", q -> shared(s, q));
    }

    // ---- declarations ----
    /** My tags: the tag of each side I took, most frequent first, padded to at least five. */
    private static Map<String, Object> tags(State s, Req q) {
        User me = q.me();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (State.Vote v : s.votes) {
            if (v.uid != me.uid || (v.opt != 1 && v.opt != 3)) continue;
            State.Att a = s.att(v.aid);
            counts.merge(v.opt == 1 ? a.agreeTag : a.opposeTag, 1, Integer::sum);
        }
        List<String> list = new ArrayList<>(counts.keySet());
        list.sort((x, y) -> counts.get(y) - counts.get(x));
        for (String d : DEFAULT_TAGS) if (list.size() < 5 && !list.contains(d)) list.add(d);
        return m("list", list, "topMatch", s.topMatch(me.uid));
    }

    private static long parseTime(String t) {
        if (t == null) return State.now();
        for (int i = 0; i < 3 && t.contains("%"); i++) t = URLDecoder.decode(t, StandardCharsets.UTF_8);
        try {
            return LocalDateTime.parse(t.replace('+', ' ').trim(), State.TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            throw err(3, "时间格式错误");
        }
    }

    /** Questions published before time that I have not answered or skipped, newest first; id (if given) first. */
    private static Map<String, Object> tabAttitudes(State s, Req q) {
        User me = q.me();
        long time = parseTime(q.str("time")), oldest = Long.MAX_VALUE;
        for (State.Att a : s.atts) oldest = Math.min(oldest, a.published);
        if (time < oldest) time = State.now();   // before any question: the client's clock is behind, so take it as now
        int size = q.num("size", 10);
        List<State.Att> list = new ArrayList<>();
        State.Att first = q.str("id") != null ? s.att(q.num("id", 0)) : null;
        if (first != null && s.vote(me.uid, first.aid) == null) list.add(first);
        List<State.Att> rest = new ArrayList<>(s.atts);
        rest.sort(Comparator.comparingLong((State.Att a) -> a.published).reversed());
        for (State.Att a : rest) {
            if (list.size() >= size) break;
            if (a != first && a.published < time && s.vote(me.uid, a.aid) == null) list.add(a);
        }
        List<Object> out = new ArrayList<>();
        for (State.Att a : list) out.add(s.declare(a, me.uid));
        return m("attitudes", out, "commentLocked", s.commentLocked(me.uid) ? 1 : 0);
    }

    private static void count(State.Att a, int opt, int delta) {
        if (opt == 1) a.agree += delta;
        else if (opt == 2) a.neutral += delta;
        else if (opt == 3) a.oppose += delta;
    }

    private static Map<String, Object> vote(State s, Req q) {
        User me = q.me();
        State.Att a = s.att(q.needNum("aid"));
        int opt = q.needNum("opt");
        if (opt < 1 || opt > 4) throw err(3, "参数错误 opt");
        State.Vote v = s.vote(me.uid, a.aid);
        if (v == null) {
            v = new State.Vote();
            v.uid = me.uid; v.aid = a.aid;
            s.votes.add(v);
        } else {
            count(a, v.opt, -1);
        }
        v.id = s.id(); v.opt = opt; v.time = State.now();
        count(a, opt, 1);
        return m("att", s.declare(a, me.uid));
    }

    /** A user's answers (skips aside), newest first, vote id below lastId. */
    private static Map<String, Object> userAttitudes(State s, Req q) {
        User me = q.me(), who = q.str("uid") != null ? s.user(q.need("uid")) : me;
        int lastId = q.num("lastId", 0), size = q.num("size", 10), total = 0;
        List<State.Vote> mine = new ArrayList<>();
        for (State.Vote v : s.votes) {
            if (v.uid != who.uid || v.opt == 4) continue;
            total++;
            if (lastId <= 0 || v.id < lastId) mine.add(v);
        }
        mine.sort((x, y) -> y.id - x.id);
        List<Object> out = new ArrayList<>();
        for (State.Vote v : State.page(mine, 0, size)) {
            State.Att a = s.att(v.aid);
            out.add(m("id", v.id, "aid", a.aid, "summary", a.summary, "imageUrl", a.image, "opt", v.opt, "addtime", State.fmt(v.time)));
        }
        return m("list", out, "topMatch", who == me ? s.topMatch(me.uid) : s.match(me.uid, who.uid), "totalCount", total);
    }

    private static Map<String, Object> attitude(State s, Req q) {
        User me = q.me();
        State.Att a = s.att(q.needNum("id"));
        return m("att", s.declare(a, me.uid), "comment", comments(s, me, a.aid, 0, q.num("pageSize", 20)),
                "commentLocked", s.commentLocked(me.uid) ? 1 : 0);
    }

    private static Map<String, Object> comments(State s, User me, int aid, int lastId, int size) {
        s.att(aid);
        List<State.Comment> all = new ArrayList<>();
        int total = 0;
        for (State.Comment c : s.comments) {
            if (c.aid != aid || s.blockedEither(me.uid, c.uid)) continue;
            total++;
            if (lastId <= 0 || c.id < lastId) all.add(0, c);
        }
        List<Object> out = new ArrayList<>();
        int oldest = 0;
        for (State.Comment c : State.page(all, 0, size)) {
            User u = s.users.get(c.uid);
            out.add(m("id", c.id, "uid", u.uid, "avatar", State.avatar(u), "gender", u.gender, "nickname", State.nick(u),
                    "age", State.age(u), "content", c.content, "pubTime", State.fmt(c.time)));
            oldest = c.id;
        }
        return m("comments", out, "lastId", oldest, "totalCount", total);
    }

    private static Map<String, Object> addComment(State s, Req q) {
        User me = q.me();
        State.Att a = s.att(q.needNum("attId"));
        String content = q.str("content");
        if (content == null) throw err(3, "评论内容不能为空");
        if (s.commentLocked(me.uid)) throw err(17, "您已经被禁止评论");
        State.Comment c = new State.Comment();
        c.id = s.id(); c.aid = a.aid; c.uid = me.uid; c.content = content; c.time = State.now();
        s.comments.add(c);
        return m("id", c.id);
    }

    // ---- videos ----
    private static State.Media videoOf(State s, Req q) {
        State.Media v = s.media.get(q.needNum("fid"));
        if (v == null || v.kind != 1) throw err(12, "视频不存在");
        return v;
    }

    /** type 1 featured (most thumbs), 2 latest, 3 hot (most plays). */
    private static Map<String, Object> videoList(State s, Req q) {
        User me = q.me();
        int type = q.num("type", 2), size = q.num("pageSize", 30);
        List<State.Media> list = new ArrayList<>();
        for (State.Media v : s.media.values()) if (v.kind == 1 && !s.blockedEither(me.uid, v.uid)) list.add(v);
        Comparator<State.Media> latest = Comparator.comparingLong((State.Media v) -> v.time).reversed();
        if (type == 1) list.sort(Comparator.comparingInt((State.Media v) -> -v.thumbs.size()).thenComparing(latest));
        else if (type == 3) list.sort(Comparator.comparingInt((State.Media v) -> -v.plays).thenComparing(latest));
        else list.sort(latest);
        List<Object> out = new ArrayList<>();
        for (State.Media v : State.page(list, (q.num("pageNum", 1) - 1) * size, size)) out.add(s.video(v, me));
        return m("videoList", out);
    }

    private static Map<String, Object> videoInfo(State s, Req q) {
        User me = q.me();
        State.Media v = videoOf(s, q);
        if (s.blockedEither(me.uid, v.uid)) throw err(13, "无法查看该视频");
        v.plays++;
        User o = s.users.get(v.uid);
        Map<String, Object> info = s.video(v, me);
        info.putAll(m("url", (Integer) info.get("unlocked") == 1 ? v.url : null, "pubTime", State.fmt(v.time),
                "age", State.age(o), "gifts", s.receivedGifts(o.uid)));
        return m("videoInfo", info);
    }

    private static Map<String, Object> thumbs(State s, Req q) {
        User me = q.me();
        State.Media v = videoOf(s, q);
        if (q.num("direction", 2) == 2) v.thumbs.add(me.uid);
        else v.thumbs.remove(me.uid);
        return m("thumbsCount", v.thumbs.size());
    }

    private static Map<String, Object> unlockFile(State s, Req q) {
        User me = q.me();
        State.Media v = videoOf(s, q);
        int spent = 0;
        if (v.uid != me.uid && !v.unlockedBy.contains(me.uid)) {
            if (me.keys < 1) throw err(10, "钥匙不足");
            me.keys--;
            spent = 1;
            v.unlockedBy.add(me.uid);
        }
        return m("keys", spent, "keysLeft", me.keys, "url", v.url);
    }

    /** Counts the share; the first share per platform per day earns one key. keys = keysLeft = the balance. */
    private static Map<String, Object> shared(State s, Req q) {
        User me = q.me();
        State.Media v = videoOf(s, q);
        int platform = q.needNum("platform");
        if (platform < 1 || platform > 5) throw err(3, "参数错误 platform");
        v.shares++;
        if (s.dailyMarks.add("share:" + me.uid + ":" + platform + ":" + State.today())) {
            me.keys++;
            v.sharedKeys++;
        }
        return m("keys", me.keys, "keysLeft", me.keys, "url", v.uid == me.uid || v.unlockedBy.contains(me.uid) ? v.url : null);
    }
}
