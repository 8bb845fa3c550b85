// Stand-in for the app's backend server (it can't be had): sign-up, SMS codes, login and sessions, passwords,
// profiles and their edits, uploads, verifications, catalogues, settings and feedback.
package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Upload;
import backend.State.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.State.err;
import static backend.State.m;

final class AccountApi {
    private AccountApi() {}

    static void register(BackendServer b) {
        State s = b.state;
        b.on("vcode", q -> vcode(s, q));
        b.on("checkCode", q -> { code(s, q.need("phonenum"), 1, q.need("code"), false); return m(); });
        b.on("reg", q -> reg(s, q));
        b.on("login", q -> login(s, q));
        b.on("modifyPwd", q -> modifyPwd(q));
        b.on("pwd", q -> resetPwd(s, q));
        b.on("updateUserMobile", q -> updateMobile(s, q));
        b.on("userInfo", q -> profile(s, q), "hobbies", "pubPhotos", "pvtPhotos", "videos", "gifts");
        b.on("updateUserInfo", q -> updateUserInfo(s, q));
        b.on("uploadMedia", q -> uploadMedia(s, q));
        b.on("delUserFile", q -> delUserFile(s, q));
        b.on("userPage", q -> myPage(s, q));
        b.on("todo", q -> todo(s, q), "userTodoList");
        b.on("position", q -> m("positions", catalog(s, s.positions)), "positions");
        b.on("satisfiedParts", q -> m("satisfiedParts", catalog(s, s.parts)), "satisfiedParts");
        b.on("emotionState", q -> m("emotionList", catalog(s, s.emotions)), "emotionList");
        b.on("carType", q -> m("carType", catalog(s, s.brands)), "carType", "car");
        b.on("car", q -> car(s, q), "carType", "car");
        b.on("videoconfirm", q -> confirm(s, q, "video"));
        b.on("idcardconfirm", q -> confirm(s, q, "idcard"));
        b.on("positionconfirm", q -> confirm(s, q, "position"));
        b.on("carconfirm", q -> confirm(s, q, "car"));
        b.on("getNotDisturbSetting", q -> { User u = q.me(); return m("tfrom", u.tfrom, "tto", u.tto); });
        b.on("notDisturbSetting", q -> { User u = q.me(); u.tfrom = q.need("tfrom"); u.tto = q.need("tto"); return m(); });
        b.on("addAdvice", q -> report(s, q, s.advices, q.str("advice"), 0));
        b.on("ad", q -> m("url", s.adUrl));
    }

    // ---- SMS codes ----
    private static Map<String, Object> vcode(State s, Req q) {
        String phone = q.need("phonenum");
        int type = q.needNum("type");
        if (!phone.matches("\\+?\\d{5,15}")) throw err(3, "手机号格式错误");
        User owner = s.byMobile(phone);
        if (type == 1 && owner != null) throw err(8, "该手机号已注册");
        if (type == 2 && owner == null) throw err(12, "该手机号未注册");
        if (type == 4 && owner != null) throw err(8, "该手机号已被绑定");
        if (type != 1 && type != 2 && type != 4) throw err(3, "验证码类型错误");
        Long last = s.smsTimes.get(phone + "/" + type);
        long left = last == null ? 0 : (last + 60_000 - State.now() + 999) / 1000;
        if (left > 0) throw err(5, String.valueOf(left));
        State.Code c = new State.Code();
        c.code = String.format("%06d", s.rnd.nextInt(1_000_000));
        c.expires = State.now() + 10 * 60_000;
        s.codes.put(phone + "/" + type, c);
        s.smsTimes.put(phone + "/" + type, State.now());
        s.lastSms.put(phone, c.code);
        System.out.println("SMS " + phone + " " + c.code);
        return m("message", "60");
    }

    /** Checks (and optionally consumes) the code of this type sent to phone; result 4 if wrong or expired. */
    static void code(State s, String phone, int type, String code, boolean consume) {
        State.Code c = s.codes.get(phone + "/" + type);
        if (c == null || c.expires < State.now() || !c.code.equals(code)) throw err(4, "验证码错误或已过期");
        if (consume) s.codes.remove(phone + "/" + type);
    }

    // ---- sign-up and login ----
    private static Map<String, Object> reg(State s, Req q) {
        String mobile = q.str("mobile"), tid = q.str("tid");
        if (mobile == null && tid == null) throw err(3, "缺少手机号");
        if (mobile != null && s.byMobile(mobile) != null) throw err(8, "该手机号已注册");
        if (tid != null) for (User o : s.users.values()) if (tid.equals(o.tid)) throw err(8, "该账号已注册");
        if (mobile != null) code(s, mobile, 1, q.need("vcode"), true);
        User u = new User();
        u.uid = 10000 + s.users.size() + 1;
        while (s.users.containsKey(u.uid)) u.uid++;
        u.mobile = mobile; u.tid = tid; u.pwd = q.str("password"); u.deviceId = q.str("deviceId"); u.channel = q.str("type");
        u.nickname = q.str("nickname"); u.birthday = q.str("birthday");
        u.gender = q.num("gender", 1) == 0 ? 0 : 1;
        u.lat = q.dbl("lat"); u.lng = q.dbl("lng");
        u.country = q.str("countrycode"); u.province = q.str("provincecode"); u.city = q.str("citycode");
        u.created = u.lastActive = State.now();
        u.tpToken = s.newToken();
        s.users.put(u.uid, u);
        Upload av = q.files.get("avatar");
        if (av != null) u.avatar = s.addMedia(u.uid, 0, av, null);
        s.newSession(u);
        return session(s, u);
    }

    private static Map<String, Object> session(State s, User u) {
        int unsigned = 0;
        for (State.GiftRec r : s.giftRecs) if (r.to == u.uid && !r.checked) unsigned++;
        return m("uid", u.uid, "cyToken", u.token, "tpToken", u.tpToken, "nickname", State.nick(u),
                "level", State.vip(u) ? 1 : 0, "levelTitle", State.levelName(u), "avatar", State.avatar(u),
                "coins", u.coins, "keys", u.keys, "gender", u.gender, "vip", State.vip(u), "unSingedGiftCount", unsigned);
    }

    private static Map<String, Object> login(State s, Req q) {
        int type = q.needNum("loginType");
        User u;
        if (type == 1) {
            String account = q.need("account"), pwd = q.need("pwd");
            u = s.byMobile(account);
            if (u == null && account.matches("\\d{1,9}")) u = s.users.get(Integer.parseInt(account));
            if (u == null) throw err(7, "账号或密码错误");
            if (u.pwd == null || !u.pwd.equalsIgnoreCase(pwd)) throw err(7, "账号或密码错误");
            s.newSession(u);
        } else if (type == 2) {
            String token = q.need("cyToken");
            Integer uid = s.tokens.get(token);
            if (uid == null || !String.valueOf(uid).equals(q.str("cyid"))) {
                throw err(6, s.retiredTokens.contains(token) ? "您的账号已在其他设备登录" : "登录已失效，请重新登录");
            }
            u = s.users.get(uid);   // the same session goes on: its token is kept
        } else if (type == 3) {
            String tid = q.need("tpid");
            u = null;
            for (User o : s.users.values()) if (tid.equals(o.tid)) u = o;
            if (u == null) throw err(0, "该账号尚未注册");
            s.newSession(u);
        } else {
            throw err(3, "登录类型错误");
        }
        u.lastActive = State.now();
        return session(s, u);
    }

    private static Map<String, Object> modifyPwd(Req q) {
        User u = q.me();
        if (u.pwd == null || !u.pwd.equalsIgnoreCase(q.str("originalPwd") + "")) throw err(-1, "旧密码不正确");
        String np = q.need("newPwd");
        if (!np.equals(q.str("newPwdConfirmed"))) throw err(3, "两次密码输入不一致");
        u.pwd = np;
        return m();
    }

    private static Map<String, Object> resetPwd(State s, Req q) {
        String mobile = q.need("mobile"), pwd = q.need("pwd");
        User u = s.byMobile(mobile);
        if (u == null) throw err(12, "该手机号未注册");
        if (!pwd.equals(q.str("pwdconfirmed"))) throw err(3, "两次密码输入不一致");
        code(s, mobile, 2, q.need("code"), true);
        u.pwd = pwd;
        return m();
    }

    private static Map<String, Object> updateMobile(State s, Req q) {
        User u = q.me();
        String mobile = q.need("mobile");
        User o = s.byMobile(mobile);
        if (o != null && o != u) throw err(8, "该手机号已被绑定");
        code(s, mobile, 4, q.need("mcode"), true);
        u.mobile = mobile;
        return m();
    }

    // ---- profile ----
    private static Map<String, Object> opinion(String text) {
        return m("summary", text == null ? "" : text, "filled", text == null || text.isEmpty() ? 0 : 1);
    }

    private static List<Object> pics(State s, User owner, int kind, User viewer, boolean open) {
        List<Object> out = new ArrayList<>();
        for (State.Media f : s.media.values()) {
            if (f.uid != owner.uid || f.kind != kind) continue;
            boolean unlocked = open || f.unlockedBy.contains(viewer.uid);
            out.add(m("id", f.id, "realpath", unlocked ? f.url : null, "thumbpath", f.cover, "ratio", f.ratio, "unlocked", unlocked ? 1 : 0));
        }
        return out;
    }

    static boolean completed(User u) {
        return u.avatar != null && u.sign != null && !u.sign.isEmpty() && u.height > 0 && u.weight > 0;
    }

    /** Chat state of viewer towards target: 4/5 blacklist, 1 mutual follow or VIP, 3 waiting for a follow back, 2 not VIP. */
    static int chatStatus(State s, User me, User t) {
        if (me.uid == t.uid) return 0;
        if (s.blacked(me.uid, t.uid)) return 4;
        if (s.blacked(t.uid, me.uid)) return 5;
        int ft = s.followType(me.uid, t.uid);
        if (ft == 3 || State.vip(me)) return 1;
        return ft == 1 ? 3 : 2;
    }

    private static Map<String, Object> profile(State s, Req q) {
        User me = q.me(), t = s.user(q.need("uid"));
        if (q.str("lat") != null && q.dbl("lat") != 0) { me.lat = q.dbl("lat"); me.lng = q.dbl("lng"); }
        boolean self = me.uid == t.uid, privileged = self || State.vip(me);
        if (!self && !s.blockedEither(me.uid, t.uid)) {
            s.visits.remove(me.uid + ":" + t.uid);
            s.visits.put(me.uid + ":" + t.uid, State.now());
            t.vBadge = true;
        }
        State.Named emo = State.named(s.emotions, t.emotion), occ = State.named(s.positions, t.occid);
        List<Object> skills = s.todoList(t.skillIds, t.skillCustom);
        Map<String, Object> out = m("id", t.uid, "gender", t.gender, "nickname", State.nick(t), "age", State.age(t),
                "avatar", State.avatar(t), "avatarId", t.avatar == null ? 0 : t.avatar.id, "hasAvatar", me.avatar != null,
                "country", s.region(t.country, false), "countryEn", s.region(t.country, true),
                "province", s.region(t.province, false), "provinceEn", s.region(t.province, true),
                "city", s.region(t.city, false), "cityEn", s.region(t.city, true),
                "income", t.income, "height", t.height, "weight", t.weight, "sign", t.sign,
                "occid", t.occid, "occupationName", occ != null ? occ.name : t.occCustom,
                "emotionalstate", emo == null ? null : m("id", emo.id, "summary", emo.name),
                "loveOpinion", opinion(t.loveOpinion), "sexOpinion", opinion(t.sexOpinion),
                "hobbies", s.todoList(t.hobbyIds, t.hobbyCustom),
                "toLearn", m("list", new ArrayList<>(), "locked", 0, "filled", 0),
                "skill", m("list", skills, "locked", privileged ? 0 : 1, "filled", t.skillFilled ? 1 : 0),
                "parts", m("image", t.partsImage == null ? "" : t.partsImage, "parts", t.partsText == null ? "" : t.partsText,
                        "locked", privileged ? 0 : 1, "partsId", t.partsId),
                "contacts", m("content", privileged ? (t.contacts == null ? "" : t.contacts) : null,
                        "filled", t.contacts == null || t.contacts.isEmpty() ? 0 : 1, "locked", privileged ? 0 : 1),
                "pubPhotos", pics(s, t, 2, me, true), "pvtPhotos", pics(s, t, 4, me, privileged),
                "videos", pics(s, t, 1, me, self), "gifts", s.receivedGifts(t.uid),
                "video", t.video, "idConfirm", t.idConfirm, "occupationConfirm", t.occConfirm, "auto", t.auto,
                "partsConfirm", 0, "confirmedPic", t.videoPhoto, "pvLimit", State.videoLimited(t) ? 1 : 0,
                "pvlimitDate", State.videoLimitDate(t), "vip", State.vip(t), "match", s.match(me.uid, t.uid),
                "chatStatus", chatStatus(s, me, t), "followType", s.followType(me.uid, t.uid),
                "distance", self ? 0.0 : State.distance(t, me), "completed", completed(me) ? 1 : 0, "pro", 0);
        return out;
    }

    private static List<Integer> ids(State s, String list) {
        List<Integer> out = new ArrayList<>();
        if (list == null) return out;
        for (String part : list.split(",")) {
            if (part.trim().isEmpty()) continue;
            try {
                int id = Integer.parseInt(part.trim());
                if (State.named(s.todos, id) == null) throw err(3, "选项不存在 " + id);
                out.add(id);
            } catch (NumberFormatException e) {
                throw err(3, "选项错误 " + part);
            }
        }
        return out;
    }

    private static Map<String, Object> updateUserInfo(State s, Req q) {
        User u = q.me();
        if (q.p.containsKey("loveopinion")) u.loveOpinion = q.p.get("loveopinion").trim();
        if (q.p.containsKey("sexopinion")) u.sexOpinion = q.p.get("sexopinion").trim();
        if (q.p.containsKey("sign")) u.sign = q.p.get("sign").trim();
        if (q.p.containsKey("contacts")) u.contacts = q.p.get("contacts").trim();
        if (q.p.containsKey("nickname")) {
            if (q.str("nickname") == null) throw err(3, "昵称不能为空");
            u.nickname = q.str("nickname");
        }
        if (q.str("emotionalstate") != null) {
            if (State.named(s.emotions, q.num("emotionalstate", 0)) == null) throw err(3, "情感状态不存在");
            u.emotion = q.num("emotionalstate", 0);
        }
        if (q.str("income") != null) u.income = q.num("income", 0);
        if (q.str("height") != null) u.height = q.num("height", 0);
        if (q.str("weight") != null) u.weight = q.num("weight", 0);
        if (q.str("birthday") != null) u.birthday = q.str("birthday");
        if (q.str("countrycode") != null) {
            u.country = q.str("countrycode"); u.province = q.str("provincecode"); u.city = q.str("citycode");
        }
        if (q.str("occid") != null) {
            if (State.named(s.positions, q.num("occid", 0)) == null) throw err(3, "职业不存在");
            u.occid = q.num("occid", 0); u.occCustom = null;
        } else if (q.str("pcustom") != null) {
            u.occid = null; u.occCustom = q.str("pcustom");
        }
        int type = q.num("type", 0);
        if (type == 3 || type == 4) {
            List<Integer> ids = ids(s, q.str("todoid"));
            if (type == 3) { u.skillIds = ids; u.skillCustom = q.str("custom"); u.skillFilled = true; }
            else { u.hobbyIds = ids; u.hobbyCustom = q.str("custom"); }
        } else {
            if (q.str("said") != null) {
                State.Named part = State.named(s.parts, q.num("said", 0));
                if (part == null) throw err(3, "部位不存在");
                u.partsId = part.id; u.partsText = part.name;
            } else if (q.str("custom") != null) {
                u.partsId = 0; u.partsText = q.str("custom");
            }
        }
        if (q.files.containsKey("image")) u.partsImage = s.saveFile(q.files.get("image"));
        if (q.files.containsKey("avatar")) {
            if (u.avatar != null) s.media.remove(u.avatar.id);
            u.avatar = s.addMedia(u.uid, 0, q.files.get("avatar"), null);
        }
        return m();
    }

    private static Map<String, Object> uploadMedia(State s, Req q) {
        User u = q.me();
        int type = q.needNum("type");
        if (type != 1 && type != 2 && type != 4) throw err(3, "类型错误");
        Upload f = q.files.get("file");
        if (f == null) throw err(3, "缺少文件");
        State.Media md = s.addMedia(u.uid, type, f, q.files.get("cover"));
        return m("fid", md.id, "url", md.url);
    }

    private static Map<String, Object> delUserFile(State s, Req q) {
        User u = q.me();
        List<State.Media> doomed = new ArrayList<>();
        for (String part : q.need("fid").split(",")) {
            if (part.trim().isEmpty()) continue;
            State.Media f;
            try {
                f = s.media.get(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw err(3, "文件id错误");
            }
            if (f == null) throw err(12, "文件不存在");
            if (f.uid != u.uid) throw err(2, "不能删除别人的文件");
            doomed.add(f);
        }
        if (doomed.isEmpty()) throw err(3, "缺少文件id");
        for (State.Media f : doomed) {
            s.media.remove(f.id);
            if (u.avatar == f) u.avatar = null;
        }
        return m("count", doomed.size());
    }

    private static Map<String, Object> myPage(State s, Req q) {
        User u = q.me();
        State.Named occ = State.named(s.positions, u.occid);
        return m("vBadge", u.vBadge ? 1 : 0, "fBadge", u.fBadge ? 1 : 0, "gBadge", u.gBadge ? 1 : 0,
                "iconvip", s.vipIcon(u), "occupation", occ != null ? occ.name : u.occCustom, "photoVerified", u.video,
                "pvLimit", State.videoLimited(u) ? 1 : 0, "pvlimitDate", State.videoLimitDate(u),
                "occupationVerified", u.occConfirm, "autoVerified", u.auto, "educationVerified", 0,
                "identityVerified", u.idConfirm, "gender", u.gender, "avatar", State.avatar(u), "age", State.age(u),
                "nickname", State.nick(u), "phoneNum", u.mobile, "photoPath", u.videoPhoto,
                "tfrom", u.tfrom, "tto", u.tto, "coins", u.coins, "keys", u.keys);
    }

    // ---- catalogues ----
    private static List<Object> catalog(State s, List<State.Named> list) {
        List<Object> out = new ArrayList<>();
        for (State.Named n : list) {
            Map<String, Object> v = m("id", n.id, "name", n.name, "summary", n.name, "summaryen", n.en);
            if (n.image != null) { v.put("typename", n.name); v.put("imageicon", n.image); }
            out.add(v);
        }
        return out;
    }

    private static Map<String, Object> car(State s, Req q) {
        int brand = q.needNum("typeid");
        if (State.named(s.brands, brand) == null) throw err(12, "品牌不存在");
        List<Object> out = new ArrayList<>();
        for (State.Named c : s.cars) if (c.parent == brand) out.add(m("id", c.id, "carname", c.name, "imagecar", c.image));
        return m("car", out);
    }

    private static Map<String, Object> todo(State s, Req q) {
        if (!q.method.equalsIgnoreCase("POST")) {
            List<Object> out = new ArrayList<>();
            for (State.Named n : s.todos) out.add(s.todo(n));
            return m("userTodoList", out);
        }
        User u = q.me();
        List<Integer> ids = ids(s, q.str("ids"));
        String custom = q.str("custom");
        if (ids.size() + (custom == null ? 0 : 1) > 3) throw err(3, "最多只能选择3项");
        u.hobbyIds = ids;
        u.hobbyCustom = custom;
        return m("userTodoList", s.todoList(ids, custom));
    }

    // ---- verifications: stored as pending (2) ----
    private static Upload file(Req q, String name) {
        Upload f = q.files.get(name);
        if (f == null) throw err(3, "缺少文件 " + name);
        return f;
    }

    private static Map<String, Object> confirm(State s, Req q, String what) {
        User u = q.me();
        switch (what) {
            case "video":
                if (State.videoLimited(u)) throw err(14, "今天的认证次数已用完");
                Upload img = file(q, "image"), vid = file(q, "video");
                u.videoPhoto = s.saveFile(img);
                u.videoUrl = s.saveFile(vid);
                u.video = 2;
                u.videoConfirms.add(State.now());
                break;
            case "idcard":
                Upload front = file(q, "image"), self = file(q, "imageuser");
                u.idFront = s.saveFile(front);
                u.idSelf = s.saveFile(self);
                u.idConfirm = 2;
                break;
            case "position":
                Upload job = file(q, "imagejob");
                if (q.str("pid") != null) {
                    if (State.named(s.positions, q.num("pid", 0)) == null) throw err(3, "职业不存在");
                    u.occid = q.num("pid", 0); u.occCustom = null;
                } else {
                    u.occid = null; u.occCustom = q.need("custom");
                }
                u.jobImage = s.saveFile(job);
                u.occConfirm = 2;
                break;
            default:
                int car = q.needNum("carid");
                if (State.named(s.cars, car) == null) throw err(12, "车型不存在");
                u.licence = s.saveFile(file(q, "drivinglicence"));
                u.carId = car;
                u.auto = 2;
        }
        return m();
    }

    /** Stores feedback (addAdvice) or a report (addComplain). */
    static Map<String, Object> report(State s, Req q, List<State.Report> into, String text, int target) {
        User u = q.me();
        if (text == null) throw err(3, "内容不能为空");
        State.Report r = new State.Report();
        r.id = s.id(); r.uid = u.uid; r.target = target; r.text = text; r.time = State.now();
        if (q.files.containsKey("image")) r.image = s.saveFile(q.files.get("image"));
        into.add(r);
        return m();
    }
}
