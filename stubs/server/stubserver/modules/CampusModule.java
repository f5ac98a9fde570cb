package stubserver.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

/**
 * The campus apps.
 * Cloud disk (cloud_disk_server_host, modules "user", "file", "share", each with the cloud token
 * that "user/login" gives for the app's access token): the folders and files of "cd_nodes"
 * (owner_id, parent_id 0 = root, is_dir, text = a file's content). Opening a file makes a key in
 * "cloud_download_keys", served by the download route (/clouddisk/download/?sk=); documents also get
 * a preview page (/clouddisk/preview/{key}); a share is a page of download links
 * (/clouddisk/share/{code}, table "cd_shares").
 * Education (education_host): the elective-course notice "EduNotice" ("edu_notices"), the plans
 * "EduElective" (categories "edu_outlines", their terms "edu_periods", courses "edu_courses", the
 * choices "edu_choices"), the timetable "EduTimetable" (calendar "edu_calendar", courses
 * "tt_courses" with the codes of their teachers and students; a user's code is in teaching's "t_users").
 * Assets (server_host, "AssetApi"): "assets", editors "asset_admins", departments "asset_depts" with
 * their integrators, areas "asset_areas" with their buildings; uploads in "uploads" (served under
 * /talnetec/upload/).
 * Freshman check-in (server_host, "FreshmanApi"): the nodes "freshman_nodes", the freshmen
 * "freshman_students", each one's node status "freshman_node_status", the QR codes shown
 * "freshman_qr_codes", the staff who scan them "freshman_staff". Its web page
 * (/talnetec/freshman/process) and the campus videos page (/talnetec/video/list, files
 * "campus_videos") call the app's page bridge.
 */
public final class CampusModule {

    private static final String SHARE = "/clouddisk/share/";
    private static final String PREVIEW = "/clouddisk/preview/";
    private static final String VIDEO = "/talnetec/video/";

    private CampusModule() {
    }

    public static void register(StubServer s) {
        registerCloudDisk(s);
        registerElective(s);
        registerTimetable(s);
        registerAsset(s);
        registerFreshman(s);
    }

    // ---------------------------------------------------------------- cloud disk

    private static void registerCloudDisk(StubServer s) {
        s.api("user", "login", req -> req.store.issueToken(req.userId()));

        s.api("user", "check_file", req -> {
            if (req.store.find("cloud_download_keys", "sk", req.require("sk")) == null) {
                throw new ApiError("文件已失效");
            }
            return true;
        });

        // one page (20) of a folder, or of all files whose name holds the search word; a teacher's
        // (teacherId) for the courseware of their user page
        s.api("file", "list", req -> {
            int viewer = cloudUser(req);
            int me = req.get("teacherId") == null ? viewer : req.getInt("teacherId", viewer);
            String search = req.get("search");
            int parent = req.getInt("nodeId", 0);
            String listType = req.get("listType") == null ? "all" : req.get("listType");
            String fileClass = req.get("class") == null ? "allFiles" : req.get("class");
            List<JsonObject> nodes = req.store.rows("cd_nodes", n -> {
                if (n.get("owner_id").getAsInt() != me) {
                    return false;
                }
                boolean dir = n.get("is_dir").getAsInt() == 1;
                if (empty(search) ? n.get("parent_id").getAsInt() != parent : !str(n, "name").contains(search)) {
                    return false;
                }
                if (listType.equals("file") && dir || listType.equals("dir") && !dir) {
                    return false;
                }
                return dir || fileClass.equals("allFiles") || fileClass.equals(fileClass(str(n, "name")));
            });
            boolean asc = "asc".equals(req.get("order"));
            Comparator<JsonObject> byKey = "name".equals(req.get("key"))
                    ? Comparator.comparing((JsonObject n) -> str(n, "name"))
                    : Comparator.comparing((JsonObject n) -> n.get("ctime").getAsLong());
            nodes.sort(Comparator.comparing((JsonObject n) -> -n.get("is_dir").getAsInt())
                    .thenComparing(asc ? byKey : byKey.reversed()));
            JsonArray list = new JsonArray();
            int page = req.getInt("page", 1);
            for (int i = (page - 1) * 20; i < nodes.size() && i < page * 20; i++) {
                JsonObject n = nodes.get(i);
                JsonObject node = new JsonObject();
                node.addProperty("id", n.get("id").getAsInt());
                node.addProperty("name", str(n, "name"));
                node.addProperty("ctime", n.get("ctime").getAsLong());
                node.addProperty("is_dir", n.get("is_dir").getAsInt());
                list.add(node);
            }
            return list;
        });

        // a download key for one of my files ("[id]"); documents can be previewed as a page
        s.api("file", "download", req -> {
            int me = cloudUser(req);
            JsonObject file = req.store.byId("cd_nodes", parseInt(req.require("nodeId").replaceAll("[\\[\\]\\s]", "")));
            if (file == null || file.get("owner_id").getAsInt() != me || file.get("is_dir").getAsInt() == 1) {
                throw new ApiError("文件不存在");
            }
            String key = downloadKey(req.store, file);
            JsonObject result = new JsonObject();
            result.addProperty("key", key);
            result.addProperty("preview_url", fileClass(str(file, "name")).equals("other")
                    ? s.base() + PREVIEW.substring(1) + key : "");
            return result;
        });

        s.api("share", "create", req -> {
            int me = cloudUser(req);
            JsonArray ids = JsonParser.parseString(req.require("nodeIds")).getAsJsonArray();
            for (JsonElement id : ids) {
                JsonObject file = req.store.byId("cd_nodes", id.getAsInt());
                if (file == null || file.get("owner_id").getAsInt() != me) {
                    throw new ApiError("文件不存在");
                }
            }
            JsonObject share = new JsonObject();
            share.addProperty("code", UUID.randomUUID().toString().substring(0, 8));
            share.addProperty("owner_id", me);
            share.add("node_ids", ids);
            req.store.insert("cd_shares", share);
            return s.base() + SHARE.substring(1) + str(share, "code");
        });

        s.route(SHARE, (req, ex) -> {
            JsonObject share = s.store.find("cd_shares", "code", req.path.substring(SHARE.length()));
            if (share == null) {
                StubServer.send(ex, 404, "text/plain", "no share".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            for (JsonElement id : share.getAsJsonArray("node_ids")) {
                JsonObject file = s.store.byId("cd_nodes", id.getAsInt());
                if (file != null) {
                    html.append("<p><a href=\"").append(s.base()).append("clouddisk/download/?sk=")
                            .append(downloadKey(s.store, file)).append("\">").append(esc(str(file, "name")))
                            .append("</a></p>");
                }
            }
            page(ex, html.append("</body></html>").toString());
        });

        s.route(PREVIEW, (req, ex) -> {
            JsonObject key = s.store.find("cloud_download_keys", "sk", req.path.substring(PREVIEW.length()));
            if (key == null) {
                StubServer.send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            page(ex, "<html><head><meta charset=\"utf-8\"><title>" + esc(str(key, "name")) + "</title></head><body><h3>"
                    + esc(str(key, "name")) + "</h3><pre>" + esc(str(key, "text")) + "</pre></body></html>");
        });
    }

    private static int cloudUser(Req req) throws ApiError {
        JsonObject user = req.get("token") == null ? null : req.store.userByToken(req.get("token"));
        if (user == null) {
            throw new ApiError("10005", "登录凭证过期");
        }
        return user.get("id").getAsInt();
    }

    private static String downloadKey(Store store, JsonObject file) {
        JsonObject key = new JsonObject();
        key.addProperty("sk", UUID.randomUUID().toString().replace("-", ""));
        key.addProperty("name", str(file, "name"));
        key.addProperty("text", str(file, "text"));
        store.insert("cloud_download_keys", key);
        return str(key, "sk");
    }

    /** The CDFileType of a file name: image, music, video or other */
    private static String fileClass(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.matches("jpg|jpeg|png|gif|bmp")) {
            return "image";
        } else if (ext.matches("mp3|wav|aac|m4a")) {
            return "music";
        } else if (ext.matches("mp4|avi|mov|flv|3gp")) {
            return "video";
        }
        return "other";
    }

    // ---------------------------------------------------------------- elective courses

    private static void registerElective(StubServer s) {
        // the notice by id; a negative id is the newest
        s.api("EduNotice", "detail", req -> {
            req.user();
            int id = req.getInt("id", -1);
            List<JsonObject> notices = req.store.rows("edu_notices", n -> true);
            notices.sort(Comparator.comparing((JsonObject n) -> -n.get("id").getAsInt()));
            for (JsonObject n : notices) {
                if (id < 0 || n.get("id").getAsInt() == id) {
                    return n;
                }
            }
            throw new ApiError("通知不存在");
        });

        s.api("EduElective", "outline_list", req -> {
            req.user();
            return req.store.table("edu_outlines");
        });

        s.api("EduElective", "term_list", req -> {
            req.user();
            String category = req.require("category_code");
            List<JsonObject> terms = req.store.rows("edu_periods", p -> str(p, "category_code").equals(category));
            terms.sort(Comparator.comparing((JsonObject p) -> -p.get("period_id").getAsLong()));
            return terms;
        });

        s.api("EduElective", "course_list", req -> {
            int me = req.userId();
            String category = req.require("category_code");
            long period = Long.parseLong(req.require("period_id"));
            JsonArray list = new JsonArray();
            for (JsonObject c : req.store.rows("edu_courses", c -> str(c, "category_code").equals(category)
                    && c.get("period_id").getAsLong() == period)) {
                JsonObject course = c.deepCopy();
                course.addProperty("reg_stu_count", String.valueOf(choices(req.store, c.get("id").getAsInt()).size()));
                course.addProperty("is_confirmed", findChoice(req.store, c.get("id").getAsInt(), me) != null);
                list.add(course);
            }
            return list;
        });

        s.api("EduElective", "choose", req -> {
            int me = req.userId();
            JsonObject course = req.store.byId("edu_courses", req.getInt("course_id", 0));
            if (course == null) {
                throw new ApiError("课程不存在");
            }
            int courseId = course.get("id").getAsInt();
            if (findChoice(req.store, courseId, me) != null) {
                throw new ApiError("你已选过这门课");
            }
            if (choices(req.store, courseId).size() >= course.get("limit_count").getAsInt()) {
                throw new ApiError("该课程人数已满");
            }
            JsonObject choice = new JsonObject();
            choice.addProperty("course_id", courseId);
            choice.addProperty("user_id", me);
            req.store.insert("edu_choices", choice);
            return null;
        });
    }

    private static List<JsonObject> choices(Store store, int courseId) {
        return store.rows("edu_choices", c -> c.get("course_id").getAsInt() == courseId);
    }

    private static JsonObject findChoice(Store store, int courseId, int userId) {
        List<JsonObject> list = store.rows("edu_choices",
                c -> c.get("course_id").getAsInt() == courseId && c.get("user_id").getAsInt() == userId);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- timetable

    private static void registerTimetable(StubServer s) {
        s.api("EduTimetable", "calendar", req -> {
            req.user();
            return req.store.table("edu_calendar").get(0);
        });

        // my courses: those I teach or attend, by my code
        s.api("EduTimetable", "my_courses", req -> {
            JsonObject profile = req.store.byId("t_users", req.userId());
            String code = profile == null ? "" : str(profile, "code");
            return courses(req.store, req.require("year_term"), code, code);
        });

        s.api("EduTimetable", "other_courses", req -> {
            req.user();
            String staff = req.get("staff_code");
            String student = req.get("student_code");
            if (empty(staff) && empty(student)) {
                throw new ApiError("缺少参数: staff_code");
            }
            return courses(req.store, req.require("year_term"), empty(staff) ? "" : staff, empty(student) ? "" : student);
        });
    }

    private static JsonArray courses(Store store, String yearTerm, String staffCode, String studentCode) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.rows("tt_courses", c -> str(c, "year_term").equals(yearTerm)
                && (contains(c.getAsJsonArray("staff_codes"), staffCode)
                || contains(c.getAsJsonArray("student_codes"), studentCode)))) {
            JsonObject course = c.deepCopy();
            course.remove("staff_codes");
            course.remove("student_codes");
            list.add(course);
        }
        return list;
    }

    // ---------------------------------------------------------------- assets

    private static void registerAsset(StubServer s) {
        s.api("AssetApi", "control_types", req -> {
            JsonArray types = new JsonArray();
            types.add("view");
            if (isAssetAdmin(req)) {
                types.add("edit");
            }
            JsonObject result = new JsonObject();
            result.add("control_types", types);
            return result;
        });

        s.api("AssetApi", "dept_list", req -> {
            req.user();
            return names(req.store.table("asset_depts"));
        });
        s.api("AssetApi", "integrator_list", req -> {
            req.user();
            JsonObject dept = req.store.find("asset_depts", "name", req.require("dept"));
            return dept == null ? new JsonArray() : dept.getAsJsonArray("integrators");
        });
        s.api("AssetApi", "area_list", req -> {
            req.user();
            return names(req.store.table("asset_areas"));
        });
        s.api("AssetApi", "building_list", req -> {
            req.user();
            JsonObject area = req.store.find("asset_areas", "name", req.require("area"));
            return area == null ? new JsonArray() : area.getAsJsonArray("buildings");
        });

        s.api("AssetApi", "search", req -> {
            req.user();
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> found = req.store.rows("assets", a -> same(a, "dept", req.get("dept"))
                    && same(a, "integrator", req.get("integrator")) && same(a, "area", req.get("area"))
                    && same(a, "building", req.get("building")) && holds(a, "location", req.get("location"))
                    && holds(a, "model", req.get("model")) && holds(a, "sn", req.get("sn"))
                    && holds(a, "alias_remark", req.get("alias_remark"))
                    && mark(req.get("have_image"), a.getAsJsonArray("attach_pics").size() > 0)
                    && mark(req.get("in_service"), a.get("service_begin_time").getAsLong() <= now
                    && now <= a.get("service_end_time").getAsLong()));
            found.sort(Comparator.comparing((JsonObject a) -> -a.get("id").getAsInt()));
            int page = req.getInt("page", 1);
            int count = req.getInt("count", 20);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
                list.add(found.get(i));
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", found.size());
            result.add("list", list);
            return result;
        });

        s.api("AssetApi", "find_by_sn", req -> {
            req.user();
            JsonObject asset = req.store.find("assets", "sn", req.require("sn"));
            if (asset == null) {
                throw new ApiError("资产不存在");
            }
            return asset;
        });

        s.api("AssetApi", "create", req -> {
            requireAssetAdmin(req);
            if (req.store.find("assets", "sn", requireSn(req)) != null) {
                throw new ApiError("该序列号的资产已登记");
            }
            return req.store.insert("assets", assetFrom(req, new JsonObject()));
        });

        s.api("AssetApi", "update", req -> {
            requireAssetAdmin(req);
            JsonObject asset = requireAsset(req);
            JsonObject other = req.store.find("assets", "sn", requireSn(req));
            if (other != null && other != asset) {
                throw new ApiError("该序列号的资产已登记");
            }
            return assetFrom(req, asset);
        });

        s.api("AssetApi", "delete", req -> {
            requireAssetAdmin(req);
            req.store.remove("assets", requireAsset(req).get("id").getAsInt());
            return null;
        });

        s.api("AssetApi", "upload_pic", req -> {
            String name = saveUpload(req, "asset");
            JsonObject pic = new JsonObject();
            pic.addProperty("type", "image");
            pic.addProperty("file_name", name.substring(name.lastIndexOf('/') + 1));
            pic.addProperty("picurl", name);
            pic.addProperty("thumbmiddleurl", name);
            pic.addProperty("thumburl", name);
            return pic;
        });

        s.api("AssetApi", "upload_video", req -> {
            String name = saveUpload(req, "asset");
            JsonObject video = new JsonObject();
            video.addProperty("type", "video");
            video.addProperty("file_name", name.substring(name.lastIndexOf('/') + 1));
            video.addProperty("url", name);
            video.addProperty("thumb_url", "");
            return video;
        });
    }

    private static boolean isAssetAdmin(Req req) throws ApiError {
        return req.store.find("asset_admins", "user_id", req.userId()) != null;
    }

    private static void requireAssetAdmin(Req req) throws ApiError {
        if (!isAssetAdmin(req)) {
            throw new ApiError("你没有编辑资产的权限");
        }
    }

    private static JsonObject requireAsset(Req req) throws ApiError {
        JsonObject asset = req.store.byId("assets", req.getInt("id", 0));
        if (asset == null) {
            throw new ApiError("资产不存在");
        }
        return asset;
    }

    /** An asset is registered by its serial number */
    private static String requireSn(Req req) throws ApiError {
        if (empty(req.get("sn")) || req.get("sn").trim().isEmpty()) {
            throw new ApiError("请填写资产的序列号");
        }
        return req.get("sn").trim();
    }

    /** The asset's fields as sent; the attachments array split into pictures and videos */
    private static JsonObject assetFrom(Req req, JsonObject asset) throws ApiError {
        asset.addProperty("sn", requireSn(req));
        asset.addProperty("model", req.require("model"));
        asset.addProperty("remark", req.require("remark"));
        for (String field : new String[]{"alias_remark", "dept", "integrator", "area", "building", "room", "location"}) {
            asset.addProperty(field, req.get(field) == null ? "" : req.get(field));
        }
        asset.addProperty("service_begin_time", Long.parseLong(req.require("service_begin_time")));
        asset.addProperty("service_end_time", Long.parseLong(req.require("service_end_time")));
        JsonArray pics = new JsonArray();
        JsonArray videos = new JsonArray();
        if (!empty(req.get("attachments"))) {
            for (JsonElement e : JsonParser.parseString(req.get("attachments")).getAsJsonArray()) {
                ("video".equals(str(e.getAsJsonObject(), "type")) ? videos : pics).add(e);
            }
        }
        asset.add("attach_pics", pics);
        asset.add("attach_videos", videos);
        return asset;
    }

    private static String saveUpload(Req req, String kind) throws ApiError {
        req.userId();
        if (req.files.isEmpty()) {
            throw new ApiError("没有上传文件");
        }
        StubServer.Upload upload = req.files.values().iterator().next();
        JsonObject file = new JsonObject();
        file.addProperty("content_type", upload.contentType == null ? "application/octet-stream" : upload.contentType);
        file.addProperty("data", Base64.getEncoder().encodeToString(upload.data));
        req.store.insert("uploads", file);
        String name = kind + "/" + file.get("id").getAsInt() + "_" + upload.fileName;
        file.addProperty("name", name);
        return name;
    }

    private static JsonArray names(JsonArray rows) {
        JsonArray names = new JsonArray();
        for (JsonElement e : rows) {
            names.add(str(e.getAsJsonObject(), "name"));
        }
        return names;
    }

    private static boolean same(JsonObject o, String field, String value) {
        return empty(value) || value.equals(str(o, field));
    }

    private static boolean holds(JsonObject o, String field, String value) {
        return empty(value) || str(o, field).contains(value);
    }

    /** "1" wants the condition, "0" its opposite, empty either */
    private static boolean mark(String value, boolean condition) {
        return empty(value) || value.equals(condition ? "1" : "0");
    }

    // ---------------------------------------------------------------- freshman check-in

    private static void registerFreshman(StubServer s) {
        // a new QR code for one of my nodes (while it is not done), and the node
        s.api("FreshmanApi", "gen_qr_code", req -> {
            int me = requireFreshman(req);
            JsonObject node = requireNode(req.store, req.require("node_id"));
            int status = nodeStatus(req.store, node, me);
            JsonObject info = nodeInfo(node, status);
            if (status == 0) {
                for (JsonObject old : req.store.rows("freshman_qr_codes", c -> c.get("user_id").getAsInt() == me
                        && c.get("node_id").getAsInt() == node.get("id").getAsInt())) {
                    req.store.remove("freshman_qr_codes", old.get("id").getAsInt());
                }
                JsonObject code = new JsonObject();
                code.addProperty("code", "FRESHMAN:" + UUID.randomUUID().toString().replace("-", ""));
                code.addProperty("node_id", node.get("id").getAsInt());
                code.addProperty("user_id", me);
                req.store.insert("freshman_qr_codes", code);
                info.addProperty("qr_code", str(code, "code"));
            }
            return info;
        });

        s.api("FreshmanApi", "confirm_goods", req -> {
            int me = requireFreshman(req);
            JsonObject node = requireNode(req.store, req.require("node_id"));
            if (node.get("type").getAsInt() == 0) {
                throw new ApiError("该环节没有需要领取的物品");
            }
            if (nodeStatus(req.store, node, me) == 1) {
                throw new ApiError("已确认领取过了");
            }
            setNodeStatus(req.store, node, me, 1);
            return null;
        });

        // staff scan a freshman's code: a node that hands out goods then waits for the freshman's confirmation
        s.api("FreshmanApi", "self_help", req -> {
            if (req.store.find("freshman_staff", "user_id", req.userId()) == null) {
                throw new ApiError("你没有办理新生报到的权限");
            }
            JsonObject code = req.store.find("freshman_qr_codes", "code", req.require("qr_code"));
            if (code == null) {
                throw new ApiError("二维码已失效，请学生刷新后重试");
            }
            req.store.remove("freshman_qr_codes", code.get("id").getAsInt());
            int student = code.get("user_id").getAsInt();
            JsonObject node = req.store.byId("freshman_nodes", code.get("node_id").getAsInt());
            int status = node.get("type").getAsInt() == 0 ? 1 : 2;
            setNodeStatus(req.store, node, student, status);

            JsonObject info = nodeInfo(node, status);
            // the freshman's node screen follows the new status (FreshmanProcessor)
            JsonObject pushed = new JsonObject();
            pushed.addProperty("node_status", status);
            pushed.addProperty("message", str(info, "node_status_description"));
            Msg2Module.push(student, "freshman", pushed);
            JsonObject profile = req.store.find("freshman_students", "user_id", student);
            JsonObject user = req.store.byId("users", student);
            JsonObject newStudent = new JsonObject();
            newStudent.addProperty("avatar", str(user, "face"));
            newStudent.addProperty("name", str(user, "truename"));
            newStudent.add("property", profile.get("property"));
            info.add("new_student", newStudent);
            return info;
        });

        s.route("/talnetec/freshman/process", (req, ex) -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>新生报到</h3>");
            for (JsonElement e : s.store.table("freshman_nodes")) {
                JsonObject node = e.getAsJsonObject();
                html.append("<p><a href=\"javascript:nativePageListener.showStepInfo('").append(node.get("id").getAsInt())
                        .append("','").append(esc(str(node, "name"))).append("')\">").append(esc(str(node, "name")))
                        .append("</a></p>");
            }
            page(ex, html.append("</body></html>").toString());
        });

        s.route(VIDEO, (req, ex) -> {
            String name = req.path.substring(VIDEO.length());
            if (name.equals("list")) {
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>校园视频</h3>");
                for (JsonElement e : s.store.table("campus_videos")) {
                    JsonObject video = e.getAsJsonObject();
                    String url = str(video, "url").isEmpty() ? s.base() + VIDEO.substring(1) + str(video, "name") : str(video, "url");
                    html.append("<p><a href=\"javascript:nativePageListener.playVideo('").append(url).append("')\">")
                            .append(esc(str(video, "title"))).append("</a></p>");
                }
                page(ex, html.append("</body></html>").toString());
                return;
            }
            JsonObject video = s.store.find("campus_videos", "name", name);
            if (video == null) {
                StubServer.send(ex, 404, "text/plain", "no video".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(ex, 200, name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4",
                    str(video, "text").getBytes(StandardCharsets.UTF_8));
        });
    }

    private static int requireFreshman(Req req) throws ApiError {
        int me = req.userId();
        if (req.store.find("freshman_students", "user_id", me) == null) {
            throw new ApiError("你不是本届新生");
        }
        return me;
    }

    private static JsonObject requireNode(Store store, String id) throws ApiError {
        JsonObject node = store.byId("freshman_nodes", parseInt(id));
        if (node == null) {
            throw new ApiError("报到环节不存在");
        }
        return node;
    }

    private static JsonObject statusRow(Store store, JsonObject node, int userId) {
        List<JsonObject> list = store.rows("freshman_node_status", r -> r.get("user_id").getAsInt() == userId
                && r.get("node_id").getAsInt() == node.get("id").getAsInt());
        return list.isEmpty() ? null : list.get(0);
    }

    private static int nodeStatus(Store store, JsonObject node, int userId) {
        JsonObject row = statusRow(store, node, userId);
        return row == null ? 0 : row.get("status").getAsInt();
    }

    private static void setNodeStatus(Store store, JsonObject node, int userId, int status) {
        JsonObject row = statusRow(store, node, userId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("node_id", node.get("id").getAsInt());
            row.addProperty("user_id", userId);
            store.insert("freshman_node_status", row);
        }
        row.addProperty("status", status);
    }

    private static JsonObject nodeInfo(JsonObject node, int status) {
        JsonObject info = new JsonObject();
        info.addProperty("node_id", node.get("id").getAsString());
        info.addProperty("name", str(node, "name"));
        info.addProperty("type", node.get("type").getAsInt());
        info.addProperty("status", status);
        info.addProperty("node_status_description", status == 1 ? "本环节已办理完成"
                : status == 2 ? "物品已发放，请核对后确认领取" : "请向工作人员出示二维码");
        info.addProperty("qr_code_refresh_frequency", node.get("qr_code_refresh_frequency").getAsInt());
        info.add("goods", node.get("goods"));
        return info;
    }

    // ---------------------------------------------------------------- helpers

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
