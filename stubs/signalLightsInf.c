/*
 * Stand-in for the USB signal-light device's driver: the JNI library signalLightsInf that
 * SignalLightsInf loads. No device is driven. The device counts as plugged in while the file named
 * by the environment variable SIGNAL_LIGHTS_DEVICE exists; that file holds its serial number.
 * While plugged in, each light call prints one line (e.g. "lights: green on") and returns 0;
 * while unplugged it prints nothing and returns 3, device not found. initDLL starts one thread
 * that calls the object's usbConnect() when the file appears and usbDisconnect() when it goes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

static JavaVM *vm;
static jobject volatile device;
static int wasPluggedIn;

static int pluggedIn(void)
{
	const char *path = getenv("SIGNAL_LIGHTS_DEVICE");
	return path != NULL && access(path, F_OK) == 0;
}

static jint light(const char *name, const char *state)
{
	if (!pluggedIn())
		return 3;
	printf("lights: %s %s\n", name, state);
	fflush(stdout);
	return 0;
}

JNIEXPORT jint JNICALL Java_SignalLightsInf_getSerialNumberJNI(JNIEnv *env, jobject self)
{
	int serial = 0;
	const char *path = getenv("SIGNAL_LIGHTS_DEVICE");
	FILE *file = path != NULL ? fopen(path, "r") : NULL;
	if (file == NULL)
		return 3;
	if (fscanf(file, "%d", &serial) != 1)
		serial = 0;
	fclose(file);
	return serial;
}

JNIEXPORT jint JNICALL Java_SignalLightsInf_turnBlueOnJNI(JNIEnv *env, jobject self) { return light("blue", "on"); }
JNIEXPORT jint JNICALL Java_SignalLightsInf_turnBlueOffJNI(JNIEnv *env, jobject self) { return light("blue", "off"); }
JNIEXPORT jint JNICALL Java_SignalLightsInf_turnGreenOnJNI(JNIEnv *env, jobject self) { return light("green", "on"); }
JNIEXPORT jint JNICALL Java_SignalLightsInf_turnGreenOffJNI(JNIEnv *env, jobject self) { return light("green", "off"); }
JNIEXPORT jint JNICALL Java_SignalLightsInf_turnAmberOnJNI(JNIEnv *env, jobject self) { return light("amber", "on"); }
JNIEXPORT jint JNICALL Java_SignalLightsInf_turnAmberOffJNI(JNIEnv *env, jobject self) { return light("amber", "off"); }
JNIEXPORT jint JNICALL Java_SignalLightsInf_turnRedOnJNI(JNIEnv *env, jobject self) { return light("red", "on"); }
JNIEXPORT jint JNICALL Java_SignalLightsInf_turnRedOffJNI(JNIEnv *env, jobject self) { return light("red", "off"); }

JNIEXPORT jint JNICALL Java_SignalLightsInf_doUSBCommandJNI(JNIEnv *env, jobject self, jint command, jint param1, jint param2)
{
	if (!pluggedIn())
		return 3;
	printf("lights: command %d %d %d\n", (int) command, (int) param1, (int) param2);
	fflush(stdout);
	return 0;
}

/* Polls the device file and calls usbConnect() or usbDisconnect() on each change. */
static void *watch(void *unused)
{
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	for (;;) {
		usleep(200000);
		int now = pluggedIn();
		if (now == wasPluggedIn)
			continue;
		wasPluggedIn = now;
		jobject self = device;
		jmethodID event = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), now ? "usbConnect" : "usbDisconnect", "()V");
		(*env)->CallVoidMethod(env, self, event);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionDescribe(env);
	}
	return NULL;
}

/* Keeps the object it is called on (the latest one when called again); the first call starts the watcher. */
JNIEXPORT void JNICALL Java_SignalLightsInf_initDLL(JNIEnv *env, jobject self)
{
	pthread_t thread;
	jobject first = device;
	device = (*env)->NewGlobalRef(env, self);
	if (first != NULL)
		return;
	wasPluggedIn = pluggedIn();
	(*env)->GetJavaVM(env, &vm);
	pthread_create(&thread, NULL, watch, NULL);
	pthread_detach(thread);
}
