/*
 * Stand-in for the vendor's native picture-quality library (libaaipicquality_v1.0.0.so), which
 * asks the vendor's licence and check server about each photo. No such server can be had here, so
 * this stand-in refuses every licence: it answers every check with a JSON refusal that
 * ai.advance.pqlib.util.ResponseParser reads as not SUCCESS.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_ai_advance_pqlib_GuardianPictureQualitySDK_nativeFaceCheck(
        JNIEnv *env, jclass cls, jstring licenseKey, jstring bundleId, jstring data, jstring localeTag) {
    char answer[512];
    const char *bundle = bundleId ? (*env)->GetStringUTFChars(env, bundleId, NULL) : NULL;
    snprintf(answer, sizeof answer,
             "{\"code\":\"LICENSE_INVALID\",\"message\":\"licence refused for %.200s\",\"extra\":\"\",\"data\":\"\"}",
             bundle ? bundle : "");
    if (bundle) (*env)->ReleaseStringUTFChars(env, bundleId, bundle);
    return (*env)->NewStringUTF(env, answer);
}
