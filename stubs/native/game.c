/*
 * Stand-in for the native game (the engine's C++ side, not part of this project). It receives the
 * game's native calls from Java and hands each one on, written as "name(arg, ...)", to
 * nativegame.NativeGame.record, where a run reads them. Built from source on the machine, so it
 * works on Arm and x86 alike.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A copy of the Java string, "null" for null; the caller frees it. */
static char *copyString(JNIEnv *env, jstring value)
{
    if (value == NULL) {
        return strdup("null");
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void record(JNIEnv *env, const char *format, ...)
{
    va_list args;
    va_start(args, format);
    int size = vsnprintf(NULL, 0, format, args) + 1;
    va_end(args);
    char *call = malloc(size);
    va_start(args, format);
    vsnprintf(call, size, format, args);
    va_end(args);

    jclass game = (*env)->FindClass(env, "nativegame/NativeGame");
    jmethodID recordMethod = (*env)->GetStaticMethodID(env, game, "record", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, call);
    (*env)->CallStaticVoidMethod(env, game, recordMethod, text);
    (*env)->DeleteLocalRef(env, text);
    free(call);
}

JNIEXPORT void JNICALL Java_com_elravo_dragoneternityandroid_billing_CombineBillingHelper_onInitComplete(
        JNIEnv *env, jclass clazz, jint state)
{
    record(env, "onInitComplete(%d)", state);
}

JNIEXPORT void JNICALL Java_com_elravo_dragoneternityandroid_billing_CombineBillingHelper_setProductInfo(
        JNIEnv *env, jclass clazz, jstring productId, jstring priceStr, jstring currencyCode, jfloat price)
{
    char *id = copyString(env, productId), *text = copyString(env, priceStr), *currency = copyString(env, currencyCode);
    record(env, "setProductInfo(%s, %s, %s, %.2f)", id, text, currency, price);
    free(id);
    free(text);
    free(currency);
}

JNIEXPORT void JNICALL Java_com_elravo_dragoneternityandroid_billing_CombineBillingHelper_onPurchaseCompleted(
        JNIEnv *env, jclass clazz, jint result, jstring purchaseData, jstring signature)
{
    char *data = copyString(env, purchaseData), *sign = copyString(env, signature);
    record(env, "onPurchaseCompleted(%d, %s, %s)", result, data, sign);
    free(data);
    free(sign);
}

JNIEXPORT void JNICALL Java_com_elravo_dragoneternityandroid_DrakoActivity_doLoadRequestCallBackFunction(
        JNIEnv *env, jclass clazz, jstring url)
{
    char *text = copyString(env, url);
    record(env, "doLoadRequestCallBackFunction(%s)", text);
    free(text);
}

JNIEXPORT void JNICALL Java_com_elravo_dragoneternityandroid_DrakoActivity_onSoftKeyboardShown(
        JNIEnv *env, jobject activity, jboolean shown)
{
    record(env, "onSoftKeyboardShown(%s)", shown ? "true" : "false");
}
