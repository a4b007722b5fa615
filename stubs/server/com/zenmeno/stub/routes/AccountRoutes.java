package com.zenmeno.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmeno.stub.Route;
import com.zenmeno.stub.StubRequest;
import com.zenmeno.stub.StubResponse;
import com.zenmeno.stub.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account server and the "me" tab's pages (stubs/data/account). It keeps real accounts in memory,
 * seeded from users.json: register_code.php / find_code.php "send" a 4-digit SMS code (what the phone would receive is
 * printed on the server's console and read with {@link #lastSms}), register.php creates the account when the code matches, login.php checks the
 * password and hands out a fresh token, and modify_name.php, modify_password.php, modify_avatar.php and info.php
 * need the current token of that user; their key must sign the values (see {@link #signed}). Also: the announcements (notice.php, 30 a page after nid, newest first,
 * and notice_detail.php), image uploads (upload/image.php, served back under upload/files/), feedback
 * (feedback.php) and the static pages the "me" tab links to.
 * Every account answer is {"code","message","user":{...}[,"chat_user":{...}]}; code "0" means done.
 */
public class AccountRoutes implements Route {
    static final String API = "api.quotes.example";
    static final String USER = "/15/m/user/";
    static final String UPLOADS = "/15/m/upload/files/";
    static final int PAGE = 30;
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final List<String> FEEDBACK = new ArrayList<>();

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonArray notices;
    private JsonObject pages;

    /** The last SMS code sent to this phone by any running stand-in server (null when none). */
    public static String lastSms(String phone) {
        return SMS.get(phone);
    }

    /** The feedback received so far, each as its JSON (platform, info, content, contact). */
    public static synchronized List<String> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    @Override
    public synchronized StubResponse handle(StubRequest r) throws Exception {
        load();
        if (pages.has(r.host + r.path)) {
            return StubResponse.text("text/html; charset=utf-8", read("pages/" + pages.get(r.host + r.path).getAsString()));
        }
        if (!API.equals(r.host)) return null;
        if (r.path.startsWith(USER)) {
            return signed(r) ? account(r.path.substring(USER.length()), r) : answer("9", "签名错误", null);
        }
        if (r.is("/feed/16/general/notice.php")) return noticePage(r.param("nid", "0"));
        if (r.is("/feed/16/general/notice_detail.php")) return noticeDetail(r.param("nid", ""));
        if (r.is("/15/m/upload/image.php")) return upload(r);
        if (r.path.startsWith(UPLOADS)) {
            byte[] image = uploads.get(r.path.substring(UPLOADS.length()));
            return image == null ? StubResponse.notFound()
                    : StubResponse.bytes(r.path.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
        if (r.is("/15/m/feedback/feedback.php")) {
            if (!signed(r)) return answer("9", "签名错误", null);
            if (r.param("content", "").trim().isEmpty()) return answer("1", "反馈内容为空", null);
            JsonObject item = new JsonObject();
            for (String name : new String[]{"platform", "info", "content", "contact"}) item.addProperty(name, r.param(name, ""));
            synchronized (AccountRoutes.class) {
                FEEDBACK.add(item.toString());
            }
            return answer("0", "感谢您的反馈", null);
        }
        return null;
    }

    private StubResponse account(String page, StubRequest r) {
        String phone = r.param("phone", "");
        JsonObject account = accounts.get(phone);
        switch (page) {
            case "register_code.php":
                if (!phone.matches("1[3-9]\\d{9}")) return answer("1", "手机号格式错误", null);
                if (account != null) return answer("3", "该手机号已注册", null);
                return sendCode("register", phone);
            case "find_code.php":
                if (account == null) return answer("1", "该手机号未注册", null);
                return sendCode("find", phone);
            case "register.php": {
                if (account != null) return answer("3", "该手机号已注册", null);
                String password = r.param("password", "");
                if (password.length() < 6) return answer("5", "密码至少6位", null);
                if (!useCode("register", phone, r.param("code", ""))) return answer("2", "验证码错误", null);
                account = new JsonObject();
                account.addProperty("type", "21");
                account.addProperty("user_id", String.valueOf(nextUserId()));
                account.addProperty("phone", phone);
                account.addProperty("password", password);
                account.addProperty("name", "用户" + phone.substring(phone.length() - 4));
                account.addProperty("avatar", "0");
                accounts.put(phone, account);
                return answer("0", "注册成功", null);
            }
            case "login.php":
                if (account == null) return answer("1", "该手机号未注册", null);
                if (!account.get("password").getAsString().equals(r.param("password", ""))) {
                    return answer("2", "密码错误", null);
                }
                account.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                account.addProperty("key", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                return answer("0", "登录成功", account, "password");
            case "find_password.php":
                if (account == null) return answer("1", "该手机号未注册", null);
                if (!useCode("find", phone, r.param("code", ""))) return answer("2", "验证码错误", null);
                return answer("0", "密码已找回", account, "token", "key");
            default:
                break;
        }
        account = byToken(r.param("uid", ""), r.param("token", ""));
        if (account == null) return answer("4", "登录已失效，请重新登录", null);
        switch (page) {
            case "modify_name.php": {
                String name = r.param("name", "").trim();
                if (name.isEmpty()) return answer("5", "昵称不能为空", null);
                account.addProperty("name", name);
                return answer("0", "昵称已修改", account, "password", "token", "key");
            }
            case "modify_password.php": {
                String password = r.param("password", "");
                if (password.length() < 6) return answer("5", "密码至少6位", null);
                account.addProperty("password", password);
                return answer("0", "密码已修改", account, "token", "key");
            }
            case "modify_avatar.php":
                if (r.param("avatar", "").isEmpty()) return answer("5", "头像地址为空", null);
                account.addProperty("avatar", r.param("avatar"));
                return answer("0", "头像已修改", null);
            case "info.php":
                return answer("0", "", account, "password", "token", "key");
            default:
                return StubResponse.notFound();
        }
    }

    /** key must be the MD5 (lower-case hex) of the other values in their order, s left out, followed by time. */
    static boolean signed(StubRequest r) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (!p.getKey().equals("s") && !p.getKey().equals("time") && !p.getKey().equals("key")) text.append(p.getValue());
        }
        return QuoteRoutes.md5(text + r.param("time", "")).equals(r.param("key"));
    }

    private StubResponse sendCode(String purpose, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(purpose + ":" + phone, code);
        SMS.put(phone, code);
        System.out.println("stand-in SMS to " + phone + ": verification code " + code);
        return answer("0", "验证码已发送，请查收短信", null);
    }

    private boolean useCode(String purpose, String phone, String code) {
        return !code.isEmpty() && codes.remove(purpose + ":" + phone, code);
    }

    private JsonObject byToken(String userId, String token) {
        for (JsonObject account : accounts.values()) {
            if (account.get("user_id").getAsString().equals(userId)) {
                JsonElement current = account.get("token");
                return current != null && !token.isEmpty() && current.getAsString().equals(token) ? account : null;
            }
        }
        return null;
    }

    private int nextUserId() {
        int max = 0;
        for (JsonObject account : accounts.values()) max = Math.max(max, account.get("user_id").getAsInt());
        return max + 1;
    }

    /** The account answer; user is the account less its phone, the chat identity and the names given. */
    private StubResponse answer(String code, String message, JsonObject account, String... hidden) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (account != null) {
            JsonObject user = account.deepCopy();
            user.remove("phone");
            JsonElement chat = user.remove("chat_user");
            for (String name : hidden) user.remove(name);
            if (!user.has("avatar_small")) user.add("avatar_small", user.get("avatar"));
            if (!user.has("avatar_original")) user.add("avatar_original", user.get("avatar"));
            body.add("user", user);
            if (chat != null) body.add("chat_user", chat);
        }
        return StubResponse.json(body.toString());
    }

    private StubResponse noticePage(String afterId) {
        int start = 0;
        if (!"0".equals(afterId)) {
            start = notices.size();
            for (int i = 0; i < notices.size(); i++) {
                if (notices.get(i).getAsJsonObject().get("nid").getAsString().equals(afterId)) start = i + 1;
            }
        }
        JsonArray data = new JsonArray();
        for (int i = start; i < Math.min(start + PAGE, notices.size()); i++) {
            JsonObject item = notices.get(i).getAsJsonObject().deepCopy();
            item.remove("content");
            data.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        body.add("data", data);
        return StubResponse.json(body.toString());
    }

    private StubResponse noticeDetail(String id) {
        for (JsonElement element : notices) {
            JsonObject notice = element.getAsJsonObject();
            if (notice.get("nid").getAsString().equals(id)) {
                return StubResponse.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                        + notice.get("title").getAsString() + "</title></head><body><h3>" + notice.get("title").getAsString()
                        + "</h3><p>" + notice.get("publish").getAsString() + "</p><p>"
                        + notice.get("content").getAsString() + "</p></body></html>");
            }
        }
        return StubResponse.notFound();
    }

    private StubResponse upload(StubRequest r) {
        JsonObject body = new JsonObject();
        byte[] image = Base64.getDecoder().decode(r.param("data", ""));
        if (image.length == 0) {
            body.addProperty("state", "图片为空");
        } else {
            String name = (uploads.size() + 1) + (r.param("name", "").endsWith(".png") ? ".png" : ".jpg");
            uploads.put(name, image);
            body.addProperty("state", "SUCCESS");
            body.addProperty("url", "https://" + API + UPLOADS + name);
        }
        return StubResponse.json(body.toString());
    }

    private void load() throws Exception {
        if (notices != null) return;
        for (JsonElement account : JsonParser.parseString(read("users.json")).getAsJsonArray()) {
            accounts.put(account.getAsJsonObject().get("phone").getAsString(), account.getAsJsonObject());
        }
        notices = JsonParser.parseString(read("notices.json")).getAsJsonArray();
        pages = JsonParser.parseString(read("pages.json")).getAsJsonObject();
    }

    private static String read(String name) throws Exception {
        File file = StubServer.running().data("account/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
