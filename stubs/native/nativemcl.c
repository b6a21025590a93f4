/*
 * Plain stand-in for the MATLAB Runtime's native library (libnativemcl), which can't be had here.
 * It binds exactly the native methods of MWMCR that are called. The trivial ones are answered
 * here; the others are handed on to the Java class OctaveMCR, which runs M calls in GNU Octave.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>

#define MWMCR(name) Java_com_mathworks_toolbox_javabuilder_internal_MWMCR_##name
#define STANDIN "com/mathworks/toolbox/javabuilder/OctaveMCR"
#define PTR "Lcom/mathworks/toolbox/javabuilder/internal/NativePtr;"
#define CALLABLE "Ljava/util/concurrent/Callable;"

/* Recursive: a call may come back into the runtime while the lock is held. */
static pthread_mutex_t mcr_mutex = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static jboolean mcr_initialized = JNI_FALSE;

/* The static method of OctaveMCR that a call is handed on to, or NULL with an exception pending. */
static jmethodID standin(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, STANDIN);
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

JNIEXPORT void JNICALL MWMCR(mclAddCanonicalPathMacro)(JNIEnv *env, jclass c, jstring token,
                                                       jstring replacement)
{
}

JNIEXPORT jboolean JNICALL MWMCR(mclIsStandaloneMode)(JNIEnv *env, jclass c)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL MWMCR(mclIsMCRInitialized)(JNIEnv *env, jclass c)
{
    return mcr_initialized;
}

JNIEXPORT void JNICALL MWMCR(nativeCheckDisplay)(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL MWMCR(lock)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&mcr_mutex);
}

JNIEXPORT void JNICALL MWMCR(unlock)(JNIEnv *env, jclass c)
{
    pthread_mutex_unlock(&mcr_mutex);
}

JNIEXPORT void JNICALL MWMCR(mclSetDefaultPrintHandlers)(JNIEnv *env, jclass c, jobject out,
                                                         jobject err)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "setDefaultPrintHandlers", "(" CALLABLE CALLABLE ")V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, out, err);
}

JNIEXPORT void JNICALL MWMCR(mclResetDefaultPrintHandlers)(JNIEnv *env, jclass c)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "resetDefaultPrintHandlers", "()V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT jobject JNICALL MWMCR(mclInitializeComponentInstance)(
    JNIEnv *env, jclass c, jboolean should_extract, jstring comp_name, jstring install_dir,
    jstring parent_cache_dir, jobject ctf_src, jint ctf_src_len, jobject out, jobject err)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "initializeComponentInstance",
                          "(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                          "Ljava/io/InputStream;I" CALLABLE CALLABLE ")" PTR);
    jobject ptr = m ? (*env)->CallStaticObjectMethod(env, cls, m, should_extract, comp_name,
                                                     install_dir, parent_cache_dir, ctf_src,
                                                     ctf_src_len, out, err) : NULL;
    if (!(*env)->ExceptionCheck(env)) mcr_initialized = JNI_TRUE;
    return ptr;
}

JNIEXPORT jboolean JNICALL MWMCR(mclFeval)(JNIEnv *env, jclass c, jobject instance, jstring fcn,
                                           jint nargout, jobject lhs, jint nargin, jobject rhs)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "feval",
                          "(" PTR "Ljava/lang/String;ILjava/util/ListIterator;"
                          "ILjava/util/ListIterator;)Z");
    return m ? (*env)->CallStaticBooleanMethod(env, cls, m, instance, fcn, nargout, lhs, nargin, rhs)
             : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL MWMCR(mclTerminateInstance)(JNIEnv *env, jclass c, jobject instance)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "terminateInstance", "(" PTR ")Z");
    return m ? (*env)->CallStaticBooleanMethod(env, cls, m, instance) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL MWMCR(mclTerminateApplication)(JNIEnv *env, jclass c)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "terminateApplication", "()V");
    mcr_initialized = JNI_FALSE;
    if (m) (*env)->CallStaticVoidMethod(env, cls, m);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL MWMCR(mclGetActiveMCR)(JNIEnv *env, jclass c)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "getActiveMCR", "()" PTR);
    return m ? (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
}

JNIEXPORT void JNICALL MWMCR(mclWaitForFiguresToDie)(JNIEnv *env, jclass c, jobject instance)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "waitForFiguresToDie", "(" PTR ")V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, instance);
}

JNIEXPORT jstring JNICALL MWMCR(mxArrayToString)(JNIEnv *env, jclass c, jobject array)
{
    jclass cls;
    jmethodID m = standin(env, &cls, "arrayToString", "(" PTR ")Ljava/lang/String;");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, array) : NULL;
}
