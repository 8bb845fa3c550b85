// Stand-in for the app's backend server (it can't be had): the account, goods (coin packs, VIP plans, keys),
// orders that stay unpaid until a test marks them paid, exchanges paid with coins, and charm withdrawals.
package backend;

import backend.BackendServer.Req;
import backend.State.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.State.err;
import static backend.State.m;

final class ShopApi {
    private ShopApi() {}

    static void register(BackendServer b) {
        State s = b.state;
        b.on("account", q -> s.account(q.me()));
        b.on("goodsList", q -> goodsList(s, q), "goods");
        b.on("order", q -> order(s, q));
        b.on("exchange", q -> exchange(s, q));
        b.on("withdraw", q -> withdraw(s, q));
        b.on("getUserExchangeList", q -> withdrawals(s, q), "listExchanges");
    }

    /** Public catalogue; with a valid session type 2 also carries the caller's accountInfo. */
    private static Map<String, Object> goodsList(State s, Req q) {
        int type = q.num("type", 1);
        List<Object> out = new ArrayList<>();
        for (State.Goods g : s.goods) {
            if (g.type != type) continue;
            out.add(m("id", g.id, "type", g.type, "icon", g.icon, "description", g.description, "price", plain(g.price),
                    "coins", g.coins, "duration", g.duration, "durationtype", g.durationtype, "keysperday", g.keysperday,
                    "costPerday", plain(g.costPerday), "savemoney", g.savemoney, "name", g.name));
        }
        User me = q.meOrNull();
        return m("goods", out, "accountInfo", me == null ? null : s.account(me));
    }

    /** A price as the client shows it: 30 rather than 30.0. */
    private static Number plain(double d) { return d == Math.rint(d) ? (Number) (long) d : (Number) d; }

    private static Map<String, Object> order(State s, Req q) {
        User me = q.me();
        State.Goods g = s.goodsById(q.needNum("goodId"));
        int channel = q.needNum("type");
        if (channel != 1 && channel != 2) throw err(3, "支付方式错误");
        State.Order o = new State.Order();
        o.id = "O" + State.now() + s.id();
        o.uid = me.uid; o.goodsId = g.id; o.channel = channel; o.time = State.now();
        s.orders.put(o.id, o);
        s.lastOrderId = o.id;
        String nonce = s.newToken();
        return m("orderId", o.id, "prepayId", "wx" + o.id, "packageValue", "Sign=WXPay", "nonceStr", nonce,
                "timestamp", String.valueOf(o.time / 1000), "appSign", Integer.toHexString((o.id + nonce).hashCode()),
                "payInfo", "out_trade_no=\"" + o.id + "\"&subject=\"" + g.name + "\"&total_fee=\"" + plain(g.price) + "\"");
    }

    /** Marks an order paid and credits the buyer: coins (type 1), VIP (type 2) or one key (type 3). Once only. */
    static void pay(State s, String orderId) {
        State.Order o = s.orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no such order: " + orderId);
        if (o.paid) return;
        o.paid = true;
        User u = s.user(o.uid);
        State.Goods g = s.goodsById(o.goodsId);
        if (g.type == 1) u.coins += g.coins;
        else if (g.type == 2) s.extendVip(u, g);
        else u.keys += 1;
    }

    /** type 2 = send a gift, 3 = a VIP plan paid with coins, 4 = keys paid with coins. */
    private static Map<String, Object> exchange(State s, Req q) {
        User me = q.me();
        int type = q.needNum("type");
        if (type == 2) {
            SocialApi.sendGift(s, me, q);
        } else if (type == 3 || type == 4) {
            State.Goods g = s.goodsById(q.needNum("id"));
            int count = type == 3 ? 1 : q.num("count", 1);
            if (g.type != type - 1) throw err(3, "商品类型不符");
            if (count < 1) throw err(3, "数量错误");
            if (me.coins < g.coins * count) throw err(9, "金币不足");
            me.coins -= g.coins * count;
            if (type == 3) s.extendVip(me, g);
            else me.keys += count;
        } else {
            throw err(3, "参数错误 type");
        }
        return m("coins", me.coins, "keys", me.keys, "vip", State.vip(me) ? 1 : 0);
    }

    private static Map<String, Object> withdraw(State s, Req q) {
        User me = q.me();
        int amount = q.needNum("amount");
        String account = q.need("account"), name = q.need("name");
        if (amount <= 0 || amount % 10 != 0) throw err(3, "兑换金额须为10元的整数倍");
        if (me.charm < amount * 100) throw err(15, "魅力值不足");
        me.charm -= amount * 100;
        me.payeeAccount = account;
        me.payeeName = name;
        State.Exchange e = new State.Exchange();
        e.id = s.id(); e.uid = me.uid; e.charm = amount * 100; e.cash = amount; e.time = State.now();
        s.exchanges.add(e);
        return m("amount", (float) amount, "charmPoints", me.charm);
    }

    private static Map<String, Object> withdrawals(State s, Req q) {
        User me = q.me();
        List<State.Exchange> mine = new ArrayList<>();
        for (State.Exchange e : s.exchanges) if (e.uid == me.uid) mine.add(0, e);
        List<Object> out = new ArrayList<>();
        for (State.Exchange e : State.page(mine, q.num("startNum", 0), q.num("pageSize", 10))) {
            out.add(m("id", e.id, "exchanged", e.exchanged, "updatetime", State.fmt(e.time), "charmspoints", e.charm, "cash", (double) e.cash));
        }
        return m("listExchanges", out);
    }
}
