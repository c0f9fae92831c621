/*
 * Stand-in for the platform's native alarm service (see README.md, "Stand-ins"):
 * the log that every alarm the stand-in libraries send is written to.
 */
#ifndef ALARM_LOG_H
#define ALARM_LOG_H

#include <jni.h>

/* Appends one line to the file named by the system property "alarm.log", else to stderr. */
void alarm_log(JNIEnv *env, const char *fmt, ...);

/* Copies a Java string into buf (at most size bytes); "" when s is null. */
const char *alarm_str(JNIEnv *env, jstring s, char *buf, size_t size);

/* Writes "name=value;..." of an array of com.cisco.alarmutil.AlarmParams into buf. */
const char *alarm_params(JNIEnv *env, jobjectArray params, char *buf, size_t size);

#endif
