package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Replacement for the app's content server, which can't be had (a stand-in, not app code).
 * A loopback HTTP server on the JDK's com.sun.net.httpserver over a directory tree "root":
 * - GET /admin/apps/<package>/<Folder>/<file> serves root/<package>/<Folder>/<file>, whatever the
 *   host name: the app's hard-coded hosts reach it through http.proxyHost/http.proxyPort;
 * - https: the same port answers CONNECT (https.proxyHost/https.proxyPort) and speaks TLS on the
 *   tunnel as the origin, with a self-signed certificate for HOST that keytool makes at the first
 *   start (target/contentserver.p12); start() makes this JVM's HttpsURLConnection trust it. Plain
 *   and tunnelled requests alike go on to the HTTP server inside;
 * - the SOAP 1.1 call GetAppsData (UserId, Password, PackageId, FolderName, CallActionName), posted
 *   to any path, answers the entries of root/<PackageId>/<FolderName> sorted by name: with
 *   CallActionName "name" the names, with "detail" one line "name,size,date" each (name without
 *   extension, size in KB, date yyyy-MM-dd). UserId and Password are not checked. A missing
 *   argument, folder or action answers "Invalid Arguments !"; a request that is no GetAppsData
 *   envelope gets a soap:Fault.
 * Nothing is canned: a run puts its own files under root.
 * Start: ContentServer.start(root) in a test or run (points this JVM's HTTP and HTTPS proxies at
 * it), or java -cp target/classes contentserver.ContentServer <root> [port].
 */
public class ContentServer {

    static final String PREFIX = "/admin/apps/";
    static final String SOAP_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The host of the app's https addresses, the name in the certificate. */
    static final String HOST = "content-server.example";
    static final char[] STORE_PASSWORD = "contentserver".toCharArray();
    static SSLContext tls;

    final File root;
    final HttpServer server;
    final ServerSocket front;

    public ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        SSLContext context = tls();
        daemon(() -> {
            try {
                while (true) {
                    Socket client = front.accept();
                    daemon(() -> relay(client, context));
                }
            } catch (IOException closed) {
            }
        });
    }

    /** One connection to the front: a CONNECT tunnel is answered and spoken TLS on, then all goes to server. */
    void relay(Socket client, SSLContext context) {
        try {
            Socket origin = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            InputStream in = new BufferedInputStream(client.getInputStream());
            in.mark(8192);
            String line = readLine(in);
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client = context.getSocketFactory().createSocket(client, HOST, client.getPort(), true);
                ((SSLSocket) client).setUseClientMode(false);
                in = client.getInputStream();
            } else {
                in.reset();
            }
            Socket tunnel = client;
            InputStream request = in;
            daemon(() -> pipe(request, origin, tunnel, origin));
            pipe(origin.getInputStream(), client, client, origin);
        } catch (IOException e) {
            close(client);
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
            if (c != '\r')
                line.append((char) c);
        return line.toString();
    }

    /** Copies in to the output of to until either side ends, then closes both sockets. */
    static void pipe(InputStream in, Socket to, Socket a, Socket b) {
        try {
            in.transferTo(to.getOutputStream());
        } catch (IOException ended) {
        } finally {
            close(a);
            close(b);
        }
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "content-server");
        t.setDaemon(true);
        t.start();
    }

    /** The TLS context of the front, on a key pair and self-signed certificate for HOST that keytool makes once. */
    static synchronized SSLContext tls() throws IOException {
        if (tls != null)
            return tls;
        File store = new File("target", "contentserver.p12");
        store.getParentFile().mkdirs();
        store.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return tls = context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Serves root on a free loopback port and points this JVM's http.proxyHost/http.proxyPort and
     * https.proxyHost/https.proxyPort at it, so the app's own URLs reach it, and makes
     * HttpsURLConnection trust its certificate. The proxies stay set after stop(): calls then fail
     * as with the server down.
     */
    public static ContentServer start(File root) throws IOException {
        ContentServer s = new ContentServer(root, 0);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(s.getPort()));
        }
        return s;
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    protected void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod()))
                answerCall(ex);
            else
                sendFile(ex);
        } finally {
            ex.close();
        }
    }

    void sendFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = path.startsWith(PREFIX) ? inRoot(path.substring(PREFIX.length())) : null;
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "Not found: " + path);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    void answerCall(HttpExchange ex) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
            Element body = child(doc.getDocumentElement(), "Body");
            call = body == null ? null : child(body, "GetAppsData");
        } catch (Exception e) {
            fault(ex, "Unreadable request: " + e.getMessage());
            return;
        }
        if (call == null) {
            fault(ex, "No GetAppsData call in the request");
            return;
        }
        String pack = argument(call, "PackageId");
        String folder = argument(call, "FolderName");
        String action = argument(call, "CallActionName");
        File dir = pack.isEmpty() || folder.isEmpty() ? null : inRoot(pack + "/" + folder);
        List<String> answer = new ArrayList<>();
        if (dir == null || !dir.isDirectory() || !(action.equals("name") || action.equals("detail"))) {
            answer.add("Invalid Arguments !");
        } else {
            String[] names = dir.list();
            Arrays.sort(names);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            for (String name : names) {
                File f = new File(dir, name);
                int dot = name.lastIndexOf('.');
                answer.add(action.equals("name") ? name
                        : (dot > 0 ? name.substring(0, dot) : name) + ","
                        + (f.length() + 1023) / 1024 + " KB,"
                        + day.format(new Date(f.lastModified())));
            }
        }
        String ns = escape(call.getNamespaceURI() == null ? "" : call.getNamespaceURI());
        StringBuilder xml = new StringBuilder("<GetAppsDataResponse xmlns=\"" + ns + "\"><GetAppsDataResult>");
        for (String line : answer)
            xml.append("<string>").append(escape(line)).append("</string>");
        xml.append("</GetAppsDataResult></GetAppsDataResponse>");
        send(ex, 200, "text/xml; charset=utf-8", envelope(xml.toString()));
    }

    void fault(HttpExchange ex, String message) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring></soap:Fault>"));
    }

    /** The file under root at this relative path, or null when the path leads out of root. */
    File inRoot(String relative) throws IOException {
        File f = new File(root, relative).getCanonicalFile();
        return f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
    }

    static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && localName.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }

    static String argument(Element call, String name) {
        Element e = child(call, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_11
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <root folder> [port]");
            System.exit(2);
        }
        ContentServer s = new ContentServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Content server on 127.0.0.1:" + s.getPort() + " serving " + s.root
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.getPort()
                + " -Djavax.net.ssl.trustStore=target/contentserver.p12 -Djavax.net.ssl.trustStorePassword="
                + new String(STORE_PASSWORD));
    }
}
