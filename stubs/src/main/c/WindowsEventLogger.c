/*
 * STAND-IN for the native library WindowsEventLogger64: the Windows Event Log can't be had here. Each event that
 * WindowsEventLogger reports is appended as one line to the text file "<event log name>.log" in the working directory:
 * the log's name, the type, the category, the source and the message, separated by tabs.
 */
#include <jni.h>
#include <stdio.h>

static jfieldID eventlogNameID;

JNIEXPORT void JNICALL Java_com_privivio_commons_windowseventlog_WindowsEventLogger_initIDs(JNIEnv *env, jclass cls)
{
	eventlogNameID = (*env)->GetFieldID(env, cls, "eventlogName", "Ljava/lang/String;");
}

static const char *chars(JNIEnv *env, jstring value)
{
	return value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : "";
}

static void release(JNIEnv *env, jstring value, const char *text)
{
	if (value != NULL) {
		(*env)->ReleaseStringUTFChars(env, value, text);
	}
}

JNIEXPORT void JNICALL Java_com_privivio_commons_windowseventlog_WindowsEventLogger_reportEvent(JNIEnv *env, jobject self,
		jstring message, jint type, jint category, jstring source)
{
	/* the type and category constants of WindowsEventLogger */
	const char *typeName = type == 0x01 ? "ERROR" : type == 0x02 ? "WARNING" : "INFORMATION";
	const char *categoryName = category == 0x00 ? "AUDIT" : "APPLICATION";
	jstring eventlogName = (jstring) (*env)->GetObjectField(env, self, eventlogNameID);
	const char *name = chars(env, eventlogName);
	const char *sourceText = chars(env, source);
	const char *messageText = chars(env, message);
	char path[4096];
	FILE *file;

	snprintf(path, sizeof(path), "%s.log", name);
	file = fopen(path, "a");
	if (file != NULL) {
		fprintf(file, "%s\t%s\t%s\t%s\t%s\n", name, typeName, categoryName, sourceText, messageText);
		fclose(file);
	} else {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), path);
	}
	release(env, message, messageText);
	release(env, source, sourceText);
	release(env, eventlogName, name);
}
