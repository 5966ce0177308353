package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the phrase update server (https://download.phrase-updates.example/), which cannot be
 * reached from here. It serves a folder of Phrases-<n>.zip files: ChatNowAndroidUpdate.plist is
 * built on each request from the newest zip (its version, its URL on this server and the MD5 of
 * its bytes), and the zips are served as they are.
 *
 * Start: java stubs/updateserver/PhraseUpdateServer.java <folder> <port>
 */
public class PhraseUpdateServer {
    private static final String DEFINITION = "ChatNowAndroidUpdate.plist";
    private static final Pattern ZIP = Pattern.compile("Phrases-(\\d+)\\.zip");

    private final File folder;
    private final HttpServer server;

    private PhraseUpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PhraseUpdateServer start(File folder, int port) throws IOException {
        return new PhraseUpdateServer(folder, port);
    }

    public static void main(String[] args) throws IOException {
        PhraseUpdateServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + server.url());
    }

    /** The base URL, to be stored under preferences.update.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File newest = newestZip();
        byte[] body = null;
        if (name.equals(DEFINITION) && newest != null) {
            body = definition(newest, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        } else if (ZIP.matcher(name).matches() && new File(folder, name).isFile()) {
            body = Files.readAllBytes(new File(folder, name).toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private File newestZip() {
        File newest = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (ZIP.matcher(file.getName()).matches() && (newest == null || version(file) > version(newest))) {
                newest = file;
            }
        }
        return newest;
    }

    private static int version(File zip) {
        Matcher matcher = ZIP.matcher(zip.getName());
        matcher.matches();
        return Integer.parseInt(matcher.group(1));
    }

    private static byte[] definition(File zip, String base) throws IOException {
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))) {
                md5.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + "\t<key>latestSourcePhrasesVersion</key>\n\t<integer>" + version(zip) + "</integer>\n"
                + "\t<key>latestSourcePhrasesURLString</key>\n\t<string>" + base + zip.getName() + "</string>\n"
                + "\t<key>latestSourcePhrasesMD5Sum</key>\n\t<string>" + md5 + "</string>\n"
                + "</dict>\n</plist>\n";
        return plist.getBytes(StandardCharsets.UTF_8);
    }
}
