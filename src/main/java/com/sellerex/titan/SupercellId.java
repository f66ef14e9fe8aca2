/*
 * Connects the game's native side to the com.sellerex.id SDK in both directions. Most public
 * instance methods post a Runnable to the game activity's UI thread, which logs the call and
 * forwards it to the SDK singleton. Only requestBackgroundTimeout and getVersionString call the
 * SDK directly on the caller's thread, because they return its answer. The SDK reaches back
 * through the native delegate methods. It also reaches back through AccountStorageConverter, which
 * delegates to the native storage methods on this same object and turns empty strings into nulls.
 * init must come first: it sets the static instance and posts the SDK setup, and close clears the
 * instance and objPtr again.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.util.Log;

import com.sellerex.id.IdAccount;
import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdConnectedGame;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.IdLoginDetails;
import com.sellerex.id.IdPendingRegistration;
import com.sellerex.id.IdPresence;
import com.sellerex.id.IdShopClaimInProgress;
import com.sellerex.id.IdShopDonation;
import com.sellerex.id.IdShopProduct;
import com.sellerex.id.SupercellIdAccountStorage;
import com.sellerex.id.SupercellIdDelegate;

/**
 * Bridge between the game's native code and the com.sellerex.id SDK. Calls from the game are
 * forwarded to the SDK singleton, mostly on the UI thread. The SDK's delegate callbacks declared
 * native here are implemented in native code.
 */
public class SupercellId implements SupercellIdDelegate {
    /**
     * Single log tag for every message this class writes, so all of them can be filtered together.
     */
    private static final String TAG = "SupercellId";
    /**
     * Written by init and cleared by close on whatever thread calls them, not on the UI thread.
     * getInstance therefore reflects the last of those calls even while the setup posted by init
     * has not yet run.
     */
    private static SupercellId instance;

    /**
     * Starts at zero and is only changed by setObjPtr and by close. close resets it on the UI
     * thread, so the reset happens when the posted runnable runs, not when close returns.
     */
    private long objPtr = 0;

    public SupercellId() {
        Log.i(TAG, "SupercellId.constructor");
    }
	
    /**
     * Registers this object with the SDK as its delegate and, through an AccountStorageConverter,
     * as its account storage. Activity.runOnUiThread runs the setup at once when called on the UI
     * thread and otherwise queues it. Any forwarding call made later from the same thread is
     * queued behind it, so the SDK is set up before that call reaches it.
     */
    public void init(boolean offersEnabled)
    {
        // Published before the posted setup has run, so getInstance can return this object while
        // the SDK is still unconfigured.
        instance = this;
        final GameApp gameApp = GameApp.getInstance();
        // Kept as a final local so the anonymous Runnable can hand the outer object to the SDK;
        // inside run(), this would refer to the Runnable.
        final SupercellId supercellId = this;
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.init");
                com.sellerex.id.SupercellId.INSTANCE.setupWithDelegate(gameApp, supercellId,
                        new AccountStorageConverter(supercellId));
            }
        });
    }

    /**
     * Like the other forwarding methods, this returns as soon as the work is posted, before the
     * SDK call has actually run.
     */
    public void preload()
    {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.preload");
                com.sellerex.id.SupercellId.INSTANCE.preload();
            }
        });
    }
	
	/**
	 * The flag is final so the Runnable can capture it. It is logged and then handed to the SDK
	 * unchanged.
	 */
	public void setOnline(final boolean newState)
    {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.setOnline: " + newState);
				com.sellerex.id.SupercellId.INSTANCE.setOnline(newState);
			}
		});
	}

	public void requestProfileInfo()
    {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.requestFriends");
                com.sellerex.id.SupercellId.INSTANCE.requestProfileInfo();
            }
        });
    }

	/**
	 * Both identifiers are written to the log and then passed to the SDK without any checks or
	 * conversion.
	 */
	public void createFriendRequest(final String scid, final String appAccount)
    {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.createFriendRequest: " + scid + ", appAccount: " + appAccount);
                com.sellerex.id.SupercellId.INSTANCE.createFriendRequest(scid, appAccount);
            }
        });
    }

    /**
     * Every call returns the activity from GameApp.getInstance(), the same object the forwarding
     * methods use for runOnUiThread and pass to the SDK's present calls.
     */
    @Override
    public Activity presentingActivity() {
        return GameApp.getInstance();
    }

    @Override
    public native boolean consumeLink(String link);

    /**
     * Closes every SDK window through closeAllWindows, whichever one is showing; there is no
     * per-window variant here.
     */
    public void closeWindow() {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.closeWindow()");
                com.sellerex.id.SupercellId.INSTANCE.closeAllWindows();
            }
        });
    }

    public void requestConnectedGames() {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.requestConnectedGames");
                com.sellerex.id.SupercellId.INSTANCE.requestConnectedGames();
            }
        });
    }

    @Override
    public native void openSelfHelpPortal();

    /**
     * Only the product id crosses to the SDK. Whatever the claim produces arrives later through
     * the native delegate callbacks, not as a return value.
     */
    public void claimShopItem(final String productId) {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.claimShopItem " + productId);
                com.sellerex.id.SupercellId.INSTANCE.claimShopItem(productId);
            }
        });
    }

    /**
     * The claim token is logged in full before it is forwarded.
     */
    public void completeClaimShopItem(final String claimToken) {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.completeClaimShopItem " + claimToken);
                com.sellerex.id.SupercellId.INSTANCE.completeClaimShopItem(claimToken);
            }
        });
    }

    /**
     * The game activity is passed along with the error key.
     */
    public void showErrorPopup(final String errorKey) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.showErrorPopup " + errorKey);
                com.sellerex.id.SupercellId.INSTANCE.showErrorPopup(gameApp, errorKey);
            }
        });
    }

    /**
     * The window name and the deeplink are passed to the SDK unchanged. Only the window name is
     * logged, which keeps the deeplink out of the log.
     */
    public void openWindow(final String windowName, final String deeplink) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.openWindow("+windowName+")");
                com.sellerex.id.SupercellId.INSTANCE.present(gameApp, windowName, deeplink);
            }
        });
    }

    /**
     * Unlike openWindow, both arguments, including the payload, are written to the log before the
     * SDK receives them.
     */
    public void openInviteToPlay(final String type, final String payload) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.openInviteToPlayWindow("+type+", " + payload + ")");
                com.sellerex.id.SupercellId.INSTANCE.presentInviteToPlay(gameApp, type, payload);
            }
        });
    }

    /**
     * Only scid is logged. appAccount still goes to the SDK, but never to the log.
     */
    public void openPublicProfile(final String scid, final String appAccount) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.openPublicProfile("+scid+")");
                com.sellerex.id.SupercellId.INSTANCE.presentPublicProfile(gameApp, scid, appAccount);
            }
        });
    }

    /**
     * Name and scid are logged together and forwarded in the same order.
     */
    public void reportProfileName(final String name, final String scid) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.reportProfileName("+name+", "+scid+")");
                com.sellerex.id.SupercellId.INSTANCE.reportProfileName(name, scid);
            }
        });
    }

    /**
     * Same pattern as reportProfileName, with an image URL in place of the name.
     */
    public void reportProfileImage(final String url, final String scid) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.reportProfileImage("+url+", "+scid+")");
                com.sellerex.id.SupercellId.INSTANCE.reportProfileImage(url, scid);
            }
        });
    }

    /**
     * The feed id is logged and passed to presentChat together with the game activity.
     */
    public void openChat(final String feedId) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.openChat("+feedId+")");
                com.sellerex.id.SupercellId.INSTANCE.presentChat(gameApp, feedId);
            }
        });
    }

    /**
     * Mirrors openWindow with the same arguments, but calls the SDK's represent instead of
     * present. Again only the window name is logged.
     */
    public void reopenWindow(final String windowName, final String deeplink) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.reopenWindow("+windowName+")");
                com.sellerex.id.SupercellId.INSTANCE.represent(gameApp, windowName, deeplink);
            }
        });
    }

    /**
     * The token is forwarded to the SDK but, unlike most arguments in this class, it is not
     * written to the log.
     */
    public void accountBound(final String token)
    {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.accountBound");
                com.sellerex.id.SupercellId.INSTANCE.accountBound(token);
            }
        });
    }
	
    /**
     * Carries no data. accountBound, this method and accountBindingFailed each tell the SDK a
     * different outcome of a binding attempt.
     */
    public void accountAlreadyBound()
    {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.accountAlreadyBound");
                com.sellerex.id.SupercellId.INSTANCE.accountAlreadyBound();
            }
        });
	}
	
    public void accountBindingFailed()
    {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.accountBindingFailed");
                com.sellerex.id.SupercellId.INSTANCE.accountBindingFailed();
            }
        });
	}

    /**
     * The static instance is cleared straight away, but objPtr is only zeroed once the posted
     * runnable runs. Between the two, getInstance already returns null while getObjPtr still
     * returns the old value.
     */
    public void close() {
        instance = null;
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.close");
                objPtr = 0;
            }
        });
    }

    /**
     * Runs on the caller's thread rather than being posted, because the boolean from the SDK has
     * to be returned directly.
     */
    public boolean requestBackgroundTimeout() {
        return com.sellerex.id.SupercellId.INSTANCE.requestBackgroundTimeout();
    }

    @Override
    public native void purchasesReceivedNotification(IdShopProduct[] purchases);

    /**
     * Also synchronous, and it returns exactly the string the SDK gives.
     */
    public String getVersionString() {
        return com.sellerex.id.SupercellId.INSTANCE.getVersionString();
    }

    /**
     * avatarString is effectively final, which lets the Runnable capture it without the keyword.
     * The string itself is not logged.
     */
    public void requestImageDataForAvatarString(String avatarString) {
        GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.requestImageDataForAvatarString");
                com.sellerex.id.SupercellId.INSTANCE.requestImageDataForAvatarString(avatarString);
            }
        });
    }

    /**
     * The token is logged and then passed to the SDK together with the game activity.
     */
    public void handleNotification(String notificationToken) {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.handleNotification("+notificationToken+")");
                com.sellerex.id.SupercellId.INSTANCE.handleNotification(gameApp, notificationToken);
            }
        });
    }

    /**
     * The new state is logged and passed to the SDK together with the game activity.
     */
    public void setNotificationsAllowed(boolean newState)
    {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "SupercellId.setNotificationsAllowed("+newState+")");
                com.sellerex.id.SupercellId.INSTANCE.setNotificationsAllowed(gameApp, newState);
            }
        });
    }

    /**
     * Java code in this class reads objPtr only here.
     */
    public long getObjPtr() {
        return objPtr;
    }

    public void setObjPtr(long objPtr) {
        this.objPtr = objPtr;
    }
	
	/**
	 * Returns null before the first init and after close.
	 */
	public static SupercellId getInstance() {
        return instance;
    }

    @Override
    public native void avatarImageData(byte[] data, int length, int width, int height, String avatarString);

    @Override
    public native void friends(IdFriend[] friendArray);
    
    @Override
    public native void profileInfoFailed();

    @Override
    public native void friendsChanged(IdFriend[] friendArray);

    @Override
    public native IdConfiguration getConfig();

    @Override
    public native void backgroundTimeout();

    @Override
    public native boolean isSelfHelpPortalAvailable();

    @Override
    public native IdIngameFriend[] getIngameFriends();

    public native void forgetAccount(String scid, String email);

    @Override
    public native boolean isIngameFriendsEnabled();

    @Override
    public native void updatePresences(IdPresence[] elements);

    @Override
    public native void inviteToPlayRejected(String scid, String appAccount);

    @Override
    public native void bindAccount(String token, String scidToken, String email, boolean remember);

    public native boolean isWindowOpen();

    public native void clearPendingRegistration();

    public native IdPendingRegistration getPendingRegistration();

    public native void setPendingRegistrationWithEmail(String email, boolean acceptMarketing);

    public native IdLoginDetails getPendingLogin();

    public native void clearPendingLogin();

    public native void setPendingLoginWithEmail(String email, boolean remember);

    public native IdAccount getCurrentAccount();

    public native IdAccount[] getAccounts();

    public native boolean isTutorialComplete();

    public native void setTutorialComplete();

    @Override
    public native void loadAccount(String email, String scidToken, boolean remember);

    @Override
    public native void setProfile(String name, String avatarImage, int supportTier);

    @Override
    public native void resetPresences(IdPresence[] elements);

    @Override
    public native void invitedToPlay(String scid[], String appAccount[]);

    @Override
    public native void setShopItems(IdShopProduct[] products, IdShopDonation[] donations, IdShopClaimInProgress[] claims);

    @Override
    public native void windowDidDismiss();

    @Override
    public native void logOut();

    @Override
    public native void inviteToPlayFailed(String scid[], String appAccount[]);

    @Override
    public native void connectedGames(IdConnectedGame[] games);

    @Override
    public native void connectedGamesFailed();

    @Override
    public native void claimShopItemResult(String productId, String claimToken, String error);

    @Override
    public native void setNotificationBadge(boolean hasBadge, int count);

    @Override
    public native void completeClaimShopItemResult(String claimToken, String error);

    @Override
    public native boolean isPersonalisedOffersEnabled();

    /**
     * Adapts this object's native storage methods to the SDK's storage interface. Setters, clears,
     * forgetAccount and the tutorial flag pass straight through. Getters that return objects build
     * fresh instances in which selected empty strings become null.
     */
    private static class AccountStorageConverter implements SupercellIdAccountStorage {
        private final SupercellId supercellId;

        public AccountStorageConverter(SupercellId supercellId) {
            this.supercellId = supercellId;
        }

        @Override
        public IdAccount getCurrentAccount() {
            // A null account from native code stays null; otherwise the result is a new IdAccount,
            // not the one native code returned.
            return convertEmptyStringsToNulls(supercellId.getCurrentAccount());
        }

        @Override
        public IdAccount[] getAccounts() {
            IdAccount[] accounts = supercellId.getAccounts();
            // Builds a new array of the same length instead of editing the native one. Each
            // element is converted on its own, and a null element stays null.
            IdAccount[] convertedAccounts = new IdAccount[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                // Example: for two accounts where the second has email "", the result holds two
                // new accounts and the second one's email is null.
                convertedAccounts[i] = convertEmptyStringsToNulls(accounts[i]);
            }
            return convertedAccounts;
        }

        @Override
        public void forgetAccount(String scid, String email) {
            supercellId.forgetAccount(scid, email);
        }

        @Override
        public IdPendingRegistration getPendingRegistration() {
            IdPendingRegistration reg = supercellId.getPendingRegistration();
            // Null means there is no pending registration. Otherwise a new object is built with an
            // empty email turned into null and the marketing flag copied as is.
            return reg == null ? null :
                    new IdPendingRegistration(
                            convertEmptyStringToNull(reg.getEmail()),
                            reg.getAcceptMarketing()
                    );

        }

        @Override
        public void setPendingRegistrationWithEmail(String email, boolean acceptMarketing) {
            supercellId.setPendingRegistrationWithEmail(email, acceptMarketing);
        }

        @Override
        public void clearPendingRegistration() {
            supercellId.clearPendingRegistration();
        }

        @Override
        public IdLoginDetails getPendingLogin() {
            IdLoginDetails details = supercellId.getPendingLogin();
            // Null passes through. Otherwise only the email is normalised, while the remember and
            // loginRequestSent flags are copied unchanged.
            return details == null ? null :
                    new IdLoginDetails(
                            convertEmptyStringToNull(details.getEmail()),
                            details.getRemember(),
                            details.getLoginRequestSent()
                    );
        }

        @Override
        public void setPendingLoginWithEmail(String email, boolean remember) {
            supercellId.setPendingLoginWithEmail(email, remember);
        }

        @Override
        public void clearPendingLogin() {
            supercellId.clearPendingLogin();
        }

        @Override
        public boolean isTutorialComplete() {
            return supercellId.isTutorialComplete();
        }

        @Override
        public void setTutorialComplete() {
            supercellId.setTutorialComplete();
        }

        // Converts empty strings to nulls from jni bindings
        private static String convertEmptyStringToNull(String string) {
            return string == null || string.isEmpty() ? null : string;
        }

        private static IdAccount convertEmptyStringsToNulls(IdAccount account) {
            // Only email, appAccount and error are normalised. The account id, the token and the
            // remember flag are copied unchanged, so an empty id or token stays an empty string.
            return account == null ? null :
                    new IdAccount(
                            account.getSupercellId(),
                            convertEmptyStringToNull(account.getEmail()),
                            convertEmptyStringToNull(account.getAppAccount()),
                            account.getScidToken(),
                            convertEmptyStringToNull(account.getError()),
                            account.getRememberMe()
                    );
        }
    }
}
