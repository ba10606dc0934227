// Stand-in for the app's backend: one local HTTPS server that serves the signed node catalog
// (GET <any path>/a-<market>.bin) and the Config API (POST /v1/active-config, the active config
// encrypted for the install key in the request, with the usage that the install's requests have
// reported: firstOpen, trafficTotal, usageInstallId, usageLocalBytes), both built from a JSON
// node list: {"market_group", "inventory_revision", "expires_at", "groups": [...], "nodes": [...]}
// with the keys that ConfigParser reads. It signs with its own RSA key (publicKeyBase64) and
// serves a certificate made by the JDK's keytool for the names in HOSTS. Runs reach it by
// settings: the hosts file (jdk.net.hosts.file) maps the names to this machine and trustBackend()
// makes the certificate trusted, as a trust store would.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONObject;

public final class ConfigBackend implements AutoCloseable {
    public static final String[] HOSTS = {"raw.githubusercontent.com", "api.zeroping.test"};
    private static final char[] PASSWORD = "backend".toCharArray();

    public final KeyPair signingKey;
    public final String keyId;
    /** The node list; edit it to change what is served next. */
    public JSONObject nodeList;
    public int catalogRequests;
    public JSONObject lastApiRequest;
    /** Per install key id, the usage its requests reported, as a server keeps it. */
    private final Map<String, JSONObject> usage = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public ConfigBackend(JSONObject nodeList, File workDir, int port) throws Exception {
        this.nodeList = nodeList;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signingKey = generator.generateKeyPair();
        keyId = "backend-1";
        KeyStore tls = tlsKeyStore(workDir);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(tls, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
    }

    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(signingKey.getPublic().getEncoded());
    }

    /** Makes this JVM's HTTPS clients trust the backend's certificate. */
    public static void trustBackend(File workDir) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(tlsKeyStore(workDir));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static synchronized KeyStore tlsKeyStore(File workDir) throws Exception {
        File file = new File(workDir, "backend-tls.p12");
        if (!file.isFile()) {
            workDir.mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /** The active config that the node list describes, for a market group. */
    public JSONObject activeConfig(String market) throws Exception {
        JSONObject pool = new JSONObject()
                .put("market_group", market)
                .put("groups", nodeList.optJSONArray("groups"))
                .put("nodes", nodeList.getJSONArray("nodes"));
        return new JSONObject()
                .put("product", "zeroping")
                .put("platform", "android")
                .put("config_version", nodeList.optString("config_version", "backend-1"))
                .put("policy_version", "backend")
                .put("expires_at", nodeList.optLong("expires_at", System.currentTimeMillis() + 86_400_000L))
                .put("market_group", market)
                .put("inventory_revision", nodeList.optLong("inventory_revision", 1))
                .put("node_pool", pool);
    }

    public String sign(byte[] bytes) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signingKey.getPrivate());
        signature.update(bytes);
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String market = nodeList.optString("market_group", "DEF");
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/v1/active-config")) {
                lastApiRequest = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = apiResponse(lastApiRequest, market).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/a-" + market.toLowerCase() + ".bin")) {
                catalogRequests++;
                byte[] payload = activeConfig(market).toString().getBytes(StandardCharsets.UTF_8);
                body = new JSONObject()
                        .put("schema_version", 1)
                        .put("payload_base64", Base64.getEncoder().encodeToString(payload))
                        .put("signature", sign(payload))
                        .put("signature_key_id", keyId)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The payload, AES-256-GCM under a fresh key wrapped with RSA-OAEP for the install key. */
    private JSONObject apiResponse(JSONObject request, String market) throws Exception {
        JSONObject installKey = request.optJSONObject("install_key");
        if (installKey == null) return new JSONObject().put("result", "encryption_required");
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(installKey.getString("public_key_spki_base64"))));
        KeyGenerator aes = KeyGenerator.getInstance("AES");
        aes.init(256);
        SecretKey contentKey = aes.generateKey();
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, contentKey, new GCMParameterSpec(128, nonce));
        byte[] sealed = gcm.doFinal(withUsage(request, installKey.getString("install_key_id"), activeConfig(market))
                .toString().getBytes(StandardCharsets.UTF_8));
        Cipher wrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        wrap.init(Cipher.ENCRYPT_MODE, publicKey,
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        Base64.Encoder b64 = Base64.getEncoder();
        byte[] protection = new JSONObject()
                .put("mode", "encrypted")
                .put("enc_alg", "AES-256-GCM")
                .put("key_wrap_alg", "RSA-OAEP-SHA256-MGF1SHA1")
                .put("install_key_id", installKey.getString("install_key_id"))
                .put("wrapped_key_base64", b64.encodeToString(wrap.doFinal(contentKey.getEncoded())))
                .put("nonce_base64", b64.encodeToString(nonce))
                .put("ciphertext_base64", b64.encodeToString(Arrays.copyOf(sealed, sealed.length - 16)))
                .put("tag_base64", b64.encodeToString(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length)))
                .toString().getBytes(StandardCharsets.UTF_8);
        return new JSONObject()
                .put("result", "ok")
                .put("payload_protection", new JSONObject(new String(protection, StandardCharsets.UTF_8)))
                .put("payload_protection_base64", b64.encodeToString(protection))
                .put("signature", sign(protection))
                .put("signature_key_id", keyId);
    }

    /**
     * Keeps the usage a request reports for its install (the earliest first open, the highest
     * traffic total, the usage store that sent it and its local bytes) and adds it to the payload.
     */
    private JSONObject withUsage(JSONObject request, String installKeyId, JSONObject payload) throws Exception {
        JSONObject kept = usage.computeIfAbsent(installKeyId, id -> new JSONObject());
        synchronized (kept) {
            long firstOpen = request.optLong("firstopen");
            if (firstOpen > 0 && (!kept.has("firstOpen") || firstOpen < kept.getLong("firstOpen"))) kept.put("firstOpen", firstOpen);
            kept.put("trafficTotal", Math.max(kept.optLong("trafficTotal"), request.optLong("trafficTotal")));
            kept.put("usageInstallId", request.optString("usageInstallId")).put("usageLocalBytes", request.optLong("usageLocalBytes"));
            for (Iterator<String> keys = kept.keys(); keys.hasNext(); ) {
                String key = keys.next();
                payload.put(key, kept.get(key));
            }
        }
        return payload;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
