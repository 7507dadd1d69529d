package server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend stand-in: a small replacement of the app's server, written from the app's own calls. It
 * listens on 127.0.0.1:80 (http) and :443 (https) and answers every host name of stubs/hosts the
 * same way (by path only). All state is in memory (Store); reference data comes from
 * stubs/server/data/*.json. SMS codes are printed here: "SMS code for PHONE: 123456".
 *
 * Run:   mvn -q compile exec:exec@server   (from the project folder)
 * Tests: server.Main.start() (idempotent; daemon threads, returns at once).
 * TLS:   on first start keytool makes target/tls/server.p12 (SAN = every name in stubs/hosts) and
 *        target/tls/trust.p12 (password changeit), the trust store the app's JVM gets.
 *
 * Adding endpoints: write a class in this package with
 *     static void register(Router r) { r.get("/api/x/{id}", q -> ...); r.post(...); }
 * and add one line "X.register(r);" below. A handler gets a Req (q.p("id") path part, q.s("name")
 * query/form/multipart/JSON field, q.json(), q.files(name), q.user() / q.self(id) = signed-in user
 * or HTTP 401/403) and returns a JsonElement (JSON), a String (HTML) or a Router.Reply; throw
 * Router.Fail to refuse. New data goes into new public static maps/lists of Store.
 */
public class Main {
    static final String PASS = "changeit";
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on http://127.0.0.1:80 and https://127.0.0.1:443 (Ctrl-C stops it)");
        Thread.sleep(Long.MAX_VALUE);
    }

    public static synchronized void start() {
        if (started) return;
        Store.load();
        final Router r = new Router();
        Store.register(r);
        Accounts.register(r);
        Market.register(r);
        Social.register(r);
        Orders.register(r);
        Wallet.register(r);
        Circles.register(r);
        Events.register(r);
        // Servers made on a daemon thread get daemon dispatcher threads: they never keep a JVM alive.
        final Exception[] error = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                listen(r);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error[0] != null) throw new IllegalStateException("backend stand-in failed to start", error[0]);
        started = true;
    }

    private static void listen(Router r) throws Exception {
        InetAddress lo = InetAddress.getByName(System.getProperty("stub.server.address", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", r);
            s.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread w = new Thread(run);
                w.setDaemon(true);
                return w;
            }));
            s.start();
        }
    }

    /** TLS context from target/tls/server.p12, made by keytool when missing or older than the hosts file. */
    private static SSLContext tls() throws Exception {
        File dir = new File("target/tls"), key = new File(dir, "server.p12"), trust = new File(dir, "trust.p12");
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        if (!trust.exists() || !key.exists() || hosts.lastModified() > key.lastModified()) {
            dir.mkdirs();
            key.delete();
            trust.delete();
            new File(dir, "server.crt").delete();
            StringBuilder san = new StringBuilder("ip:127.0.0.1");
            for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8))
                for (String name : line.replaceAll("#.*", "").trim().split("\\s+"))
                    if (name.matches(".*[a-zA-Z].*")) san.append(",dns:").append(name);
            String[][] cmds = {
                {"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                 "-dname", "CN=backend stand-in", "-ext", "SAN=" + san,
                 "-keystore", "server.p12", "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS},
                {"-exportcert", "-alias", "server", "-keystore", "server.p12", "-storepass", PASS, "-file", "server.crt"},
                {"-importcert", "-noprompt", "-alias", "server", "-file", "server.crt",
                 "-keystore", "trust.p12", "-storetype", "PKCS12", "-storepass", PASS}};
            for (String[] c : cmds) {
                List<String> cmd = new ArrayList<>();
                cmd.add(System.getProperty("java.home") + "/bin/keytool");
                for (String a : c) cmd.add(a);
                Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                        .redirectOutput(new File(dir, "keytool.log")).start();
                if (p.waitFor() != 0) throw new IllegalStateException("keytool failed, see target/tls/keytool.log: " + cmd);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(key)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
