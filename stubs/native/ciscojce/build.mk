# Stand-in for the maker's native crypto library libCiscoJCEJNI (see README.md, "Stand-ins"):
# every ciscojce/*.c in one library, on Debian's OpenSSL 3 (libssl-dev).
LIBS += $(OUT)/libCiscoJCEJNI.so

CISCOJCE_SRC := $(wildcard ciscojce/*.c)

$(OUT)/libCiscoJCEJNI.so: $(CISCOJCE_SRC) $(wildcard ciscojce/*.h)
	mkdir -p $(OUT)
	$(CC) $(CFLAGS) -shared -o $@ $(CISCOJCE_SRC) -lssl -lcrypto
