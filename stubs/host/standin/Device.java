/*
 * Stand-in for the rifle-scope camera ("the device") that the app reaches over Wi-Fi. It is a
 * plain program, not the device's firmware: it speaks the app's JSON protocol on 127.0.0.1 port
 * 7878 (one JSON object per request, one JSON object per reply, nothing unsolicited) and serves
 * its SD-card folder over HTTP on port 80 at /tmp/SD0/ATN/<name>. Its state (model, firmware,
 * settings, profiles, environment, reticle, files) comes from a data file, stubs/device.json;
 * the commands it gets change that state in memory. The SD card is the folder named by the data
 * file ("sd_folder", relative to the data file), copied at start to a temporary folder so that
 * deletes and formats leave the project untouched.
 *
 * Start it standalone from the project root (port 80 needs root):
 *     java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *         stubs/host/standin/Device.java [stubs/device.json]
 * and stop it with Ctrl-C. Tests call Device.start("stubs/device.json") and stop().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public final class Device {

    public static final int JSON_PORT = 7878;
    public static final int HTTP_PORT = 80;
    /** The media folder as the app names it (AppConfig.AMBA_MEDIA_PATH without the last "/"). */
    public static final String MEDIA_PATH = "/tmp/SD0/ATN";

    // Return values of DeviceNetwork's list
    private static final int OK = 0;
    private static final int DEVICE_INFO = 0xAAAA;
    private static final int INVALID_OPTION_VALUE = -13;
    private static final int SD_CARD_ABSENT = -23;
    private static final int OPERATION_NOT_SUPPORTED = -24;
    private static final int INVALID_PATH = -27;

    private static final String[] PROFILE_FIELDS =
            {"drug_func", "bal_coef", "bullet_weight", "init_velocity", "sight_height", "distance"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject state;
    private final JsonObject settings;
    private final Path sdFolder;
    private final ServerSocket jsonServer;
    private final HttpServer httpServer;
    private Thread acceptor;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private boolean verbose;
    private int sessionCount;
    private int token;
    private boolean viewFinder;

    private Device(JsonObject state, Path sdFolder) throws IOException {
        this.state = state;
        this.settings = state.getAsJsonObject("settings");
        this.sdFolder = sdFolder;
        InetAddress host = InetAddress.getByName("127.0.0.1");
        jsonServer = new ServerSocket();
        jsonServer.setReuseAddress(true);
        jsonServer.bind(new InetSocketAddress(host, JSON_PORT));
        httpServer = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        httpServer.createContext(MEDIA_PATH + "/", this::serveFile);
    }

    /**
     * Loads the data file, copies the SD card to a temporary folder and listens on both ports.
     */
    public static Device start(String dataFile) throws IOException {
        File data = new File(dataFile);
        JsonObject state;
        try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Path sdFolder = Files.createTempDirectory("device-sd");
        File[] files = new File(data.getAbsoluteFile().getParentFile(), state.get("sd_folder").getAsString()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    Files.copy(file.toPath(), sdFolder.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Device device = new Device(state, sdFolder);
        device.acceptor = new Thread(device::accept, "device-json");
        device.acceptor.setDaemon(true);
        device.acceptor.start();
        device.httpServer.start();
        return device;
    }

    /**
     * Closes both ports and every open connection and removes the temporary SD folder.
     */
    public void stop() {
        try {
            jsonServer.close();
            // The port is free only once the acceptor has left accept().
            acceptor.join();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (clients) {
            for (Socket client : clients) {
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        httpServer.stop(0);
        File[] files = sdFolder.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        sdFolder.toFile().delete();
    }

    /** The requests received so far, as sent. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The number of connections open to the JSON port. */
    public int connections() {
        return clients.size();
    }

    /** The current value of a settings key, or null. */
    public synchronized String setting(String key) {
        JsonElement value = settings.get(key);
        return value == null ? null : value.getAsString();
    }

    /** Sets a settings key, as a firmware update would. */
    public synchronized void setSetting(String key, String value) {
        settings.addProperty(key, value);
    }

    /** The folder that holds the SD card's files. */
    public File sdFolder() {
        return sdFolder.toFile();
    }

    /** Becomes another model, as the next device the phone joins would be. */
    public synchronized void setModel(String model) {
        state.addProperty("model", model);
    }

    /** Puts the SD card in or takes it out. */
    public synchronized void setSdCard(boolean present) {
        state.addProperty("sd_card", present);
    }

    /** Changes the state as no command does, as the device's own menu or firmware might. */
    public synchronized void change(Consumer<JsonObject> change) {
        change.accept(state);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Device device = start(args.length > 0 ? args[0] : "stubs/device.json");
        device.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println("Device stand-in " + device.state.get("model").getAsString() + " on 127.0.0.1:" + JSON_PORT
                + " and http://127.0.0.1:" + HTTP_PORT + MEDIA_PATH + "/ (SD card in " + device.sdFolder + ")");
        Thread.currentThread().join();
    }

    private void accept() {
        while (!jsonServer.isClosed()) {
            try {
                Socket client = jsonServer.accept();
                clients.add(client);
                Thread connection = new Thread(() -> serve(client), "device-client");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * Reads requests one after another (they come without a delimiter, so each ends where its
     * JSON object ends) and writes one reply per request.
     */
    private void serve(Socket client) {
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            reader.setLenient(true);
            OutputStream output = client.getOutputStream();
            while (reader.peek() != JsonToken.END_DOCUMENT) {
                JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
                String requestText = gson.toJson(request);
                requests.add(requestText);
                String reply = ascii(gson.toJson(answer(request)));
                if (verbose) {
                    System.out.println("> " + requestText + "\n< " + reply);
                }
                output.write(reply.getBytes(StandardCharsets.US_ASCII));
                output.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the app closed the connection, or stop() did
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized JsonObject answer(JsonObject request) {
        int msgId = request.get("msg_id").getAsInt();
        String param = request.has("param") ? request.get("param").getAsString() : null;
        String type = request.has("type") ? request.get("type").getAsString() : null;
        try {
            return answer(msgId, param, type);
        } catch (NumberFormatException e) {
            return reply(INVALID_OPTION_VALUE, msgId);
        }
    }

    private JsonObject answer(int msgId, String param, String type) {
        JsonObject reply = reply(OK, msgId);

        switch (msgId) {
            case 6666: // device info, outside a session
                JsonArray info = new JsonArray();
                info.add(entry("type", state.get("model")));
                info.add(entry("fw_ver", settings.get("fw_ver")));
                info.add(entry("ssid", settings.get("ssid")));
                info.add(entry("disable_bc", settings.get("disable_bc")));
                reply.addProperty("rval", DEVICE_INFO);
                reply.add("param", info);
                return reply;

            case 257: // start session
                token = 4100 + ++sessionCount;
                reply.addProperty("param", token);
                return reply;

            case 258: // stop session
                token = 0;
                return reply;

            case 1: // get setting
                if ("stream_type".equals(type)) {
                    reply.addProperty("type", type);
                    reply.addProperty("param", state.get("stream_type").getAsString());
                } else if ("app_status".equals(type)) {
                    reply.addProperty("type", type);
                    reply.addProperty("param", viewFinder ? "vf" : "idle");
                } else {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                }
                return reply;

            case 2: // set setting: only the clock
                if ("camera_clock".equals(type) && param != null) {
                    state.addProperty("camera_clock", param);
                } else {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                }
                return reply;

            case 3: // read a group of settings
                JsonArray keys = state.getAsJsonObject("reads").getAsJsonArray(param == null ? "menu" : param);
                if (keys == null) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                    return reply;
                }
                JsonArray values = new JsonArray();
                for (JsonElement key : keys) {
                    JsonElement value = value(key.getAsString());
                    if (value != null) {
                        values.add(entry(key.getAsString(), value));
                    }
                }
                reply.add("param", values);
                return reply;

            case 4: // format the SD card
                if (!sdCard()) {
                    reply.addProperty("rval", SD_CARD_ABSENT);
                    return reply;
                }
                for (File file : sdFiles()) {
                    file.delete();
                }
                return reply;

            case 259: // view finder on
                viewFinder = true;
                return reply;

            case 260: // view finder off
                viewFinder = false;
                return reply;

            case 1281: // delete a file, param = the folder and the name
                if (!sdCard()) {
                    reply.addProperty("rval", SD_CARD_ABSENT);
                } else if (param == null || !param.startsWith(MEDIA_PATH + "/") || param.substring(MEDIA_PATH.length() + 1).contains("/")
                        || !sdFile(param.substring(MEDIA_PATH.length() + 1)).delete()) {
                    reply.addProperty("rval", INVALID_PATH);
                }
                return reply;

            case 1282: // list the media folder
                if (!sdCard()) {
                    reply.addProperty("rval", SD_CARD_ABSENT);
                    return reply;
                }
                reply.add("listing", listing());
                return reply;

            case 1283: // change to the media folder
                if (!sdCard()) {
                    reply.addProperty("rval", SD_CARD_ABSENT);
                } else if (param == null || !param.startsWith(MEDIA_PATH)) {
                    reply.addProperty("rval", INVALID_PATH);
                } else {
                    reply.addProperty("pwd", MEDIA_PATH);
                }
                return reply;

            case 2068: // zoom, param "+1" or "-1"
                if (param == null) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                    return reply;
                }
                JsonObject zoomReticle = reticle();
                int zoom = zoomReticle.get("zoom").getAsInt() + Integer.parseInt(param);
                zoomReticle.addProperty("zoom", Math.max(1, Math.min(zoomReticle.get("max_zoom").getAsInt(), zoom)));
                return reply;

            case 2089: // reticle position, read by NightThermalVision.readReticle
                reply.addProperty("reticle_position", value("reticle_position").getAsString());
                return reply;

            case 2096: // reticle adjustment on
            case 2097: // reticle adjustment off
                reticle().addProperty("adjust", msgId == 2096);
                return reply;

            case 2180: // move the reticle, param "x_y"
                String[] xy = param == null ? new String[0] : param.split("_");
                if (xy.length != 2) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                    return reply;
                }
                reticle().addProperty("x", Integer.parseInt(xy[0]));
                reticle().addProperty("y", Integer.parseInt(xy[1]));
                return reply;

            case 2181: // SD card status
                if (!sdCard()) {
                    reply.addProperty("rval", SD_CARD_ABSENT);
                }
                return reply;

            case 2201: // profile values, param "index_drag_bc_weight_mv(m/s)_height(mm)_range(m)"
                String[] fields = param == null ? new String[0] : param.split("_");
                JsonArray profiles = state.getAsJsonArray("profiles");
                if (fields.length != 7 || Integer.parseInt(fields[0]) < 0 || Integer.parseInt(fields[0]) >= profiles.size()) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                    return reply;
                }
                JsonObject profile = profiles.get(Integer.parseInt(fields[0])).getAsJsonObject();
                for (int i = 0; i < PROFILE_FIELDS.length; i++) {
                    profile.addProperty(PROFILE_FIELDS[i], fields[i + 1]);
                }
                return reply;

            case 2203: // active profile, param = its index
                int index = param == null ? -1 : Integer.parseInt(param);
                if (index < 0 || index >= state.getAsJsonArray("profiles").size()) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                    return reply;
                }
                state.addProperty("active_profile", index);
                return reply;

            case 2204: // name of the active profile
                if (param == null) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                    return reply;
                }
                activeProfile().addProperty("name", param);
                return reply;

            case 2205: // environment, param "humidity_windspeed(m/s)_winddirection(degrees)"
                String[] environment = param == null ? new String[0] : param.split("_");
                if (environment.length != 3) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                    return reply;
                }
                settings.addProperty("humidity", environment[0]);
                settings.addProperty("wind_vel", environment[1]);
                settings.addProperty("wind_dir", environment[2]);
                return reply;

            case 2301: // power off
                state.addProperty("power", "off");
                return reply;

            case 2302: // reboot
                state.addProperty("reboots", state.has("reboots") ? state.get("reboots").getAsInt() + 1 : 1);
                return reply;

            case 2322: // shot count
                reply.addProperty("param", state.get("shot_count").getAsString());
                return reply;

            default: // a menu setting: the table names the settings key it changes
                JsonElement key = state.getAsJsonObject("writes").get(String.valueOf(msgId));
                if (key == null) {
                    reply.addProperty("rval", OPERATION_NOT_SUPPORTED);
                } else if (param == null) {
                    reply.addProperty("rval", INVALID_OPTION_VALUE);
                } else {
                    settings.addProperty(key.getAsString(), param);
                }
                return reply;
        }
    }

    /**
     * The value a read reports for a key: the reticle and profile keys are built from their state,
     * the others come from the settings.
     */
    private JsonElement value(String key) {
        JsonObject reticle = reticle();
        switch (key) {
            case "reticle": // x_y_step_width_height
                return gson.toJsonTree(join(reticle.get("x"), reticle.get("y"), reticle.get("step"),
                        reticle.get("width"), reticle.get("height")));
            case "reticle_position": // x_y_zoom_cropX_cropY_vAngle_hAngle_compass_battery_ballistic_zoom_absX_absY
                String[] resolution = settings.get("disp_res").getAsString().split("x");
                int step = reticle.get("step").getAsInt();
                int absX = Integer.parseInt(resolution[0]) / 2 + reticle.get("x").getAsInt() * step;
                int absY = Integer.parseInt(resolution[1]) / 2 + reticle.get("y").getAsInt() * step;
                return gson.toJsonTree(join(reticle.get("x"), reticle.get("y"), reticle.get("zoom"),
                        reticle.get("crop_x"), reticle.get("crop_y"), reticle.get("vertical_angle"),
                        reticle.get("horizontal_angle"), reticle.get("compass"), reticle.get("battery"),
                        reticle.get("ballistic"), String.format(Locale.US, "%.1f", reticle.get("zoom").getAsDouble()),
                        absX, absY));
            case "active":
            case "profiles":
                return state.get("active_profile");
            default:
                if (key.startsWith("Profile")) { // "Name_distance" of profile 1..6
                    int index = Integer.parseInt(key.substring("Profile".length())) - 1;
                    JsonArray profiles = state.getAsJsonArray("profiles");
                    if (index >= profiles.size()) {
                        return null;
                    }
                    JsonObject profile = profiles.get(index).getAsJsonObject();
                    if (profile.get("distance").getAsString().isEmpty()) { // no distance: the name alone
                        return profile.get("name");
                    }
                    double distance = profile.get("distance").getAsDouble();
                    return gson.toJsonTree(profile.get("name").getAsString() + "_"
                            + (distance == Math.rint(distance) ? String.valueOf((long) distance) : String.valueOf(distance)));
                }
                if (Arrays.asList(PROFILE_FIELDS).contains(key)) {
                    return activeProfile().get(key);
                }
                return settings.get(key);
        }
    }

    /**
     * One entry per file: "<size> bytes|<date>" and, for videos, "|<fps> fps|<duration> sec"; fps,
     * duration and date come from the data file's "files", else from the defaults and the file.
     */
    private JsonArray listing() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JsonObject described = state.getAsJsonObject("files");
        JsonArray listing = new JsonArray();
        for (File file : sdFiles()) {
            JsonObject about = described.has(file.getName()) ? described.getAsJsonObject(file.getName()) : new JsonObject();
            String text = file.length() + " bytes|"
                    + (about.has("date") ? about.get("date").getAsString() : format.format(new Date(file.lastModified())));
            if (file.getName().contains("MP4") || file.getName().contains("MOV")) {
                text += "|" + (about.has("fps") ? about.get("fps").getAsInt() : 30) + " fps|"
                        + (about.has("duration") ? about.get("duration").getAsInt() : 0) + " sec";
            }
            JsonObject entry = new JsonObject();
            entry.addProperty(file.getName(), text);
            listing.add(entry);
        }
        return listing;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length() + 1);
        File file = sdFile(name);
        if (!sdCard() || name.isEmpty() || name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.contains("JPG") ? "image/jpeg" : "video/mp4");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream body = exchange.getResponseBody()) {
                Files.copy(file.toPath(), body);
            }
        }
        exchange.close();
    }

    private boolean sdCard() {
        return state.get("sd_card").getAsBoolean();
    }

    private File sdFile(String name) {
        return new File(sdFolder.toFile(), name);
    }

    private List<File> sdFiles() {
        File[] files = sdFolder.toFile().listFiles(File::isFile);
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    private JsonObject reticle() {
        return state.getAsJsonObject("reticle");
    }

    private JsonObject activeProfile() {
        return state.getAsJsonArray("profiles").get(state.get("active_profile").getAsInt()).getAsJsonObject();
    }

    private static JsonObject reply(int rval, int msgId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rval", rval);
        reply.addProperty("msg_id", msgId);
        return reply;
    }

    private static JsonObject entry(String key, JsonElement value) {
        JsonObject entry = new JsonObject();
        entry.add(key, value);
        return entry;
    }

    private static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (text.length() > 0) {
                text.append('_');
            }
            text.append(part instanceof JsonElement ? ((JsonElement) part).getAsString() : part);
        }
        return text.toString();
    }

    /** Escapes every non-ASCII character, so that the app's reader sees one byte per character. */
    private static String ascii(String json) {
        StringBuilder text = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                text.append(c);
            } else {
                text.append(String.format("\\u%04x", (int) c));
            }
        }
        return text.toString();
    }
}
