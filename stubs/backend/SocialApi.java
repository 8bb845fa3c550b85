// Stand-in for the app's backend server (it can't be had): people and relations: the home list, discover cards,
// visits, follows (one-way and mutual), unlocks by key, blacklist, gifts, invitations, notices, reports, penalties.
package backend;

import backend.BackendServer.Req;
import backend.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.err;
import static backend.State.m;

final class SocialApi {
    private SocialApi() {}

    static void register(BackendServer b) {
        State s = b.state;
        b.on("index", q -> index(s, q), "users");
        b.on("discover", q -> discover(s, q), "discovers");
        b.on("userVisitLogList", q -> visits(s, q, false), "visitLog");
        b.on("userVisitLogWoList", q -> visits(s, q, true), "visitLog");
        b.on("follow", q -> follow(s, q));
        b.on("getFollowList", q -> followList(s, q, 1), "followList");
        b.on("getFollowMeList", q -> followList(s, q, 2), "followList");
        b.on("getFollowTwo", q -> followList(s, q, 3), "followList");
        b.on("unlockInfo", q -> unlock(s, q, false));
        b.on("unlock", q -> unlock(s, q, true));
        b.on("gifts", q -> m("gifts", s.giftCatalog()), "gifts");
        b.on("chatInfo", q -> chatInfo(s, q), "gifts");
        b.on("getUserSendGift", q -> giftRecords(s, q, true), "giftList");
        b.on("getUserGiftNoCheck", q -> giftRecords(s, q, false), "giftList");
        b.on("updateUserGift", q -> signGift(s, q));
        b.on("askFor", q -> askFor(s, q));
        b.on("chatMessages", q -> messages(s, q), "messages");
        b.on("updateMessageState", q -> readMessages(s, q));
        b.on("addBlackList", q -> black(s, q, q.need("itid"), true));
        b.on("delBlackList", q -> black(s, q, q.need("uid"), false));
        b.on("blackList", q -> blackList(s, q), "blackList");
        b.on("addComplain", q -> complain(s, q));
        b.on("getPunishList", q -> punishments(s, q), "punishList");
    }

    private static int[] range(Req q, String k) {
        String v = q.str(k);
        if (v == null) return null;
        String[] p = v.split(",");
        try {
            return new int[]{Integer.parseInt(p[0].trim()), p.length > 1 ? Integer.parseInt(p[1].trim()) : Integer.MAX_VALUE};
        } catch (NumberFormatException e) {
            throw err(3, "参数错误 " + k);
        }
    }

    private static boolean in(int[] r, int v) { return r == null || (v >= r[0] && v <= r[1]); }

    private static Map<String, Object> index(State s, Req q) {
        User me = q.me();
        if (q.dbl("lat") != 0 || q.dbl("lng") != 0) { me.lat = q.dbl("lat"); me.lng = q.dbl("lng"); }
        int granted = 0;
        if (!State.today().equals(me.bonusDay)) {
            me.bonusDay = State.today();
            granted = State.DAILY_KEYS + s.keysPerDay(me);
            me.keys += granted;
        }
        String gender = q.str("gender"), occ = q.str("occupation");
        int[] age = range(q, "arange"), height = range(q, "hrange"), weight = range(q, "wrange"), income = range(q, "irange");
        Set<String> occs = new HashSet<>(List.of(occ == null ? new String[0] : occ.split(",")));
        List<User> found = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.uid == me.uid || s.blockedEither(me.uid, u.uid)) continue;
            if (gender != null && !gender.equals(String.valueOf(u.gender))) continue;
            if (q.str("countrycode") != null && !State.sameCountry(q.str("countrycode"), u.country)) continue;
            if (q.str("provincecode") != null && !q.str("provincecode").equals(u.province)) continue;
            if (q.str("citycode") != null && !q.str("citycode").equals(u.city)) continue;
            if ("1".equals(q.str("identified")) && u.video != 1) continue;
            if (!in(age, State.age(u)) || !in(height, u.height) || !in(weight, u.weight) || !in(income, u.income)) continue;
            if (occ != null && (u.occid == null || !occs.contains(String.valueOf(u.occid)))) continue;
            if (q.str("parts") != null && (u.partsId == null || u.partsId != q.num("parts", 0))) continue;
            found.add(u);
        }
        if (q.num("sort", 0) == 1) found.sort(Comparator.comparingDouble(u -> State.distance(u, me) == 0 ? Double.MAX_VALUE : State.distance(u, me)));
        else found.sort(Comparator.comparingLong((User u) -> u.lastActive).reversed());
        int size = q.num("pageSize", 20);
        List<Object> users = new ArrayList<>();
        for (User u : State.page(found, (q.num("pageNum", 1) - 1) * size, size)) {
            Map<String, Object> v = s.person(u, me);
            v.put("avatarThumb", State.avatar(u));
            v.put("city", s.region(u.city, false));
            v.put("province", s.region(u.province, false));
            v.put("country", s.region(u.country, false));
            users.add(v);
        }
        return m("users", users, "keys", granted);
    }

    private static Map<String, Object> discover(State s, Req q) {
        User me = q.me();
        if (!State.today().equals(me.discoverDay)) { me.discoverDay = State.today(); me.discoverCount = 0; }
        List<Object> cards = new ArrayList<>();
        for (User u : s.users.values()) {
            if (cards.size() >= 10) break;
            if (u.uid == me.uid || u.gender == me.gender || me.seen.contains(u.uid) || s.follows(me.uid, u.uid) || s.blockedEither(me.uid, u.uid)) continue;
            cards.add(m("uid", u.uid, "nickname", State.nick(u), "avatar", State.avatar(u), "age", State.age(u), "gender", u.gender));
        }
        boolean capped = !State.vip(me) && me.discoverCount >= State.DISCOVER_CAP;
        if (!capped) me.discoverCount += cards.size();
        return m("discovers", cards, "limit", capped && !cards.isEmpty() ? State.DISCOVER_CAP : 0);
    }

    private static Map<String, Object> visits(State s, Req q, boolean mine) {
        User me = q.me();
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, Long> e : s.visits.entrySet()) {
            String[] ft = e.getKey().split(":");
            int from = Integer.parseInt(ft[0]), to = Integer.parseInt(ft[1]);
            if ((mine ? from : to) != me.uid) continue;
            int other = mine ? to : from;
            if (!s.blockedEither(me.uid, other)) rows.add(new Object[]{s.users.get(other), e.getValue()});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        if (!mine) me.vBadge = false;
        List<Object> out = new ArrayList<>();
        for (Object[] r : State.page(rows, q.num("startNum", 0), q.num("pageSize", 30))) {
            Map<String, Object> v = s.person((User) r[0], me);
            v.put("updatetime", State.fmt((Long) r[1]));
            out.add(v);
        }
        return m("visitLog", out);
    }

    private static Map<String, Object> follow(State s, Req q) {
        User me = q.me(), t = s.user(q.need("uid"));
        int mode = q.needNum("follow");
        if (t.uid == me.uid) throw err(3, "不能关注自己");
        me.seen.add(t.uid);
        if (mode == 1) {
            if (s.blockedEither(me.uid, t.uid)) throw err(13, "黑名单用户无法关注");
            if (!s.follows(me.uid, t.uid)) {
                s.follows.computeIfAbsent(me.uid, k -> new LinkedHashMap<>()).put(t.uid, State.now());
                t.fBadge = true;
            }
        } else if (mode == 2) {
            s.follows.getOrDefault(me.uid, new HashMap<>()).remove(t.uid);
        } else {
            throw err(3, "参数错误 follow");
        }
        return m("followType", s.followType(me.uid, t.uid));
    }

    /** kind 1 = whom I follow, 2 = who follows me, 3 = mutual; newest relation first. */
    private static Map<String, Object> followList(State s, Req q, int kind) {
        User me = q.me();
        double lat = q.str("lat") != null ? q.dbl("lat") : me.lat, lng = q.str("lng") != null ? q.dbl("lng") : me.lng;
        if (lat != 0 || lng != 0) { me.lat = lat; me.lng = lng; }
        List<Object[]> rows = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.uid == me.uid || s.blockedEither(me.uid, u.uid)) continue;
            Long mine = s.follows.getOrDefault(me.uid, Map.of()).get(u.uid), theirs = s.follows.getOrDefault(u.uid, Map.of()).get(me.uid);
            Long t = kind == 1 ? mine : kind == 2 ? theirs : (mine != null && theirs != null ? Math.max(mine, theirs) : null);
            if (t != null) rows.add(new Object[]{u, t});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        if (kind == 2) me.fBadge = false;
        List<Object> out = new ArrayList<>();
        for (Object[] r : State.page(rows, q.num("startNum", 0), q.num("pageSize", 10))) {
            User u = (User) r[0];
            Map<String, Object> v = s.person(u, me);
            if (kind != 1) v.put("islocked", s.unlocked(me, 1, u.uid) ? 1 : 0);
            out.add(v);
        }
        return m("followList", out);
    }

    /** /unlockInfo (price and balance) and /unlock: type 1 = a liker entry, 2 = chat with the user. */
    private static Map<String, Object> unlock(State s, Req q, boolean buy) {
        User me = q.me(), t = s.user(q.need("uid"));
        int type = q.num("type", 1);
        if (type != 1 && type != 2) throw err(3, "参数错误 type");
        boolean done = s.unlocked(me, type, t.uid) || (type == 2 && AccountApi.chatStatus(s, me, t) == 1);
        int cost = done ? 0 : type == 1 ? State.UNLOCK_LIKER_KEYS : State.UNLOCK_CHAT_KEYS;
        if (buy && !done) {
            if (me.keys < cost) throw err(10, "钥匙不足");
            me.keys -= cost;
            s.unlocks.add(type + ":" + me.uid + ":" + t.uid);
        }
        return m("keys", cost, "keysLeft", me.keys);
    }

    private static Map<String, Object> chatInfo(State s, Req q) {
        User me = q.me(), t = s.user(q.need("uid"));
        boolean open = AccountApi.chatStatus(s, me, t) == 1, paid = s.unlocked(me, 2, t.uid);
        return m("gifts", s.giftCatalog(), "locked", open || paid ? 0 : 1, "unLocked", paid ? 1 : 0,
                "keysNeeded", open || paid ? 0 : State.UNLOCK_CHAT_KEYS, "gender", t.gender);
    }

    /** Sent (mine = true) or received gift records, newest first. */
    private static Map<String, Object> giftRecords(State s, Req q, boolean sent) {
        User me = q.me();
        List<State.GiftRec> recs = new ArrayList<>();
        for (State.GiftRec r : s.giftRecs) if ((sent ? r.from : r.to) == me.uid) recs.add(0, r);
        List<Object> out = new ArrayList<>();
        for (State.GiftRec r : State.page(recs, q.num("startNum", 0), q.num("pageSize", 10))) {
            User other = s.users.get(sent ? r.to : r.from);
            State.Gift g = s.gift(r.giftId);
            Map<String, Object> v = s.person(other, me);
            v.putAll(m("id", r.id, "giftId", g.id, "name", g.name, "image", g.image, "costs", g.costs * r.count,
                    "count", r.count, "charmpoints", r.charm, "cash", r.charm / 100.0, "checked", r.checked ? 1 : 0,
                    "addtime", State.fmt(r.time), "countpoint", me.charm, "rcash", me.charm / 100.0));
            out.add(v);
        }
        if (sent) return m("giftList", out);
        me.gBadge = false;
        return m("giftList", out, "name", me.payeeName, "account", me.payeeAccount, "countpoint", me.charm, "rcash", me.charm / 100.0);
    }

    private static Map<String, Object> signGift(State s, Req q) {
        User me = q.me();
        int id = q.needNum("id");
        for (State.GiftRec r : s.giftRecs) {
            if (r.id != id || r.to != me.uid) continue;
            if (r.checked) throw err(2, "该礼物已签收");
            r.checked = true;
            me.charm += r.charm;
            return m("charmpoints", r.charm, "countpoint", me.charm, "rcash", me.charm / 100.0);
        }
        throw err(12, "礼物记录不存在");
    }

    /** Sends a gift: called by /exchange type 2. */
    static void sendGift(State s, User me, Req q) {
        State.Gift g = s.gift(q.needNum("id"));
        User t = s.user(q.need("receiver"));
        int count = q.num("count", 1);
        if (count < 1) throw err(3, "数量错误");
        if (t.uid == me.uid) throw err(3, "不能送给自己");
        if (s.blockedEither(me.uid, t.uid)) throw err(13, "黑名单用户无法送礼");
        if (g.vip && !State.vip(me)) throw err(11, "VIP专属礼物，请先开通VIP");
        if (me.coins < g.costs * count) throw err(9, "金币不足");
        me.coins -= g.costs * count;
        State.GiftRec r = new State.GiftRec();
        r.id = s.id(); r.from = me.uid; r.to = t.uid; r.giftId = g.id; r.count = count; r.charm = g.charm * count; r.time = State.now();
        s.giftRecs.add(r);
        t.gBadge = true;
        s.notice(me.uid, t.uid, State.nick(me) + "送给你" + count + "个" + g.name);
    }

    private static Map<String, Object> askFor(State s, Req q) {
        User me = q.me(), t = s.user(q.need("uid"));
        int type = q.needNum("type");
        if (type < 1 || type > 3) throw err(3, "参数错误 type");
        if (t.uid == me.uid) throw err(3, "不能邀请自己");
        String mark = "ask:" + me.uid + ":" + t.uid + ":" + type + ":" + State.today();
        if (!s.dailyMarks.add(mark)) throw err(21, "今天已经邀请过TA了");
        String[] what = {"", "进行视频认证", "上传照片", "上传视频"};
        s.notice(me.uid, t.uid, State.nick(me) + "邀请你" + what[type]);
        return m();
    }

    private static Map<String, Object> messages(State s, Req q) {
        User me = q.me();
        long ts = q.str("timestamp") == null ? 0 : (long) Double.parseDouble(q.str("timestamp"));
        if (ts > 0 && ts < 100_000_000_000L) ts *= 1000;   // seconds
        List<Object> out = new ArrayList<>();
        for (State.Notice n : s.notices) {
            if (n.to == me.uid && n.time > ts) {
                out.add(m("id", n.id, "from", n.from, "to", n.to, "content", n.content, "time", State.fmt(n.time),
                        "timestamp", n.time, "read", n.read ? 1 : 0));
            }
        }
        return m("messages", out);
    }

    private static Map<String, Object> readMessages(State s, Req q) {
        User me = q.me();
        String from = q.need("mto");
        int n = 0;
        for (State.Notice x : s.notices) if (x.to == me.uid && String.valueOf(x.from).equals(from) && !x.read) { x.read = true; n++; }
        return m("count", n);
    }

    private static Map<String, Object> black(State s, Req q, String target, boolean add) {
        User me = q.me(), t = s.user(target);
        if (t.uid == me.uid) throw err(3, "不能拉黑自己");
        if (add) s.blacks.computeIfAbsent(me.uid, k -> new LinkedHashMap<>()).put(t.uid, State.now());
        else s.blacks.getOrDefault(me.uid, new HashMap<>()).remove(t.uid);
        return m();
    }

    private static Map<String, Object> blackList(State s, Req q) {
        User me = q.me();
        List<Map.Entry<Integer, Long>> rows = new ArrayList<>(s.blacks.getOrDefault(me.uid, Map.of()).entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : State.page(rows, q.num("startNum", 0), q.num("pageSize", 10))) {
            Map<String, Object> v = s.person(s.users.get(e.getKey()), me);
            v.put("itid", e.getKey());
            v.put("updatetime", State.fmt(e.getValue()));
            out.add(v);
        }
        return m("blackList", out);
    }

    /** Stores the report; three reporters against one user earn that user a 7-day comment ban (a penalty). */
    private static Map<String, Object> complain(State s, Req q) {
        User me = q.me(), t = s.user(q.need("uid"));
        if (t.uid == me.uid) throw err(3, "不能举报自己");
        AccountApi.report(s, q, s.complaints, q.str("content"), t.uid);
        Set<Integer> reporters = new HashSet<>();
        for (State.Report r : s.complaints) if (r.target == t.uid) reporters.add(r.uid);
        if (reporters.size() >= 3 && !s.commentLocked(t.uid)) {
            State.Penalty p = new State.Penalty();
            p.id = s.id(); p.uid = t.uid; p.days = 7; p.reason = "被多名用户举报，禁止评论7天"; p.time = State.now();
            s.penalties.add(p);
        }
        return m();
    }

    private static Map<String, Object> punishments(State s, Req q) {
        User me = q.me();
        List<Object> out = new ArrayList<>();
        for (State.Penalty p : s.penalties) {
            if (p.uid != me.uid) continue;
            out.add(0, m("id", p.id, "content", p.reason, "reason", p.reason, "days", p.days, "addtime", State.fmt(p.time),
                    "endtime", State.fmt(p.time + p.days * 86400000L)));
        }
        return m("punishList", out);
    }
}
