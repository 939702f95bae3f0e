/*
 * cmProtocolIPC.c - a stand-in for the Telvirel IPC library (libcmProtocolIPC.so).
 *
 * The real library is not available. This one is written from its Java callers in
 * Telvirel/jdbc/driver/cmProtocolIPC.java and carries each call to the Telvirel server stand-in
 * over loopback TCP, using the same packets as the TCP transport (cmProtocolTCP with the codec
 * TelvirelInputStream / TelvirelOutputStream):
 *  - a packet is a run of 8-byte-aligned items [protocol:4][type:4] followed by an 8-byte value,
 *    or, for BINY and STRG, by [length:8][body][pad to 8]; the first item is the header
 *    [protocol][PROT][packId:4][packetLength:4];
 *  - codes, lengths and plain values are in network order, the E-suffixed values in the byte
 *    order the server announced at login.
 * Each connection is a slot in a static table; its index is the ipcId the Java side passes to
 * every call. A slot holds the reply packet being read and the request being built.
 * Only the natives that the Java code reaches are implemented (not dump, write, writeInt,
 * writeShortE, readBytes, doXID, processXArecover).
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_Telvirel_jdbc_driver_cmProtocolIPC_##name

/* protocol and type codes: 4 ASCII characters read as a big-endian int */
enum {
    PROT = 1347571540, BINY = 1112100441, STRG = 1398035015, ULNG = 1431064135, SLNG = 1397509703,
    SERV = 1397051990, CONN = 1129270862, EDIR = 1162103122, PREP = 1347568976, EXEC = 1163412803,
    FTCH = 1179927368, FREE = 1179796805, ACNN = 1094929998, DICN = 1145652046, SPRT = 1934643796,
    C_VER = 1666598226, C_CLI = 1665354825, C_DBN = 1665417806, C_USR = 1666536274,
    C_PWD = 1666209604, C_TMT = 1666469204, C_EDD = 1665483844, C_SNL = 1666403916,
    C_BUF = 1665291590, C_CMT = 1665355092,
    D_SMT = 1683180884, D_SID = 1683179844, D_RWS = 1683117907,
    P_SMT = 1884507476, P_SID = 1884506436, P_CLI = 1883458633,
    E_SID = 1699957060, E_RWS = 1699895123, F_SID = 1716734276, F_RWS = 1716672339,
    R_EID = 1917143364, R_MSG = 1917670215, R_CM = 1917013343, RC_OK = 1917799263
};

#define MAX_CONNS 1024
#define BUF_SIZE 65536
#define MAX_PACKET (1 << 30)

typedef struct {
    int fd;
    int bigEndian;      /* server byte order, for the E-suffixed values */
    int packId;         /* id of the last request sent */
    /* the reply packet being read */
    uint8_t *rbuf;
    int rcap, len, pos, itemEnd, valStart, protocol, type;
    /* the request being built */
    uint8_t *wbuf;
    int wcap, wlen, wsize, mark, rowsAt, writing, broken;
} Conn;

static Conn *conns[MAX_CONNS];

static jclass clsIPC, clsProtocol, clsIOException, clsTimestamp, clsString;
static jmethodID midIOException, midTimestamp, midNewString, midGetBytes, midGetProperty;
static jfieldID fidProp, fidBigEndian, fidCharSet, fidVersion;
static jobject strUTF8, strKSC5601;

/* ---------------------------------------------------------------- errors */

/* throws java.io.IOException(prefix + msg), msg being n bytes of UTF-8 */
static void throwIO(JNIEnv *env, const char *prefix, const void *msg, int n)
{
    if ((*env)->ExceptionCheck(env)) return;
    int plen = (int)strlen(prefix);
    char *text = malloc((size_t)plen + (size_t)n + 1);
    if (!text) return;
    memcpy(text, prefix, (size_t)plen);
    if (n > 0) memcpy(text + plen, msg, (size_t)n);
    jbyteArray bytes = (*env)->NewByteArray(env, plen + n);
    if (bytes) {
        (*env)->SetByteArrayRegion(env, bytes, 0, plen + n, (const jbyte *)text);
        jobject str = (*env)->NewObject(env, clsString, midNewString, bytes, strUTF8);
        jobject ex = str ? (*env)->NewObject(env, clsIOException, midIOException, str) : NULL;
        if (ex) (*env)->Throw(env, ex);
    }
    free(text);
}

static Conn *conn(jint id)
{
    return id >= 0 && id < MAX_CONNS ? conns[id] : NULL;
}

/* the slot of id, or NULL with an IOException thrown */
static Conn *openConn(JNIEnv *env, jint id)
{
    Conn *c = conn(id);
    if (!c) throwIO(env, "IPC connection is not open", NULL, 0);
    return c;
}

/* ---------------------------------------------------------------- byte order */

static uint64_t getN(const uint8_t *p, int n)
{
    uint64_t v = 0;
    for (int i = 0; i < n; i++) v = v << 8 | p[i];
    return v;
}

static void putN(uint8_t *p, uint64_t v, int n)
{
    for (int i = n - 1; i >= 0; i--, v >>= 8) p[i] = (uint8_t)v;
}

/* v (n bytes, network order) in the server's byte order */
static uint64_t serverOrder(const Conn *c, uint64_t v, int n)
{
    if (c->bigEndian) return v;
    uint64_t r = 0;
    for (int i = 0; i < n; i++, v >>= 8) r = r << 8 | (v & 0xff);
    return r;
}

/* ---------------------------------------------------------------- reading */

/* the next n bytes of the reply, or NULL past the packet's end */
static const uint8_t *take(Conn *c, int n)
{
    if (n < 0 || c->pos < 0 || n > c->len - c->pos) {
        c->pos = c->len;
        return NULL;
    }
    c->pos += n;
    return c->rbuf + c->pos - n;
}

/* an n-byte value in network order (0 past the end) */
static uint64_t rd(Conn *c, int n)
{
    const uint8_t *p = take(c, n);
    return p ? getN(p, n) : 0;
}

static uint64_t rdE(Conn *c, int n) { return serverOrder(c, rd(c, n), n); }

static void rAlign(Conn *c, int a) { c->pos = (c->pos + a - 1) & ~(a - 1); }

/*
 * Moves to the next item. The next item starts after the end of the current one, however much of
 * it was read (the Java side skips 4 bytes after some result codes it read whole). The position
 * is left after the length of a BINY item, at the length of a STRG item, at the value otherwise.
 */
static int nextItem(Conn *c)
{
    int next = (c->itemEnd + 7) & ~7;
    if (next < 16 || next + 8 > c->len) {
        c->pos = c->len;
        return 0;
    }
    c->protocol = (int)getN(c->rbuf + next, 4);
    c->type = (int)getN(c->rbuf + next + 4, 4);
    c->valStart = c->pos = next + 8;
    c->itemEnd = next + 16;
    if ((c->type == BINY || c->type == STRG) && next + 16 <= c->len) {
        uint64_t n = getN(c->rbuf + next + 8, 8);
        c->itemEnd = n > (uint64_t)(c->len - next - 16) ? c->len : next + 16 + (int)n;
        if (c->type == BINY) c->pos = next + 16;
    }
    return 1;
}

static jbyteArray newBytes(JNIEnv *env, const uint8_t *p, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    return a;
}

/* [length:8][bytes] of a STRG item (empty for any other item): the bytes through len/bytes, and
   as a byte[] when env is given */
static jbyteArray readStrg(JNIEnv *env, Conn *c, int *len, const uint8_t **bytes)
{
    int n = 0;
    const uint8_t *p = NULL;
    if (c->type == STRG && c->pos == c->valStart) {
        n = c->itemEnd - c->pos - 8;
        c->pos += 8;
        p = take(c, n);
        if (!p) n = 0;
    }
    if (len) *len = n;
    if (bytes) *bytes = p;
    return env ? newBytes(env, p, n) : NULL;
}

/* a column value [n:4][n bytes], aligned 8; NULL for n = -1 */
static jbyteArray readLenBytes(JNIEnv *env, Conn *c)
{
    rAlign(c, 8);
    int n = (int32_t)rd(c, 4);
    const uint8_t *p = n < 0 ? NULL : take(c, n);
    return p ? newBytes(env, p, n) : NULL;
}

/* ---------------------------------------------------------------- writing */

static int room(Conn *c, int n)
{
    if (c->wlen + n <= c->wcap) return 1;
    int cap = c->wcap * 2 > c->wlen + n ? c->wcap * 2 : c->wlen + n;
    uint8_t *b = realloc(c->wbuf, (size_t)cap);
    if (!b) {
        c->broken = 1;
        return 0;
    }
    c->wbuf = b;
    c->wcap = cap;
    return 1;
}

static void wr(Conn *c, uint64_t v, int n)
{
    if (!room(c, n)) return;
    putN(c->wbuf + c->wlen, v, n);
    c->wlen += n;
}

static void wrE(Conn *c, uint64_t v, int n) { wr(c, serverOrder(c, v, n), n); }

static void wZero(Conn *c, int n)
{
    if (n <= 0 || !room(c, n)) return;
    memset(c->wbuf + c->wlen, 0, (size_t)n);
    c->wlen += n;
}

static void wAlign(Conn *c, int a) { wZero(c, (a - (c->wlen & (a - 1))) & (a - 1)); }

static void wBytes(Conn *c, const void *p, int n)
{
    if (n <= 0 || !room(c, n)) return;
    memcpy(c->wbuf + c->wlen, p, (size_t)n);
    c->wlen += n;
}

static void wJBytes(JNIEnv *env, Conn *c, jbyteArray a)
{
    int n = (*env)->GetArrayLength(env, a);
    if (n <= 0 || !room(c, n)) return;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)(c->wbuf + c->wlen));
    c->wlen += n;
}

static void wItem(Conn *c, int protocol, int type)
{
    wAlign(c, 8);
    wr(c, (uint32_t)protocol, 4);
    wr(c, (uint32_t)type, 4);
}

static void wULNG(Conn *c, int protocol, int64_t v)
{
    wItem(c, protocol, ULNG);
    wr(c, (uint64_t)v, 8);
}

static void wSTRG(Conn *c, int protocol, const void *p, int n)
{
    wItem(c, protocol, STRG);
    wr(c, (uint64_t)n, 8);
    wBytes(c, p, n);
    wAlign(c, 8);
}

static void wSTRGJ(JNIEnv *env, Conn *c, int protocol, jbyteArray a)
{
    wItem(c, protocol, STRG);
    wr(c, (uint64_t)(*env)->GetArrayLength(env, a), 8);
    wJBytes(env, c, a);
    wAlign(c, 8);
}

/* a column value [n:4][bytes] aligned 8, n = -1 for NULL */
static void wLenBytes(JNIEnv *env, Conn *c, jbyteArray a)
{
    wAlign(c, 8);
    if (!a) {
        wr(c, (uint32_t)-1, 4);
        return;
    }
    wr(c, (uint32_t)(*env)->GetArrayLength(env, a), 4);
    wJBytes(env, c, a);
}

/* starts a request: the header item, whose id and length sendRequest fills */
static void beginRequest(Conn *c, int protocol)
{
    c->wlen = 0;
    c->writing = 0;
    c->broken = 0;
    wItem(c, protocol, PROT);
    wZero(c, 8);
}

/* ---------------------------------------------------------------- socket */

static int sendAll(int fd, const uint8_t *p, size_t n)
{
    while (n > 0) {
        ssize_t r = send(fd, p, n, MSG_NOSIGNAL);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        p += r;
        n -= (size_t)r;
    }
    return 0;
}

static int recvAll(int fd, uint8_t *p, size_t n)
{
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        p += r;
        n -= (size_t)r;
    }
    return 0;
}

static const char *sendRequest(Conn *c)
{
    c->writing = 0;
    if (c->broken || c->wlen < 16) return "request buffer error";
    c->packId++;
    putN(c->wbuf + 8, (uint32_t)c->packId, 4);
    putN(c->wbuf + 12, (uint32_t)c->wlen, 4);
    int r = sendAll(c->fd, c->wbuf, (size_t)c->wlen);
    c->wlen = 0;
    return r ? "connection lost while sending" : NULL;
}

/* reads the reply to packet id (any packet if id < 0), dropping the packets of other ids */
static const char *readPacket(Conn *c, int id)
{
    c->len = c->pos = c->itemEnd = 0;
    do {
        if (recvAll(c->fd, c->rbuf, 16)) return "connection closed by peer";
        int len = (int)getN(c->rbuf + 12, 4);
        if (len < 16 || len > MAX_PACKET) return "invalid packet length";
        if (len > c->rcap) {
            uint8_t *b = realloc(c->rbuf, (size_t)len);
            if (!b) return "out of memory";
            c->rbuf = b;
            c->rcap = len;
        }
        if (recvAll(c->fd, c->rbuf + 16, (size_t)len - 16)) return "connection closed by peer";
        c->len = len;
    } while (id >= 0 && (int)getN(c->rbuf + 8, 4) != id);
    c->protocol = (int)getN(c->rbuf, 4);
    c->type = PROT;
    c->pos = c->itemEnd = c->valStart = 16;
    return NULL;
}

/*
 * Sends the request and reads its reply (any packet when anyId). The reply must carry the
 * request's protocol unless expect is 0.
 */
static const char *roundTrip(Conn *c, int expect, int anyId)
{
    const char *err = sendRequest(c);
    if (!err) err = readPacket(c, anyId ? -1 : c->packId);
    if (!err && expect && c->protocol != expect) err = "invalid reply protocol";
    return err;
}

/* throws the error of a reply whose result code is not OK: its messages, after prefix */
static void throwReply(JNIEnv *env, Conn *c, const char *prefix)
{
    char *msg = malloc((size_t)c->len + 1);
    int n = 0, len;
    const uint8_t *p;
    while (msg && nextItem(c) && c->protocol != R_CM) {
        if (c->protocol != R_MSG) continue;
        readStrg(NULL, c, &len, &p);
        memcpy(msg + n, p, (size_t)len);
        n += len;
    }
    throwIO(env, prefix, msg, n);
    free(msg);
}

static void freeConn(JNIEnv *env, jint id)
{
    (*env)->MonitorEnter(env, clsIPC);
    Conn *c = conns[id];
    conns[id] = NULL;
    (*env)->MonitorExit(env, clsIPC);
    if (c->fd >= 0) close(c->fd);
    free(c->rbuf);
    free(c->wbuf);
    free(c);
}

static int openSocket(int port)
{
    char service[16];
    struct addrinfo hints = {0}, *list, *ai;
    int fd = -1, on = 1, size = BUF_SIZE;
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo("localhost", service, &hints, &list)) return -1;
    for (ai = list; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(list);
    if (fd >= 0) {
        setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &on, sizeof on);
        setsockopt(fd, SOL_SOCKET, SO_RCVBUF, &size, sizeof size);
        setsockopt(fd, SOL_SOCKET, SO_SNDBUF, &size, sizeof size);
    }
    return fd;
}

/* ---------------------------------------------------------------- natives: connection */

JNI(void, init)(JNIEnv *env, jclass cls)
{
    jclass protocolCls = (*env)->FindClass(env, "Telvirel/jdbc/driver/cmProtocol");
    jclass propsCls = (*env)->FindClass(env, "java/util/Properties");
    jclass ioCls = (*env)->FindClass(env, "java/io/IOException");
    jclass tsCls = (*env)->FindClass(env, "java/sql/Timestamp");
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    if (!protocolCls || !propsCls || !ioCls || !tsCls || !strCls) return;
    clsIPC = (*env)->NewGlobalRef(env, cls);
    clsProtocol = (*env)->NewGlobalRef(env, protocolCls);
    clsIOException = (*env)->NewGlobalRef(env, ioCls);
    clsTimestamp = (*env)->NewGlobalRef(env, tsCls);
    clsString = (*env)->NewGlobalRef(env, strCls);
    strUTF8 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
    strKSC5601 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "KSC5601"));
    midIOException = (*env)->GetMethodID(env, ioCls, "<init>", "(Ljava/lang/String;)V");
    midTimestamp = (*env)->GetMethodID(env, tsCls, "<init>", "(IIIIIII)V");
    midNewString = (*env)->GetMethodID(env, strCls, "<init>", "([BLjava/lang/String;)V");
    midGetBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
    midGetProperty = (*env)->GetMethodID(env, propsCls, "getProperty",
                                         "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    fidProp = (*env)->GetFieldID(env, cls, "prop", "Ljava/util/Properties;");
    fidBigEndian = (*env)->GetFieldID(env, cls, "isBigEndian", "Z");
    fidCharSet = (*env)->GetFieldID(env, cls, "charSetCode", "I");
    fidVersion = (*env)->GetStaticFieldID(env, protocolCls, "versionString", "Ljava/lang/String;");
}

/* str in the client's initial character set (KSC5601), as a STRG item */
static void wSTRGString(JNIEnv *env, Conn *c, int protocol, jstring str)
{
    jbyteArray a = str ? (*env)->CallObjectMethod(env, str, midGetBytes, strKSC5601) : NULL;
    if (a) wSTRGJ(env, c, protocol, a);
    else wSTRG(c, protocol, "", 0);
}

/* the character set code of an encoding name, as cmProtocolTCP.connect maps it; dflt if unknown */
static int charSetCode(const uint8_t *name, int len, int dflt)
{
    static const struct { const char *name; int code; } map[] = {
        { "KO16KSC5601", 30000 }, { "KSC5601", 30000 }, { "US7ASCII", 20000 },
        { "KOI8-R", 20866 }, { "CP1251", 1251 }, { "MS949", 60000 }
    };
    for (size_t i = 0; i < sizeof map / sizeof map[0]; i++)
        if (len == (int)strlen(map[i].name) && memcmp(name, map[i].name, (size_t)len) == 0)
            return map[i].code;
    return dflt;
}

/* the login reply: settings to the Java object (an unknown encoding keeps charSetCode), or an
   exception */
static void readLogin(JNIEnv *env, jobject self, Conn *c, jstring user)
{
    int charSet = 0, len;
    const uint8_t *p;
    char version[48] = "";
    while (nextItem(c)) {
        switch (c->protocol) {
        case C_EDD:
            c->bigEndian = rd(c, 8) == 1;
            break;
        case C_SNL:
            readStrg(NULL, c, &len, &p);
            charSet = charSetCode(p, len, charSet);
            break;
        case C_BUF: {
            int64_t size = (int64_t)rd(c, 8);
            c->wsize = size > BUF_SIZE && size < MAX_PACKET ? (int)size : BUF_SIZE;
            break;
        }
        case C_CMT:
            break;
        case C_VER: {
            int major = (int16_t)rd(c, 2), minor = (int16_t)rd(c, 2), patch = (int32_t)rd(c, 4);
            snprintf(version, sizeof version, "%d.%d.%d", major, minor, patch);
            break;
        }
        case R_EID:
            if ((int)rd(c, 4) != RC_OK) {
                /* the message names the user, as cmProtocolTCP.connect does */
                const char *u = user ? (*env)->GetStringUTFChars(env, user, NULL) : NULL;
                char prefix[300];
                snprintf(prefix, sizeof prefix, " %s", u ? u : "");
                if (u) (*env)->ReleaseStringUTFChars(env, user, u);
                throwReply(env, c, prefix);
                return;
            }
            break;
        case R_MSG:
            break;
        default: {
            char text[64];
            snprintf(text, sizeof text, "Not HANDLE cmPROTOL:%d", c->protocol);
            throwIO(env, text, NULL, 0);
            return;
        }
        }
    }
    (*env)->SetBooleanField(env, self, fidBigEndian, c->bigEndian ? JNI_TRUE : JNI_FALSE);
    if (charSet) (*env)->SetIntField(env, self, fidCharSet, charSet);
    if (version[0]) {
        jstring v = (*env)->NewStringUTF(env, version);
        if (v) (*env)->SetStaticObjectField(env, clsProtocol, fidVersion, v);
    }
}

/* the greeting, the SERV handshake and the CONN login; throws on failure */
static void login(JNIEnv *env, jobject self, Conn *c, jstring user, jstring password, int port)
{
    char text[80], ready[9];
    const char *err;
    snprintf(text, sizeof text, "This is NOT Telvirel Server localhost:%d", port);
    if (sendAll(c->fd, (const uint8_t *)"IDC_INET", 8) || recvAll(c->fd, (uint8_t *)ready, 9)
        || memcmp(ready, "IDC_READY", 9) != 0) {
        throwIO(env, text, NULL, 0);
        return;
    }

    beginRequest(c, SERV);
    if ((err = roundTrip(c, SERV, 1))) {
        throwIO(env, err, NULL, 0);
        return;
    }
    nextItem(c);
    if ((int)rd(c, 4) != RC_OK) {
        throwReply(env, c, "");
        return;
    }

    jobject prop = (*env)->GetObjectField(env, self, fidProp);
    jstring dbKey = (*env)->NewStringUTF(env, "databaseName");
    jstring dbDefault = (*env)->NewStringUTF(env, "mydb");
    jstring db = prop && dbKey && dbDefault
        ? (*env)->CallObjectMethod(env, prop, midGetProperty, dbKey, dbDefault) : dbDefault;
    if ((*env)->ExceptionCheck(env)) return;

    beginRequest(c, CONN);
    wItem(c, C_VER, ULNG);
    wr(c, 3, 2);
    wr(c, 3, 2);
    wr(c, 0, 4);
    wSTRG(c, C_CLI, "JDBC", 4);
    wSTRGString(env, c, C_DBN, db);
    wSTRGString(env, c, C_USR, user);
    wSTRGString(env, c, C_PWD, password);
    wULNG(c, C_TMT, 0);
    if ((*env)->ExceptionCheck(env)) return;
    if ((err = roundTrip(c, CONN, 1))) {
        throwIO(env, err, NULL, 0);
        return;
    }
    readLogin(env, self, c, user);
}

JNI(jint, connect)(JNIEnv *env, jobject self, jstring user, jstring password, jint port)
{
    Conn *c = calloc(1, sizeof *c);
    if (c) {
        c->rbuf = malloc(BUF_SIZE);
        c->wbuf = malloc(BUF_SIZE);
        c->rcap = c->wcap = c->wsize = BUF_SIZE;
        c->bigEndian = 1;
    }
    int allocated = c && c->rbuf && c->wbuf;
    jint id = -1;
    if (allocated) {
        (*env)->MonitorEnter(env, clsIPC);
        for (int i = 0; i < MAX_CONNS && id < 0; i++)
            if (!conns[i]) conns[id = i] = c;
        (*env)->MonitorExit(env, clsIPC);
    }
    if (id < 0) {
        if (c) {
            free(c->rbuf);
            free(c->wbuf);
        }
        free(c);
        throwIO(env, allocated ? "too many IPC connections" : "out of memory", NULL, 0);
        return -1;
    }
    c->fd = openSocket(port);

    if (c->fd < 0) {
        char text[64];
        snprintf(text, sizeof text, "Cannot make TCP/IP connect to: localhost:%d", port);
        throwIO(env, text, NULL, 0);
    } else {
        login(env, self, c, user, password, port);
    }
    jthrowable failure = (*env)->ExceptionOccurred(env);
    if (failure) {
        (*env)->ExceptionClear(env);
        freeConn(env, id);
        (*env)->Throw(env, failure);
        return -1;
    }
    return id;
}

JNI(void, disconnect)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (!c) return;
    beginRequest(c, DICN);
    sendRequest(c);
    freeConn(env, id);
}

/* pings the server; any failed round trip counts as closed */
JNI(jboolean, isClosed)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (!c) return JNI_TRUE;
    beginRequest(c, ACNN);
    return roundTrip(c, ACNN, 0) ? JNI_TRUE : JNI_FALSE;
}

/* ---------------------------------------------------------------- natives: requests */

/* FREE: closes the cursor (how = kCID) or drops the statement (how = kDID) of statement id */
JNI(jint, close)(JNIEnv *env, jobject self, jint id, jint stmtId, jint how)
{
    Conn *c = conn(id);
    const char *err;
    if (!c || stmtId < 0) return 0;
    beginRequest(c, FREE);
    wULNG(c, how, stmtId);
    if ((err = roundTrip(c, FREE, 0))) {
        throwIO(env, err, NULL, 0);
        return -1;
    }
    nextItem(c);
    if ((int)rd(c, 4) != RC_OK) {
        throwReply(env, c, "");
        return -1;
    }
    return 0;
}

/* EDIR with statement id 0: a statement without rows; returns its update count */
JNI(jint, execDirect)(JNIEnv *env, jobject self, jint id, jbyteArray sql, jint option)
{
    Conn *c = conn(id);
    const char *err;
    const uint8_t *msg = NULL;
    int rc = 0, count = 0, msgLen = 0;
    if (!c) return 0;
    beginRequest(c, EDIR);
    wSTRGJ(env, c, D_SMT, sql);
    wULNG(c, D_SID, 0);
    if ((err = roundTrip(c, EDIR, 0))) {
        throwIO(env, err, NULL, 0);
        return 0;
    }
    while (nextItem(c)) {
        switch (c->protocol) {
        case R_EID:
            rc = (int)rd(c, 4);
            break;
        case D_RWS:
            count = (int)rd(c, 8);
            break;
        case R_CM:
            break;
        case R_MSG:
            readStrg(NULL, c, &msgLen, &msg);
            break;
        default: {
            jbyte *s = (*env)->GetByteArrayElements(env, sql, NULL);
            throwIO(env, "Tnis isn't update statement: ", s, s ? (*env)->GetArrayLength(env, sql) : 0);
            if (s) (*env)->ReleaseByteArrayElements(env, sql, s, JNI_ABORT);
            return 0;
        }
        }
    }
    if (rc != RC_OK) throwIO(env, "", msg, msgLen);
    return count;
}

/* EDIR with a statement id and fetch size; afterExec reads the reply */
JNI(jint, execSQL)(JNIEnv *env, jobject self, jint id, jbyteArray sql, jint stmtId, jint fetchSize)
{
    Conn *c = openConn(env, id);
    const char *err;
    if (!c) return -1;
    beginRequest(c, EDIR);
    wSTRGJ(env, c, D_SMT, sql);
    wULNG(c, D_SID, stmtId);
    wULNG(c, F_RWS, fetchSize);
    if ((err = roundTrip(c, EDIR, 0))) throwIO(env, err, NULL, 0);
    return 0;
}

/* PREP; returns the parameter count and leaves the reply whole for afterExec */
JNI(jint, setPrepareStatement)(JNIEnv *env, jobject self, jint id, jbyteArray sql, jint stmtId)
{
    Conn *c = openConn(env, id);
    const char *err;
    int count = 0;
    if (!c) return 0;
    beginRequest(c, PREP);
    wSTRGJ(env, c, P_SMT, sql);
    wULNG(c, P_SID, stmtId);
    if ((err = roundTrip(c, PREP, 0))) {
        throwIO(env, err, NULL, 0);
        return 0;
    }
    while (nextItem(c))
        if (c->protocol == P_CLI) {
            count = (int)rd(c, 8);
            break;
        }
    c->protocol = (int)getN(c->rbuf, 4);
    c->pos = c->itemEnd = 16;
    return count;
}

/*
 * Starts an EXEC request: eSID, fRWS (only when rows are to be fetched) and eRWS with a row
 * count that writeRowsBacket fills. The parameter rows follow until flush. Returns the free space.
 */
JNI(jint, execPrepareStatement)(JNIEnv *env, jobject self, jint id, jint stmtId, jint rowToFetch)
{
    Conn *c = openConn(env, id);
    if (!c) return -1;
    beginRequest(c, EXEC);
    wULNG(c, E_SID, stmtId);
    if (rowToFetch >= 0) wULNG(c, F_RWS, rowToFetch);
    wItem(c, E_RWS, ULNG);
    c->rowsAt = c->wlen;
    wZero(c, 8);
    c->writing = 1;
    return c->wsize - c->wlen;
}

JNI(jint, beginBINARY)(JNIEnv *env, jobject self, jint id, jint protocol)
{
    Conn *c = openConn(env, id);
    if (!c) return -1;
    wItem(c, protocol, BINY);
    c->mark = c->wlen;
    wZero(c, 8);
    return c->wsize - c->wlen;
}

JNI(jint, endBINARY)(JNIEnv *env, jobject self, jint id, jint protocol)
{
    Conn *c = openConn(env, id);
    if (!c) return -1;
    if (!c->broken) putN(c->wbuf + c->mark, (uint64_t)(c->wlen - c->mark - 8), 8);
    wAlign(c, 8);
    return c->wsize - c->wlen;
}

JNI(void, writeRowsBacket)(JNIEnv *env, jobject self, jint id, jint rows)
{
    Conn *c = openConn(env, id);
    if (c && !c->broken) putN(c->wbuf + c->rowsAt, (uint64_t)(int64_t)rows, 8);
}

/* sends the request built since execPrepareStatement and reads its reply; 0, or -1 on failure */
JNI(jint, flush)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (!c) return -1;
    int expect = c->wlen >= 4 ? (int)getN(c->wbuf, 4) : 0;
    return roundTrip(c, expect, 0) ? -1 : 0;
}

/* FTCH; the reply packets are read by readFetch */
JNI(jint, execFetch)(JNIEnv *env, jobject self, jint id, jint stmtId, jint fetchSize)
{
    Conn *c = openConn(env, id);
    const char *err;
    if (!c) return 0;
    beginRequest(c, FTCH);
    wULNG(c, F_SID, stmtId);
    wULNG(c, F_RWS, fetchSize);
    if ((err = sendRequest(c))) throwIO(env, err, NULL, 0);
    return fetchSize;
}

JNI(jint, readFetch)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = openConn(env, id);
    const char *err;
    if (!c) return -1;
    if (!(err = readPacket(c, c->packId)) && c->protocol != FTCH) err = "invalid protocol : cmFETCH_PROTOCOL";
    if (err) throwIO(env, err, NULL, 0);
    return err ? -1 : 0;
}

/* acknowledges a server print (sPRT) and reads the packet that continues the reply */
JNI(void, sendAckOfPRINT)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = openConn(env, id);
    const char *err;
    if (!c) return;
    beginRequest(c, SPRT);
    if ((err = roundTrip(c, 0, 0))) throwIO(env, err, NULL, 0);
}

/* ---------------------------------------------------------------- natives: reading */

JNI(jboolean, readNext)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = openConn(env, id);
    return c && nextItem(c) ? JNI_TRUE : JNI_FALSE;
}

JNI(jint, getProtocol)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = openConn(env, id);
    return c ? c->protocol : 0;
}

/* zero bytes while a request is being built, a read skip otherwise */
JNI(void, skip)(JNIEnv *env, jobject self, jint id, jint n)
{
    Conn *c = conn(id);
    if (!c) return;
    if (c->writing) wZero(c, n);
    else c->pos += n;
}

JNI(void, align8)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (!c) return;
    if (c->writing) wAlign(c, 8);
    else rAlign(c, 8);
}

JNI(jint, readByte)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? (int8_t)rd(c, 1) : 0;
}

/* aligned to 2: bindOutParam reads its entries of shorts without aligning them */
JNI(jshort, readShort)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (!c) return 0;
    rAlign(c, 2);
    return (jshort)rd(c, 2);
}

JNI(jshort, readShortE)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? (jshort)rdE(c, 2) : 0;
}

/* the low 32 bits when it starts at the value of a ULNG/SLNG item (getMetaData reads these) */
JNI(jint, readInt)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (!c) return 0;
    if (c->pos == c->valStart && (c->type == ULNG || c->type == SLNG)) return (jint)rd(c, 8);
    return (jint)rd(c, 4);
}

JNI(jint, readIntE)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? (jint)rdE(c, 4) : 0;
}

/* also the result-code item: rc in the high word, the error number in the low word */
JNI(jlong, readLong)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? (jlong)rd(c, 8) : 0;
}

JNI(jlong, readLongE)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? (jlong)rdE(c, 8) : 0;
}

JNI(jbyteArray, readSTRNG)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? readStrg(env, c, NULL, NULL) : NULL;
}

JNI(jbyteArray, readSQLChar)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? readLenBytes(env, c) : NULL;
}

JNI(jbyteArray, readSQL_1BINARY)(JNIEnv *env, jobject self, jint id, jint len)
{
    Conn *c = conn(id);
    return c ? readLenBytes(env, c) : NULL;
}

JNI(jbyteArray, readSQL_1NIBBLE)(JNIEnv *env, jobject self, jint id, jint len)
{
    Conn *c = conn(id);
    return c ? readLenBytes(env, c) : NULL;
}

/* the bytes of a number (count, sign and exponent, base-100 digits); null for NULL */
JNI(jbyteArray, readSQLNumber)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    return c ? readLenBytes(env, c) : NULL;
}

/* an indicator (-1 for NULL), then len bytes whatever it says */
JNI(jbyteArray, readSQL_1BYTES)(JNIEnv *env, jobject self, jint id, jint len)
{
    Conn *c = conn(id);
    if (!c) return NULL;
    rAlign(c, 8);
    if ((int32_t)rd(c, 4) < 0) return NULL;
    const uint8_t *p = take(c, len);
    return p ? newBytes(env, p, len) : NULL;
}

JNI(jobject, readSQL_1NULL)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (c) {
        rAlign(c, 8);
        c->pos += 8;
    }
    return NULL;
}

/* the fixed-size column values, aligned 8, raw: the Java side maps the NULL sentinels */
static uint64_t readSlot(jint id, int n)
{
    Conn *c = conn(id);
    if (!c) return 0;
    rAlign(c, 8);
    return rd(c, n);
}

JNI(jshort, readSQLShort)(JNIEnv *env, jobject self, jint id) { return (jshort)readSlot(id, 2); }

JNI(jint, readSQLInteger)(JNIEnv *env, jobject self, jint id) { return (jint)readSlot(id, 4); }

JNI(jlong, readSQLLong)(JNIEnv *env, jobject self, jint id) { return (jlong)readSlot(id, 8); }

JNI(jfloat, readSQLReal)(JNIEnv *env, jobject self, jint id)
{
    uint32_t bits = (uint32_t)readSlot(id, 4);
    float v;
    memcpy(&v, &bits, sizeof v);
    return v;
}

static double readSlotDouble(jint id)
{
    uint64_t bits = readSlot(id, 8);
    double v;
    memcpy(&v, &bits, sizeof v);
    return v;
}

JNI(jdouble, readSQLDouble)(JNIEnv *env, jobject self, jint id) { return readSlotDouble(id); }

JNI(jdouble, readSQLTimeInterval)(JNIEnv *env, jobject self, jint id) { return readSlotDouble(id); }

/* aligned 4: [year:shortE][month][day][hour][minute][second][pad][microseconds:intE] */
JNI(jobject, readSQLTimestamp)(JNIEnv *env, jobject self, jint id)
{
    Conn *c = conn(id);
    if (!c) return NULL;
    rAlign(c, 4);
    int year = (int16_t)rdE(c, 2);
    int month = (int8_t)rd(c, 1), day = (int8_t)rd(c, 1), hour = (int8_t)rd(c, 1);
    int minute = (int8_t)rd(c, 1), second = (int8_t)rd(c, 1);
    c->pos += 1;
    int micro = (int32_t)rdE(c, 4);
    if (year == -32768) return NULL;
    return (*env)->NewObject(env, clsTimestamp, midTimestamp, year - 1900, month - 1, day, hour,
                             minute, second, micro * 1000);
}

/* ---------------------------------------------------------------- natives: writing */

JNI(void, writeByte)(JNIEnv *env, jobject self, jint id, jbyte v)
{
    Conn *c = conn(id);
    if (c) wr(c, (uint8_t)v, 1);
}

JNI(void, writeShort)(JNIEnv *env, jobject self, jint id, jshort v)
{
    Conn *c = conn(id);
    if (c) wr(c, (uint16_t)v, 2);
}

JNI(void, writeIntE)(JNIEnv *env, jobject self, jint id, jint v)
{
    Conn *c = conn(id);
    if (c) wrE(c, (uint32_t)v, 4);
}

JNI(void, writeLong)(JNIEnv *env, jobject self, jint id, jlong v)
{
    Conn *c = conn(id);
    if (c) wr(c, (uint64_t)v, 8);
}

JNI(void, writeLongE)(JNIEnv *env, jobject self, jint id, jlong v)
{
    Conn *c = conn(id);
    if (c) wrE(c, (uint64_t)v, 8);
}

/* the fixed-size column values, aligned 8 */
static void writeSlot(jint id, uint64_t v, int n)
{
    Conn *c = conn(id);
    if (!c) return;
    wAlign(c, 8);
    wr(c, v, n);
}

JNI(void, writeSQLShort)(JNIEnv *env, jobject self, jint id, jshort v) { writeSlot(id, (uint16_t)v, 2); }

JNI(void, writeSQLInt)(JNIEnv *env, jobject self, jint id, jint v) { writeSlot(id, (uint32_t)v, 4); }

JNI(void, writeSQLLong)(JNIEnv *env, jobject self, jint id, jlong v) { writeSlot(id, (uint64_t)v, 8); }

JNI(void, writeSQL_1NULL)(JNIEnv *env, jobject self, jint id) { writeSlot(id, 0, 8); }

JNI(void, writeSQL_1CHAR)(JNIEnv *env, jobject self, jint id, jbyteArray v)
{
    Conn *c = conn(id);
    if (c) wLenBytes(env, c, v);
}

JNI(void, writeSQL_1BINARY)(JNIEnv *env, jobject self, jint id, jbyteArray v)
{
    Conn *c = conn(id);
    if (c) wLenBytes(env, c, v);
}

JNI(void, writeSQL_1BYTES)(JNIEnv *env, jobject self, jint id, jbyteArray v)
{
    Conn *c = conn(id);
    if (c) wLenBytes(env, c, v);
}

JNI(void, writeSQL_1NIBBLE)(JNIEnv *env, jobject self, jint id, jbyteArray v)
{
    Conn *c = conn(id);
    if (c) wLenBytes(env, c, v);
}

/* the form readSQLTimestamp reads; a NULL comes as year -32768 and zeros */
JNI(void, writeSQLTimestamp)(JNIEnv *env, jobject self, jint id, jshort year, jshort month,
                             jshort day, jshort hour, jshort minute, jshort second, jint micro)
{
    Conn *c = conn(id);
    if (!c) return;
    wAlign(c, 4);
    wrE(c, (uint16_t)year, 2);
    wr(c, (uint8_t)month, 1);
    wr(c, (uint8_t)day, 1);
    wr(c, (uint8_t)hour, 1);
    wr(c, (uint8_t)minute, 1);
    wr(c, (uint8_t)second, 1);
    wZero(c, 1);
    wrE(c, (uint32_t)micro, 4);
}
