# libCiscoJCEJNI: every ciscojce/*.c, on Debian's OpenSSL 3 (libssl-dev).
LIBS += $(OUT)/libCiscoJCEJNI.so

CISCOJCE_SRC := $(wildcard ciscojce/*.c)

$(OUT)/libCiscoJCEJNI.so: $(CISCOJCE_SRC) $(wildcard ciscojce/*.h)
	mkdir -p $(OUT)
	$(CC) $(CFLAGS) -shared -o $@ $(CISCOJCE_SRC) -lssl -lcrypto
