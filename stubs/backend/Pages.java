// Stand-in for the app's backend server (it can't be had): the plain HTML pages the app opens in a WebView or
// shares as a link: the help centre (/api/helpCenter), its articles (/api/help/<n>) and a video's share page
// (/api/videoView?uid=&fid=&cc=).
package backend;

final class Pages {
    private Pages() {}

    static final String[][] HELP = {
            {"如何注册和登录", "使用手机号获取验证码即可注册，也可以使用QQ、微信或微博登录。"},
            {"如何完善个人资料", "在“我的”页面点击头像进入个人主页，可以编辑昵称、签名、身高、体重、职业等资料。"},
            {"什么是视频认证", "录制一段本人视频提交审核，通过后资料上会显示认证标识，更容易获得信任。"},
            {"钥匙有什么用", "钥匙可以解锁喜欢你的人和精彩视频。每天登录、分享视频都能获得钥匙，也可以用金币购买。"},
            {"如何开通VIP", "在“我的账户”中选择VIP套餐，使用微信或支付宝支付即可开通。"},
            {"VIP有哪些特权", "VIP可以查看私密照片和联系方式、赠送专属礼物、不限次数地遇见新朋友，并且每天赠送钥匙。"},
            {"如何赠送礼物", "在对方主页点击礼物按钮，选择礼物后使用金币赠送。"},
            {"如何提现", "签收礼物获得魅力值，100魅力值可兑换1元，在“收到的礼物”页面申请提现到支付宝。"},
            {"如何提高魅力值", "上传真实头像和照片、完成视频认证、积极参与表态，都能让更多人注意到你，收到更多礼物。"},
            {"遇到骚扰怎么办", "在对方主页可以将其拉黑或举报，我们会及时处理。"}};

    /** The page for /api/<name>, or null if there is none. */
    static String page(State s, String name, BackendServer.Req q) {
        if (name.equals("helpCenter")) {
            StringBuilder sb = new StringBuilder("<h2>帮助中心</h2><ul>");
            for (int i = 0; i < HELP.length; i++) {
                sb.append("<li><a href=\"help/").append(i + 1).append("\">").append(HELP[i][0]).append("</a></li>");
            }
            return html("帮助中心", sb.append("</ul>").toString());
        }
        if (name.startsWith("help/")) {
            try {
                String[] h = HELP[Integer.parseInt(name.substring(5)) - 1];
                return html(h[0], "<h2>" + h[0] + "</h2><p>" + h[1] + "</p>");
            } catch (RuntimeException e) {
                return null;
            }
        }
        State.Media v = s.media.get(q.num("fid", 0));
        if (v == null || v.kind != 1) return null;
        State.User o = s.users.get(v.uid);
        return html(esc(State.nick(o)) + "的视频", "<h2>" + esc(State.nick(o)) + "的视频</h2>"
                + (v.cover.isEmpty() ? "" : "<img src=\"" + v.cover + "\" style=\"max-width:100%\">")
                + "<p>播放 " + v.plays + " · 点赞 " + v.thumbs.size() + " · 分享 " + v.shares + "</p><p>下载应用观看完整视频</p>");
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
