/*
 * Builds a JSON snapshot of the phone's radio, network and SIM state from TelephonyManager. Fields
 * that need newer platform levels are added only on those levels, and some are guarded against
 * SecurityException. Device-identifier fields all pass through getDeviceIdIfPermitted, which
 * returns an empty string without READ_PHONE_STATE. The TAC and IMEI are filled only on GSM
 * phones, and the manufacturer id only on CDMA phones.
 */
package app.deviceinfo;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

class TelephonyInfo {

    /**
     * Single gate for the device id: imei, tac and manufacturerId all pass through here, so
     * without READ_PHONE_STATE all three come out empty.
     */
    private static String getDeviceIdIfPermitted(final TelephonyManager telephonyManager, final Context c) {
        if (PermissionChecker.hasPermission(c, Manifest.permission.READ_PHONE_STATE)) {
            return telephonyManager.getDeviceId();
        } else {
            return "";
        }
    }

    private static String getImei(final TelephonyManager tm, final Context c) {
        // On a GSM phone the device id is the IMEI; other phone types get an empty string.
        return isGsm(tm) ? getDeviceIdIfPermitted(tm, c) : "";
    }

    private static String getManufacturerId(final TelephonyManager tm, final Context c) {
        // On CDMA the first 8 characters of the device id are reported as the manufacturer id;
        // other phone types get an empty string.
        return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? getPrefix(tm, 8, c) : "";
    }

    private static String getPhoneTypeName(final TelephonyManager tm) {
        final int phoneType = tm.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "gsm";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "cdma";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "sip";
            case TelephonyManager.PHONE_TYPE_NONE:
                return "none";
            default:
                // Phone types outside the four known ones are reported by number, for example
                // id=7.
                return "id=" + phoneType;
        }
    }

    public static JSONObject getTelephonyInfo(final Context context) throws JSONException {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final JSONObject result = new JSONObject();

        result.put("isRoaming", telephonyManager.isNetworkRoaming());
        result.put("phoneType", getPhoneTypeName(telephonyManager));

        result.put("networkMccMnc", telephonyManager.getNetworkOperator());
        result.put("networkOperator", telephonyManager.getNetworkOperatorName());
        result.put("networkCountryIso", telephonyManager.getNetworkCountryIso());

        // SIM operator fields are written only when the SIM is ready; otherwise all three sim keys
        // are absent.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            result.put("simMccMnc", telephonyManager.getSimOperator());
            result.put("simOperator", telephonyManager.getSimOperatorName());
            result.put("simCountryIso", telephonyManager.getSimCountryIso());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A SecurityException is swallowed here, and a key already put before it stays in the
            // result.
            try {
                result.put("mmsUaProfUrl", telephonyManager.getMmsUAProfUrl());
                result.put("mmsUa", telephonyManager.getMmsUserAgent());
            } catch (SecurityException e) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result.put("isVoiceCapable", telephonyManager.isVoiceCapable());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same handling as above: any of these three keys put before a SecurityException is
            // kept, and later ones are skipped.
            try {
                result.put("phoneCount", telephonyManager.getPhoneCount());
                result.put("isHearingAidCompatibilitySupported", telephonyManager.isHearingAidCompatibilitySupported());
                result.put("isTtyModeSupported", telephonyManager.isTtyModeSupported());
            } catch (SecurityException e) {
            }
        }

        // The TAC is the first 8 digits of a GSM device id; a 15-digit IMEI, for example,
        // contributes its leading 8.
        result.put("tac", getTac(telephonyManager, context));
        result.put("manufacturerId", getManufacturerId(telephonyManager, context));
        result.put("imei", getImei(telephonyManager, context));
        return result;
    }

    private static String getPrefix(final TelephonyManager tm, final int numDigits, final Context c) {
        String result = "";

        final String deviceId = getDeviceIdIfPermitted(tm, c);
        // The id must be longer than numDigits, so an 8-character id still yields an empty string.
        // getDeviceId can return null, and that case is covered here too.
        if (deviceId != null && !"".equals(deviceId) && deviceId.length() > numDigits) {
            result = deviceId.substring(0, numDigits);
        }

        return result;
    }

    private static String getTac(final TelephonyManager tm, final Context c) {
        return isGsm(tm) ? getPrefix(tm, 8, c) : "";
    }

    private static boolean isGsm(final TelephonyManager tm) {
        return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }
}
