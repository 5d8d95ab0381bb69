/*
 * Host side (test class path only): a stand-in for Instagram's web server, which can't be reached
 * here. It runs on this machine (loopback) as an HTTPS proxy tunnel: the JVM's proxy settings point
 * at it, so the app's own URLs (https://www.instagram.com/...) reach it unchanged, and a leaf
 * certificate for *.instagram.com signed by the committed test CA (src/test/resources/tls) answers.
 * Every answer is computed from the data folder it is given:
 *
 *   posts/<code>/                  a post: its media files in name order (.jpg images, .mp4 videos;
 *                                  a video x.mp4 takes x.jpg, if there, as its thumbnail)
 *   posts/<code>/private           the post's page lists nothing; its ?__a=1 answer needs a session
 *   users/<name>/profile.jpg       the profile picture; the profile page is /<name>/
 *   users/<name>/full_name.txt     the full name
 *   users/<name>/stories/          the user's stories, as a post's media
 *   users/<name>/followed          in the stories tray of a signed-in user
 *
 * Pages: /p/<code>/ (window._sharedData), /p/<code>/?__a=1 and /<name>/?__a=1
 * (window.__additionalDataLoaded), /<name>/, /web/search/topsearch/?query=, /stories/<name>/,
 * /stories/reels_tray/ (session only), /accounts/login/, and /media/<path in the folder>.
 * A session is a Cookie header holding a non-empty sessionid.
 */
package host;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class InstagramStandIn extends Dispatcher {

    static final String HOST = "https://www.instagram.com";

    private static InstagramStandIn running;

    private final MockWebServer server = new MockWebServer();
    private volatile File data;

    private InstagramStandIn() {
    }

    /** Serves the given folder from now on; the server starts on first use and stays up. */
    public static synchronized InstagramStandIn serve(File dataFolder) throws Exception {
        if (running == null) {
            running = new InstagramStandIn();
            running.start();
        }
        // The server is built and started only on the first call; each later call just swaps the
        // folder, which is volatile so the server's threads read the new one.
        running.data = dataFolder;
        return running;
    }

    private void start() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = InstagramStandIn.class.getResourceAsStream("/tls/ca.p12")) {
            store.load(input, "changeit".toCharArray());
        }
        X509Certificate caCertificate = (X509Certificate) store.getCertificate("ca");
        HeldCertificate ca = new HeldCertificate(new KeyPair(caCertificate.getPublicKey(),
                (PrivateKey) store.getKey("ca", "changeit".toCharArray())), caCertificate);
        HeldCertificate leaf = new HeldCertificate.Builder()
                .signedBy(ca)
                .addSubjectAlternativeName("www.instagram.com")
                .addSubjectAlternativeName("*.instagram.com")
                .build();
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(leaf, caCertificate)
                .build();
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.useHttps(certificates.sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
        String port = String.valueOf(server.getPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", server.getHostName());
            System.setProperty(scheme + ".proxyPort", port);
        }
        // Emptying this list also sends localhost and 127.* hosts, which the JDK skips by default,
        // through the proxy.
        System.setProperty("http.nonProxyHosts", "");
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // A CONNECT opens the tunnel: after this answer the same socket switches to TLS with the
        // instagram.com leaf, and the tunnelled request comes back here.
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        try {
            return answer(request);
        } catch (Exception e) {
            // Any exception, such as unreadable data, becomes a 500 whose body is the exception
            // text.
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse answer(RecordedRequest request) throws Exception {
        String target = request.getPath();
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        List<String> parts = new ArrayList<>();
        for (String part : (target.contains("?") ? target.substring(0, target.indexOf('?')) : target).split("/")) {
            if (!part.isEmpty()) {
                parts.add(URLDecoder.decode(part, "UTF-8"));
            }
        }
        String cookie = request.getHeader("Cookie");
        // The name must start at a word boundary and have a value up to ; or whitespace:
        // sessionid=abc matches, sessionid=; and xsessionid=abc don't.
        boolean session = cookie != null && cookie.matches("(?s).*\\bsessionid=[^;\\s]+.*");
        boolean dataPage = query.contains("__a=1");

        if (parts.isEmpty()) {
            return page("");
        }
        if (parts.get(0).equals("media")) {
            File file = new File(data, String.join(File.separator, parts.subList(1, parts.size())));
            // The canonical-path test gives 404 to any path that resolves outside the folder, such
            // as one with an encoded ../ part.
            if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                return notFound();
            }
            return new MockResponse().setHeader("Content-Type", file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg")
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        }
        if (parts.get(0).equals("accounts")) {
            return page("<form><input name=\"username\"><input name=\"password\" type=\"password\"></form>");
        }
        if (parts.get(0).equals("p") && parts.size() == 2) {
            File post = new File(data, "posts/" + parts.get(1));
            if (!post.isDirectory()) {
                return notFound();
            }
            boolean restricted = new File(post, "private").exists();
            JSONObject media = media(post, "posts/" + parts.get(1));
            if (dataPage) {
                if (restricted && !session) {
                    return new MockResponse().setResponseCode(403).setBody("{\"message\":\"login_required\"}");
                }
                return script("window.__additionalDataLoaded", new JSONObject().put("graphql", new JSONObject().put("shortcode_media", media)));
            }
            JSONObject entry = restricted ? new JSONObject().put("LoginAndSignupPage", new JSONArray().put(new JSONObject()))
                    : new JSONObject().put("PostPage", new JSONArray().put(new JSONObject().put("graphql", new JSONObject().put("shortcode_media", media))));
            return script("window._sharedData", new JSONObject().put("entry_data", entry));
        }
        if (parts.get(0).equals("web") && parts.size() == 3 && parts.get(2).equals("topsearch")) {
            // Takes the query parameter's value, lower-cased: query=Ann&x=1 gives ann; with no
            // query= the whole query string stays, and an empty name matches nobody.
            String name = URLDecoder.decode(query.replaceAll("(^|.*&)query=([^&]*).*", "$2"), "UTF-8").toLowerCase(Locale.ROOT);
            JSONArray users = new JSONArray();
            for (File user : users()) {
                if (!name.isEmpty() && (user.getName().toLowerCase(Locale.ROOT).contains(name)
                        || fullName(user).toLowerCase(Locale.ROOT).contains(name))) {
                    users.put(user(user));
                }
            }
            return json(new JSONObject().put("users", users));
        }
        if (parts.get(0).equals("stories") && parts.size() == 2) {
            if (parts.get(1).equals("reels_tray")) {
                if (!session) {
                    return new MockResponse().setResponseCode(403).setBody("{\"message\":\"login_required\"}");
                }
                JSONArray tray = new JSONArray();
                for (File user : users()) {
                    if (new File(user, "followed").exists() && !mediaFiles(new File(user, "stories")).isEmpty()) {
                        tray.put(new JSONObject().put("user", user(user)));
                    }
                }
                return json(new JSONObject().put("tray", tray));
            }
            File user = new File(data, "users/" + parts.get(1));
            if (!user.isDirectory()) {
                return notFound();
            }
            JSONArray items = new JSONArray();
            for (File file : mediaFiles(new File(user, "stories"))) {
                String path = "users/" + user.getName() + "/stories/" + file.getName();
                boolean video = file.getName().endsWith(".mp4");
                items.put(new JSONObject().put("url", url(path)).put("type", video ? 2 : 1)
                        .put("thumb_video", video ? thumbnail(file, path) : ""));
            }
            return json(new JSONObject().put("items", items));
        }
        File user = new File(data, "users/" + parts.get(0));
        if (parts.size() == 1 && user.isDirectory()) {
            if (dataPage) {
                return script("window.__additionalDataLoaded", new JSONObject().put("user", user(user)));
            }
            JSONObject graphql = new JSONObject().put("user", new JSONObject()
                    .put("username", user.getName())
                    .put("profile_pic_url_hd", url("users/" + user.getName() + "/profile.jpg"))
                    .put("biography", ""));
            return script("window._sharedData", new JSONObject().put("entry_data",
                    new JSONObject().put("ProfilePage", new JSONArray().put(new JSONObject().put("graphql", graphql)))));
        }
        return notFound();
    }

    private static String url(String path) {
        return HOST + "/media/" + path;
    }

    private List<File> users() {
        File[] users = new File(data, "users").listFiles(File::isDirectory);
        if (users == null) {
            return new ArrayList<>();
        }
        Arrays.sort(users);
        return Arrays.asList(users);
    }

    private static String fullName(File user) throws IOException {
        File file = new File(user, "full_name.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    private static JSONObject user(File user) throws IOException, JSONException {
        return new JSONObject().put("username", user.getName()).put("full_name", fullName(user))
                .put("profile_pic_url", url("users/" + user.getName() + "/profile.jpg"));
    }

    /** A folder's media in name order, less the images that are a video's thumbnail. */
    private static List<File> mediaFiles(File dir) {
        List<File> media = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return media;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // In a folder with a.jpg, a.mp4 and b.jpg, a.jpg is a.mp4's thumbnail and is left out,
            // giving a.mp4, b.jpg.
            boolean thumbnail = name.endsWith(".jpg") && new File(dir, name.replaceAll("\\.jpg$", ".mp4")).exists();
            if ((name.endsWith(".jpg") || name.endsWith(".mp4")) && !thumbnail) {
                media.add(file);
            }
        }
        return media;
    }

    private static String thumbnail(File video, String path) {
        File thumbnail = new File(video.getParentFile(), video.getName().replaceAll("\\.mp4$", ".jpg"));
        return thumbnail.exists() ? url(path.replaceAll("\\.mp4$", ".jpg")) : url(path);
    }

    private static JSONObject node(File file, String path) throws JSONException {
        boolean video = file.getName().endsWith(".mp4");
        String image = video ? thumbnail(file, path) : url(path);
        JSONObject node = new JSONObject().put("is_video", video)
                .put("display_resources", new JSONArray().put(new JSONObject().put("src", image)));
        if (video) {
            node.put("video_url", url(path)).put("thumbnail_src", image);
        }
        return node;
    }

    /** A post's shortcode_media: one node, or a carousel of them. */
    private static JSONObject media(File post, String path) throws JSONException {
        List<File> files = mediaFiles(post);
        JSONObject media;
        // Exactly one file gives a bare node; none or several give a sidecar, so an empty post
        // folder yields empty edges.
        if (files.size() == 1) {
            media = node(files.get(0), path + "/" + files.get(0).getName());
        } else {
            JSONArray edges = new JSONArray();
            for (File file : files) {
                edges.put(new JSONObject().put("node", node(file, path + "/" + file.getName())));
            }
            media = new JSONObject().put("is_video", false)
                    .put("edge_sidecar_to_children", new JSONObject().put("edges", edges));
        }
        return media.put("edge_media_to_caption", new JSONObject().put("edges", new JSONArray()));
    }

    private static MockResponse page(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head></head><body>" + body + "</body></html>");
    }

    private static MockResponse script(String variable, JSONObject value) {
        return page("<script type=\"text/javascript\">" + variable + " = " + value + ";</script>");
    }

    private static MockResponse json(JSONObject value) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(value.toString());
    }

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setBody("Page Not Found");
    }
}
