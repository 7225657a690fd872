/*
 * Stand-in for a Wi-Fi car camera, which cannot be had here. It listens on 127.0.0.1, port 7070,
 * announces itself every second to 127.0.0.1, UDP port 2000, as Broadcast reads it (magic "8713",
 * IPv4 address, name, avol), streams a picture as frames at the size and frame rate that the app
 * last asked for, streams a WAV file's 16-bit PCM when one is named, prints each setting and
 * command that it receives, and answers each command. Run it as
 *
 *     java stubs/Camera.java PICTURE [SOUND.wav]
 *
 * Protocol, the same as stubs/ov780wifi.c's: each message is a type byte, the payload's length
 * (4 bytes, big-endian), then the payload.
 *   app to camera:  'S' a setting as text, "name=value": res=640x240, frmrate=20, ...
 *                   'U' a command
 *   camera to app:  'V' a video frame: width and height (2 bytes each, big-endian), then
 *                       width x height RGB565 pixels, two bytes each, low byte first
 *                   'A' sound: sample rate (4 bytes, big-endian), channels (2 bytes, big-endian),
 *                       then 16-bit PCM samples, low byte first
 *                   'K' the answer to a command: "OK " and the command
 */
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Camera {
	static BufferedImage picture;
	static byte[] pcm;
	static AudioFormat format;

	public static void main(String[] args) throws Exception {
		picture = ImageIO.read(new File(args[0]));
		if (args.length > 1) {
			AudioInputStream sound = AudioSystem.getAudioInputStream(new File(args[1]));
			format = sound.getFormat();
			pcm = sound.readAllBytes();
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		Thread announcer = new Thread(() -> {
			byte[] announcement = new byte[32];
			System.arraycopy("8713".getBytes(StandardCharsets.US_ASCII), 0, announcement, 0, 4);
			System.arraycopy(loopback.getAddress(), 0, announcement, 4, 4);
			System.arraycopy("WIFICAM".getBytes(StandardCharsets.US_ASCII), 0, announcement, 8, 7);
			try (DatagramSocket udp = new DatagramSocket()) {
				while (true) {
					udp.send(new DatagramPacket(announcement, 32, loopback, 2000));
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		announcer.setDaemon(true);
		announcer.start();
		try (ServerSocket server = new ServerSocket(7070, 4, loopback)) {
			System.out.println("camera listening on 127.0.0.1:7070");
			while (true) {
				Socket app = server.accept();
				new Thread(() -> serve(app)).start();
			}
		}
	}

	static void send(DataOutputStream out, int type, byte[] head, byte[] data, int offset, int length) throws IOException {
		synchronized (out) {
			out.writeByte(type);
			out.writeInt(head.length + length);
			out.write(head);
			out.write(data, offset, length);
			out.flush();
		}
	}

	static byte[] frame(int width, int height) {
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		scaled.createGraphics().drawImage(picture, 0, 0, width, height, null);
		byte[] frame = new byte[width * height * 2];
		for (int y = 0, i = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int rgb = scaled.getRGB(x, y);
				int rgb565 = (rgb >> 8 & 0xf800) | (rgb >> 5 & 0x07e0) | (rgb >> 3 & 0x1f);
				frame[i++] = (byte) rgb565;
				frame[i++] = (byte) (rgb565 >> 8);
			}
		return frame;
	}

	static void serve(Socket app) {
		System.out.println("app connected");
		int[] asked = {320, 240, 10};
		try (app) {
			DataInputStream in = new DataInputStream(app.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(app.getOutputStream()));
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						int type = in.readUnsignedByte();
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						String text = new String(data, StandardCharsets.ISO_8859_1);
						if (type == 'S') {
							System.out.println("setting " + text);
							String[] setting = text.split("[=x]");
							if (setting[0].equals("res")) {
								asked[0] = Integer.parseInt(setting[1]);
								asked[1] = Integer.parseInt(setting[2]);
							} else if (setting[0].equals("frmrate"))
								asked[2] = Integer.parseInt(setting[1]);
						} else if (type == 'U') {
							System.out.println("command " + text);
							send(out, 'K', "OK ".getBytes(StandardCharsets.US_ASCII), data, 0, data.length);
						}
					}
				} catch (IOException e) {
					System.out.println("app gone");
				}
			});
			reader.start();
			int width = 0, height = 0, played = 0;
			byte[] frame = null;
			for (long next = System.nanoTime(); reader.isAlive(); ) {
				if (asked[0] != width || asked[1] != height)
					frame = frame(width = asked[0], height = asked[1]);
				send(out, 'V', new byte[] {(byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height}, frame, 0, frame.length);
				if (pcm != null) {
					int rate = (int) format.getSampleRate(), channels = format.getChannels();
					int length = Math.min(rate / asked[2] * channels * 2, pcm.length - played);
					send(out, 'A', new byte[] {(byte) (rate >> 24), (byte) (rate >> 16), (byte) (rate >> 8), (byte) rate, (byte) (channels >> 8), (byte) channels}, pcm, played, length);
					played = (played + length) % pcm.length;
				}
				next += 1_000_000_000L / asked[2];
				Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
			}
		} catch (Exception e) {
			System.out.println("app gone");
		}
	}
}
