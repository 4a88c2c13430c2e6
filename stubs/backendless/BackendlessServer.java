// Stand-in for the Backendless REST server, on loopback only. It answers
// GET /<appId>/<restKey>/data/<Table>?pageSize=N&sortBy=<column>%20asc with a JSON array of the
// rows of <Table>.tsv in its data folder (the first line names the columns), sorted by that column
// and at most N, and serves that folder's files/ below /files/. "{base}" in a cell stands for the
// server's own address.
package backendless;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendlessServer {
    private final HttpServer server;
    private final File dataDir;

    private BackendlessServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on port (0: any free one) over the tables and files in dataDir. */
    public static BackendlessServer start(File dataDir, int port) throws IOException {
        return new BackendlessServer(dataDir, port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Only the table name in the path is used; the app id and REST key segments are never
            // checked here, whereas Backendless rejects a request whose keys don't match an app.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            if (parts.length > 2 && parts[1].equals("files")) {
                File file = new File(dataDir, "files/" + exchange.getRequestURI().getPath().substring(7)).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(dataDir.getPath() + File.separator))
                    send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
                else
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 5 && parts[3].equals("data") && new File(dataDir, parts[4] + ".tsv").isFile()) {
                String json = query(parts[4], exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json", "{\"code\":1009,\"message\":\"Table not found\"}"
                        .getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private String query(String table, String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        List<String> lines = Files.readAllLines(new File(dataDir, table + ".tsv").toPath(), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size()))
            if (!line.isEmpty())
                rows.add(line.replace("{base}", url()).split("\t", -1));
        String[] sortBy = params.getOrDefault("sortBy", "").trim().split(" +");
        int column = List.of(columns).indexOf(sortBy[0]);
        if (column >= 0) {
            Comparator<String[]> order = Comparator.comparing(row -> row[column], BackendlessServer::compareCells);
            rows.sort(sortBy.length > 1 && sortBy[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        // Only pageSize and sortBy are read; query options that Backendless honours, such as
        // offset and where, are ignored here, and pageSize has no upper limit, while Backendless
        // allows at most 100.
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "10"));
        StringBuilder json = new StringBuilder("[");
        for (int r = 0; r < Math.min(pageSize, rows.size()); r++) {
            json.append(r == 0 ? "{" : ",{");
            for (int c = 0; c < columns.length; c++)
                json.append(c == 0 ? "" : ",").append(quote(columns[c])).append(':').append(quote(rows.get(r)[c]));
            json.append('}');
        }
        return json.append(']').toString();
    }

    /** Numbers compare as numbers, anything else as text. */
    private static int compareCells(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\')
                out.append('\\').append(ch);
            else if (ch < 0x20)
                out.append(String.format("\\u%04x", (int) ch));
            else
                out.append(ch);
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server over stubs/backendless on the port given (default 8089) until stopped. */
    public static void main(String[] args) throws IOException {
        BackendlessServer server = start(new File("stubs/backendless"), args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backendless stand-in at " + server.url());
    }
}
