/*
 * Stand-in for the native library nativeTool (transcoder.engine.MediaTranscoderEngine's trancode),
 * which is outside code and cannot be had here. It runs the engine's own Java pipeline, which steps
 * both tracks through the codecs into the muxer, and answers whether it finished without an error.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_transcoder_engine_MediaTranscoderEngine_trancode(JNIEnv *env, jobject self, jobject context) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID run = (*env)->GetMethodID(env, cls, "runPipelines", "()V");
    if (run == NULL) {
        return JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, self, run);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}
