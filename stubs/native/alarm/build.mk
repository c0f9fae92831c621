LIBS += $(OUT)/libAlarmUtilJNI.so

$(OUT)/libAlarmUtilJNI.so: alarm/AlarmUtilJNI.c alarm/alarm_log.c alarm/alarm_log.h
	mkdir -p $(OUT)
	$(CC) $(CFLAGS) -shared -o $@ alarm/AlarmUtilJNI.c alarm/alarm_log.c

LIBS += $(OUT)/libGenericAlarmJNI.so

$(OUT)/libGenericAlarmJNI.so: alarm/GenericAlarmJNI.c alarm/alarm_log.c alarm/alarm_log.h
	mkdir -p $(OUT)
	$(CC) $(CFLAGS) -shared -o $@ alarm/GenericAlarmJNI.c alarm/alarm_log.c
