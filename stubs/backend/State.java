// Stand-in for the app's backend server (it can't be had): its in-memory state (users, relations, records), the
// catalogues it holds as its own data, and the JSON views shared by the handlers. Callers synchronize on it.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

final class State {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int UNLOCK_LIKER_KEYS = 1, UNLOCK_CHAT_KEYS = 2, DAILY_KEYS = 1, DISCOVER_CAP = 20;

    final String host;
    final Random rnd = new Random();
    int nextId = 1;

    // ---- records ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Set<String> retiredTokens = new HashSet<>();
    final Map<String, Code> codes = new HashMap<>();          // phone + "/" + type
    final Map<String, Long> smsTimes = new HashMap<>();      // phone + "/" + type
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Integer, Media> media = new LinkedHashMap<>();
    final Map<Integer, Map<Integer, Long>> follows = new HashMap<>();
    final Map<Integer, Map<Integer, Long>> blacks = new HashMap<>();
    final Map<String, Long> visits = new LinkedHashMap<>();    // from + ":" + to
    final Set<String> unlocks = new HashSet<>();                // type:me:target
    final Set<String> dailyMarks = new HashSet<>();             // shares, invitations: "...:" + day
    final List<GiftRec> giftRecs = new ArrayList<>();
    final List<Exchange> exchanges = new ArrayList<>();
    final List<Vote> votes = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    String lastOrderId;
    final List<Notice> notices = new ArrayList<>();
    final List<Report> advices = new ArrayList<>(), complaints = new ArrayList<>();
    final List<Penalty> penalties = new ArrayList<>();

    // ---- catalogues ----
    final List<Goods> goods = new ArrayList<>();
    final List<Gift> gifts = new ArrayList<>();
    final List<Att> atts = new ArrayList<>();
    final List<Named> positions = new ArrayList<>(), todos = new ArrayList<>(), parts = new ArrayList<>(),
            emotions = new ArrayList<>(), brands = new ArrayList<>(), cars = new ArrayList<>();
    /** Region names by code, the places the app's zone picker offers: code -> {name, English name}. */
    final Map<String, String[]> regions = new HashMap<>();
    final String adUrl, vipIcon;

    static final class User {
        int uid, gender, income, height, weight, coins, keys, charm, vipSpec, discoverCount;
        int video, idConfirm, occConfirm, auto;
        String mobile, pwd, tid, token, tpToken, deviceId, channel, nickname, birthday;
        String sign = "", loveOpinion, sexOpinion, contacts, country, province, city, occCustom;
        Integer emotion, occid, partsId, carId;
        String partsText, partsImage, videoPhoto, videoUrl, idFront, idSelf, jobImage, licence;
        List<Integer> skillIds = new ArrayList<>(), hobbyIds = new ArrayList<>();
        String skillCustom, hobbyCustom;
        boolean skillFilled, vBadge, fBadge, gBadge;
        double lat, lng;
        long vipUntil, lastActive, created;
        Media avatar;
        List<Long> videoConfirms = new ArrayList<>();
        String tfrom = "--", tto = "--", payeeName, payeeAccount;
        LocalDate bonusDay, discoverDay;
        Set<Integer> seen = new HashSet<>();
    }

    static final class Code { String code; long expires; }
    static final class Media {
        int id, uid, kind, plays, shares, sharedKeys;   // kind: 0 avatar, 1 video, 2 public photo, 4 private photo, 9 other
        String url, cover, ratio;
        long time;
        Set<Integer> thumbs = new HashSet<>(), unlockedBy = new HashSet<>();
    }
    static final class GiftRec { int id, from, to, giftId, count, charm; boolean checked; long time; }
    static final class Exchange { int id, uid, charm, cash, exchanged; long time; }
    static final class Vote { int id, uid, aid, opt; long time; }
    static final class Comment { int id, aid, uid; String content; long time; }
    static final class Order { String id; int uid, goodsId, channel; boolean paid; long time; }
    static final class Notice { int id, from, to; String content; long time; boolean read; }
    static final class Report { int id, uid, target; String text, image; long time; }
    static final class Penalty { int id, uid, days; String reason; long time; }
    static final class Named {
        int id, parent; String name, en, image;
        Named(int id, String name, String en, String image, int parent) {
            this.id = id; this.name = name; this.en = en; this.image = image; this.parent = parent;
        }
    }
    static final class Goods {
        int id, type, coins, duration, durationtype, keysperday; String name, description, icon; double price, costPerday, savemoney;
    }
    static final class Gift { int id, costs, charm; String name, image; boolean vip; }
    static final class Att { int aid, agree, neutral, oppose; String summary, image, agreeTag, opposeTag; long published; }

    State(String host) {
        this.host = host;
        adUrl = image("ad", new Color(250, 120, 150));
        vipIcon = image("vip", new Color(240, 190, 40));
        String[][] coin = {{"1", "60", "6"}, {"2", "300", "30"}, {"3", "980", "98"}, {"4", "1980", "198"}};
        for (String[] c : coin) {
            goods(Integer.parseInt(c[0]), 1, c[1] + "金币", Integer.parseInt(c[1]), Integer.parseInt(c[2]), 0, 0, 0, 0, 0);
        }
        goods(11, 2, "VIP会员·月", 300, 30, 30, 0, 2, 1.0, 0);
        goods(12, 2, "VIP会员·季", 780, 78, 90, 0, 3, 0.87, 0.13);
        goods(13, 2, "VIP会员·年", 2380, 238, 1, 1, 5, 0.65, 0.35);
        goods(21, 3, "钥匙", 10, 1, 0, 0, 0, 0, 0);
        Object[][] g = {{"玫瑰", 10, 8, false}, {"棒棒糖", 20, 16, false}, {"咖啡", 50, 40, false}, {"香水", 100, 80, false},
                {"钻戒", 500, 420, true}, {"跑车", 1000, 850, true}, {"城堡", 3000, 2600, true}};
        for (Object[] o : g) {
            Gift x = new Gift();
            x.id = gifts.size() + 1; x.name = (String) o[0]; x.costs = (Integer) o[1]; x.charm = (Integer) o[2]; x.vip = (Boolean) o[3];
            x.image = image("gift" + x.id, Color.getHSBColor(x.id / 8f, 0.6f, 0.9f));
            gifts.add(x);
        }
        String[] occ = {"学生", "教师", "医生", "律师", "工程师", "程序员", "设计师", "销售", "公务员", "自由职业"};
        String[] occEn = {"Student", "Teacher", "Doctor", "Lawyer", "Engineer", "Programmer", "Designer", "Sales", "Civil servant", "Freelancer"};
        for (int i = 0; i < occ.length; i++) positions.add(new Named(i + 1, occ[i], occEn[i], null, 0));
        String[] todo = {"唱歌", "跳舞", "游泳", "健身", "摄影", "烹饪", "旅行", "阅读", "绘画", "吉他", "钢琴", "瑜伽", "电影", "篮球", "围棋"};
        for (int i = 0; i < todo.length; i++) todos.add(new Named(i + 1, todo[i], null, null, 0));
        String[] part = {"眼睛", "嘴唇", "锁骨", "腰", "腿", "手"};
        for (int i = 0; i < part.length; i++) parts.add(new Named(i + 1, part[i], null, null, 0));
        String[][] emo = {{"单身", "Single"}, {"恋爱中", "In a relationship"}, {"已婚", "Married"}, {"离异", "Divorced"}};
        for (int i = 0; i < emo.length; i++) emotions.add(new Named(i + 1, emo[i][0], emo[i][1], null, 0));
        for (String r : ("CN,中国,China;US,美国,United States;JP,日本,Japan;SG,新加坡,Singapore;110000,北京,Beijing;"
                + "310000,上海,Shanghai;440000,广东,Guangdong;330000,浙江,Zhejiang;320000,江苏,Jiangsu;510000,四川,Sichuan;"
                + "420000,湖北,Hubei;650000,新疆,Xinjiang;US-CA,加利福尼亚,California;US-NY,纽约州,New York;JP-13,东京都,Tokyo;"
                + "JP-27,大阪府,Osaka;110100,北京,Beijing;310100,上海,Shanghai;440100,广州,Guangzhou;440300,深圳,Shenzhen;"
                + "440600,佛山,Foshan;441900,东莞,Dongguan;330100,杭州,Hangzhou;330200,宁波,Ningbo;330300,温州,Wenzhou;"
                + "320100,南京,Nanjing;320500,苏州,Suzhou;320200,无锡,Wuxi;510100,成都,Chengdu;510700,绵阳,Mianyang;"
                + "420100,武汉,Wuhan;420500,宜昌,Yichang;650100,乌鲁木齐,Urumqi;650200,克拉玛依,Karamay;"
                + "US-CA-LA,洛杉矶,Los Angeles;US-CA-SF,旧金山,San Francisco;US-NY-NYC,纽约,New York City;"
                + "US-NY-BUF,布法罗,Buffalo;JP-13-SHJ,新宿,Shinjuku;JP-13-SBY,涩谷,Shibuya;JP-27-OSA,大阪,Osaka City").split(";")) {
            String[] f = r.split(",");
            regions.put(f[0], new String[] {f[1], f[2]});
        }
        String[][] car = {{"奥迪", "A4L", "A6L", "Q5"}, {"宝马", "3系", "5系", "X5"}, {"奔驰", "C级", "E级", "GLC"},
                {"大众", "帕萨特", "迈腾"}, {"丰田", "凯美瑞", "卡罗拉"}};
        for (int b = 0; b < car.length; b++) {
            brands.add(new Named(b + 1, car[b][0], null, image("brand" + (b + 1), Color.getHSBColor(b / 5f, 0.3f, 0.8f)), 0));
            for (int m = 1; m < car[b].length; m++) {
                int id = (b + 1) * 100 + m;
                cars.add(new Named(id, car[b][0] + " " + car[b][m], null, image("car" + id, Color.getHSBColor(m / 4f, 0.4f, 0.7f)), b + 1));
            }
        }
        String[][] att = {
                {"第一次约会应该AA制", "独立", "传统"}, {"异地恋可以长久", "执着", "现实"}, {"爱情比面包更重要", "浪漫", "务实"},
                {"婚前应该同居试试", "开放", "保守"}, {"男生应该比女生高", "传统", "随性"}, {"可以和前任做朋友", "洒脱", "专一"},
                {"旅行最能看出一个人的性格", "爱冒险", "恋家"}, {"周末更喜欢宅在家里", "宅", "爱运动"},
                {"一见钟情是真的", "感性", "理性"}, {"恋爱中应该互查手机", "占有欲", "信任"},
                {"收入应该交给对方管理", "顾家", "独立"}, {"养宠物是生活的必需", "有爱心", "爱自由"},
                {"结婚一定要有房", "务实", "浪漫"}, {"吵架后应该男生先道歉", "被宠", "平等"}, {"工作比爱情重要", "事业心", "恋爱脑"}};
        long now = now();
        for (int i = 0; i < att.length; i++) {
            Att a = new Att();
            a.aid = i + 1; a.summary = att[i][0]; a.agreeTag = att[i][1]; a.opposeTag = att[i][2];
            a.published = (now / 1000 - 3600L * (i + 1)) * 1000;
            a.image = image("att" + a.aid, Color.getHSBColor(i / 15f, 0.5f, 0.85f));
            atts.add(a);
        }
    }

    private void goods(int id, int type, String name, int coins, double price, int duration, int durationtype,
                       int keysperday, double costPerday, double savemoney) {
        Goods x = new Goods();
        x.id = id; x.type = type; x.name = name; x.coins = coins; x.price = price; x.duration = duration;
        x.durationtype = durationtype; x.keysperday = keysperday; x.costPerday = costPerday; x.savemoney = savemoney;
        x.description = type == 1 ? price + "元充值" + coins + "金币" : type == 2 ? name + "，每天赠送" + keysperday + "把钥匙" : "每把钥匙" + coins + "金币";
        x.icon = image("goods" + id, Color.getHSBColor(id / 25f, 0.5f, 0.9f));
        goods.add(x);
    }

    /** A small PNG of one colour held as a catalogue picture; returns its URL. */
    private String image(String name, Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        files.put("cat-" + name + ".png", out.toByteArray());
        return host + "/files/cat-" + name + ".png";
    }

    // ---- helpers ----
    int id() { return nextId++; }
    /** Real time, also inside a Robolectric sandbox (which fakes System.currentTimeMillis for the app's code). */
    static long now() { return Instant.now().toEpochMilli(); }
    static String fmt(long ms) { return ms <= 0 ? "" : LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(TIME); }
    static LocalDate today() { return LocalDate.now(); }
    static BackendServer.ApiError err(int code, String message) { return new BackendServer.ApiError(code, message); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static <T> List<T> page(List<T> all, int start, int size) {
        int from = Math.max(0, Math.min(start, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(size, 0))));
    }

    /** Stores uploaded bytes and returns the URL serving them. */
    String saveFile(BackendServer.Upload up) {
        String fn = up.filename == null ? "" : up.filename;
        int dot = fn.lastIndexOf('.');
        String ext = dot >= 0 ? fn.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : ".bin";
        String name = "u" + id() + ext.toLowerCase();
        files.put(name, up.data);
        return host + "/files/" + name;
    }

    /** "<w>x<h>" of an uploaded image, or "" when it is not one ImageIO reads. */
    static String ratio(BackendServer.Upload up) {
        try {
            BufferedImage img = up == null ? null : ImageIO.read(new ByteArrayInputStream(up.data));
            return img == null ? "" : img.getWidth() + "x" + img.getHeight();
        } catch (Exception e) {
            return "";
        }
    }

    Media addMedia(int uid, int kind, BackendServer.Upload file, BackendServer.Upload cover) {
        Media md = new Media();
        md.id = id(); md.uid = uid; md.kind = kind; md.time = now();
        md.url = saveFile(file);
        md.cover = cover != null ? saveFile(cover) : kind == 1 ? "" : md.url;
        md.ratio = ratio(cover != null ? cover : kind == 1 ? null : file);
        media.put(md.id, md);
        return md;
    }

    User user(int uid) {
        User u = users.get(uid);
        if (u == null) throw err(12, "用户不存在");
        return u;
    }

    User user(String uid) {
        try {
            return user((int) Double.parseDouble(uid.trim()));
        } catch (RuntimeException e) {
            if (e instanceof BackendServer.ApiError) throw e;
            throw err(3, "用户id错误");
        }
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    String newToken() { return Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong()); }

    /** Starts a new session for u: a fresh cyToken; the old one is retired (it then answers 6 = conflict). */
    void newSession(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
            retiredTokens.add(u.token);
        }
        u.token = newToken();
        tokens.put(u.token, u.uid);
    }

    /** The client's region database numbers its countries 1 = CN, 2 = US, ...; its filter screen sends that id. */
    private static final List<String> COUNTRY_IDS = List.of("CN", "US", "JP", "SG");

    /** Whether a country asked for, as a code or as that id, is the user's country code. */
    static boolean sameCountry(String asked, String code) {
        return asked.equals(code) || code != null && asked.equals(String.valueOf(COUNTRY_IDS.indexOf(code) + 1));
    }

    static boolean vip(User u) { return u.vipUntil > now(); }
    String vipIcon(User u) { return vip(u) ? vipIcon : ""; }
    static String levelName(User u) { return vip(u) ? "VIP会员" : "普通会员"; }
    static String avatar(User u) { return u.avatar == null ? "" : u.avatar.url; }
    static String nick(User u) { return u.nickname == null ? "用户" + u.uid : u.nickname; }

    static int age(User u) {
        try {
            LocalDate b = LocalDate.parse(u.birthday.trim().substring(0, 10));
            return java.time.Period.between(b, today()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The display name of a region code (English if en), the code itself if unknown, null for none. */
    String region(String code, boolean en) {
        String[] r = code == null ? null : regions.get(code);
        return r == null ? code : r[en ? 1 : 0];
    }

    Goods goodsById(int id) {
        for (Goods g : goods) if (g.id == id) return g;
        throw err(12, "商品不存在");
    }

    Gift gift(int id) {
        for (Gift g : gifts) if (g.id == id) return g;
        throw err(12, "礼物不存在");
    }

    Att att(int aid) {
        for (Att a : atts) if (a.aid == aid) return a;
        throw err(12, "表态不存在");
    }

    static Named named(List<Named> list, Integer id) {
        if (id != null) for (Named n : list) if (n.id == id) return n;
        return null;
    }

    void extendVip(User u, Goods g) {
        long from = Math.max(now(), u.vipUntil);
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(from), ZoneId.systemDefault());
        t = g.durationtype == 0 ? t.plusDays(g.duration) : t.plusYears(g.duration);
        u.vipUntil = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        u.vipSpec = g.id;
    }

    int keysPerDay(User u) {
        if (!vip(u)) return 0;
        for (Goods g : goods) if (g.id == u.vipSpec) return g.keysperday;
        return 0;
    }

    boolean follows(int a, int b) { return follows.getOrDefault(a, Map.of()).containsKey(b); }
    boolean blacked(int a, int b) { return blacks.getOrDefault(a, Map.of()).containsKey(b); }
    boolean blockedEither(int a, int b) { return blacked(a, b) || blacked(b, a); }

    int followType(int me, int other) { return (follows(me, other) ? 1 : 0) + (follows(other, me) ? 2 : 0); }

    /** Whether me has unlocked target for this kind (1 = liker entry, 2 = chat); VIPs see liker entries unlocked. */
    boolean unlocked(User me, int type, int target) {
        return unlocks.contains(type + ":" + me.uid + ":" + target) || (type == 1 && vip(me));
    }

    static double distance(User a, double lat, double lng) {
        if ((a.lat == 0 && a.lng == 0) || (lat == 0 && lng == 0)) return 0;
        double r = Math.PI / 180, dLat = (lat - a.lat) * r, dLng = (lng - a.lng) * r;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(a.lat * r) * Math.cos(lat * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371.0 * 2 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
    }

    static double distance(User a, User b) { return distance(a, b.lat, b.lng); }

    Vote vote(int uid, int aid) {
        for (Vote v : votes) if (v.uid == uid && v.aid == aid) return v;
        return null;
    }

    /** Percentage of the questions both answered (skips aside) where they answered alike; 0 with none shared. */
    int match(int a, int b) {
        if (a == b) return 0;
        int common = 0, same = 0;
        for (Vote v : votes) {
            if (v.uid != a || v.opt == 4) continue;
            Vote w = vote(b, v.aid);
            if (w == null || w.opt == 4) continue;
            common++;
            if (w.opt == v.opt) same++;
        }
        return common == 0 ? 0 : Math.round(100f * same / common);
    }

    int topMatch(int uid) {
        int best = 0;
        for (User u : users.values()) if (u.uid != uid && !blockedEither(uid, u.uid)) best = Math.max(best, match(uid, u.uid));
        return best;
    }

    boolean commentLocked(int uid) {
        for (Penalty p : penalties) if (p.uid == uid && p.time + p.days * 86400000L > now()) return true;
        return false;
    }

    void notice(int from, int to, String content) {
        Notice n = new Notice();
        n.id = id(); n.from = from; n.to = to; n.content = content; n.time = now();
        notices.add(n);
    }

    /** The 0/1/2 states of the client: 0 none, 1 approved, 2 pending. */
    static boolean videoLimited(User u) {
        long dayStart = today().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return u.videoConfirms.stream().filter(t -> t >= dayStart).count() >= 3;
    }

    static String videoLimitDate(User u) { return videoLimited(u) ? today().plusDays(1).atStartOfDay().format(TIME) : ""; }

    // ---- JSON views ----
    Map<String, Object> todo(Named n) { return m("id", n.id, "name", n.name); }

    List<Object> todoList(List<Integer> ids, String custom) {
        List<Object> out = new ArrayList<>();
        for (Integer id : ids) {
            Named n = named(todos, id);
            if (n != null) out.add(todo(n));
        }
        if (custom != null && !custom.isEmpty()) out.add(m("custom", custom));
        return out;
    }

    Map<String, Object> giftView(Gift g) {
        return m("id", g.id, "name", g.name, "image", g.image, "costs", g.costs, "charmpoints", g.charm, "vip", g.vip);
    }

    List<Object> giftCatalog() {
        List<Object> out = new ArrayList<>();
        for (Gift g : gifts) out.add(giftView(g));
        return out;
    }

    /** Gifts u received, one entry per gift kind with gcount. */
    List<Object> receivedGifts(int uid) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (GiftRec r : giftRecs) if (r.to == uid) counts.merge(r.giftId, r.count, Integer::sum);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            Map<String, Object> v = giftView(gift(e.getKey()));
            v.put("gcount", e.getValue());
            out.add(v);
        }
        return out;
    }

    int giversCount(int uid) {
        Set<Integer> givers = new HashSet<>();
        for (GiftRec r : giftRecs) if (r.to == uid) givers.add(r.from);
        return givers.size();
    }

    /** The fields every list entry about a person carries (Love, LoveMe, Brower, Black, GetGift, ...). */
    Map<String, Object> person(User u, User viewer) {
        return m("uid", u.uid, "nickname", nick(u), "avatar", avatar(u), "realpath", avatar(u), "age", age(u),
                "gender", u.gender, "sign", u.sign, "region_name", region(u.city != null ? u.city : u.province != null ? u.province : u.country, false),
                "distance", viewer == null ? 0.0 : distance(u, viewer), "match", viewer == null ? 0 : match(viewer.uid, u.uid),
                "image", vipIcon(u), "levelicon", vipIcon(u), "identified", u.video == 1 ? 1 : 0);
    }

    Map<String, Object> video(Media v, User viewer) {
        User o = user(v.uid);
        boolean open = viewer != null && (viewer.uid == v.uid || v.unlockedBy.contains(viewer.uid));
        return m("fid", v.id, "uid", v.uid, "nickname", nick(o), "avatar", avatar(o), "gender", o.gender,
                "identified", o.video == 1 ? 1 : 0, "cover", v.cover, "ratio", v.ratio, "playTimes", v.plays,
                "thumbsCount", v.thumbs.size(), "myThumb", viewer != null && v.thumbs.contains(viewer.uid) ? 1 : 0,
                "unlocked", open ? 1 : 0, "giversCount", giversCount(o.uid), "sharedCount", v.shares, "sharedKeys", v.sharedKeys);
    }

    Map<String, Object> declare(Att a, int uid) {
        Vote v = vote(uid, a.aid);
        return m("aid", a.aid, "summary", a.summary, "publishTime", fmt(a.published), "agreement", a.agree,
                "neutralization", a.neutral, "opposition", a.oppose, "imageUrl", a.image, "opt", v == null ? 0 : v.opt);
    }

    Map<String, Object> account(User u) {
        return m("coins", u.coins, "keys", u.keys, "keysPerday", keysPerDay(u), "vip", vip(u) ? 1 : 0,
                "expiredTime", vip(u) ? fmt(u.vipUntil) : "", "levelname", levelName(u), "levelicon", vipIcon(u),
                "starsTimes", vip(u) ? 1 : 0);
    }
}
