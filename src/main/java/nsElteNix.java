/*
 * Forwards game events from the engine's activity wrapper to the ElteNix library, turning plain
 * int codes into the library's enum types where a call needs them. Every event method checks a
 * class-wide flag that only nsElteNix_Init clears, so init must run first; until then those calls
 * return without doing anything. Setting the log level is the one call that skips this check.
 */
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.utils.log.LogLevel;
import com.garbevel.nsengine.ActivitySlave;

import java.util.HashMap;

/**
 * Bridges integer and string arguments to ElteNix calls, one method per event, each a no-op
 * before init.
 */
class nsElteNix extends ActivitySlave {
    private final static String TAG = "nsElteNix";
    //ElteNix keys
    private static final String APP_ID = "YOUR_ELTENIX_APP_ID";
    private static final String SECRET_KEY = "YOUR_ELTENIX_SECRET_KEY";
    /**
     * Static, so one successful init turns on forwarding for every instance of this class; no code
     * sets it back to true.
     */
    private static boolean isNotInit = true;
    /**
     * Uses the host activity from ActivitySlave. The flag is cleared only after ElteNix.init
     * returns, so an exception thrown by init leaves all event methods inactive. The method always
     * returns true.
     */
    public boolean nsElteNix_Init(){
        ElteNix.init(getActivity(), APP_ID, SECRET_KEY);
        isNotInit = false;
        return true;
    }

    public void nsElteNix_TutorialCompleted(int stepId){
        if(isNotInit){
            return;
        }
        ElteNix.tutorialCompleted(stepId);
    }

    public void nsElteNix_LevelUp(int level){
        if(isNotInit){
            return;
        }
        ElteNix.levelUp(level);
    }

    public void nsElteNix_LevelUpWithResources(int level, HashMap<String, Integer> levelResources){
        if(isNotInit){
            return;
        }
        ElteNix.levelUp(level, levelResources);
    }

    public void nsElteNix_CurrencyAccrual(String currencyName, int currencyAmount, int accrualTypeOrdinal){
        if(isNotInit){
            return;
        }
        // The valid range is 0 to values().length - 1. An ordinal outside it, such as -1 or
        // values().length, drops the event silently instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (accrualTypeOrdinal >= 0 && accrualTypeOrdinal <= AccrualType.values().length - 1) {
            AccrualType accrualType = AccrualType.values()[accrualTypeOrdinal];
            ElteNix.currencyAccrual(currencyName, currencyAmount, accrualType);
        }
    }

    public void nsElteNix_RealPayment(String currency, float realAmount, String paymentType, String orderId){
        if(isNotInit){
            return;
        }
        ElteNix.realPayment(currency, realAmount, paymentType, orderId);
    }

    public void nsElteNix_InAppPurchase(String productId, String currency, int amount, int price, String productType){
        if(isNotInit){
            return;
        }
        ElteNix.inAppPurchase(productId, currency, amount, price, productType);
    }

    /**
     * The price map takes the place of the single int price in nsElteNix_InAppPurchase; both
     * methods call overloads of ElteNix.inAppPurchase.
     */
    public void nsElteNix_InAppPurchaseWithResources(String productId, String currency, int amount, HashMap<String, Integer> productPrice){
        if(isNotInit){
            return;
        }
        ElteNix.inAppPurchase(productId, currency, amount, productPrice);
    }

    public void nsElteNix_CustomEvent(String customEventName){
        if(isNotInit){
            return;
        }
        ElteNix.customEvent(customEventName);
    }

    public void nsElteNix_CustomEventWithParams(String customEventName, CustomEventParams customEventParams){
        if(isNotInit){
            return;
        }
        ElteNix.customEvent(customEventName, customEventParams);
    }

    public void nsElteNix_StartProgressionEvent(String eventName, ProgressionEventParams progressionEventParams){
        if(isNotInit){
            return;
        }
        ElteNix.startProgressionEvent(eventName, progressionEventParams);
    }

    public void nsElteNix_SetLogLevel(int logLevel){
        // Uses the same bounds check as the accrual mapping but has no init check, so the level
        // can be set before nsElteNix_Init. Out-of-range values are ignored.
        if(logLevel >= 0 && logLevel <= LogLevel.values().length - 1){
            LogLevel logLevelEnum = LogLevel.values()[logLevel];
            ElteNix.setLogLevel(logLevelEnum);
        }
    }

    /**
     * Matches the start call only by event name; this bridge does no pairing or checking of its
     * own.
     */
    public void nsElteNix_EndProgressionEvent(String eventName, ProgressionEventParams progressionEventParams){
        if(isNotInit){
            return;
        }
        ElteNix.endProgressionEvent(eventName, progressionEventParams);
    }

    public void nsElteNix_SetCurrentLevel(int currentLevel){
        if(isNotInit){
            return;
        }
        ElteNix.setCurrentLevel(currentLevel);
    }
}
