/*
 * Runs a background service that listens for UDP datagrams on port 2000 and turns each valid
 * device announcement into an app-local broadcast. onCreate starts the receive thread, and
 * onDestroy stops it. The thread parses 32-byte packets that begin with ASCII "8713". For each one
 * it sends an intent with action "com.example.OV780wifi.devbd", restricted to this package,
 * carrying extras "ipaddr", "name" and "avol". onStart separately stores the intent's "alertmode"
 * extra as an integer.
 */
package luis.cam.viewoncar;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Broadcast extends Service {

	private Broadcast inst = null;
	private Thread mThread;
	private recv_thread trecv;
	private int  alert_avol;

	@Override
	public IBinder onBind(Intent intent) {
		 Log.d("ov780wifi", "Service bind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("ov780wifi", "Service unbind");
		super.onUnbind(intent);
		return false;
	}

	@Override
	public void onCreate() {
		Log.d("ov780wifi", "Service create");
		super.onCreate();
		alert_avol = 0;

		trecv = new recv_thread();
		mThread = new Thread(trecv);
		inst = this;
		mThread.start();
		
	}

	/**
	 * The "alertmode" extra must be a decimal string; its value replaces alert_avol, which
	 * onCreate sets to 0.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("ov780wifi", "Service start");
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String str = bundle.getString("alertmode");
			alert_avol = Integer.parseInt(str);
		}

	}

	@Override
	public void onDestroy() {
		Log.d("ov780wifi", "Service destroy");
		// Interrupting alone cannot wake a blocked receive. Closing the socket makes receive
		// throw, the inner loop breaks, and the outer loop then sees the interrupt flag and exits.
		mThread.interrupt();
		trecv.close();
		super.onDestroy();
	}

	class recv_thread implements Runnable {
		private DatagramSocket udpSocket;

		public void close() {
			if (udpSocket != null)
				udpSocket.close();
		}

		@Override
		public void run() {
			Log.d("ov780wifi", "broadcast thread start");
			while (true) {
				System.out.println("---------check wifi start-------");
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				try {
					// The port is rebound after every receive failure, and a failed bind ends the
					// thread for good.
					udpSocket = new DatagramSocket(2000);
					System.out.println("udpSocket = new DatagramSocket(2000);");
				} catch (Exception e) {
					Log.d("ov780wifi", "Service cannot bind p2000");
					return;
				}

				byte[] recv = new byte[1024];
				DatagramPacket dataPacket = new DatagramPacket(recv,
						recv.length);

				System.out
						.println("dataPacket = new DatagramPacket(recv, recv.length);");

				while (true) {
					System.out.println(" ----------while true---------------");
					try {
						System.out.println(" ----------try---------------");
						udpSocket.receive(dataPacket); // 若没有数据包进入的话，将一直阻塞在这
						System.out.println(" ----------udpSocket.receive(dataPacket)---------------");
					} catch (Exception e) {
						Log.d("ov780wifi", "Service recv exception");
						udpSocket.close();
						break;
					}
					System.out.println("dataPacket is  "+dataPacket.toString());
					System.out.println("dataPacket.getLength is  "+dataPacket.getLength());
					// Only 32-byte packets are parsed, so the fixed offsets up to 25 read received
					// data.
					if (dataPacket.getLength() != 32) {
						System.out.println("dataPacket.getLength() != 32");
						continue;
					}
					System.out.println("recv is  "+recv.toString() );
					// magic number check, then IP address, device name and avol fields
					if (recv[0] == '8'
							&& (recv[1] == '7' && recv[2] == '1' && recv[3] == '3')) {
						Intent intent = new Intent();
						intent.setAction("com.example.OV780wifi.devbd");
						intent.setPackage(getPackageName());
						intent.putExtra("ipaddr",
								String.format("%d.%d.%d.%d", recv[4] & 0xff,
										recv[5] & 0xff, recv[6] & 0xff,
										recv[7] & 0xff));
						
						System.out.println(" wifi is connected");
						
						int name_len;
						// The name is bytes 8 to 23, cut at the first zero byte, so at most 16
						// characters.
						for (name_len = 0; name_len < 16; name_len++) {
							if (recv[name_len + 8] == 0) {
								break;
							}
						}
						byte[] name = new byte[name_len];
						for (int i = 0; i < name_len; i++) {
							name[i] = recv[i + 8];
						}
						intent.putExtra("name", new String(name));
						// Big-endian 16-bit value, for example bytes 0x01, 0x2C give 300.
						int avol = ((recv[24] & 0xff) << 8) | (recv[25] & 0xff);
						intent.putExtra("avol", avol);
						sendBroadcast(intent);
						continue;
					}
					Log.d("ov780wifi", " Service bd magicnumber error");
				}
			}
			Log.d("ov780wifi", "Service recv interrupted");
		}
	}
}
