/*
 * Stand-in for the app's web API, which can't be had here; it is not the real server.
 * An HTTPS server on 127.0.0.1 port 443 that answers for the three API hosts (stubs/hosts maps
 * them to this machine): it serves each list of WebService from stubs/api-data.json, records the
 * devices that register, and answers a subscription check from its own store, which says "not
 * subscribed" unless a caller adds a subscription with subscribe().
 */
package org.calritor.calritor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class ApiStub extends Dispatcher {
    private static final String DATA_FILE = "stubs/api-data.json";
    private static final String TRUST_STORE_PASSWORD = "calritor";

    private final JsonObject mData;
    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, MockResponse> mOverrides = new ConcurrentHashMap<>();
    private final Map<String, String> mSubscriptions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> mDevices = new CopyOnWriteArrayList<>();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();

    public ApiStub() throws IOException {
        try (Reader reader = new FileReader(DATA_FILE)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Starts serving HTTPS on 127.0.0.1:443 with a certificate for the API hosts, signed by a new
     * root that this JVM is told to trust.
     */
    public void start() throws IOException, GeneralSecurityException {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("admin.example")
                .addSubjectAlternativeName("admin-api.example")
                .addSubjectAlternativeName("church-admin.example")
                .signedBy(root)
                .build();
        trust(root);
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate, root.certificate())
                .build();
        mServer.useHttps(serverCertificates.sslSocketFactory(), false);
        mServer.setDispatcher(this);
        mServer.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    /**
     * Writes the root to a PKCS12 trust store and makes it the JVM's, before the app's clients
     * are built.
     */
    private static void trust(HeldCertificate root) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("calritor-api-stub", root.certificate());
        File file = File.createTempFile("calritor-api-stub", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
    }

    /**
     * Answers the last segment of the path: a list of the data file, "devices" or "subscription".
     */
    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        mRequests.add(name);
        MockResponse override = mOverrides.get(name);
        if (override != null) {
            return override;
        }
        if ("GET".equals(request.getMethod()) && mData.has(name)) {
            return json(mData.get(name).toString());
        }
        if ("POST".equals(request.getMethod()) && "devices".equals(name)) {
            mDevices.add(form(request));
            return json("{\"code\": 1, \"message\": \"Appareil enregistré\"}");
        }
        if ("POST".equals(request.getMethod()) && "subscription".equals(name)) {
            String expirationDate = mSubscriptions.get(String.valueOf(form(request).get("email")));
            Map<String, Object> answer = new HashMap<>();
            answer.put("code", 1);
            answer.put("message", expirationDate != null ? "Abonné" : "Non abonné");
            answer.put("subscribed", expirationDate != null);
            answer.put("expiration_date", expirationDate);
            return json(new Gson().toJson(answer));
        }
        return new MockResponse().setResponseCode(404);
    }

    private static Map<String, String> form(RecordedRequest request) {
        HttpUrl fields = new HttpUrl.Builder().scheme("https").host("form")
                .encodedQuery(request.getBody().readUtf8()).build();
        Map<String, String> values = new HashMap<>();
        for (String field : fields.queryParameterNames()) {
            values.put(field, fields.queryParameter(field));
        }
        return values;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /**
     * Answers the path's last segment with this response instead, until clearResponses().
     */
    public void respond(String name, MockResponse response) {
        mOverrides.put(name, response);
    }

    public void clearResponses() {
        mOverrides.clear();
    }

    /**
     * From now on a subscription check for this email answers subscribed until expirationDate.
     */
    public void subscribe(String email, String expirationDate) {
        mSubscriptions.put(email, expirationDate);
    }

    /**
     * The form fields of each device registration received, oldest first.
     */
    public List<Map<String, String>> devices() {
        return mDevices;
    }

    /**
     * The last path segment of each request received, oldest first.
     */
    public List<String> requests() {
        return mRequests;
    }
}
