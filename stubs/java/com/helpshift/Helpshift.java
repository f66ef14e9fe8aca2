/*
 * Screens are plain dialogs listing the stored settings instead of Helpshift's own support UI, and
 * install ignores the application, platform id and config.
 */
package com.helpshift;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Helpshift SDK X (com.helpshift.Helpshift): a help desk with no server. A screen
 * is a dialog listing what the desk holds; showing and closing it report session start and end.
 * A push counts as an unread reply until a conversation is shown.
 */
public class Helpshift {
    private static String sDomain;
    private static HelpshiftEventsListener sListener;
    private static Map<String, String> sUser;
    private static String sPushToken;
    private static String sLanguage;
    private static final List<String> sBreadCrumbs = new ArrayList<>();
    private static int sUnreadCount;

    public static void install(Application application, String platformId, String domain, Map<String, Object> config) {
        sDomain = domain;
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        sListener = listener;
    }

    public static void login(Map<String, String> user) {
        String token = user.get("userAuthToken");
        if (token == null || token.isEmpty()) {
            if (sListener != null) {
                sListener.onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason.AUTH_TOKEN_NOT_PROVIDED);
            }
            return;
        }
        sUser = user;
    }

    public static void registerPushToken(String token) {
        sPushToken = token;
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        sBreadCrumbs.add(breadCrumb);
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        sUnreadCount = 0;
        showScreen(activity, "Conversation", config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        showScreen(activity, "FAQs", config);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        showScreen(activity, "FAQ " + publishId, config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        showScreen(activity, "FAQ section " + sectionPublishId, config);
    }

    public static void requestUnreadMessageCount(boolean fromServer) {
        // fromServer is ignored: the count is the local push tally, and it is answered at once.
        sendEvent("receivedUnreadMessageCount", Collections.singletonMap("count", sUnreadCount));
    }

    public static void handlePush(Map<String, String> data) {
        // Only counts the push, where Helpshift would show its notification.
        sUnreadCount++;
    }

    private static void showScreen(Activity activity, String screen, Map<String, Object> config) {
        new AlertDialog.Builder(activity)
                .setTitle(sDomain)
                .setMessage(screen + "\nuser: " + sUser + "\nlanguage: " + sLanguage + "\npush token: " + sPushToken
                        + "\nbreadcrumbs: " + sBreadCrumbs + "\nconfig: " + config)
                .setOnDismissListener(dialog -> sendEvent("helpshiftSessionEnded", Collections.emptyMap()))
                .show();
        sendEvent("helpshiftSessionStarted", Collections.emptyMap());
    }

    private static void sendEvent(String name, Map<String, Object> data) {
        if (sListener != null) {
            sListener.onEventOccurred(name, data);
        }
    }
}
