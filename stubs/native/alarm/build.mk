LIBS += $(OUT)/libAlarmUtilJNI.so

$(OUT)/libAlarmUtilJNI.so: alarm/AlarmUtilJNI.c alarm/alarm_log.c alarm/alarm_log.h
	mkdir -p $(OUT)
	$(CC) $(CFLAGS) -shared -o $@ alarm/AlarmUtilJNI.c alarm/alarm_log.c
