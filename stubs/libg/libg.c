/*
 * Stand-in for the game's native library (libg), which is not part of this project. It is not a game: it implements
 * the JNI natives that the Java layer (com.sellerex.titan) declares, so the bridge and the SDK behind it can run.
 * - getConfig() builds the SDK configuration from LIBG_* settings: environment variables, or KEY=VALUE lines of the
 *   file named by LIBG_SETTINGS (the environment wins).
 * - The account store behind SupercellId.AccountStorageConverter keeps in memory what the SDK hands it.
 * - bindAccount() binds as the game's server would and answers through the bridge's accountBound/accountAlreadyBound/
 *   accountBindingFailed.
 * - Every other call keeps what it receives and writes one line "libg: ..." to stderr. The tests read what it kept, and change a
 *   setting while it runs, through GameRun.kept and GameRun.setting.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ACCOUNTS 64

enum { SCID, EMAIL, APP, TOKEN, ERR, NFIELDS };
struct account { char *f[NFIELDS]; int remember; };

static struct account current, accounts[MAX_ACCOUNTS];
static int has_current, naccounts;
static char *pending_login_email, *pending_reg_email;
static int has_pending_login, pending_login_remember, has_pending_reg, pending_reg_marketing;
static int window_open, has_badge, badge_count, developer_id;

enum { K_FRIENDS, K_FRIENDS_CHANGED, K_PRESENCES, K_PURCHASES, K_SHOP, K_DONATIONS, K_CLAIMS, K_GAMES, K_INVITED,
       K_INVITED_APPS, K_INVITE_FAILED, K_INVITE_FAILED_APPS, K_NAME, K_IMAGE, K_AVATAR, K_TEXT, NKEPT };
static jobject kept[NKEPT];

static void say(const char *fmt, ...)
{
    const char *path = getenv("LIBG_LOG");
    FILE *out[2] = { stderr, path ? fopen(path, "a") : NULL };
    for (int i = 0; i < 2 && out[i]; i++) {
        va_list ap;
        va_start(ap, fmt);
        fputs("libg: ", out[i]);
        vfprintf(out[i], fmt, ap);
        fputc('\n', out[i]);
        fflush(out[i]);
        va_end(ap);
    }
    if (out[1]) fclose(out[1]);
}

static const char *setting(const char *key, const char *def)
{
    const char *v = getenv(key);
    return v ? v : def;
}

static jboolean flag(const char *key)
{
    const char *v = setting(key, "0");
    return strcmp(v, "1") == 0 || strcmp(v, "true") == 0;
}

/* Keeps obj (a global reference) in place of what the slot held before. */
static void keep(JNIEnv *env, int slot, jobject obj)
{
    if (kept[slot]) (*env)->DeleteGlobalRef(env, kept[slot]);
    kept[slot] = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

static int len(JNIEnv *env, jarray a)
{
    return a ? (*env)->GetArrayLength(env, a) : 0;
}

/* A malloc'd copy of a Java string; null becomes "". */
static char *str(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s) return strdup("");
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* The string claim `name` of a JWS body (base64url JSON), malloc'd, or NULL. */
static char *jwt_claim(const char *jws, const char *name)
{
    static const char b64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    const char *p = strchr(jws, '.'), *c, *q;
    char *body, key[64], *r = NULL;
    unsigned bits = 0, v = 0;
    size_t o = 0;
    if (!p) return NULL;
    body = malloc(strlen(++p) + 1);
    for (; *p && (c = strchr(b64, *p)); p++) {
        v = v << 6 | (unsigned) (c - b64);
        if ((bits += 6) >= 8) body[o++] = (char) (v >> (bits -= 8));
    }
    body[o] = 0;
    snprintf(key, sizeof key, "\"%s\"", name);
    if ((q = strstr(body, key))) {
        q += strlen(key);
        q += strspn(q, " \t\r\n:");
        if (*q == '"' && (c = strchr(++q, '"'))) r = strndup(q, (size_t) (c - q));
    }
    free(body);
    return r;
}

static void clear_account(struct account *a)
{
    for (int i = 0; i < NFIELDS; i++) free(a->f[i]);
    memset(a, 0, sizeof *a);
}

static void copy_account(struct account *to, const struct account *from)
{
    for (int i = 0; i < NFIELDS; i++) to->f[i] = strdup(from->f[i]);
    to->remember = from->remember;
}

static void remove_account(int i)
{
    clear_account(&accounts[i]);
    memmove(&accounts[i], &accounts[i + 1], (size_t) (--naccounts - i) * sizeof *accounts);
    memset(&accounts[naccounts], 0, sizeof *accounts);
}

static int find_account(const char *scid)
{
    for (int i = 0; i < naccounts; i++)
        if (strcmp(accounts[i].f[SCID], scid) == 0) return i;
    return -1;
}

/* Makes a the current account, and lists it while it is remembered. Takes the strings of a. */
static void store_account(struct account *a)
{
    int i = find_account(a->f[SCID]);
    if (i >= 0) remove_account(i);
    if (a->remember && naccounts < MAX_ACCOUNTS) copy_account(&accounts[naccounts++], a);
    clear_account(&current);
    current = *a;
    has_current = 1;
}

static jobject new_account(JNIEnv *env, const struct account *a)
{
    jclass cls;
    jstring s[NFIELDS];
    (*env)->PushLocalFrame(env, 8);
    cls = (*env)->FindClass(env, "com/sellerex/id/IdAccount");
    for (int i = 0; i < NFIELDS; i++) s[i] = (*env)->NewStringUTF(env, a->f[i]);
    return (*env)->PopLocalFrame(env, (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V"),
            s[SCID], s[EMAIL], s[APP], s[TOKEN], s[ERR], (jboolean) a->remember));
}

static void call_bridge(JNIEnv *env, jobject self, const char *method, const char *sig, jstring arg)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), method, sig);
    say("%s", method);
    if (arg) (*env)->CallVoidMethod(env, self, m, arg);
    else (*env)->CallVoidMethod(env, self, m);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    const char *path = getenv("LIBG_SETTINGS");
    char line[4096], *eq;
    FILE *f = path ? fopen(path, "r") : NULL;
    while (f && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || !(eq = strchr(line, '='))) continue;
        *eq = 0;
        setenv(line, eq + 1, 0);
    }
    say("loaded, settings %s", f ? path : "from the environment");
    if (f) fclose(f);
    return JNI_VERSION_1_6;
}

#define SCID_NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_sellerex_titan_SupercellId_##name(JNIEnv *env, jobject self

/* Configuration */

SCID_NATIVE(jobject, getConfig))
{
    jclass cls = (*env)->FindClass(env, "com/sellerex/id/IdConfiguration");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJZZ"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZZLjava/lang/String;ZZ)V");
    const char *region = getenv("LIBG_REGION"), *help = getenv("LIBG_HELP_LINK");
#define S(key, def) (*env)->NewStringUTF(env, setting(key, def))
    return (*env)->NewObject(env, cls, init,
            S("LIBG_GAME_ACCOUNT_TOKEN", ""), S("LIBG_NICKNAME", ""), S("LIBG_SEASON_NAME", ""),
            (jlong) atoll(setting("LIBG_SEASON_START", "0")), (jlong) atoll(setting("LIBG_SEASON_END", "0")),
            flag("LIBG_SEASON_PASS"), flag("LIBG_YOUNG_PLAYER"), S("LIBG_LANGUAGE", "EN"), S("LIBG_GAME", "game"),
            S("LIBG_ENVIRONMENT", "dev"), region ? S("LIBG_REGION", "") : NULL, help ? S("LIBG_HELP_LINK", "") : NULL,
            flag("LIBG_SFX"), flag("LIBG_GUEST_ACCOUNT"), S("LIBG_VERSION_SUFFIX", ""),
            JNI_FALSE /* productionScidEnabled: the SDK keeps to its test host names */, flag("LIBG_USE_WEBSOCKET"));
#undef S
}

SCID_NATIVE(jboolean, isPersonalisedOffersEnabled)) { return flag("LIBG_PERSONALISED_OFFERS"); }
SCID_NATIVE(jboolean, isIngameFriendsEnabled)) { return flag("LIBG_INGAME_FRIENDS_ENABLED"); }
SCID_NATIVE(jboolean, isSelfHelpPortalAvailable)) { return flag("LIBG_SELF_HELP_PORTAL"); }
SCID_NATIVE(jboolean, isWindowOpen)) { return (jboolean) window_open; }

/* LIBG_INGAME_FRIENDS: entries split by ';', each "appAccount,scid,username,realname,imageUrl,isFacebookFriend".
 * Counts the entries, and puts them into out when it is given. */
static jsize ingame_friends(JNIEnv *env, jclass cls, jobjectArray out)
{
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V");
    char *all = strdup(setting("LIBG_INGAME_FRIENDS", "")), *rest = all, *entry;
    jsize n = 0;
    while ((entry = strsep(&rest, ";"))) {
        char *f[6] = { "", "", "", "", "", "0" };
        for (int i = 0; i < 6 && entry; i++) f[i] = strsep(&entry, ",");
        if (!*f[0]) continue;
        if (out) {
            (*env)->PushLocalFrame(env, 8);
            (*env)->SetObjectArrayElement(env, out, n, (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, f[0]),
                    (*env)->NewStringUTF(env, f[1]), (*env)->NewStringUTF(env, f[2]), (*env)->NewStringUTF(env, f[3]),
                    (*env)->NewStringUTF(env, f[4]), (jboolean) (strcmp(f[5], "1") == 0 || strcmp(f[5], "true") == 0)));
            (*env)->PopLocalFrame(env, NULL);
        }
        n++;
    }
    free(all);
    return n;
}

SCID_NATIVE(jobjectArray, getIngameFriends))
{
    jclass cls = (*env)->FindClass(env, "com/sellerex/id/IdIngameFriend");
    jobjectArray r = (*env)->NewObjectArray(env, ingame_friends(env, cls, NULL), cls, NULL);
    ingame_friends(env, cls, r);
    return r;
}

/* Accounts: bindAccount gets (token, scidToken, email, remember), loadAccount (email, scidToken, remember). */

SCID_NATIVE(void, bindAccount), jstring token, jstring scidToken, jstring email, jboolean remember)
{
    struct account a = { { str(env, scidToken), str(env, email), NULL, str(env, scidToken), strdup("") }, remember };
    char *bind = str(env, token), *scid = jwt_claim(a.f[TOKEN], "scid");
    char *pid = jwt_claim(setting("LIBG_GAME_ACCOUNT_TOKEN", ""), "pid");
    window_open = 1;
    say("bindAccount scid=%s email=%s remember=%d", scid ? scid : "?", a.f[EMAIL], remember);
    if (!*bind || !scid || !*scid || !pid) {
        /* no bind token, no scid in the token, or no game account to bind it to */
        call_bridge(env, self, "accountBindingFailed", "()V", NULL);
    } else if (has_current && strcmp(current.f[SCID], scid) != 0) {
        /* this game account is bound to another Supercell ID already */
        call_bridge(env, self, "accountAlreadyBound", "()V", NULL);
    } else {
        free(a.f[SCID]);
        a.f[SCID] = scid;
        a.f[APP] = pid;
        store_account(&a);
        call_bridge(env, self, "accountBound", "(Ljava/lang/String;)V", token);
        free(bind);
        return;
    }
    clear_account(&a);
    free(bind);
    free(scid);
    free(pid);
}

SCID_NATIVE(void, loadAccount), jstring email, jstring scidToken, jboolean remember)
{
    struct account a = { { NULL, str(env, email), NULL, str(env, scidToken), strdup("") }, remember };
    const struct account *known;
    int i;
    a.f[SCID] = jwt_claim(a.f[TOKEN], "scid");
    window_open = 1;
    say("loadAccount scid=%s email=%s remember=%d", a.f[SCID] ? a.f[SCID] : "?", a.f[EMAIL], remember);
    if (!a.f[SCID]) {
        clear_account(&a);
        return;
    }
    /* the game account bound to this Supercell ID, when the store knows it */
    i = find_account(a.f[SCID]);
    known = i >= 0 ? &accounts[i] : has_current && strcmp(current.f[SCID], a.f[SCID]) == 0 ? &current : NULL;
    a.f[APP] = strdup(known ? known->f[APP] : "");
    store_account(&a);
}

SCID_NATIVE(void, forgetAccount), jstring scid, jstring email)
{
    char *s = str(env, scid), *e = str(env, email);
    say("forgetAccount scid=%s email=%s", s, e);
    for (int i = naccounts - 1; i >= 0; i--)
        if (strcmp(accounts[i].f[SCID], s) == 0 || (*e && strcmp(accounts[i].f[EMAIL], e) == 0)) remove_account(i);
    if (has_current && strcmp(current.f[SCID], s) == 0) {
        clear_account(&current);
        has_current = 0;
    }
    free(s);
    free(e);
}

SCID_NATIVE(void, logOut))
{
    say("logOut");
    clear_account(&current);
    has_current = 0;
}

SCID_NATIVE(jobject, getCurrentAccount)) { return has_current ? new_account(env, &current) : NULL; }

SCID_NATIVE(jobjectArray, getAccounts))
{
    jobjectArray r = (*env)->NewObjectArray(env, naccounts, (*env)->FindClass(env, "com/sellerex/id/IdAccount"), NULL);
    for (int i = 0; i < naccounts; i++) {
        jobject o = new_account(env, &accounts[i]);
        (*env)->SetObjectArrayElement(env, r, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    return r;
}

SCID_NATIVE(void, setPendingLoginWithEmail), jstring email, jboolean remember)
{
    free(pending_login_email);
    pending_login_email = str(env, email);
    pending_login_remember = remember;
    has_pending_login = 1;
}

SCID_NATIVE(void, clearPendingLogin)) { has_pending_login = 0; }

SCID_NATIVE(jobject, getPendingLogin))
{
    jclass cls = (*env)->FindClass(env, "com/sellerex/id/IdLoginDetails");
    if (!has_pending_login) return NULL;
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;ZZ)V"),
            (*env)->NewStringUTF(env, pending_login_email), (jboolean) pending_login_remember, JNI_TRUE);
}

SCID_NATIVE(void, setPendingRegistrationWithEmail), jstring email, jboolean acceptMarketing)
{
    free(pending_reg_email);
    pending_reg_email = str(env, email);
    pending_reg_marketing = acceptMarketing;
    has_pending_reg = 1;
}

SCID_NATIVE(void, clearPendingRegistration)) { has_pending_reg = 0; }

SCID_NATIVE(jobject, getPendingRegistration))
{
    jclass cls = (*env)->FindClass(env, "com/sellerex/id/IdPendingRegistration");
    if (!has_pending_reg) return NULL;
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Z)V"),
            (*env)->NewStringUTF(env, pending_reg_email), (jboolean) pending_reg_marketing);
}

/* The store keeps the tutorial's state as the setting LIBG_TUTORIAL_COMPLETE, so a test can start a new player's tutorial. */
SCID_NATIVE(jboolean, isTutorialComplete)) { return flag("LIBG_TUTORIAL_COMPLETE"); }
SCID_NATIVE(void, setTutorialComplete)) { setenv("LIBG_TUTORIAL_COMPLETE", "1", 1); say("setTutorialComplete"); }

/* What the SDK tells the game */

SCID_NATIVE(jboolean, consumeLink), jstring url)
{
    char *u = str(env, url);
    const char *prefix = getenv("LIBG_LINK_PREFIX");
    jboolean consumed = prefix && *prefix && strncmp(u, prefix, strlen(prefix)) == 0;
    window_open = 1;
    say("consumeLink %s -> %d", u, consumed);
    free(u);
    return consumed;
}

SCID_NATIVE(void, openSelfHelpPortal)) { window_open = 1; say("openSelfHelpPortal"); }
SCID_NATIVE(void, windowDidDismiss)) { window_open = 0; say("windowDidDismiss"); }
SCID_NATIVE(void, backgroundTimeout)) { say("backgroundTimeout"); }
SCID_NATIVE(void, profileInfoFailed)) { say("profileInfoFailed"); }
SCID_NATIVE(void, connectedGamesFailed)) { say("connectedGamesFailed"); }

SCID_NATIVE(void, setProfile), jstring name, jstring imageUrl, jint developerId)
{
    char *n = str(env, name), *i = str(env, imageUrl);
    keep(env, K_NAME, name);
    keep(env, K_IMAGE, imageUrl);
    developer_id = developerId;
    say("setProfile name=%s image=%s %d", n, i, developerId);
    free(n);
    free(i);
}

SCID_NATIVE(void, setNotificationBadge), jboolean hasBadge, jint count)
{
    has_badge = hasBadge;
    badge_count = count;
    say("setNotificationBadge %d %d", has_badge, badge_count);
}

SCID_NATIVE(void, friends), jobjectArray a) { keep(env, K_FRIENDS, a); say("friends %d", len(env, a)); }
SCID_NATIVE(void, friendsChanged), jobjectArray a) { keep(env, K_FRIENDS_CHANGED, a); say("friendsChanged %d", len(env, a)); }
SCID_NATIVE(void, updatePresences), jobjectArray a) { keep(env, K_PRESENCES, a); say("updatePresences %d", len(env, a)); }
SCID_NATIVE(void, resetPresences), jobjectArray a) { keep(env, K_PRESENCES, a); say("resetPresences %d", len(env, a)); }
SCID_NATIVE(void, connectedGames), jobjectArray a) { keep(env, K_GAMES, a); say("connectedGames %d", len(env, a)); }

SCID_NATIVE(void, purchasesReceivedNotification), jobjectArray a)
{
    keep(env, K_PURCHASES, a);
    say("purchasesReceivedNotification %d", len(env, a));
}

SCID_NATIVE(void, setShopItems), jobjectArray products, jobjectArray donations, jobjectArray claims)
{
    keep(env, K_SHOP, products);
    keep(env, K_DONATIONS, donations);
    keep(env, K_CLAIMS, claims);
    say("setShopItems %d products, %d donations, %d claims", len(env, products), len(env, donations), len(env, claims));
}

SCID_NATIVE(void, invitedToPlay), jobjectArray scids, jobjectArray appAccounts)
{
    keep(env, K_INVITED, scids);
    keep(env, K_INVITED_APPS, appAccounts);
    say("invitedToPlay %d", len(env, scids));
}

SCID_NATIVE(void, inviteToPlayFailed), jobjectArray scids, jobjectArray appAccounts)
{
    keep(env, K_INVITE_FAILED, scids);
    keep(env, K_INVITE_FAILED_APPS, appAccounts);
    say("inviteToPlayFailed %d", len(env, scids));
}

SCID_NATIVE(void, inviteToPlayRejected), jstring scid, jstring appAccount)
{
    char *s = str(env, scid), *a = str(env, appAccount);
    say("inviteToPlayRejected scid=%s appAccount=%s", s, a);
    free(s);
    free(a);
}

SCID_NATIVE(void, claimShopItemResult), jstring productId, jstring claimToken, jstring error)
{
    char *p = str(env, productId), *t = str(env, claimToken), *e = str(env, error);
    say("claimShopItemResult product=%s claim=%s error=%s", p, t, e);
    free(p);
    free(t);
    free(e);
}

SCID_NATIVE(void, completeClaimShopItemResult), jstring claimToken, jstring error)
{
    char *t = str(env, claimToken), *e = str(env, error);
    say("completeClaimShopItemResult claim=%s error=%s", t, e);
    free(t);
    free(e);
}

/* The SDK passes (data, length, width, height, avatarString). */
SCID_NATIVE(void, avatarImageData), jbyteArray data, jint length, jint width, jint height, jstring avatarString)
{
    char *s = str(env, avatarString);
    keep(env, K_AVATAR, data);
    say("avatarImageData %s %d bytes %dx%d", s, length, width, height);
    free(s);
}

/* For the tests (GameRun): a setting changed while the game runs, and what the game kept of a delegate call. */

JNIEXPORT void JNICALL Java_com_sellerex_titan_GameRun_setting(JNIEnv *env, jclass cls, jstring key, jstring value)
{
    char *k = str(env, key), *v = str(env, value);
    setenv(k, v, 1);
    free(k);
    free(v);
}

JNIEXPORT jobject JNICALL Java_com_sellerex_titan_GameRun_kept(JNIEnv *env, jclass cls, jstring name)
{
    static const char *names[NKEPT] = { "friends", "friendsChanged", "presences", "purchases", "shop", "donations", "claims",
            "games", "invited", "invitedApps", "inviteFailed", "inviteFailedApps", "name", "image", "avatar", "text" };
    char *n = str(env, name);
    jobject r = NULL;
    for (int i = 0; i < NKEPT; i++)
        if (strcmp(names[i], n) == 0 && kept[i]) r = (*env)->NewLocalRef(env, kept[i]);
    free(n);
    return r;
}

/* The in-game web view */

#define WEB_NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_sellerex_titan_TitanWebView_##name(JNIEnv *env, jobject self

static void say_url(JNIEnv *env, const char *what, jstring url)
{
    char *u = str(env, url);
    say("%s %s", what, u);
    free(u);
}

WEB_NATIVE(void, onReceivedError), jstring url) { say_url(env, "webview onReceivedError", url); }
WEB_NATIVE(void, onPageStarted), jstring url) { say_url(env, "webview onPageStarted", url); }
WEB_NATIVE(void, onPageFinished), jstring url) { say_url(env, "webview onPageFinished", url); }
/* The web view loads every page itself. */
WEB_NATIVE(jboolean, shouldOverrideUrlLoading), jstring url) { say_url(env, "webview shouldOverrideUrlLoading", url); return JNI_FALSE; }
WEB_NATIVE(void, hideNative)) { say("webview hideNative"); }
WEB_NATIVE(void, onSwipeRight)) { say("webview onSwipeRight"); }

/* The text input keyboard */

#define KB_NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_##name(JNIEnv *env, jclass cls

/* No font files come with the stand-in, so no font has a path. */
KB_NATIVE(jstring, getFontPath), jstring fontName) { say_url(env, "keyboard getFontPath (none)", fontName); return (*env)->NewStringUTF(env, ""); }
KB_NATIVE(void, inputKeyboardDismissed)) { say("keyboard dismissed"); }
KB_NATIVE(void, inputTextChanged), jstring text) { keep(env, K_TEXT, text); say("keyboard text changed"); }
KB_NATIVE(void, inputOkPressed)) { say("keyboard ok"); }
KB_NATIVE(void, inputSelectionChanged), jint start, jint end) { say("keyboard selection %d %d", start, end); }
KB_NATIVE(void, keyboardSizeChanged), jfloat w, jfloat h) { say("keyboard size %gx%g", w, h); }

/* The licence answer: the stand-in holds no key to verify the signature with, so the app stays unlicensed. */
JNIEXPORT void JNICALL Java_com_sellerex_titan_GoogleAppLicensing_licenseSignatureReceived(JNIEnv *env, jclass cls,
        jstring signature, jstring signedData)
{
    char *sig = str(env, signature);
    say("licenseSignatureReceived %s: not verified, not licensed", sig);
    free(sig);
}

/* The game surface (GL2JNISurfaceView) */

JNIEXPORT void JNICALL Java_com_sellerex_titan_GameApp_nOnSurfaceCreated(JNIEnv *env, jclass cls, jobject surface)
{
    say("surface created");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_GameApp_nOnSurfaceChanged(JNIEnv *env, jclass cls, jobject surface,
        jint width, jint height)
{
    say("surface changed %dx%d", width, height);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_GameApp_nOnSurfaceDestroyed(JNIEnv *env, jclass cls, jobject surface)
{
    say("surface destroyed");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_GameApp_nOnTouchEvent(JNIEnv *env, jclass cls, jint type, jint x, jint y,
        jint id)
{
    say("touch %d at %d,%d pointer %d", type, x, y, id);
}

/* The Play Integrity answer (IntegrityTokenRequester) */

JNIEXPORT void JNICALL Java_com_sellerex_titan_googleplay_integrityapi_IntegrityTokenRequester_onTokenReceived(JNIEnv *env,
        jclass cls, jstring token)
{
    say("integrity token received");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_googleplay_integrityapi_IntegrityTokenRequester_onTokenError(JNIEnv *env,
        jclass cls, jint code, jstring message)
{
    char *m = str(env, message);
    say("integrity token error %d: %s", code, m);
    free(m);
}
