/*
 * Stand-in for the camera maker's native library libov780wifi, which cannot be had here. It
 * implements only the native methods that luis.cam.viewoncar.wificam calls, for slots 0 to 3, and
 * talks to the camera stand-in stubs/Camera.java. Recordings are AVI files of RGB565 frames.
 *
 * Protocol, over TCP to the camera's port 7070: each message is a type byte, the payload's length
 * (4 bytes, big-endian), then the payload.
 *   app to camera:  'S' a setting as text, "name=value": res=640x240, frmrate=20, bitrate=2048,
 *                       zoom=0, infrared=0, brightness=4, contrast=4, saturation=4, flipmirror=3
 *                   'U' a command, as wificam gives it
 *   camera to app:  'V' a video frame: width and height (2 bytes each, big-endian), then
 *                       width x height RGB565 pixels, two bytes each, low byte first
 *                   'A' sound: sample rate (4 bytes, big-endian), channels (2 bytes, big-endian),
 *                       then 16-bit PCM samples, low byte first
 *                   'K' the camera's answer to a command
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define PORT 7070
#define AVI_HEADER 236

enum { RES, FRMRATE, BITRATE, ZOOM, INFRARED, BRIGHTNESS, CONTRAST, SATURATION, FLIPMIRROR, SETTINGS };

struct slot {
	pthread_mutex_t lock; /* guards the socket's writes, the settings and the recording */
	char settings[SETTINGS][32];
	char addr[64];
	int fps, sock, connected, stop, running, lost, audio, idx;
	pthread_t thread;
	jobject obj;
	jmethodID setVoutSize, display, initAout, playAudio, closeAout, ack;
	FILE *rec;
	int recw, rech;
	unsigned frames;
};

static struct slot slots[4];
static JavaVM *vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	vm = jvm;
	for (int i = 0; i < 4; i++) {
		pthread_mutex_init(&slots[i].lock, NULL);
		slots[i].sock = -1;
		slots[i].idx = i;
	}
	return JNI_VERSION_1_6;
}

static int write_all(int fd, const void *data, size_t len)
{
	for (const char *p = data; len > 0; ) {
		ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
		if (n <= 0)
			return -1;
		p += n;
		len -= n;
	}
	return 0;
}

static int read_all(int fd, void *data, size_t len)
{
	for (char *p = data; len > 0; ) {
		ssize_t n = recv(fd, p, len, 0);
		if (n <= 0)
			return -1;
		p += n;
		len -= n;
	}
	return 0;
}

/* Sends one message while connected; the caller holds the lock. */
static void send_msg(struct slot *s, char type, const void *data, int len)
{
	unsigned char head[5] = { type, len >> 24, len >> 16, len >> 8, len };
	if (s->connected && write_all(s->sock, head, 5) == 0)
		write_all(s->sock, data, len);
}

static void setting(int idx, int which, const char *format, ...)
{
	struct slot *s = &slots[idx];
	va_list args;
	va_start(args, format);
	pthread_mutex_lock(&s->lock);
	vsnprintf(s->settings[which], sizeof s->settings[which], format, args);
	send_msg(s, 'S', s->settings[which], strlen(s->settings[which]));
	pthread_mutex_unlock(&s->lock);
	va_end(args);
}

static void put32(unsigned char *p, unsigned v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

/* Overwrites the 4-byte number at offset at. */
static void patch(FILE *file, long at, unsigned v)
{
	unsigned char n[4];
	put32(n, v);
	fseek(file, at, SEEK_SET);
	fwrite(n, 1, 4, file);
}

/* Writes the AVI headers for w x h RGB565 frames; localsavestop2 fills in the counts. */
static void avi_header(struct slot *s, int w, int h)
{
	unsigned char b[AVI_HEADER] = { 0 };
	memcpy(b, "RIFF\0\0\0\0AVI LIST", 16);
	put32(b + 16, 204);
	memcpy(b + 20, "hdrlavih", 8);
	put32(b + 28, 56);
	put32(b + 32, 1000000 / s->fps);
	put32(b + 56, 1);
	put32(b + 60, w * h * 2);
	put32(b + 64, w);
	put32(b + 68, h);
	memcpy(b + 88, "LIST", 4);
	put32(b + 92, 128);
	memcpy(b + 96, "strlstrh", 8);
	put32(b + 104, 56);
	memcpy(b + 108, "vids", 4);
	put32(b + 128, 1);
	put32(b + 132, s->fps);
	put32(b + 144, w * h * 2);
	put32(b + 148, 0xffffffff);
	put32(b + 152, w * h * 2);
	b[160] = w; b[161] = w >> 8; b[162] = h; b[163] = h >> 8;
	memcpy(b + 164, "strf", 4);
	put32(b + 168, 52);
	put32(b + 172, 40);
	put32(b + 176, w);
	put32(b + 180, h);
	b[184] = 1;
	b[186] = 16;
	put32(b + 188, 3); /* BI_BITFIELDS: the masks follow the header */
	put32(b + 192, w * h * 2);
	put32(b + 212, 0xf800);
	put32(b + 216, 0x07e0);
	put32(b + 220, 0x001f);
	memcpy(b + 224, "LIST\0\0\0\0movi", 12);
	fwrite(b, 1, AVI_HEADER, s->rec);
	s->recw = w;
	s->rech = h;
}

/* Appends a frame to the recording, its rows bottom up as a DIB wants them. */
static void record(struct slot *s, const unsigned char *frame, int w, int h)
{
	pthread_mutex_lock(&s->lock);
	if (s->rec && s->recw == 0)
		avi_header(s, w, h);
	if (s->rec && w == s->recw && h == s->rech) {
		unsigned char chunk[8];
		memcpy(chunk, "00db", 4);
		put32(chunk + 4, w * h * 2);
		fwrite(chunk, 1, 8, s->rec);
		for (int y = h - 1; y >= 0; y--)
			fwrite(frame + y * w * 2, 1, w * 2, s->rec);
		fflush(s->rec);
		s->frames++;
	}
	pthread_mutex_unlock(&s->lock);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, int len)
{
	jbyteArray array = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) data);
	return array;
}

static void call(JNIEnv *env, struct slot *s, jmethodID method, ...)
{
	va_list args;
	va_start(args, method);
	(*env)->CallVoidMethodV(env, s->obj, method, args);
	va_end(args);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
}

static void *run(void *arg)
{
	struct slot *s = arg;
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	struct sockaddr_in addr = { .sin_family = AF_INET, .sin_port = htons(PORT) };
	inet_pton(AF_INET, s->addr, &addr.sin_addr);
	pthread_mutex_lock(&s->lock);
	if (!s->stop)
		s->sock = socket(AF_INET, SOCK_STREAM, 0);
	pthread_mutex_unlock(&s->lock);
	if (s->sock >= 0 && connect(s->sock, (struct sockaddr *) &addr, sizeof addr) == 0) {
		pthread_mutex_lock(&s->lock);
		s->connected = !s->stop;
		for (int i = 0; i < SETTINGS; i++)
			if (s->settings[i][0])
				send_msg(s, 'S', s->settings[i], strlen(s->settings[i]));
		pthread_mutex_unlock(&s->lock);
		unsigned char head[5], *data = NULL;
		int vw = 0, vh = 0;
		while (read_all(s->sock, head, 5) == 0) {
			int len = head[1] << 24 | head[2] << 16 | head[3] << 8 | head[4];
			data = realloc(data, len + 1);
			if (read_all(s->sock, data, len))
				break;
			jbyteArray array;
			if (head[0] == 'V' && len >= 4) {
				int w = data[0] << 8 | data[1], h = data[2] << 8 | data[3];
				if (w != vw || h != vh)
					call(env, s, s->setVoutSize, vw = w, vh = h, s->idx);
				call(env, s, s->display, array = bytes(env, data + 4, len - 4), s->idx);
				record(s, data + 4, w, h);
			} else if (head[0] == 'A' && len >= 6) {
				int rate = data[0] << 24 | data[1] << 16 | data[2] << 8 | data[3];
				int channels = data[4] << 8 | data[5], samples = (len - 6) / (2 * channels);
				if (!s->audio)
					call(env, s, s->initAout, rate, channels, samples, s->idx);
				s->audio = 1;
				call(env, s, s->playAudio, array = bytes(env, data + 6, len - 6), len - 6, samples, s->idx);
			} else if (head[0] == 'K') {
				call(env, s, s->ack, array = bytes(env, data, len), len);
			} else
				continue;
			(*env)->DeleteLocalRef(env, array);
		}
		free(data);
	}
	s->lost = 1;
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

#define NATIVE(name, ...) JNIEXPORT void JNICALL Java_luis_cam_viewoncar_wificam_##name(JNIEnv *env, jobject obj, __VA_ARGS__)

NATIVE(nativeInit2, jint idx)
{
	pthread_mutex_lock(&slots[idx].lock);
	memset(slots[idx].settings, 0, sizeof slots[idx].settings);
	slots[idx].fps = 10;
	pthread_mutex_unlock(&slots[idx].lock);
}

NATIVE(nativeSetRes2, jint width, jint height, jint idx) { setting(idx, RES, "res=%dx%d", width, height); }
NATIVE(nativeSetBitrate2, jint bitrate, jint idx) { setting(idx, BITRATE, "bitrate=%d", bitrate); }
NATIVE(nativeSetZoom2, jint zoom, jint idx) { setting(idx, ZOOM, "zoom=%d", zoom); }
NATIVE(nativeSetInfrared2, jint infrared, jint idx) { setting(idx, INFRARED, "infrared=%d", infrared); }
NATIVE(nativeSetBrightness2, jint brightness, jint idx) { setting(idx, BRIGHTNESS, "brightness=%d", brightness); }
NATIVE(nativeSetContrast2, jint contrast, jint idx) { setting(idx, CONTRAST, "contrast=%d", contrast); }
NATIVE(nativeSetSaturation2, jint saturation, jint idx) { setting(idx, SATURATION, "saturation=%d", saturation); }
NATIVE(nativeSetFlipmirror2, jint flipmirror, jint idx) { setting(idx, FLIPMIRROR, "flipmirror=%d", flipmirror); }

NATIVE(nativeSetFrmrate2, jint frmrate, jint idx)
{
	slots[idx].fps = frmrate;
	setting(idx, FRMRATE, "frmrate=%d", frmrate);
}

NATIVE(nativeStart2, jstring address, jint idx)
{
	struct slot *s = &slots[idx];
	const char *text = (*env)->GetStringUTFChars(env, address, NULL);
	snprintf(s->addr, sizeof s->addr, "%s", text);
	(*env)->ReleaseStringUTFChars(env, address, text);
	s->obj = (*env)->NewGlobalRef(env, obj);
	jclass cls = (*env)->GetObjectClass(env, obj);
	s->setVoutSize = (*env)->GetMethodID(env, cls, "setVoutSize", "(III)V");
	s->display = (*env)->GetMethodID(env, cls, "GL10displayCallback", "([BI)V");
	s->initAout = (*env)->GetMethodID(env, cls, "initAout", "(IIII)V");
	s->playAudio = (*env)->GetMethodID(env, cls, "playAudio", "([BIII)V");
	s->closeAout = (*env)->GetMethodID(env, cls, "closeAout", "(I)V");
	s->ack = (*env)->GetMethodID(env, cls, "usr_ack_handler_cb", "([BI)V");
	s->stop = s->lost = s->audio = 0;
	s->running = 1;
	pthread_create(&s->thread, NULL, run, s);
}

NATIVE(nativeExit2, jint idx)
{
	struct slot *s = &slots[idx];
	if (!s->running)
		return;
	pthread_mutex_lock(&s->lock);
	s->stop = 1;
	s->connected = 0;
	if (s->sock >= 0)
		shutdown(s->sock, SHUT_RDWR);
	pthread_mutex_unlock(&s->lock);
	pthread_join(s->thread, NULL);
	if (s->sock >= 0)
		close(s->sock);
	s->sock = -1;
	s->running = 0;
	if (s->audio)
		call(env, s, s->closeAout, idx);
	(*env)->DeleteGlobalRef(env, s->obj);
}

JNIEXPORT jint JNICALL Java_luis_cam_viewoncar_wificam_nativelinklost2(JNIEnv *env, jobject obj, jint idx)
{
	return slots[idx].lost;
}

NATIVE(localsavestart2, jstring path, jint idx)
{
	struct slot *s = &slots[idx];
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	pthread_mutex_lock(&s->lock);
	s->rec = fopen(name, "wb");
	s->frames = s->recw = s->rech = 0;
	pthread_mutex_unlock(&s->lock);
	(*env)->ReleaseStringUTFChars(env, path, name);
}

NATIVE(localsavestop2, jint idx)
{
	struct slot *s = &slots[idx];
	pthread_mutex_lock(&s->lock);
	if (s->rec) {
		long size = ftell(s->rec);
		if (s->recw) {
			patch(s->rec, 4, size - 8);
			patch(s->rec, 48, s->frames);
			patch(s->rec, 140, s->frames);
			patch(s->rec, 228, size - 232);
		}
		fclose(s->rec);
		s->rec = NULL;
	}
	pthread_mutex_unlock(&s->lock);
}

NATIVE(nativeUDC2, jbyteArray data, jint length, jint idx)
{
	struct slot *s = &slots[idx];
	jbyte *command = (*env)->GetByteArrayElements(env, data, NULL);
	pthread_mutex_lock(&s->lock);
	send_msg(s, 'U', command, length);
	pthread_mutex_unlock(&s->lock);
	(*env)->ReleaseByteArrayElements(env, data, command, JNI_ABORT);
}
