/*
 * Stand-in for the company's upload server, which can't be had here: the example and the tests
 * start it on a free local port. It takes POST /InstallUploadImage as multipart, stores the file
 * part and the text fields under <folder>/<RecordHisId>/ and answers in BaseModel's form.
 */
package com.lorvatix.beidou.exsun.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServerStub {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
    private final HttpServer server;
    private final File folder;

    public UploadServerStub(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/InstallUploadImage", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        String fileData = null;
        if ("POST".equals(exchange.getRequestMethod()) && at >= 0) {
            for (String part : body.split("--" + type.substring(at + 9))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!m.find()) continue;
                String value = part.substring(split + 4, part.length() - 2);
                if (m.group(3) != null) {
                    fileName = m.group(3);
                    fileData = value;
                } else {
                    fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        String recordHisId = fields.get("RecordHisId");
        String token = exchange.getRequestHeaders().getFirst("access_token");
        String answer;
        if (token == null || token.isEmpty() || fileName == null || recordHisId == null || recordHisId.isEmpty()) {
            answer = "{\"code\":1,\"msg\":\"access_token, file and RecordHisId are required\"}";
        } else {
            File dir = new File(folder, recordHisId);
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, new File(fileName).getName()))) {
                out.write(fileData.getBytes(StandardCharsets.ISO_8859_1));
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('\n');
            }
            try (OutputStream out = new FileOutputStream(new File(dir, "fields.txt"))) {
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            }
            answer = "{\"code\":0,\"msg\":\"ok\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
