/*
 * Stand-in for the loan server, which cannot be had here: a small HTTP server on loopback
 * (JDK HttpServer) that does the server's work on the data in stubs/server/loan-data.json.
 * The SMS gateway is stood in for by the log: the login code is printed, not texted.
 */
package com.fenbevo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoanServer {

    public static final int PORT = 8089;

    /** The app's key for the SDK keys it is sent (ThreeDes). */
    private static final byte[] DISPLAY_KEY = "fenbevo-display-keys-3de".getBytes(StandardCharsets.UTF_8);

    private static LoanServer running;

    private final JsonObject data;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> loans = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> completedCerts = new ConcurrentHashMap<>();
    private final File uploads;
    private final SecureRandom random = new SecureRandom();

    private LoanServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/loan-data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        uploads = Files.createTempDirectory("loan-uploads").toFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[loan-server] listening on 127.0.0.1:" + PORT);
    }

    public static synchronized LoanServer start() throws IOException {
        if (running == null) {
            running = new LoanServer();
        }
        return running;
    }

    /** The code last texted to the phone: what the user reads on the phone. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String phone = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
        Object answer;
        try {
            switch (path) {
                case "/display": answer = display(); break;
                case "/products": answer = data.get("products"); break;
                case "/banner": answer = data.get("banner"); break;
                case "/messages": answer = data.get("messages"); break;
                case "/certs": answer = certs(phone); break;
                case "/loan/amount": answer = loanAmount(query); break;
                case "/loan/apply": answer = applyLoan(phone, exchange); break;
                case "/sms": answer = sendSms(query.get("phone")); break;
                case "/login": answer = login(query.get("phone"), query.get("code")); break;
                case "/upload": answer = upload(phone, query.get("type"), exchange); break;
                default: throw new Refusal(404, "no such path");
            }
        } catch (Refusal refusal) {
            send(exchange, refusal.status, new Gson().toJson(refusal.getMessage()));
            return;
        }
        send(exchange, 200, new Gson().toJson(answer));
    }

    private JsonObject display() throws Refusal {
        JsonObject display = new JsonObject();
        display.addProperty("customerMobile", data.get("customerMobile").getAsString());
        display.addProperty("advancePictureQualityAccessKey", encrypt(data.get("accessKey").getAsString()));
        display.addProperty("advancePictureQualitySecretKey", encrypt(data.get("secretKey").getAsString()));
        return display;
    }

    private static String encrypt(String text) throws Refusal {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DISPLAY_KEY, "DESede"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Refusal(500, e.toString());
        }
    }

    private JsonArray certs(String phone) {
        JsonArray certs = new JsonArray();
        Set<String> done = phone == null ? new HashSet<>() : completedCerts.getOrDefault(phone, new HashSet<>());
        for (JsonElement type : data.getAsJsonArray("certs")) {
            JsonObject cert = new JsonObject();
            cert.addProperty("type", type.getAsString());
            cert.addProperty("isComplete", done.contains(type.getAsString()));
            certs.add(cert);
        }
        return certs;
    }

    private JsonObject product(String id) throws Refusal {
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsString().equals(id)) {
                return product.getAsJsonObject();
            }
        }
        throw new Refusal(404, "no such product");
    }

    /**
     * The user receives the amount less the service fee, and repays the amount with the
     * product's interest for each period.
     */
    private Map<String, Double> loanAmount(Map<String, String> query) throws Refusal {
        JsonObject product = product(query.get("productId"));
        double amount = Double.parseDouble(query.get("amount"));
        int period = Integer.parseInt(query.get("period"));
        if (amount < product.get("minAmount").getAsDouble() || amount > product.get("maxAmount").getAsDouble()
                || period < product.get("minPeriod").getAsInt() || period > product.get("maxPeriod").getAsInt()) {
            throw new Refusal(400, "amount or period outside the product");
        }
        Map<String, Double> answer = new HashMap<>();
        answer.put("issueAmount", amount * (1 - data.get("serviceFeeRate").getAsDouble()));
        answer.put("dueAmount", amount * (1 + product.get("interestRate").getAsDouble() * period));
        return answer;
    }

    private JsonObject applyLoan(String phone, HttpExchange exchange) throws Refusal, IOException {
        if (phone == null) {
            throw new Refusal(401, "login required");
        }
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        product(request.get("productId").getAsString());
        JsonObject loan = new JsonObject();
        loan.addProperty("status", "SUBMITTED");
        loan.addProperty("amount", request.get("amount").getAsDouble());
        loan.addProperty("period", request.get("day").getAsInt());
        loan.addProperty("periodUnit", request.get("periodUnit").getAsString());
        loans.put(phone, loan);
        return loan;
    }

    private String sendSms(String phone) throws Refusal {
        if (phone == null || phone.isEmpty()) {
            throw new Refusal(400, "phone required");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[loan-server] SMS to " + phone + ": your login code is " + code);
        return "sent";
    }

    private String login(String phone, String code) throws Refusal {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            throw new Refusal(401, "wrong code");
        }
        smsCodes.remove(phone);
        String token = UUID.randomUUID().toString();
        sessions.put(token, phone);
        return token;
    }

    private String upload(String phone, String type, HttpExchange exchange) throws Refusal, IOException {
        if (phone == null) {
            throw new Refusal(401, "login required");
        }
        File file = new File(uploads, UUID.randomUUID() + ".png");
        Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
        completedCerts.computeIfAbsent(phone, p -> ConcurrentHashMap.newKeySet()).add(String.valueOf(type));
        return "/files/" + file.getName();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
