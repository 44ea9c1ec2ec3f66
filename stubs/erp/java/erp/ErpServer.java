/*
 * Stand-in for the company's ASMX web service (mservice.asmx), which can't be had here.
 *
 * An HTTP server on 127.0.0.1 that answers SOAP 1.1 calls the way an ASMX service does. The
 * method is the local name of the Body's first element (namespaces and SOAPAction are ignored);
 * its child elements are the parameters. The method's SQL comes from erp/methods.sql and runs on
 * an in-memory H2 database of this instance, built from erp/schema.sql and erp/data.sql.
 *
 * methods.sql: a header line "-- @MethodName rows|row|value" followed by the method's SQL
 * statements (separated by ";"), which run in order in one transaction. ":name" is bound (never
 * concatenated) to the text of the request's child element "name", or NULL when it is missing.
 * The reply is built from the last statement that gives a result set:
 *   rows  -> <MethodResult><Table><Col>..</Col>..</Table>..</MethodResult>, one Table per row
 *   row   -> <MethodResult><Col>..</Col>..</MethodResult>, the first row's columns
 *   value -> <MethodResult>text</MethodResult>, the first column of the first row
 * Element names are the column labels as written in the SQL (identifiers keep their case and
 * match case-insensitively). NULL gives an empty element. An unknown method or an SQL error gives
 * a soap:Fault with HTTP 500.
 *
 * GET serves the company's web pages and files: "/Name.aspx?a=1&b=2" runs the "page" method Name
 * with the query's parameters and answers its value as HTML (a page whose name a SOAP method
 * also has is written "-- @Name.aspx page"); any other path is a file under
 * erp/www/ (404 when there is none).
 */
package erp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ErpServer {

    private static final Pattern HEADER = Pattern.compile("^--\\s*@([\\w.]+)\\s+(rows|row|value|page)\\s*$");
    private static final Pattern PAGE = Pattern.compile("^/(\\w+)\\.aspx$");
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final HttpServer http;
    private final String jdbcUrl;
    private final Connection keeper; // keeps the in-memory database alive until stop()
    private final Map<String, Method> methods;

    /** One SQL statement: its text with ":name" turned into "?", and the names in order. */
    private record Sql(String raw, String jdbc, List<String> names) { }

    private record Method(String kind, List<Sql> statements) { }

    private ErpServer(int port) throws IOException, SQLException {
        jdbcUrl = "jdbc:h2:mem:erp-" + UUID.randomUUID()
                + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        org.h2.Driver.load(); // this class loader's copy: each Robolectric sandbox has its own
        keeper = DriverManager.getConnection(jdbcUrl);
        try (Statement st = keeper.createStatement()) {
            for (String script : new String[] {"schema.sql", "data.sql"}) {
                for (Sql s : split(resource(script))) {
                    st.execute(s.raw());
                }
            }
        }
        methods = parseMethods(resource("methods.sql"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port) with a fresh database. */
    public static ErpServer start(int port) {
        try {
            return new ErpServer(port);
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("ERP stand-in could not start: " + e.getMessage(), e);
        }
    }

    /** "http://127.0.0.1:PORT/": the app's NAMESPACE preference; it appends "mservice.asmx". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A new connection to this instance's database, for tests to read and seed. Close it. */
    public Connection db() throws SQLException {
        return DriverManager.getConnection(jdbcUrl);
    }

    public void stop() {
        http.stop(0);
        try {
            keeper.close();
        } catch (SQLException ignored) {
            // the database goes with its last connection
        }
    }

    public static void main(String[] args) {
        ErpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "POST a SOAP 1.1 envelope to mservice.asmx");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Element call;
            try {
                call = bodyElement(body);
            } catch (Exception e) {
                send(ex, 500, fault("soap:Client", "Bad SOAP request: " + e.getMessage()));
                return;
            }
            String name = call.getLocalName() != null ? call.getLocalName() : call.getTagName();
            Method method = methods.get(name);
            if (method == null) {
                send(ex, 500, fault("soap:Client", "Unknown method: " + name));
                return;
            }
            Map<String, String> params = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element p) {
                    String key = p.getLocalName() != null ? p.getLocalName() : p.getTagName();
                    boolean nil = "true".equals(p.getAttributeNS(XSI, "nil"))
                            || "true".equals(p.getAttributeNS(XSI, "null"));
                    params.put(key, nil ? null : p.getTextContent());
                }
            }
            String result;
            try {
                result = run(method, params);
            } catch (SQLException e) {
                send(ex, 500, fault("soap:Server", e.getMessage()));
                return;
            }
            // The reply's namespace echoes the request's, with tempuri.org when it has none; an
            // ASMX service always answers in the namespace it declares.
            String ns = call.getNamespaceURI() != null ? call.getNamespaceURI() : "http://tempuri.org/";
            send(ex, 200, envelope("<" + name + "Response xmlns=\"" + esc(ns) + "\"><" + name + "Result>"
                    + result + "</" + name + "Result></" + name + "Response>"));
        }
    }

    private void get(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher page = PAGE.matcher(path);
        Method method = page.matches() ? methods.getOrDefault(page.group(1) + ".aspx", methods.get(page.group(1))) : null;
        if (method != null && "page".equals(method.kind())) {
            Map<String, String> params = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            try {
                send(ex, 200, "text/html; charset=utf-8", run(method, params));
            } catch (SQLException e) {
                send(ex, 500, "text/plain; charset=utf-8", e.getMessage());
            }
            return;
        }
        // A GET for mservice.asmx or mservice.asmx?WSDL fails the .aspx pattern and is looked up
        // as a file under erp/www, so no help page or WSDL is generated the way ASMX generates
        // them.
        try (InputStream in = path.contains("..") ? null : ErpServer.class.getResourceAsStream("/erp/www" + path)) {
            if (in == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            send(ex, 200, type != null ? type : "application/octet-stream", in.readAllBytes());
        }
    }

    private static Element bodyElement(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element b && "Body".equals(b.getLocalName())) {
                for (Node c = b.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element e) {
                        return e;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no element in soap:Body");
    }

    /**
     * Every reply is a SOAP 1.1 envelope, even to a SOAP 1.2 request, which an ASMX service would
     * answer in SOAP 1.2.
     */
    private static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + inner + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String code, String message) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(String.valueOf(message))
                + "</faultstring><detail /></soap:Fault>");
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, "text/xml; charset=utf-8", xml);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                default -> b.append(ch);
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- SQL

    /** Runs the statements in one transaction; returns the XML content of MResult. */
    private String run(Method method, Map<String, String> params) throws SQLException {
        List<Map<String, String>> rows = null;
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            c.setAutoCommit(false);
            try {
                for (Sql s : method.statements()) {
                    try (PreparedStatement ps = c.prepareStatement(s.jdbc())) {
                        for (int i = 0; i < s.names().size(); i++) {
                            // Every parameter goes to H2 as a string and H2 converts it; an ASMX
                            // service first deserializes each one to its declared type.
                            ps.setString(i + 1, params.get(s.names().get(i)));
                        }
                        if (ps.execute()) {
                            rows = read(ps.getResultSet());
                        }
                    }
                }
                c.commit();
            } catch (SQLException e) {
                c.rollback();
                throw e;
            }
        }
        StringBuilder out = new StringBuilder();
        if (rows == null || rows.isEmpty()) {
            return "";
        }
        switch (method.kind()) {
            case "value" -> {
                String v = rows.get(0).values().iterator().next();
                out.append(v == null ? "" : esc(v));
            }
            case "row" -> fields(out, rows.get(0));
            case "page" -> out.append(String.valueOf(rows.get(0).values().iterator().next()));
            default -> {
                for (Map<String, String> row : rows) {
                    out.append("<Table>");
                    fields(out, row);
                    out.append("</Table>");
                }
            }
        }
        return out.toString();
    }

    private static void fields(StringBuilder out, Map<String, String> row) {
        for (Map.Entry<String, String> f : row.entrySet()) {
            if (f.getValue() == null) {
                out.append('<').append(f.getKey()).append(" />");
            } else {
                out.append('<').append(f.getKey()).append('>').append(esc(f.getValue()))
                        .append("</").append(f.getKey()).append('>');
            }
        }
    }

    private static List<Map<String, String>> read(ResultSet rs) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.put(md.getColumnLabel(i), rs.getString(i));
            }
            rows.add(row);
        }
        return rows;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = ErpServer.class.getResourceAsStream("/erp/" + name)) {
            if (in == null) {
                throw new IOException("missing resource erp/" + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, Method> parseMethods(String text) {
        Map<String, Method> result = new HashMap<>();
        String name = null;
        String kind = null;
        StringBuilder sql = new StringBuilder();
        for (String line : (text + "\n-- @end value").split("\r?\n")) {
            Matcher m = HEADER.matcher(line.trim());
            if (m.matches()) {
                if (name != null) {
                    result.put(name, new Method(kind, split(sql.toString())));
                }
                name = m.group(1);
                kind = m.group(2);
                sql.setLength(0);
            } else if (name != null) {
                sql.append(line).append('\n');
            }
        }
        return result;
    }

    /**
     * Splits a script at ";" and turns ":name" into "?", skipping quoted text and comments.
     */
    private static List<Sql> split(String script) {
        List<Sql> out = new ArrayList<>();
        StringBuilder raw = new StringBuilder();
        StringBuilder jdbc = new StringBuilder();
        List<String> names = new ArrayList<>();
        int n = script.length();
        for (int i = 0; i < n; i++) {
            char ch = script.charAt(i);
            int end = i + 1;
            if (ch == '\'' || ch == '"') {
                end = script.indexOf(ch, i + 1);
                while (end >= 0 && end + 1 < n && script.charAt(end + 1) == ch) {
                    end = script.indexOf(ch, end + 2);
                }
                end = end < 0 ? n : end + 1;
            } else if (ch == '-' && script.startsWith("--", i)) {
                end = script.indexOf('\n', i);
                end = end < 0 ? n : end;
            } else if (ch == '/' && script.startsWith("/*", i)) {
                end = script.indexOf("*/", i + 2);
                end = end < 0 ? n : end + 2;
            } else if (ch == ':' && script.startsWith("::", i)) {
                end = i + 2;
            } else if (ch == ':' && i + 1 < n && Character.isJavaIdentifierStart(script.charAt(i + 1))) {
                end = i + 2;
                while (end < n && Character.isJavaIdentifierPart(script.charAt(end))) {
                    end++;
                }
                names.add(script.substring(i + 1, end));
                raw.append(script, i, end);
                jdbc.append('?');
                i = end - 1;
                continue;
            } else if (ch == ';') {
                flush(out, raw, jdbc, names);
                raw.setLength(0);
                jdbc.setLength(0);
                names.clear();
                continue;
            }
            raw.append(script, i, end);
            jdbc.append(script, i, end);
            i = end - 1;
        }
        flush(out, raw, jdbc, names);
        return out;
    }

    /** Keeps a statement unless it holds nothing but blanks and comments. */
    private static void flush(List<Sql> out, StringBuilder raw, StringBuilder jdbc, List<String> names) {
        String code = raw.toString().replaceAll("(?m)--.*$", "").replaceAll("(?s)/\\*.*?\\*/", "");
        if (!code.isBlank()) {
            out.add(new Sql(raw.toString().trim(), jdbc.toString().trim(), List.copyOf(names)));
        }
    }
}
