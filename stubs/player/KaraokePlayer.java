/*
 * Stand-in for the karaoke player, the PC program the remote controls: it answers the
 * remote's hello on UDP 1122 and serves the song book, the queue and the playback commands on
 * TCP 6789, as ../shared/PROJECT.md gives the protocol. Every command it gets, and what it did,
 * is one line on its output.
 *
 * Run: java KaraokePlayer.java <songs file> <picture file> [protocol, 222 when not given]
 * The songs file holds one song a line: songId TAB title TAB singer TAB kind (A or V).
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KaraokePlayer {
	final int protocol;
	final byte[] book;
	final int songCount;
	final String picturePath;
	final List<Integer> queue = new ArrayList<>();
	int audioMode = 0;
	int lyricsState = 1;

	KaraokePlayer(List<String> songs, String picturePath, int protocol) {
		StringBuilder text = new StringBuilder();
		int count = 0;
		for (String song : songs) {
			String[] fields = song.split("\t");
			if (fields.length == 4) {
				text.append(song).append('\t').append(searchKey(fields[1])).append('\n');
				count++;
			}
		}
		this.book = text.toString().getBytes(StandardCharsets.UTF_8);
		this.songCount = count;
		this.picturePath = picturePath;
		this.protocol = protocol;
	}

	/** Lower case, no accents, no spaces. */
	static String searchKey(String title) {
		String plain = Normalizer.normalize(title.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").replace('đ', 'd');
		return plain.replaceAll("\\s", "");
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	void answerHellos(DatagramSocket socket) throws IOException {
		byte[] buffer = new byte[1024];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			String hello = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			if (hello.startsWith("Smart Karaoke Remote")) {
				byte[] reply = "Smart Karaoke Player".getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				log("hello from " + packet.getAddress().getHostAddress());
			}
		}
	}

	void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			int first = in.read();
			if (first == 15) {
				log("probe");
				return;
			}
			if (first != 23) {
				log("refused " + first);
				return;
			}
			out.write(23);
			out.writeInt(protocol);
			out.flush();
			int request = in.read();
			if (request == 40 && in.readInt() == book.length) {
				out.write(40);
				out.writeInt(book.length);
				out.writeInt(songCount);
				log("book unchanged");
			} else {
				out.write(1);
				out.writeInt(book.length);
				out.writeInt(songCount);
				out.write(book);
				log("book sent " + songCount);
			}
			out.writeInt(0);
			out.writeInt(audioMode);
			out.writeInt(lyricsState);
			out.flush();
			while (commands(in, out)) {
			}
		} catch (IOException e) {
			log("session ended");
		}
	}

	/** Handles one command; false when the remote closes. */
	boolean commands(DataInputStream in, DataOutputStream out) throws IOException {
		int command = in.read();
		switch (command) {
		case -1:
		case 15:
			log("close");
			return false;
		case 2:
			int songId = in.readInt();
			synchronized (queue) {
				queue.add(songId);
			}
			sendQueue(out, "reserve " + songId);
			break;
		case 3:
			songId = in.readInt();
			synchronized (queue) {
				queue.add(0, songId);
			}
			sendQueue(out, "reserve first " + songId);
			break;
		case 7:
			synchronized (queue) {
				if (!queue.isEmpty()) {
					songId = queue.remove(0);
					out.write(23);
					out.writeInt(songId);
				}
			}
			sendQueue(out, "next");
			break;
		case 11:
			int position = in.readInt();
			synchronized (queue) {
				if (position > 0 && position < queue.size()) {
					queue.add(position - 1, queue.remove(position));
				}
			}
			sendQueue(out, "move up " + position);
			break;
		case 12:
			position = in.readInt();
			synchronized (queue) {
				if (position > 0 && position < queue.size()) {
					queue.add(0, queue.remove(position));
				}
			}
			sendQueue(out, "move first " + position);
			break;
		case 13:
			position = in.readInt();
			synchronized (queue) {
				if (position >= 0 && position < queue.size()) {
					queue.remove(position);
				}
			}
			sendQueue(out, "remove " + position);
			break;
		case 8:
			audioMode = in.readByte();
			out.write(8);
			out.write(audioMode);
			out.flush();
			log("audio mode " + audioMode);
			break;
		case 18:
			int y = in.readInt();
			byte[] text = new byte[in.readInt()];
			in.readFully(text);
			log("message " + y + " " + new String(text, StandardCharsets.UTF_8));
			break;
		case 21:
			log("tone " + in.readByte());
			break;
		case 22:
			byte[] picture = new byte[in.readInt()];
			in.readFully(picture);
			Files.write(Paths.get(picturePath), picture);
			log("picture " + picture.length);
			break;
		default:
			// Playback commands such as play, pause, volume, stop and mute change no state in this
			// stub and are only logged by name, while the player it imitates carries them out.
			log(commandName(command));
		}
		return true;
	}

	static String commandName(int command) {
		switch (command) {
		case 0: return "keep-alive";
		case 4: return "play";
		case 5: return "pause";
		case 16: return "volume up";
		case 17: return "volume down";
		case 20: return "repeat";
		case 23: return "stop";
		case 27: return "mute";
		default: return "unknown " + command;
		}
	}

	void sendQueue(DataOutputStream out, String what) throws IOException {
		String ids;
		synchronized (queue) {
			ids = queue.toString().replaceAll("[\\[\\],]", "");
		}
		byte[] bytes = ids.getBytes(StandardCharsets.UTF_8);
		out.write(14);
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
		log(what + " queue [" + ids + "]");
	}

	public static void main(String[] args) throws Exception {
		KaraokePlayer player = new KaraokePlayer(
				Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8), args[1],
				args.length > 2 ? Integer.parseInt(args[2]) : 222);
		ServerSocket server = new ServerSocket(6789);
		DatagramSocket helloSocket = new DatagramSocket(1122);
		Thread hellos = new Thread(() -> {
			try {
				player.answerHellos(helloSocket);
			} catch (IOException e) {
				log("hello socket failed: " + e);
			}
		});
		hellos.setDaemon(true);
		hellos.start();
		log("ready");
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> player.serve(socket)).start();
		}
	}
}
