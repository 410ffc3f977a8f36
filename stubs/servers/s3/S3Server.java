// Stand-in for Amazon S3 (the media bucket SocialMediaUploadTask uploads to): an HTTPS server that
// keeps PUT objects under a folder of its own, answers their ETag as the quoted hex MD5 of the bytes
// stored, and serves them back on GET. Bucket from the Host (<bucket>.s3.amazonaws.com) or the path.
// The client first asks a bucket's region with HEAD on <bucket>.s3-us-west-1.amazonaws.com; a plain 200
// (no region named) keeps it on the default endpoint. Map both names to 127.0.0.1 (hosts beside this file).
// Run: java stubs/servers/s3/S3Server.java [port, default 443] [folder, default target/s3-standin]
// On first start keytool makes <folder>/keystore.p12 (self-signed for *.s3.amazonaws.com), its certificate
// s3-standin.cer (PEM) and truststore.jks (JKS, read without a password). Objects: <folder>/objects/<bucket>/.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;

public class S3Server {
    static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path folder = Path.of(args.length > 1 ? args[1] : "target/s3-standin").toAbsolutePath();
        Path keystore = folder.resolve("keystore.p12");
        if (!Files.exists(keystore)) makeKeys(folder, keystore);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder.resolve("objects"));
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("S3 stand-in on https://localhost:" + port + "/, objects in " + folder.resolve("objects"));
    }

    static void makeKeys(Path folder, Path keystore) throws Exception {
        Files.createDirectories(folder);
        Path cert = folder.resolve("s3-standin.cer");
        keytool("-genkeypair", "-alias", "s3", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=s3.amazonaws.com", "-ext", "SAN=dns:*.s3.amazonaws.com,dns:*.s3-us-west-1.amazonaws.com,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keystore.toString());
        keytool("-exportcert", "-rfc", "-alias", "s3", "-keystore", keystore.toString(), "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", "s3", "-file", cert.toString(),
                "-storetype", "JKS", "-keystore", folder.resolve("truststore.jks").toString());
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        System.arraycopy(new String[]{"-storepass", "changeit", "-keypass", "changeit"}, 0, command, args.length + 1, 4);
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed");
    }

    /**
     * No request signature is checked here, while S3 rejects unsigned or wrongly signed requests
     * with 403.
     */
    static void handle(HttpExchange exchange, Path objects) throws IOException {
        // Virtual-host style names the bucket in the Host; path style in the first path segment.
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath().substring(1);
        String bucket;
        if (host != null && host.matches(".+\\.s3[.-].*")) {
            bucket = host.substring(0, host.indexOf(".s3"));
        } else {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            path = slash < 0 ? "" : path.substring(slash + 1);
        }
        Path file = objects.resolve(bucket).resolve(path).normalize();
        String method = exchange.getRequestMethod();
        if (method.equals("HEAD") && path.isEmpty()) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        if (bucket.isEmpty() || path.isEmpty() || !file.startsWith(objects)) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        if (method.equals("PUT")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            String md5;
            try {
                md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            exchange.sendResponseHeaders(200, -1);
            System.out.println("PUT " + bucket + "/" + path + " " + body.length + " bytes");
        } else if (method.equals("GET") && Files.isRegularFile(file)) {
            // The Content-Type is guessed from the key's name, whereas S3 returns the type that
            // was sent with the PUT.
            String type = URLConnection.guessContentTypeFromName(file.toString());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else {
            // Errors carry no body here, unlike S3, which sends an XML error document; DELETE gets
            // 405 instead of removing the object.
            exchange.sendResponseHeaders(method.equals("GET") ? 404 : 405, -1);
        }
    }
}
