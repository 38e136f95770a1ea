/*
 * Stand-in for the PC program that the app drives (not the real receiver, which controls other
 * programs on the PC). It listens on this machine's port 1565, or the port given as the first
 * argument, for the app's UDP commands and TCP connection checks:
 * - each UDP command is printed on one line, with its sender and bytes and the app's fields named;
 * - each TCP connection is accepted, printed and closed, so the app's connection check succeeds;
 * - each line typed on standard input goes back as one datagram to where the last command came
 *   from, so the app's status replies can be seen.
 * Run: java stubs/PcReceiver.java [port]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

public class PcReceiver {
	static volatile SocketAddress lastSender;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1565;
		DatagramSocket udp = new DatagramSocket(port);
		ServerSocket tcp = new ServerSocket(port);
		System.out.println("listening on UDP and TCP port " + port);
		Thread checks = new Thread(() -> {
			while (true) {
				try (Socket s = tcp.accept()) {
					System.out.println("TCP connection check from " + s.getRemoteSocketAddress());
				} catch (Exception e) {
					System.out.println("TCP: " + e);
				}
			}
		});
		checks.setDaemon(true);
		checks.start();
		Thread replies = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					if (lastSender == null) {
						System.out.println("no command received yet: nowhere to reply");
						continue;
					}
					byte[] data = line.getBytes();
					udp.send(new DatagramPacket(data, data.length, lastSender));
					System.out.println("replied \"" + line + "\" to " + lastSender);
				}
			} catch (Exception e) {
				System.out.println("reply: " + e);
			}
		});
		replies.setDaemon(true);
		replies.start();
		byte[] buffer = new byte[1024];
		while (true) {
			DatagramPacket p = new DatagramPacket(buffer, buffer.length);
			udp.receive(p);
			lastSender = p.getSocketAddress();
			byte[] cmd = Arrays.copyOf(p.getData(), p.getLength());
			System.out.println(p.getSocketAddress() + " " + Arrays.toString(cmd) + " " + describe(cmd));
		}
	}

	/** Names the fields of one command: ID bytes, group, then what the group carries. */
	static String describe(byte[] c) {
		if (c.length < 4) return "too short";
		String s = "id " + c[0] + "," + c[1] + " group " + c[2];
		switch (c[2]) {
		case 1:
			return s + " (remote) remote " + c[3] + (c.length > 4 ? " key " + c[4] + " (0x" + Integer.toHexString(c[4] & 0xff) + ")" : "");
		case 2:
			return s + " (keyboard) type " + c[3] + " text \""
					+ new String(c, 4, c.length - 4, Charset.forName("GB2312")) + "\"";
		case 3:
			String[] codes = { "?", "move", "left click", "right click", "y-scroll" };
			String code = c[3] >= 1 && c[3] <= 4 ? codes[c[3]] : "code " + c[3];
			return s + " (mouse) " + code + (c.length > 5 ? " x " + c[4] + " y " + c[5] : "");
		case 4:
			return s + " (syvavia) function " + c[3] + (c.length > 4 ? " type " + c[4] : "");
		default:
			return s + " (unknown group)";
		}
	}
}
