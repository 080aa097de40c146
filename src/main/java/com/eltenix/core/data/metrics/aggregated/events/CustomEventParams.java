package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Custom events param holder
 *
 * @see CustomEvent
 */
public final class CustomEventParams implements Serializable {

    /**
     * Parameters are held in three maps. Their combined size is capped at maxParamCount.
     */
    public static final String TAG = "CustomEventParams";

    public static final long serialVersionUID = 1L;
    public HashMap<String, Number> numberParams;
    public HashMap<String, String> stringParams;
    /**
     * putLong stores its value in numberParams, not here, but this map still counts toward the
     * limit.
     */
    public HashMap<String, Long> longParams;

    /**
     * Static and shared by every instance, so each new CustomEventParams resets the limit for all
     * existing ones too.
     */
    public static int maxParamCount = 10;

    public CustomEventParams() {
        super();
        numberParams = new HashMap<>();
        stringParams = new HashMap<>();
        longParams = new HashMap<>();

        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();
        // Falls back to 10 when no NetworkStorage is available.
        maxParamCount = networkStorage == null ? 10 : networkStorage.getMaxCustomEventParams();
    }

    /**
     * Add custom event param of type int to parameter list
     *
     * @param name  name of param
     * @param value param value
     */
    public void putInteger(String name, int value) {
        if (name == null) {
            return;
        }

        // The limit is checked before the put. Once the maps are full, even replacing an existing
        // name is refused, although it would not raise the count. Below the limit, reusing a name
        // replaces the value without adding to the count.
        if (canAddParameter()) {
            addNumberParameter(name, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamCount);
        }
    }

    /**
     * Add custom event param of type long to parameter list
     *
     * @param name  name of param
     * @param value param value
     */
    public void putLong(String name, long value) {
        if (name == null) {
            return;
        }

        if (canAddParameter()) {
            addNumberParameter(name, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamCount);
        }
    }

    /**
     * Add custom event param of type float to parameter list
     *
     * @param name  name of param
     * @param value param value
     */
    public void putFloat(String name, float value) {
        if (name == null) {
            return;
        }

        if (canAddParameter()) {
            addNumberParameter(name, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamCount);
        }
    }

    /**
     * Add custom event param of type double to parameter list
     *
     * @param name  name of param
     * @param value param value
     */
    public void putDouble(String name, double value) {
        if (name == null) {
            return;
        }

        if (canAddParameter()) {
            addNumberParameter(name, value);
        } else {
            CoreLog.i(TAG, "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamCount);
        }
    }

    /**
     * Add custom event param of type String to parameter list
     *
     * @param name  name of param
     * @param value param value
     */
    public void putString(String name, String value) {
        if (name == null) {
            return;
        }

        if (canAddParameter()) {
            // A null value passes the limit check but is then dropped without a log message.
            addStringParameter(name, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamCount);
        }
    }

    /**
     * The same name may exist both here and in stringParams, and then it counts as two parameters.
     */
    private void addNumberParameter(String name, Number value) {
        if (name == null || value == null) {
            return;
        }
        try {
            numberParams.put(name, value);
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
    }

    private void addStringParameter(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        try {
            stringParams.put(name, value);
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
    }

    /**
     * Counts across all three maps, so the limit is shared by every parameter type.
     */
    private boolean canAddParameter() {
        return getParameterCount() < maxParamCount;
    }

    public HashMap<String, Number> getNumberParams() {
        return numberParams;
    }

    public HashMap<String, String> getStringParams() {
        return stringParams;
    }

    public HashMap<String, Long> getLongParams() {
        return longParams;
    }

    public int getParameterCount() {
        return numberParams.size() + stringParams.size() + longParams.size();
    }

}
