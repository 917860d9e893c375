/* Stand-in for the game engine (the native library BuildConfig.NATIVE_LIBRARY_NAME names).
 * It is not the game: each native method of the Java side logs one line with tag "engine"
 * through android.util.Log.i, its name and its arguments, e.g.
 *   onRegisterProviderResult(true, ["a", "b"])
 * Strings are quoted, arrays are [..], booleans true/false, floats and doubles as C's %g,
 * objects by toString(), null as null. Tests read the lines with ShadowLog.getLogsForTag.
 * Two natives return a value: getConsumableSkus returns the array it is given, and
 * handleAppLink returns true. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    char *buf;
    size_t len;
    size_t cap;
} sbuf;

static void sb_append(sbuf *sb, const char *fmt, ...) {
    va_list ap;
    for (;;) {
        size_t room = sb->cap - sb->len;
        va_start(ap, fmt);
        int n = vsnprintf(sb->buf ? sb->buf + sb->len : NULL, room, fmt, ap);
        va_end(ap);
        if (n < 0) return;
        if ((size_t) n < room) { sb->len += (size_t) n; return; }
        size_t ncap = sb->cap ? sb->cap * 2 : 128;
        while (ncap < sb->len + (size_t) n + 1) ncap *= 2;
        char *nb = realloc(sb->buf, ncap);
        if (!nb) return;
        sb->buf = nb;
        sb->cap = ncap;
    }
}

static void sb_string(JNIEnv *env, sbuf *sb, jstring s) {
    if (s == NULL) { sb_append(sb, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    sb_append(sb, "\"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void sb_object(JNIEnv *env, sbuf *sb, jobject o) {
    if (o == NULL) { sb_append(sb, "null"); return; }
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID mid = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, o, mid);
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    sb_append(sb, "%s", c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    if (s) (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static void sb_array(JNIEnv *env, sbuf *sb, jarray a, char kind) {
    if (a == NULL) { sb_append(sb, "null"); return; }
    jsize len = (*env)->GetArrayLength(env, a);
    sb_append(sb, "[");
    for (jsize i = 0; i < len; i++) {
        if (i > 0) sb_append(sb, ", ");
        if (kind == 'S') {
            jstring e = (jstring) (*env)->GetObjectArrayElement(env, (jobjectArray) a, i);
            sb_string(env, sb, e);
            if (e) (*env)->DeleteLocalRef(env, e);
        } else if (kind == 'I') {
            jint v;
            (*env)->GetIntArrayRegion(env, (jintArray) a, i, 1, &v);
            sb_append(sb, "%d", (int) v);
        } else {
            jfloat v;
            (*env)->GetFloatArrayRegion(env, (jfloatArray) a, i, 1, &v);
            sb_append(sb, "%g", (double) v);
        }
    }
    sb_append(sb, "]");
}

static void log_i(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return;
    jmethodID mid = (*env)->GetStaticMethodID(env, log, "i",
            "(Ljava/lang/String;Ljava/lang/String;)I");
    if (mid != NULL) {
        jstring jtag = (*env)->NewStringUTF(env, "engine");
        jstring jmsg = (*env)->NewStringUTF(env, msg);
        if (jtag != NULL && jmsg != NULL) {
            (*env)->CallStaticIntMethod(env, log, mid, jtag, jmsg);
        }
        if (jtag) (*env)->DeleteLocalRef(env, jtag);
        if (jmsg) (*env)->DeleteLocalRef(env, jmsg);
    }
    (*env)->DeleteLocalRef(env, log);
}

/* Logs name(args). Each character of types takes one argument:
 * s jstring, i jint, j jlong, z jboolean, f jfloat or jdouble, o jobject (toString()),
 * S String[], I int[], F float[]. */
static void engine_call(JNIEnv *env, const char *name, const char *types, ...) {
    sbuf sb = {0};
    va_list ap;
    va_start(ap, types);
    sb_append(&sb, "%s(", name);
    for (const char *t = types; *t; t++) {
        if (t != types) sb_append(&sb, ", ");
        switch (*t) {
            case 's': sb_string(env, &sb, va_arg(ap, jstring)); break;
            case 'i': sb_append(&sb, "%d", va_arg(ap, int)); break;
            case 'j': sb_append(&sb, "%lld", (long long) va_arg(ap, jlong)); break;
            case 'z': sb_append(&sb, "%s", va_arg(ap, int) ? "true" : "false"); break;
            case 'f': sb_append(&sb, "%g", va_arg(ap, double)); break;
            case 'o': sb_object(env, &sb, va_arg(ap, jobject)); break;
            default: sb_array(env, &sb, va_arg(ap, jarray), *t); break;
        }
    }
    va_end(ap);
    sb_append(&sb, ")");
    if (sb.buf != NULL) {
        log_i(env, sb.buf);
        free(sb.buf);
    }
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_velsavio_##cls##_##name

/* ---- nativeJNI ---- */
FN(nativeJNI_CocoJNI, MsetIsRetina)(JNIEnv *e, jclass c, jint a) { engine_call(e, "MsetIsRetina", "i", a); }
FN(nativeJNI_CocoJNI, Mrun)(JNIEnv *e, jclass c) { engine_call(e, "Mrun", ""); }
FN(nativeJNI_CocoJNI, MsimplePingResponce)(JNIEnv *e, jclass c, jint a, jint b) { engine_call(e, "MsimplePingResponce", "ii", a, b); }
FN(nativeJNI_CocoJNI, MnetworkTimeResponce)(JNIEnv *e, jclass c, jint a, jdouble b, jint d) { engine_call(e, "MnetworkTimeResponce", "ifi", a, b, d); }
FN(nativeJNI_CocoJNI, MonMessageBoxButtonPressed)(JNIEnv *e, jclass c, jint a, jint b) { engine_call(e, "MonMessageBoxButtonPressed", "ii", a, b); }
FN(nativeJNI_CocoJNI, MdatePickerResponce)(JNIEnv *e, jclass c, jint a, jint b, jint d) { engine_call(e, "MdatePickerResponce", "iii", a, b, d); }
FN(nativeJNI_CocoJNI, MdatePickerClosed)(JNIEnv *e, jclass c) { engine_call(e, "MdatePickerClosed", ""); }
FN(nativeJNI_ClearRenderer, nativeInit)(JNIEnv *e, jclass c, jint a) { engine_call(e, "nativeInit", "i", a); }
FN(nativeJNI_ClearRenderer, nativeOnSurfaceChanged)(JNIEnv *e, jclass c, jint a, jint b, jint d) { engine_call(e, "nativeOnSurfaceChanged", "iii", a, b, d); }
FN(nativeJNI_ClearRenderer, nativeRender)(JNIEnv *e, jclass c) { engine_call(e, "nativeRender", ""); }
FN(nativeJNI_ClearRenderer, nativeOnPause)(JNIEnv *e, jclass c) { engine_call(e, "nativeOnPause", ""); }
FN(nativeJNI_ClearRenderer, nativeOnResume)(JNIEnv *e, jclass c) { engine_call(e, "nativeOnResume", ""); }

/* ---- input ---- */
FN(input_MCInput, nativeTouchesBegin)(JNIEnv *e, jclass c, jint a, jfloat x, jfloat y) { engine_call(e, "nativeTouchesBegin", "iff", a, (double) x, (double) y); }
FN(input_MCInput, nativeTouchesEnd)(JNIEnv *e, jclass c, jint a, jfloat x, jfloat y) { engine_call(e, "nativeTouchesEnd", "iff", a, (double) x, (double) y); }
FN(input_MCInput, nativeTouchesCancel)(JNIEnv *e, jclass c, jintArray a, jfloatArray x, jfloatArray y) { engine_call(e, "nativeTouchesCancel", "IFF", a, x, y); }
FN(input_MCInput, nativeTouchesMove)(JNIEnv *e, jclass c, jintArray a, jfloatArray x, jfloatArray y) { engine_call(e, "nativeTouchesMove", "IFF", a, x, y); }

/* ---- keyboard ---- */
FN(keyboard_Keyboard, TextUpdatedCallback)(JNIEnv *e, jclass c, jstring a) { engine_call(e, "TextUpdatedCallback", "s", a); }
FN(keyboard_Keyboard, TextEnteredCallback)(JNIEnv *e, jclass c, jstring a) { engine_call(e, "TextEnteredCallback", "s", a); }
FN(keyboard_Keyboard, TextCanceledCallback)(JNIEnv *e, jclass c, jstring a) { engine_call(e, "TextCanceledCallback", "s", a); }
FN(keyboard_Keyboard, CaretPositionChangedCallback)(JNIEnv *e, jclass c, jstring a, jint b) { engine_call(e, "CaretPositionChangedCallback", "si", a, b); }
FN(keyboard_Keyboard, KeyboardHeightChangedCallback)(JNIEnv *e, jclass c, jfloat a, jfloat b) { engine_call(e, "KeyboardHeightChangedCallback", "ff", (double) a, (double) b); }

/* ---- applinks ---- */
JNIEXPORT jboolean JNICALL Java_com_velsavio_applinks_AppLinksHandler_handleAppLink(JNIEnv *e, jclass c, jstring a, jstring b) {
    engine_call(e, "handleAppLink", "ss", a, b);
    return JNI_TRUE;
}

/* ---- mcuseracquisition ---- */
FN(mcuseracquisition_MCAdjustWrapper, purchaseVerified)(JNIEnv *e, jclass c, jstring sku, jstring token, jstring payload,
        jlong receipt, jlong callback, jlong userData, jstring state, jlong status, jstring message) {
    engine_call(e, "purchaseVerified", "sssjjjsjs", sku, token, payload, receipt, callback, userData, state, status, message);
}

/* ---- notifications ---- */
FN(notifications_MCNotification, onReceivedLocalNotification)(JNIEnv *e, jclass c, jstring a, jboolean b) { engine_call(e, "onReceivedLocalNotification", "sz", a, (int) b); }
FN(notifications_MCNotification, onReceivedPushNotification)(JNIEnv *e, jclass c, jstring a, jboolean b) { engine_call(e, "onReceivedPushNotification", "sz", a, (int) b); }

/* ---- inapppurchases ---- */
JNIEXPORT jobjectArray JNICALL Java_com_velsavio_inapppurchases_MCInAppPurchases_getConsumableSkus(JNIEnv *e, jclass c, jobjectArray a) {
    engine_call(e, "getConsumableSkus", "S", a);
    return a;
}
FN(inapppurchases_MCInAppPurchases, onRegisterProviderResult)(JNIEnv *e, jclass c, jboolean a, jobjectArray b) { engine_call(e, "onRegisterProviderResult", "zS", (int) a, b); }
FN(inapppurchases_MCInAppPurchases, onPurchaseResponse)(JNIEnv *e, jclass c, jint a, jstring p, jstring v1, jstring v2, jstring v3, jstring v4, jstring v5) {
    engine_call(e, "onPurchaseResponse", "issssss", a, p, v1, v2, v3, v4, v5);
}
FN(inapppurchases_MCInAppPurchases, onPurchasesRestoredResult)(JNIEnv *e, jclass c, jboolean a, jobjectArray p, jobjectArray v1,
        jobjectArray v2, jobjectArray v3, jobjectArray v4, jobjectArray v5) {
    engine_call(e, "onPurchasesRestoredResult", "zSSSSSS", (int) a, p, v1, v2, v3, v4, v5);
}

/* ---- facebook ---- */
FN(facebook_ShareModule, nativeOnSuccess)(JNIEnv *e, jclass c) { engine_call(e, "ShareModule.nativeOnSuccess", ""); }
FN(facebook_ShareModule, nativeOnCancel)(JNIEnv *e, jclass c) { engine_call(e, "ShareModule.nativeOnCancel", ""); }
FN(facebook_ShareModule, nativeOnError)(JNIEnv *e, jclass c, jstring a) { engine_call(e, "ShareModule.nativeOnError", "s", a); }
FN(facebook_LoginModule, nativeOnSuccess)(JNIEnv *e, jclass c, jobject a) { engine_call(e, "LoginModule.nativeOnSuccess", "o", a); }
FN(facebook_LoginModule, nativeOnCancel)(JNIEnv *e, jclass c) { engine_call(e, "LoginModule.nativeOnCancel", ""); }
FN(facebook_LoginModule, nativeOnError)(JNIEnv *e, jclass c, jstring a) { engine_call(e, "LoginModule.nativeOnError", "s", a); }
FN(facebook_GameRequestModule, onNativeSuccess)(JNIEnv *e, jclass c, jstring a, jobject b) { engine_call(e, "GameRequestModule.onNativeSuccess", "so", a, b); }
FN(facebook_GameRequestModule, onNativeFailure)(JNIEnv *e, jclass c, jboolean a, jstring b) { engine_call(e, "GameRequestModule.onNativeFailure", "zs", (int) a, b); }
FN(facebook_AppRequestModule, onNativeSuccess)(JNIEnv *e, jclass c) { engine_call(e, "AppRequestModule.onNativeSuccess", ""); }
FN(facebook_AppRequestModule, onNativeFailure)(JNIEnv *e, jclass c, jboolean a, jstring b) { engine_call(e, "AppRequestModule.onNativeFailure", "zs", (int) a, b); }
FN(facebook_GraphRequestModule, nativeOnGraphRequestResponseSuccess)(JNIEnv *e, jclass c, jstring a, jint b) {
    engine_call(e, "nativeOnGraphRequestResponseSuccess", "si", a, b);
}
FN(facebook_GraphRequestModule, nativeOnGraphRequestResponseFailure)(JNIEnv *e, jclass c, jstring a, jstring cat, jint code, jint sub, jstring msg, jint id) {
    engine_call(e, "nativeOnGraphRequestResponseFailure", "ssiisi", a, cat, code, sub, msg, id);
}

/* ---- googleplaygames ---- */
FN(googleplaygames_Authentication, nativeOnFetchAuthCodeResult)(JNIEnv *e, jclass c, jlong a, jboolean b, jstring d) { engine_call(e, "nativeOnFetchAuthCodeResult", "jzs", a, (int) b, d); }
FN(googleplaygames_Authentication, nativeOnLoginResult)(JNIEnv *e, jclass c, jlong a, jboolean b) { engine_call(e, "nativeOnLoginResult", "jz", a, (int) b); }
FN(googleplaygames_Authentication, nativeOnUserLogOut)(JNIEnv *e, jclass c) { engine_call(e, "nativeOnUserLogOut", ""); }
FN(googleplaygames_Players, nativeOnFetchPlayerResult)(JNIEnv *e, jclass c, jlong a, jboolean b, jstring id, jstring name, jstring url) {
    engine_call(e, "nativeOnFetchPlayerResult", "jzsss", a, (int) b, id, name, url);
}
FN(googleplaygames_Social, nativeOnShareResult)(JNIEnv *e, jclass c, jlong a, jboolean b) { engine_call(e, "nativeOnShareResult", "jz", a, (int) b); }

/* ---- ads ---- */
FN(ads_FyberListenerProxy, nativeOnRewardedVideoAvailable)(JNIEnv *e, jclass c) { engine_call(e, "nativeOnRewardedVideoAvailable", ""); }
FN(ads_FyberListenerProxy, nativeOnRewardedVideoNotAvailable)(JNIEnv *e, jclass c) { engine_call(e, "nativeOnRewardedVideoNotAvailable", ""); }
FN(ads_FyberListenerProxy, nativeOnRewardedVideoRequestError)(JNIEnv *e, jclass c, jstring a) { engine_call(e, "nativeOnRewardedVideoRequestError", "s", a); }
FN(ads_FyberActivityListener, nativeOnRewardedVideoClosed)(JNIEnv *e, jclass c, jstring a) { engine_call(e, "nativeOnRewardedVideoClosed", "s", a); }
