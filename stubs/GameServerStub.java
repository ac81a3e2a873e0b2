/*
 * A plain stand-in for the game server, which is not part of this project. It is not built with
 * the client: start it with
 *
 *     java stubs/GameServerStub.java [port] [data file]
 *
 * (default port 17070, data file stubs/world.txt). It listens on this machine. Messages both ways
 * are framed as a command byte, the payload length (unsigned short) and the payload. For each
 * request it receives it prints the request and sends back the messages that the data file lists
 * for that request's command, pausing where it says so.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class GameServerStub {
    /**
     * Each "on" line's words (the request command, then the payload's leading bytes, * for any),
     * and its answers: a command and its values, or a pause ("wait").
     */
    private final Map<List<String>, List<List<String>>> answers = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 17070;
        String file = args.length > 1 ? args[1] : "stubs/world.txt";
        GameServerStub stub = new GameServerStub();
        stub.load(Paths.get(file));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on " + server.getLocalPort() + " with " + file);
        while (true) {
            Socket client = server.accept();
            new Thread(() -> stub.serve(client)).start();
        }
    }

    /**
     * Reads the data file. "on C" starts the answers to request C, and "on C B..." those to the
     * requests C whose payload starts with the bytes B (* for any byte); a request gets the answers
     * of each "on" line that it matches, in the file's order. Each "send C value..." line
     * after it is one answer with command C, its values typed byte:, short:, int:, bool: or utf:
     * (a utf value with spaces is quoted), or req:N, byte N of the request's payload. "wait MS"
     * pauses before the next answer.
     */
    void load(Path file) throws IOException {
        List<String> request = null;
        int lineNumber = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNumber++;
            List<String> words = words(line);
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            switch (words.get(0)) {
                case "on":
                    request = words.subList(1, words.size());
                    answers.putIfAbsent(request, new ArrayList<>());
                    break;
                case "send":
                case "wait":
                    if (request == null) {
                        throw new IOException(file + ":" + lineNumber + ": " + words.get(0) + " before on");
                    }
                    answers.get(request).add(words);
                    break;
                default:
                    throw new IOException(file + ":" + lineNumber + ": unknown line: " + line);
            }
        }
    }

    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    static byte[] frame(int command, List<String> values, byte[] request) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        for (String value : values) {
            int colon = value.indexOf(':');
            String type = value.substring(0, colon);
            String text = value.substring(colon + 1);
            switch (type) {
                case "byte": out.writeByte(Integer.parseInt(text)); break;
                case "short": out.writeShort(Integer.parseInt(text)); break;
                case "int": out.writeInt(Integer.parseInt(text)); break;
                case "bool": out.writeBoolean(Boolean.parseBoolean(text)); break;
                case "utf": out.writeUTF(text); break;
                case "req": out.writeByte(request[Integer.parseInt(text)]); break;
                default: throw new IOException("unknown type in " + value);
            }
        }
        return frame(command, payload.toByteArray());
    }

    static byte[] frame(int command, byte[] payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(command);
        out.writeShort(payload.length);
        out.write(payload);
        return bytes.toByteArray();
    }

    void serve(Socket client) {
        String who = client.getRemoteSocketAddress().toString();
        System.out.println("connected " + who);
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int command = in.readUnsignedByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                System.out.println("request " + command + " from " + who + ": " + show(payload));
                for (List<String> answer : answersTo(command, payload)) {
                    if (answer.get(0).equals("wait")) {
                        out.flush();
                        Thread.sleep(Long.parseLong(answer.get(1)));
                        continue;
                    }
                    byte[] message = frame(Integer.parseInt(answer.get(1)), answer.subList(2, answer.size()), payload);
                    out.write(message);
                    System.out.println("  answer " + (message[0] & 0xFF) + " (" + (message.length - 3) + " bytes)");
                }
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("closed " + who);
        }
    }

    List<List<String>> answersTo(int command, byte[] payload) {
        List<List<String>> all = new ArrayList<>();
        for (Map.Entry<List<String>, List<List<String>>> on : answers.entrySet()) {
            List<String> words = on.getKey();
            boolean match = Integer.parseInt(words.get(0)) == command && payload.length >= words.size() - 1;
            for (int i = 1; match && i < words.size(); i++) {
                match = words.get(i).equals("*") || Integer.parseInt(words.get(i)) == payload[i - 1];
            }
            if (match) {
                all.addAll(on.getValue());
            }
        }
        return all;
    }

    /** The payload as hex, then its printable characters. */
    static String show(byte[] payload) {
        StringBuilder hex = new StringBuilder();
        StringBuilder text = new StringBuilder();
        for (byte b : payload) {
            hex.append(String.format("%02x ", b & 0xFF));
            text.append(b >= 32 && b < 127 ? (char) b : '.');
        }
        return hex + "|" + text + "|";
    }
}
