package com.sellerex.titan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;

import java.util.HashMap;
import java.util.Map;

public class HelpshiftTitan {

    private static final String TAG = "HelpshiftTitan";
    private static final HashMap<String, String> dataTypeMapping = new HashMap<>();
    private static boolean installCalled = false;
    private static final HashMap<String, Object> config = new HashMap<>();
    private static final HashMap<String, Object> customMetadata = new HashMap<>();
    private static boolean enableFullPrivacy;
    private static String[] customTags = new String[0];
    private static String[] lastCreatedTags = new String[0];
    private static String[] withTagsMatching = new String[0];
    private static final Map<String, Map<String, String>> customIssueFields = new HashMap<>();
    private static String mInitialUserMessage;
    // 0 = always, 1 = never, 2 = after viewing FAQs, 3 = after marking an answer unhelpful
    private static int mContactUsMode = 2;
    private static boolean mEnableChat = false;

    private static volatile int cachedNotificationCount;
    private static boolean opened;

    private static boolean isVisible;

    public static void start(final String id, final String domain, final String app) {
        dataTypeMapping.clear();
        dataTypeMapping.put("sl", "singleline");
        dataTypeMapping.put("ml", "multiline");
        dataTypeMapping.put("n", "number");
        dataTypeMapping.put("dd", "dropdown");
        dataTypeMapping.put("dt", "date");
        dataTypeMapping.put("b", "checkbox");

        Log.i(TAG, "HelpshiftTitan.start:");
        Log.i(TAG, id);
        Log.i(TAG, domain);
        Log.i(TAG, app);

        if (GameApp.getInstance() == null) {
            Log.w(TAG, "Cannot start Helpshift, GameApp instance is null");
            return;
        }

        if (installCalled) {
            return;
        }
        installCalled = true;

        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> configMap = new HashMap<>();
                    try {
                        int icon = GameApp.getInstance().getResources().getIdentifier("ic_notification", "drawable", GameApp.getInstance().getPackageName());
                        if (icon != 0) {
                            configMap.put("notificationIcon", icon);
                        }
                    } catch (Resources.NotFoundException e) {
                        // No-op
                    }
                    configMap.put("enableInAppNotification", true);
                    configMap.put("enableLogging", true);

                    Helpshift.install(GameApp.getInstance().getApplication(), app, domain, configMap);

                    Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
                        @Override
                        public void onEventOccurred(String eventName, Map<String, Object> map) {
                            switch (eventName) {
                                case "helpshiftSessionStarted":
                                    Log.d(TAG, "sessionBegan");
                                    isVisible = true;
                                    break;
                                case "helpshiftSessionEnded":
                                    Log.d(TAG, "sessionEnded");
                                    isVisible = false;
                                    break;
                                case "receivedUnreadMessageCount":
                                    cachedNotificationCount = (Integer) map.get("count");
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason authenticationFailureReason) {
                            Log.w(TAG, "authenticationFailed");
                            Log.w(TAG, authenticationFailureReason.name());
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.start", e);
                    GameApp.debuggerException(e);
                }
            }
        });
    }

    public static void login(final String userIdentifier, final String name, final String email, final String authToken) {
        Log.i(TAG, "HelpshiftTitan.login:");
        Log.i(TAG, userIdentifier);

        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> helpshiftUser = new HashMap<>();
                    helpshiftUser.put("userName", name);
                    helpshiftUser.put("userId", userIdentifier);
                    helpshiftUser.put("userEmail", email);
                    helpshiftUser.put("userAuthToken", authToken);
                    Helpshift.login(helpshiftUser);
                } catch (Exception e) {
                    android.util.Log.e(TAG, "HelpshiftTitan.login", e);
                }
            }
        });
    }

    public static void setPushNotificationToken(final String token) {
        Log.i(TAG, "HelpshiftTitan.setPushNotificationToken:");
        Log.i(TAG, token);

        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Helpshift.registerPushToken(token);
                } catch (Exception e) {
                    android.util.Log.e(TAG, "HelpshiftTitan.setPushNotificationToken", e);
                }
            }
        });
    }

    public static void setEnableFullPrivacy(boolean enable) {
        enableFullPrivacy = enable;
    }

    public static void showConversation() {
        Log.i(TAG, "HelpshiftTitan.showConversation");
        final Map config = createConfig();

        GameApp.getInstance().runOnView(new Runnable() {
            @Override
            public void run() {
                try {
                    opened = true;
                    Helpshift.showConversation(GameApp.getInstance(), config);
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.showConversation", e);
                }
            }
        });
    }

    private static Map<String, Object> createConfig() {
        Map<String, Object> config = new HashMap<>(HelpshiftTitan.config);

        if (enableFullPrivacy) {
            config.put("fullPrivacy", true);
        }

        if (customMetadata.size() > 0) {
            config.put("customMetadata", customMetadata);
        }
        if (customTags.length > 0) {
            Log.i(TAG, "HelpshiftTitan.createConfig() put custom tags");
            config.put("tags", customTags);
        }
        if (customIssueFields.size() > 0) {
            config.put("customIssueFields", customIssueFields);
        }
        if (mInitialUserMessage != null) {
            config.put("initialUserMessage", mInitialUserMessage);
        }
        switch (mContactUsMode) {
            case 0:
                config.put("enableContactUs", "ALWAYS");
                break;
            case 2:
                config.put("enableContactUs", "AFTER_VIEWING_FAQS");
                break;
            case 3:
                config.put("enableContactUs", "AFTER_MARKING_ANSWER_UNHELPFUL");
                break;
            case 1:
                config.put("enableContactUs", "NEVER");
                break;
            default:
                break;
        }
        return config;
    }

    public static void showFAQ() {
        Log.i(TAG, "HelpshiftTitan.showFAQ");
        final Map config = createConfig();

        GameApp.getInstance().runOnView(new Runnable() {
            @Override
            public void run() {
                try {
                    opened = true;
                    Helpshift.showFAQs(GameApp.getInstance(), config);
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.showFAQ", e);
                }
            }
        });
    }

    public static void showSingleFAQ(final String faqPublishID) {
        Log.i(TAG, "HelpshiftTitan.showSingleFAQ");
        final Map config = createConfig();

        GameApp.getInstance().runOnView(new Runnable() {
            @Override
            public void run() {
                try {
                    opened = true;
                    Helpshift.showSingleFAQ(GameApp.getInstance(), faqPublishID, config);
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.showSingleFAQ", e);
                }
            }
        });
    }

    public static void showFAQSection(final String faqSectionPublishID) {
        Log.i(TAG, "HelpshiftTitan.showFAQSection");
        final Map config = createConfig();

        GameApp.getInstance().runOnView(new Runnable() {
            @Override
            public void run() {
                try {
                    opened = true;
                    Helpshift.showFAQSection(GameApp.getInstance(), faqSectionPublishID, config);
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.showFAQSection", e);
                }
            }
        });
    }

    public static void setCustomIssueField(final String identifier, final String dataType, final String value) {
        Log.i(TAG, "HelpshiftTitan.setCustomIssueField:");
        Log.i(TAG, identifier);
        Log.i(TAG, dataType);
        Log.i(TAG, value);

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("type", dataTypeMapping.get(dataType));
        dataMap.put("value", value);
        customIssueFields.put(identifier, dataMap);
    }

    public static void setMetadata(String key, String value) {
        Log.i(TAG, "HelpshiftTitan.setMetadata:");
        Log.i(TAG, key);
        Log.i(TAG, value);

        customMetadata.put(key, value);
    }

    public static void setMetadataTags(String tags) {
        Log.i(TAG, "HelpshiftTitan.setMetadataTags:");
        Log.i(TAG, tags);

        String[] customTags = tags.split(",");
        HelpshiftTitan.customTags = customTags;
        HelpshiftTitan.lastCreatedTags = customTags;
        if (customTags.length > 0) {
            Log.i(TAG, customTags[0]);
        }
    }

    public static void setInitialUserMessage(String message) {
        Log.i(TAG, "HelpshiftTitan.setInitialUserMessage:");
        Log.i(TAG, message);

        mInitialUserMessage = message;
    }

    public static void setMetadataCallback() {
    }

    public static void setWithTagsMatching(String tags) {
        Log.i(TAG, "HelpshiftTitan.setTagFilter:");
        Log.i(TAG, tags);

        withTagsMatching = tags.split(",");
        if (withTagsMatching.length > 0) {
            Log.i(TAG, withTagsMatching[0]);
        }
    }

    public static void clearMetadata() {
        Log.i(TAG, "HelpshiftTitan.clearMetadata");
        config.clear();
        customMetadata.clear();
        customTags = new String[0];
        withTagsMatching = new String[0];
        customIssueFields.clear();
        mInitialUserMessage = null;
    }

    public static void leaveBreadcrumb(final String breadcrumb) {
        Log.i(TAG, "HelpshiftTitan.leaveBreadcrumb:");
        Log.i(TAG, breadcrumb);

        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Helpshift.leaveBreadCrumb(breadcrumb);
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.leaveBreadcrumb", e);
                }
            }
        });
    }

    public static void setSDKLanguage(final String locale) {
        Log.i(TAG, "HelpshiftTitan.setSDKLanguage:");
        Log.i(TAG, locale);

        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Helpshift.setLanguage(locale);
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.setSDKLanguage", e);
                }
            }
        });
    }

    public static void requestNotificationCount() {
        Log.i(TAG, "HelpshiftTitan.requestNotificationCount");
        if (!installCalled) {
            return;  // Helpshift is not initialized
        }

        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Helpshift.requestUnreadMessageCount(true);
                } catch (Exception e) {
                    Log.e(TAG, "HelpshiftTitan.requestNotificationCount", e);
                }
            }
        });
    }

    public static int getNotificationCount() {
        return cachedNotificationCount;
    }

    public static void handlePushNotification(String alert) {
        Log.i(TAG, "HelpshiftTitan.handlePushNotification");
    }

    public static void onResume() {
        if (opened) {
            Log.i(TAG, "HelpshiftTitan.onResume requesting notification count again");
            opened = false;
            requestNotificationCount();
        }
    }

    public static void setContactUsMode(int mode) {
        Log.i(TAG, "HelpshiftTitan.setContactUsMode");
        mContactUsMode = mode;
    }

    public static boolean isVisible() {
        return isVisible;
    }

    public static void enableChat() {
        mEnableChat = true;
    }

    public static void handlePushInternal(Context context, Intent intent) {
        try {
            Map<String, String> dataHashMap = new HashMap<>();
            dataHashMap.put("alert", intent.getExtras().getString("alert"));
            Helpshift.handlePush(dataHashMap);

            requestNotificationCount();
        } catch (Exception e) {
            // No-op
        }
    }
}
